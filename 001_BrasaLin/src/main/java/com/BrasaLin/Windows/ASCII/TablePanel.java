/*
 * A horizontally split panel that turns text in an AsciiEditor into a table and can store that
 * table in the session database. The left side shows the editor; the right side holds tabs for the
 * editor's options and for a result grid with query and add controls. The query button builds an
 * in-memory table from the editor's definition and name list and shows it in the grid. The add
 * button names that table, adds a numbered column, writes it to the database and rebuilds the
 * view. setFrameIndex loads per-page settings, change events from the editor save them, and each
 * method passes its exceptions to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.IndexedFrame;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class TablePanel extends JSplitPane
	implements IndexedFrame,
		GenericObjectListener.Listener,
		ActionListener,
		ApplicationFrame
{

/**
 * Supplies the editor and options components, the definition, the name list, the start index and
 * the entered name that the rest of the panel reads.
 */
protected 
AsciiEditor			sourcePanel;

protected
JTabbedPane			tabs		= new JTabbedPane();

/**
 * Holds the last successful query result and is null otherwise; addColumn checks it before doing
 * anything.
 */
protected 
Table_Abstract		table		= null;

protected JTable 	resultTable	= new JTable();
protected JButton 	queryButton;
protected JLabel 	statusLabel	= new JLabel("", JLabel.CENTER);

protected JButton 	addButton;
protected JTextField columnNameField = new JTextField(STRINGS[23]);

protected ParameterTree settings = new ParameterTree();
/**
 * Set only in setFrameIndex; saveSettings writes to whatever path this holds at the time.
 */
protected String settingsPath;
protected SettingsStore helper = new SettingsStore();

/**
 * One-based page number that also becomes part of the settings file path.
 */
protected int pageIndex = 1;
protected boolean flag = false;
protected double tolerance = 0.001;

private static final String[] STRINGS;

// Decodes the embedded text table ...
//
static {
	// Sized for the 25 entries that the panel indexes, 0 through 24.
	String[] decoded = new String[25];
	int count = 0;
	String[] blobs = { "", "" };
	char[] firstLengths = { ')', '\t' };
	int[] segmentKeys = { 83, 123 };
	for (int segment = 0; segment < blobs.length; ++segment)
		{
		String blob = blobs[segment];
		int length = blob.length();
		// The first chunk length of each segment comes from firstLengths; every later length is
		// read from the single character just before that chunk.
		int chunkLength = firstLengths[segment];
		int pos = 0;
		while (true)
			{
			// Stops when a declared chunk would run past the end of the blob, so a truncated tail
			// is dropped.
			if (pos + chunkLength > length) break;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			for (int idx = 0; idx < chars.length; ++idx)
				{
				int positionKey;
				// The position key repeats every 7 characters, so the character at index 8 uses 8
				// % 7 = 1, which selects 96.
				switch (idx % 7)
					{
					case 0:  positionKey = 79;  break;
					case 1:  positionKey = 96;  break;
					case 2:  positionKey = 118; break;
					case 3:  positionKey = 1;   break;
					case 4:  positionKey = 40;  break;
					case 5:  positionKey = 96;  break;
					default: positionKey = 127; break;
					}
				// Each character is XORed with its segment key combined with the position key; for
				// segment 0 at index 8 this is 83 ^ 96 = 51.
				chars[idx] = (char) (chars[idx] ^ (segmentKeys[segment] ^ positionKey));
				}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// Ends the segment when the chunk reaches the blob's end, before a length character
			// would be read from beyond it.
			if (pos >= length) break;
			chunkLength = blob.charAt(pos);
			++pos;
			}
		}
	STRINGS = decoded;
	}

@Override
public String getTitle()
	{ return STRINGS[22]; }
@Override
public String getSubtitle()
	{ return STRINGS[6]; }
@Override
public String getIconName()
	{ return STRINGS[5]; }
@Override
public boolean isFrameEnabled()
	{ return false; }

