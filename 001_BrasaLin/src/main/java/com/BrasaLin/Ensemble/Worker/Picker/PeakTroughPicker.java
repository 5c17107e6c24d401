/*
 * Applies peak, trough or no-event picks to an incoming ensemble at a chosen offset, and offers a
 * Swing editor for the pick settings. Slider and combo changes are written into the worker's
 * parameters and announced with a broadcast, while the action button only broadcasts. work() reads
 * those parameters back, requires a particular dictionary entry on the ensemble, and hands the
 * chosen PickType and offset to EnsembleBuilder.applyPicks. The input ensemble becomes the single
 * output, so output(0) stays null until work() has run.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Ensemble.EnsembleBuilder;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PeakTroughPicker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
  {
    /**
     * Holds the last ensemble passed to work(); it stays null until then, which makes
     * outputValid(0) return false.
     */
    protected Ensemble ensemble = null;
    protected float[] values = null;
    protected LinearLayoutWidget editorPanel;
    protected SliderWidget offsetSlider;
    protected JComboBox<String> eventCombo;
    protected JButton actionButton;
    protected String workerLabel;
    /// Set by the constructor; nothing in the program reads it
    protected boolean interactive = false;
    
    /**
     * Exceptions raised while filling the display metadata are recorded with ExceptionMonitor and
     * not rethrown, so construction itself does not fail on them.
     */
    public PeakTroughPicker()
      {
        workerLabel = STRINGS[0];
        try
          {
            visible = true;
            workerName = STRINGS[1];
            workerCategory = STRINGS[19];
            workerDescription = STRINGS[14];
            interactive = true;
          }
        catch (Exception ex)
          {
            ExceptionMonitor.add(ex);
          }
      }

    @Override
    public String uniqueID()
      {
        return STRINGS[12];
      }
    
    /** Handles events from the SliderWidget. */
    public void handleParameterWidgetChanged(Object source)
      {
      try
        {
        this.saveParameters(true);
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }
    
    @Override
    public void getParametersFromWidget() 
      {
      try
        {
        if (editorPanel == null)
          return;
        this.saveParameters(false);
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }

    @Override
    public boolean hasEditorWidget()
      {
      return true;
      }
    
    @Override
    public JComponent editorWidget() throws Exception 
      {
      try
        {
        // The panel is built lazily on the first call, and later calls return the same instance,
        // so widgets and listeners are never added twice.
        if (editorPanel == null)
          {
          boolean x = true;
          RefractionSession rs = RefractionSession.getInstance();
          x = rs.isReady();
  
          editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
  
          JLabel l1 = new JLabel(STRINGS[6]);
          l1.setBorder(BorderFactory.createRaisedBevelBorder());
          editorPanel.addComponent(l1, 0);
          
          // Stored parameters are read with defaults of Peak and 0.0 when absent.
          String str = parameters.string_get(STRINGS[7], PickType.Peak.name());
          double d = parameters.double_get(STRINGS[4], 0.0);
          
          // The slider starts at the stored offset d and spans -200 to 200.
          offsetSlider = new SliderWidget(this, null, STRINGS[9], 0, d, -200.0d, 200.0d);
          offsetSlider.setRangeLocked(false);
  			  Tools_FontChanger.changeSizeOfFont(offsetSlider, -1, null, true);
           
  			  editorPanel.addComponent(offsetSlider, 0);
          
          eventCombo = new JComboBox<>();
          eventCombo.addItem(PickType.Peak.name());
          eventCombo.addItem(PickType.Trough.name());
          eventCombo.addItem(PickType.NoEvent.name());
          
          // Matches the stored name case-insensitively; any other value, such as "peaks", selects
          // index 2, NoEvent.
          if (str.equalsIgnoreCase(PickType.Peak.name()))
              eventCombo.setSelectedIndex(0);
          else if (str.equalsIgnoreCase(PickType.Trough.name()))
              eventCombo.setSelectedIndex(1);
          else
            eventCombo.setSelectedIndex(2); 
          
          // Registered only after the initial selection is set, so restoring the stored choice
          // does not trigger a save or a broadcast.
          eventCombo.addItemListener(this);
          
          GridLayoutWidget grid = editorPanel.createGridLayoutWidget(3, 0);
          grid.addSimple(0, new JLabel(STRINGS[21]), eventCombo);
          
          editorPanel.createGapLabel(20);

          str = "";
          // The button text depends on the session readiness read earlier into x.
          if (x == true)
            str = STRINGS[15];
          else
            str = STRINGS[10];
          // The button reports to this object, and actionPerformed tells it apart from other
          // sources.
          actionButton = editorPanel.createButton(str, this, 0);
          
          editorPanel.addStretch(10);  
          
          Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);
          }
        return editorPanel;
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        // Rethrown after recording so the caller still sees that the editor could not be built.
        throw ex;
        }
      }
    
    public void clearEditorWidget()
      {
      }
    
    /**
     * Copies the slider value and combo selection into parameters, and broadcasts only when
     * error_check is true; if the editor has not been built, the resulting NullPointerException is
     * caught and recorded.
     */
    protected void saveParameters(boolean error_check)
      {
      try
        {
        parameters.double_put(STRINGS[2], offsetSlider.getDoubleValue());
        parameters.string_put(STRINGS[21], (String) eventCombo.getSelectedItem());
        
        if (error_check == true)
          this.broadcast(this, STRINGS[20]);
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }

    @Override
    public String getColumnName()
      {
      try
        {
        // Joins a fixed prefix with a stored parameter, which defaults to empty, and returns "" if
        // anything throws.
        StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[3]);
        sb.append(parameters.string_get(STRINGS[16], ""));
        return sb.toString();
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      return "";
      }
    
    @Override
    public void itemStateChanged(ItemEvent e)
      {
      try
        {
        this.saveParameters(true);
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }
    
    @Override
    public void actionPerformed(ActionEvent e)
      {
      try
        {
        // The action button broadcasts without saving; any other source saves and broadcasts.
        if (actionButton == e.getSource())
          this.broadcast(this, STRINGS[18]);
        else
          this.saveParameters(true);
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        }
      }
    
    protected void work(Ensemble input) throws Exception 
      {
      try
        {
        RefractionSession rs = RefractionSession.getInstance();
        rs.isReady();
        
        // The input is kept before the dictionary check, so even a failed run leaves output 0
        // valid and equal to the input.
        ensemble = input;
         
        double d = parameters.double_get(STRINGS[2], 0.0);
        String event = parameters.string_get(STRINGS[21], PickType.Peak.name());
        PickType type = PickType.Peak;

        // Without the required dictionary entry the run is marked failed with a fixed message and
        // no picks are applied.
        if (ensemble.dictionary().containsEntry(STRINGS[5], STRINGS[11]) == false)
          {
          workSucceeded = false;
          errorMessage = STRINGS[13];
          return;
          }
        
        // Unrecognised names fall back to the Peak default set above; for example "TROUGH" maps to
        // Trough because the match ignores case.
        if (event.equalsIgnoreCase(PickType.Trough.name()))
          type = PickType.Trough;
        else if (event.equalsIgnoreCase(PickType.NoEvent.name()))
          type = PickType.NoEvent;
        
        // The offset is stored as a double and narrowed to float here.
        EnsembleBuilder.applyPicks(input, type, (float) d);
        }
      catch (Exception ex)
        {
        ExceptionMonitor.add(ex);
        // Any failure is recorded and marked unsuccessful, with the exception's own message as the
        // error text.
        workSucceeded = false;
        errorMessage = ex.getMessage();
        }
      }
    
    public int outputCount()
      {
      return 1;
      }
    
    /**
     * Only index 0 is valid, and only after work() has stored an ensemble.
     */
    public boolean outputValid(int num) throws Exception 
      {
      try
        {
        if (num != 0)
          return false;
        if (ensemble == null)
          return false;
        return true;
        }
      catch (Exception ex)
        {
        throw ex;
        }
      }
    
    public String outputName(int num) throws Exception 
      {
      try
        {
        if (num == 0)
          return STRINGS[8];
        // Every index other than 0 gets the same fallback name.
        return STRINGS[17];
        }
      catch (Exception ex)
        {
        throw ex;
        }
      }

    @Override
    public Ensemble output(int num) throws Exception 
      {
      try
        {
        if (num == 0)
          return ensemble;
        return null;
        }
      catch (Exception ex)
        {
        throw ex;
        }
      }
    
    public void reloadEditorWidgetFromParams() 
      {
      }
    
  /**
   * Filled by the static initializer below, which runs before any constructor, so instances can
   * index it immediately.
   */
  private static final String[] STRINGS;
  // Decodes the string table: chunks are XOR-ed with a per-pass key and a 7-step mask.
  static
    {
    // Holds 22 entries, matching the highest index used above, 21.
    String[] table = new String[22];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 34;
    int pos = -1;
    outer:
    for(;;)
    {
      int key = 13;
      pos++;
      // Stops and publishes the table once the next chunk would run past the end of the data.
      if (pos + chunkLength > data.length()) { STRINGS = table; break outer; }
      String chunk = data.substring(pos, pos + chunkLength);
      int pass = -1;
      for(;;)
      {
        char[] chars = chunk.toCharArray();
        for(int idx = 0; idx < chars.length; idx++)
        {
          int mask;
          switch(idx % 7)
          {
            case 0:
              mask = 28;
              break;
            case 1:
              mask = 96;
              break;
            case 2:
              mask = 48;
              break;
            case 3:
              mask = 59;
              break;
            case 4:
              mask = 80;
              break;
            case 5:
              mask = 54;
              break;
            default:
              mask = 44;
              break;
          }
          // Each character is XORed with the pass key combined with a mask chosen by the
          // character's position modulo 7.
          chars[idx] = (char)(chars[idx] ^ (key ^ mask));
        }
        String decoded = new String(chars).intern();
        table[count++] = decoded;
        pos += chunkLength;
        // In the second pass the character following a chunk gives the next chunk's length, until
        // the data is used up.
        if(pass == 0)
        {
          if(pos >= dataLength)
          {
            STRINGS = table;
            break outer;
          }
          chunkLength = data.charAt(pos);
        }
        else
        {
          if(pos < dataLength)
          {
            chunkLength = data.charAt(pos);
            continue outer;
          }
          // After the first data string is exhausted, the loop switches to a second string with
          // chunk length 8 and key 46.
          data = "";
          dataLength = data.length();
          chunkLength = 8;
          pos = -1;
        }
        key = 46;
        pos++;
        chunk = data.substring(pos, pos + chunkLength);
        pass = 0;
      }
    }
  }
  }
