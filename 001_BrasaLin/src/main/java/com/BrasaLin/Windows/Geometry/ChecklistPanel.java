/*
 * Shows a horizontal split pane whose left column holds a run button, two choice groups and three
 * grids of check rows. Each row pairs an AsciiFormat taken from the GeometryIndex owner with a
 * category and a title. primaryChecksPass and secondaryChecksPass turn the current choices into an
 * expected flag for each row, and CheckRow.applyResult runs the format's check and colours that
 * row's status cell. Checks run again whenever either choice model notifies this panel or the
 * button fires. buildLayout must create the choice groups and rows before either pass method runs,
 * because both methods read them.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.function.IntUnaryOperator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class ChecklistPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{ 
  protected GeometryIndex owner;
    
  protected JButton runButton;

  protected LinearLayoutWidget leftColumn;
  protected LinearLayoutWidget rightColumn;

  protected ChoiceGroupWidget primaryCheck;
  protected ChoiceGroupWidget secondaryCheck;

  /**
   * Background colours for a row's opaque status label. The inner CheckRow reads them directly.
   */
  protected Color passColor = new Color(200,255,200);
  protected Color failColor = new Color(255,200,200);
  protected Color neutralColor = Color.LIGHT_GRAY;

  /**
   * Filled in creation order by the CheckRow constructor. findRow searches this list.
   */
  protected ArrayList<CheckRow> rows = new ArrayList<CheckRow>();

  private static final String[] TEXT;
  private static final String[] ROW_TEXT;

  // The texts are stored packed: segments preceded by their length, each char XOR-masked.
  static
    { String[] decoded = new String[48];
      int count = decodeSegments("", 28, 58, ChecklistPanel::textMask, decoded, 0);
      decodeSegments("", 11, 120, ChecklistPanel::textMask, decoded, count);
      TEXT = decoded;

      decoded = new String[4];
      count = decodeSegments("", 9, 101, ChecklistPanel::rowTextMask, decoded, 0);
      decodeSegments("", 2, 26, ChecklistPanel::rowTextMask, decoded, count);
      ROW_TEXT = decoded;
    }

  /**
   * Reads length-prefixed segments from packed, starting with a segment of firstLength chars. Each
   * char is XORed with key ^ mask(i % 7), so the mask repeats every seven chars. The result is
   * interned and stored at out[count]. The char right after a segment gives the next segment's
   * length. Returns the updated count so that a second call appends after the first.
   */
  private static int decodeSegments(String packed, int firstLength, int key, IntUnaryOperator mask, String[] out, int count)
  { int length = firstLength;
    // Starts at -1 so the first increment lands on 0. Later increments step past the length char
    // read at the end of the previous pass.
    int pos = -1;
    while(true)
      { pos++;
        // Stops without storing anything when the remaining text is shorter than the segment
        // length.
        if (pos + length > packed.length()) return count;
        char[] chars = packed.substring(pos, pos + length).toCharArray();
        for(int i = 0; i < chars.length; i++)
          { chars[i] = (char)(chars[i] ^ (key ^ mask.applyAsInt(i % 7))); }
        out[count++] = new String(chars).intern();
        pos += length;
        if(pos >= packed.length())
          { return count; }
        length = packed.charAt(pos);
      }
  }

  private static int textMask(int position)
  { switch(position)
      { case 0: return 46;
        case 1: return 49;
        case 2: return 93;
        case 3: return 88;
        case 4: return 39;
        case 5: return 37;
        default: return 79;
      }
  }

  private static int rowTextMask(int position)
  { switch(position)
      { case 0: return 37;
        case 1: return 99;
        case 2: return 47;
        case 3: return 37;
        case 4: return 82;
        case 5: return 27;
        default: return 71;
      }
  }

  public ChecklistPanel(GeometryIndex owner)
  { 
    // Left and right components are the two vertical columns built below.
    super(JSplitPane.HORIZONTAL_SPLIT);
    try
      { this.owner = owner;

        leftColumn = LinearLayoutWidget.vert(3, null);
        rightColumn = LinearLayoutWidget.vert(3, null);

        // Must run before the two pass methods, since they dereference primaryCheck,
        // secondaryCheck and the rows.
        buildLayout();

        setLeftComponent(leftColumn);
        setRightComponent(rightColumn);

        // Evaluates once so the status cells are filled before any user action.
        primaryChecksPass();
        secondaryChecksPass(); 
      }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  protected JComponent createSpacer(LinearLayoutWidget parent)
  { try
      { LinearLayoutWidget spacer = LinearLayoutWidget.vert(0, null);
        spacer.addStretch(10);
        return spacer;
      }
    catch(Exception e) { ExceptionMonitor.add(e); return null; }
  }

  /**
   * Matches category and title case-insensitively and returns the first matching row in creation
   * order, or null if none matches.
   */
  protected CheckRow findRow(String category, String title)
  { int flag = ControlFlag.value();
    try
      { for(CheckRow r : rows)
          { if(r.category.equalsIgnoreCase(category) && r.title.equalsIgnoreCase(title))
              { return r; }
            if(flag != 0)
              { return null; }
          }
        return null; 
      }
    catch(Exception e) { ExceptionMonitor.add(e); return null; }
  }

  protected void addPrimaryCheck()
  { try
      { primaryCheck = new ChoiceGroupWidget(LinearLayoutWidget.Direction.Vertical, 
          TEXT[32], 
          TEXT[47], 
          TEXT[40],
          TEXT[18] ); 
        // Registering this panel means any change of selection re-runs both pass methods through
        // handleGenericObjectListener.
        primaryCheck.getModel().addListener(this);
        // Inserted at index 0 of the left column, so it sits above whatever is already there,
        // including the run button.
        leftColumn.addComponent(primaryCheck, 0);
      }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  protected void addSecondaryCheck()
  { try
      { secondaryCheck = new ChoiceGroupWidget(LinearLayoutWidget.Direction.Vertical, 
          TEXT[28],
          TEXT[22],
          TEXT[14],
          TEXT[18] );
        secondaryCheck.getModel().addListener(this);
        // Also inserted at index 0, so this group ends up above the primary group, which was added
        // earlier.
        leftColumn.addComponent(secondaryCheck, 0); 
      }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  protected void buildRows()
  { try
      { AsciiFormat truthTest = owner.getFormat(GeometryIndex.rowTableName);
        AsciiFormat atomTest = owner.getFormat(GeometryIndex.primaryTableName);
        AsciiFormat moleculeTest = owner.getFormat(GeometryIndex.secondaryTableName); 

        GridLayoutWidget grid;
        CheckRow r;
        int row;

        grid = leftColumn.createGridLayoutWidget(0,TEXT[0],0);
        row = 0;
        // Row 0 of each grid is a header, so check rows start at index 1.
        grid.addSimple(row++, new JLabel(" "), new JLabel(TEXT[34],0), new JLabel(TEXT[7],0));
        // The constructor adds the row to the grid and appends it to rows. The local r is not
        // needed afterwards.
        r = new CheckRow(atomTest,TEXT[41],TEXT[9],grid,row++,rows);
        r = new CheckRow(atomTest,TEXT[17],TEXT[18],grid,row++,rows);
        r = new CheckRow(atomTest,TEXT[17],TEXT[44],grid,row++,rows);

        grid = leftColumn.createGridLayoutWidget(0,TEXT[43],0);
        row = 0;
        grid.addSimple(row++, new JLabel(" "), new JLabel(TEXT[11],0), new JLabel(TEXT[12],0));
        r = new CheckRow(moleculeTest,TEXT[15],TEXT[9],grid,row++,rows);
        r = new CheckRow(moleculeTest,TEXT[15],TEXT[18],grid,row++,rows);
        r = new CheckRow(moleculeTest,TEXT[15],TEXT[44],grid,row++,rows);

        grid = leftColumn.createGridLayoutWidget(0,TEXT[39],0);
        row = 0;
        grid.addSimple(row++, new JLabel(" "), new JLabel(TEXT[11],0), new JLabel(TEXT[12],0));
        r = new CheckRow(truthTest, TEXT[36], TEXT[45], grid, row++, rows);
        r = new CheckRow(truthTest, TEXT[36], TEXT[6], grid, row++, rows);
        r = new CheckRow(truthTest, TEXT[36], TEXT[30], grid, row++, rows);
        r = new CheckRow(truthTest, TEXT[36], TEXT[38], grid, row++, rows);
        r = new CheckRow(truthTest, TEXT[36], TEXT[21], grid, row++, rows);
        r = new CheckRow(truthTest, TEXT[36], TEXT[13], grid, row++, rows);
        r = new CheckRow(truthTest, TEXT[36], TEXT[42], grid, row++, rows);
        r = new CheckRow(truthTest, TEXT[36], TEXT[24], grid, row++, rows);
        r = new CheckRow(truthTest, TEXT[36], TEXT[26], grid, row++, rows);
        r = new CheckRow(truthTest, TEXT[36], TEXT[1], grid, row++, rows);
        r = new CheckRow(truthTest, TEXT[36], TEXT[27], grid, row++, rows);
      }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  protected boolean secondaryChecksPass()
  { try
      { CheckRow r;
        boolean result = true;
        // Maps the selection onto expectations. Index 0 makes both flags true, index 1 makes only
        // equalSignalStrengths true, and any other index makes both false.
        boolean signalsAlwaysStrong = secondaryCheck.getSelectedIndex() == 0;
        boolean equalSignalStrengths = secondaryCheck.getSelectedIndex() == 0 || secondaryCheck.getSelectedIndex() == 1;

        r = findRow(TEXT[37], TEXT[46]);
        // Uses non-short-circuit &= so that every listed row is updated even after one fails. If
        // findRow finds no row, the call throws inside the try, the method logs it, returns false
        // and leaves later rows unchanged.
        result &= r.applyResult(true);
        r = findRow(TEXT[15], TEXT[33]);
        result &= r.applyResult(equalSignalStrengths);
        r = findRow(TEXT[15], TEXT[4]);
        result &= r.applyResult(signalsAlwaysStrong);
        r = findRow(TEXT[19], TEXT[3]);
        result &= r.applyResult(equalSignalStrengths);
        r = findRow(TEXT[36], TEXT[8]);
        result &= r.applyResult(signalsAlwaysStrong);

        r = findRow(TEXT[36], TEXT[31]);
        result &= r.applyResult(true);
        r = findRow(TEXT[36], TEXT[20]);
        result &= r.applyResult(true);
        r = findRow(TEXT[36], TEXT[16]);
        result &= r.applyResult(true);
        r = findRow(TEXT[36], TEXT[29]);
        result &= r.applyResult(true);
        r = findRow(TEXT[36], TEXT[23]);
        result &= r.applyResult(true);

        return result;  
      }
    catch(Exception e) { ExceptionMonitor.add(e); return false; }
  }

  protected boolean primaryChecksPass()
  { try
      { CheckRow r;
        boolean result = true;
        // Index 0 sets both allContent and signalContent. Index 1 sets only signalContent. Other
        // indices set neither, so those rows are shown as not required.
        boolean allContent = primaryCheck.getSelectedIndex() == 0;
        boolean signalContent = primaryCheck.getSelectedIndex() == 0 || primaryCheck.getSelectedIndex() == 1;

        r = findRow(TEXT[17], TEXT[18]);
        result &= r.applyResult(true);
        r = findRow(TEXT[17], TEXT[9]);
        result &= r.applyResult(signalContent);
        r = findRow(TEXT[17], TEXT[44]);
        result &= r.applyResult(allContent);
        r = findRow(TEXT[36], TEXT[10]);
        result &= r.applyResult(true);
        r = findRow(TEXT[36], TEXT[35]);
        result &= r.applyResult(true);
        r = findRow(TEXT[36], TEXT[5]);
        result &= r.applyResult(signalContent);
        r = findRow(TEXT[36], TEXT[2]);
        result &= r.applyResult(allContent);

        return result;  
      }
    catch(Exception e) { ExceptionMonitor.add(e); return false; }
  }

  protected void buildLayout()
  { try
      { runButton = leftColumn.createButton(TEXT[25], this, 0);
        addPrimaryCheck();
        addSecondaryCheck();
        buildRows();
        // Added after the grids so that extra vertical space collects below them.
        leftColumn.addStretch(11);
      }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  /**
   * Returns a new empty vertical split pane, or null if creating it throws.
   */
  protected JComponent createSplitPane()
  { try
      { JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        return split;
      }
    catch(Exception e) { ExceptionMonitor.add(e); return null; }
  }

  /**
   * Ignores broadcaster and message. Any notification re-evaluates every row that the two pass
   * methods list.
   */
  public void handleGenericObjectListener(Object broadcaster, Object message)
  { try
      { primaryChecksPass();
        secondaryChecksPass();
      }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  { try
      { primaryChecksPass();
        secondaryChecksPass();
      }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  /**
   * One grid line made of a right-aligned title, a result cell and a status cell. It is bound to
   * the AsciiFormat that performs the check.
   */
  protected class CheckRow
  { public AsciiFormat test;
    public JLabel resultLabel;
    public JLabel statusLabel;
    public String category;
    public String title;

    public CheckRow(AsciiFormat test, String category, String title, GridLayoutWidget grid, int row, ArrayList<CheckRow> rows )
    { int flag = ControlFlag.value();
      this.test = test;
      this.category = category;
      this.title = title;

      resultLabel = new JLabel("", 0);
      statusLabel = new JLabel("", 0);
      statusLabel.setOpaque(true);

      JLabel rowLabel = new JLabel(this.title, JLabel.RIGHT);
      grid.addSimple(row, rowLabel, resultLabel, statusLabel);

      rows.add(this);

      if(flag != 0)
        { int counter = RefractionSession.getCounter();
          counter++;
          RefractionSession.setCounter(counter);
        }
    }

    /**
     * When expected is true, runs test.check(title) and shows pass or fail with the matching
     * colour. When expected is false, marks the row with ROW_TEXT[2], clears the status and
     * returns true, so rows that are not required never fail the overall result. An exception is
     * logged and counts as false.
     */
    public boolean applyResult(boolean expected)
    { try
        { if(expected)
            { resultLabel.setText(ROW_TEXT[3]);
              if(test.check(this.title))
                { statusLabel.setText(ROW_TEXT[1]);
                  statusLabel.setBackground(passColor);
                  return true; 
                }
              statusLabel.setText(ROW_TEXT[0]);
              statusLabel.setBackground(failColor);
              return false;
            }
          resultLabel.setText(ROW_TEXT[2]);
          statusLabel.setText("");
          statusLabel.setBackground(neutralColor);
          return true;
        }
      catch(Exception e) { ExceptionMonitor.add(e); return false; }
    }
  }
}