public TablePanel()
	{
	super(JSplitPane.HORIZONTAL_SPLIT);
	try	{
		// Ensure any errors in construction are *not* fatal ...
		//
		sourcePanel = new AsciiEditor(true, true, null);
		sourcePanel.getObjectListener().addListener(this);
		setLeftComponent(createLeftComponent());
		setRightComponent(createRightComponent());

		// Use a smaller font throughout the panel ...
		//
		Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		sourcePanel.getObjectListener().addListener(this);
		}
	catch(Exception e)
		{ ExceptionMonitor.add(e); }
	}

@Override
public int getFrameIndex()
	{ return pageIndex; }
@Override
public void setFrameIndex(int value)
	{
	pageIndex = value;

	try	{

		// Load settings for this page ...
		//
		RefractionSession session = RefractionSession.getInstance();
		// Combines the project path, a fixed part, the page number and a fixed suffix, so page 3
		// puts "3" between the two fixed parts and each page gets its own file.
		settingsPath	= session.projectPath() + "" + STRINGS[10] + Integer.toString(pageIndex);
		settingsPath	+= STRINGS[18];
		settings.read(settingsPath);

		String columnNames = settings.string_get(STRINGS[17], "");
		sourcePanel.setDefinitionText(columnNames);
		sourcePanel.getDefinition().setText(columnNames);

		// Falls back to 1, the first name, when the setting is missing.
		int columnIndex = settings.int_get(STRINGS[24], 1);
		sourcePanel.setStartIndex(columnIndex);
		}
	catch(Exception e)
		{ ExceptionMonitor.add(e); }
	}

protected JComponent createLeftComponent()
	{
	try	{
		return sourcePanel.getEditorComponent();
		}
	catch(Exception e)
		{ ExceptionMonitor.add(e); return null; }
	}

protected JComponent createRightComponent()
	{
	try	{
		// The options tab comes first and the table tab second.
		tabs.addTab(STRINGS[2], sourcePanel.getOptionsComponent());
		tabs.addTab(STRINGS[11], 	createTablePanel() );
		return tabs;
		}
	catch(Exception e)
		{ ExceptionMonitor.add(e); return null; }
	}

protected JComponent createTablePanel()
	{
	try	{

		// Builds a vertical stack of a button and status row, the scrolling grid with weight 10,
		// and a row holding the add button and the name field.
		LinearLayoutWidget ret = LinearLayoutWidget.vert(3, null);

		LinearLayoutWidget panel2 = ret.createHorizontal(3, null, 0);
		queryButton	 = panel2.createButton(STRINGS[20], this, 0);
		panel2.addComponent(statusLabel, 10);

		ret.addComponent(new JScrollPane(resultTable), 10);
		resultTable.setGridColor(Color.LIGHT_GRAY);
		resultTable.setShowGrid(true);

		panel2 = ret.createHorizontal(3, null, 0);
		addButton	 = panel2.createButton(STRINGS[4], this, 0);

		panel2.addComponent(new JLabel(STRINGS[13]), 0);
		panel2.addComponent(columnNameField, 1);
		panel2.addStretch(8);

		// Clear things down to start with ...
		//
		clearTable();
		return ret;
		}
	catch(Exception e)
		{ ExceptionMonitor.add(e); return null; }
	}

protected void refreshTable()
	{
	try	{
		// Clearing first means each early return below leaves an empty grid, a null table and a
		// disabled add button.
		clearTable();

		// Check for column names ...
		//
		if (sourcePanel.getNameList().getNames().size() < 1)
			{
			statusLabel.setText(STRINGS[15]);
			statusLabel.setForeground(Color.red);
			return;
			}
		ArrayList<String> columnNames = sourcePanel.getNameList().getNames();

		// Check there is at least one entry defined ...
		//
		if (sourcePanel.getDefinition().getEntries().size() < 1)
			{ statusLabel.setText(STRINGS[0]); statusLabel.setForeground(Color.red); return; }

		// Fill a memory table from the definition ...
		//
		table = new Table_Memory();
		// If the definition cannot fill the table, the partial table is dropped so addColumn will
		// not use it.
		if (!sourcePanel.getDefinition().prepareTable(table))
			{
			table = null;
			statusLabel.setText(STRINGS[12]); statusLabel.setForeground(Color.red); return;
			}

		// Now create columns, skipping empty names ...
		//
		for(int i = Math.max(sourcePanel.getStartIndex()-1, 0); i < columnNames.size(); ++i)
			{
			String name = columnNames.get(i);
			if (!name.isEmpty())
				sourcePanel.getDefinition().appendColumn(table, name);
			}

		// Check that rows were read ...
		//
		if (table.row_count() < 1)
			{
			table = null;
			statusLabel.setText(STRINGS[14]); statusLabel.setForeground(Color.red); return;
			}
		statusLabel.setText(STRINGS[16] + table.row_count() + STRINGS[3]);
		statusLabel.setForeground(Color.blue);

		// The grid reads through an adapter over the memory table instead of a copy.
		resultTable.setModel(new TableModelAdapter(table));
		// Enabling the add button only here means a table only reaches addColumn after a query has
		// succeeded.
		addButton.setEnabled(true);
		}
	catch(Exception e)
		{ ExceptionMonitor.add(e); }
	}

protected void addColumn()
	{
	try	{
		if (table == null) { clearTable(); return; }

		String name = columnNameField.getText();
		// The cleaned name is written back to the field so the user sees what will be used.
		name = Tools_Strings.removeSpace(name);
		name = Tools_Strings.removeCrap(name);
		name = Tools_Strings.removeMostSpecialChars(name);
		columnNameField.setText(name);
		// Names shorter than two characters after cleaning are rejected with a dialog.
		if (name.length() < 2)
			{
			JOptionPane.showMessageDialog(null, STRINGS[1], STRINGS[9], JOptionPane.ERROR_MESSAGE);
			return;
			}

		DatabaseConnection connection = RefractionSession.getInstance().getDatabase();

		// Check for overwriting ...
		//
		if (connection.hasTable(name))
			{
			JOptionPane.showMessageDialog(null, STRINGS[7], STRINGS[19], JOptionPane.ERROR_MESSAGE);
			return;
			}

		// Use the entered name as table name ...
		//
		table.setName(name);

		// Add a numbered column and populate it ...
		//
		int counterIndex = table.column_append(name+STRINGS[21], DataType.Int);
		for(int i = 0; i < table.row_count(); ++i)
			table.putInt(i, counterIndex, i+1000);

		// Create new table in DB ...
		//
		connection.createTable(table);
		connection.insertRows(table, 0);
		// The query is rebuilt from the definition, which replaces the stored table and disables
		// adding until the rebuild succeeds.
		refreshTable();
		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}
	}

protected void clearTable()
	{
	try	{
		statusLabel.setText(" ");
		resultTable.setModel(new DefaultTableModel());		
		table = null;
		addButton.setEnabled(false);
		}
	catch(Exception e)
		{ ExceptionMonitor.add(e); }
	}

protected void addEntry()
	{
	try	{
		String name = sourcePanel.getEnteredName();
		// An empty entered name is ignored.
		if (name.isEmpty()) return;
		sourcePanel.getDefinition().addName(name);
		sourcePanel.getNameList().refresh();
		}
	catch(Exception e)
		{ ExceptionMonitor.add(e); }
	}

@Override
public void actionPerformed(ActionEvent a)
	{
	try	{
		// The add button wins first; any source other than the two buttons is ignored.
		if (a.getSource() == addButton)		{ addColumn(); 		return; }
		if (a.getSource() != queryButton)	{ return; }		
		refreshTable();
		}
	catch(Exception e)
		{ ExceptionMonitor.add(e); }
	}

public void onChange(AsciiComponent source, int type, int code)
	{
	}

protected void saveSettings()
	{
	try	{
		// Only the entered name is stored before the settings are written to settingsPath.
		settings.string_put(STRINGS[8], sourcePanel.getEnteredName());
		settings.save(settingsPath);
		}
	catch(Exception e)
		{ ExceptionMonitor.add(e); }				
	}

public void handleGenericObjectListener(Object source, Object value)
	{
	try {
		// Events from any other source are ignored, so only edits in this panel's editor trigger a
		// save.
		if (source != sourcePanel) return;
		saveSettings();
		}

	catch(Exception e)
		{ ExceptionMonitor.add(e); }
	}

}
