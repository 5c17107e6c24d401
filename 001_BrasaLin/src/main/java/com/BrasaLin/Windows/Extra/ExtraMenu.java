/*
 * Adds a menu with one item to a Swing menu bar and, when that item is chosen, runs a grid-based
 * delay correction over two tables from the refraction project's database. The action path runs:
 * the listener calls runCorrection, which reads parameters from a dialog and loads both tables
 * through buildTable. It then adds every row's delay to one shared DelayGrid and subtracts the
 * grid's value back from each row. The static initializer builds the strings table and sets the
 * static mode to 71 before any instance exists. Both the string lookups and the row loops depend
 * on that shared state, and every failure is caught and handed to ExceptionMonitor rather than
 * thrown.
 */
package com.BrasaLin.Windows.Extra;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.Database;
import com.BrasaLin.Math.DelayGrid;
import com.BrasaLin.Refraction.RefractionProject;
import com.BrasaLin.Refraction.SurveyGeometry;
import com.BrasaLin.Windows.Shared.ParameterDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class ExtraMenu implements ActionListener
{
	/***************************************************************************
	* Instance Fields
	***************************************************************************/

	protected JMenu menu;
	protected JMenuItem menuItem;
	protected ParameterDialog parameterDialog;

	/***************************************************************************
	* Instance Methods
	***************************************************************************/

	public ExtraMenu (JMenuBar menuBar) {
		menu = new JMenu(strings[8]);
		try {
			// The project instance is requested before the menu goes onto the bar, so if this
			// throws, the menu is never added and menuItem stays null.
			RefractionProject.getInstance();
			menuBar.add(menu);
			menuItem = addMenuItem(menu, strings[11]);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	protected JMenuItem addMenuItem (JMenu aMenu, String title) {
		JMenuItem ret;

		try {
			ret = new JMenuItem(title);
			aMenu.add(ret);
			ret.addActionListener(this);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			ret = null;
		}

		return(ret);
	}

	public void actionPerformed (ActionEvent e)
	{
		try {
			// The manager is fetched but not kept; if the fetch throws, the item's action is
			// skipped and the exception is logged.
			SharedApplicationData.singleton().getComponentManager();

			if (e.getSource() == menuItem) {
				runCorrection();
			}
		}
		catch (Exception ee) {ExceptionMonitor.add(ee);}
	}

	public Table_Abstract buildTable (Database database, String gridTable, String delayField, double defaultValue)
	{
		Table_Abstract ret;

		try {
			String sumTable = gridTable + strings[5];
			// The template takes five arguments in order: the delay field, the grid table name
			// plus a suffix, the grid table, the delay field again, and the default written by
			// Double.toString (for example, -1000.0 becomes "-1000.0").
			String sql = String.format(strings[2], delayField, sumTable, gridTable, delayField, Double.toString(defaultValue));
			ret = database.queryTable(gridTable, sql, Pecos.ALL_ROWS);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			// A null result is passed on by runCorrection; the correction methods then fail on
			// their first column lookup and log the error themselves.
			ret = null;
		}

		return(ret);
	}

	protected void runCorrection ()
	{
		try {
			// The dialog is built on first use and reused on later runs.
			if (parameterDialog == null) {
				parameterDialog = new ParameterDialog(null, strings[14], strings[3], strings[0], strings[7]);
			}

			parameterDialog.show();
			if (parameterDialog.accepted == false)
				return;
	
			// Only field 1 is kept, as the bin size; field 0 is read but its value is discarded.
			double binSize = parameterDialog.getValue(1, 500.0, 100.0, 10000.0);
			parameterDialog.getValue(0, 5000.0, 600.0, 10000.0);

			RefractionProject theWindow = RefractionProject.getInstance();
			Database database = theWindow.getDatabase();

			Table_Abstract sourceLagTable = buildTable(database, strings[15], strings[10], -1000.0);
			Table_Abstract receiverLagTable = buildTable(database, strings[4], strings[13], -1000.0);

			Grid3D_Conversion conversion = new Grid3D_Conversion();
			// The same size is used on both axes, so the bins are square.
			conversion.setBinSize(binSize, binSize);
			RefractionProject project = RefractionProject.getInstance();
			double inlineAngle = SurveyGeometry.computeInlineAngle(project.shotTable(), project.receiverTable());

			conversion.setInlineAngle(inlineAngle);
			// The grid is configured with twice the bin size, so a 500.0 bin gives 1000.0.
			SurveyGeometry.configureGrid(conversion, 2*binSize);

			//accumulate the delays on the grid, then subtract the gridded values
			DelayGrid source = new DelayGrid(conversion);
			// Both tables feed one grid, and all samples are added before configure and finish
			// run. Grid values are read only after that, so each table is corrected by the
			// combined grid.
			source.setGridMode(0);
			applyDelayCorrection(sourceLagTable, source, strings[13]);
			applyDelayCorrection(receiverLagTable, source, strings[13]);
			source.configure(1, false);
			source.finish(1);
			applyStaticCorrection(sourceLagTable, source, strings[13]);
			applyStaticCorrection(receiverLagTable, source, strings[13]);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	protected void applyStaticCorrection (Table_Abstract staticTable, DelayGrid source, String staticValueField)
	{
		// The mode is read once, on entry. If it is 0, only the first row is corrected.
		int currentMode = mode();
		int i_staticTable;

		try {
			// The coordinates come from different columns than those read when sampling in
			// applyDelayCorrection.
			int i_X = staticTable.column_indexOfColumn(strings[6]);
			int i_Y = staticTable.column_indexOfColumn(strings[1]);
			int i_staticValue = staticTable.column_indexOfColumn(staticValueField);

			double x, y;
			double delay, gridDelay, newDelay;

			for (i_staticTable = 0; i_staticTable < staticTable.row_count(); ++i_staticTable)
			{
				x = staticTable.getDouble(i_staticTable, i_X);
				y = staticTable.getDouble(i_staticTable, i_Y);
				delay = staticTable.getDouble(i_staticTable, i_staticValue);
				gridDelay = source.valueAt(x, y);
				// For example, a stored delay of 12.5 at a point where the grid gives 4.0 is
				// written back as 8.5.
				newDelay = delay - gridDelay;
				// A failed write is rethrown to the outer catch, which logs it and abandons the
				// remaining rows.
				try {staticTable.putDouble(i_staticTable, i_staticValue, newDelay);}
				catch (Exception e) {throw wrapException(e);}

				if (currentMode == 0)
					break;
			}
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	protected void applyDelayCorrection (Table_Abstract staticTable, DelayGrid source, String staticValueField)
	{
		int currentMode = mode();

		try {
			int i_X = staticTable.column_indexOfColumn(strings[12]);
			int i_Y = staticTable.column_indexOfColumn(strings[9]);
			int i_staticValue = staticTable.column_indexOfColumn(staticValueField);

			double x, y;
			double delay;

			for (int i_staticTable = 0; i_staticTable < staticTable.row_count(); ++i_staticTable)
			{
				x = staticTable.getDouble(i_staticTable, i_X);
				y = staticTable.getDouble(i_staticTable, i_Y);
				delay = staticTable.getDouble(i_staticTable, i_staticValue);
				// Each row goes in with weight 1.0 and its delay narrowed to float.
				try {source.addSample(x, y, (float)delay, 1.0f);}
				catch (Exception e) {throw wrapException(e);}

				if (currentMode == 0)
					break;
			}
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/***************************************************************************
	* Static Fields
	***************************************************************************/

	private static int mode;
	private static final String[] strings;

	static
	{
	    // The mode is set before the strings are built, so mode() returns 71 unless setMode
	    // changes it later.
	    setMode(71);

		//two packed strings of length-prefixed chunks, each decoded with its own key
		String[] packed = { "", "" };
		// Only the first chunk of each packed string has its length given here. Every later
		// chunk's length is the char value stored just after the previous chunk.
		int[] firstLengths = { 16, 30 };
		int[] packedKeys = { 26, 91 };
		String[] decoded = new String[16];
		int count = 0;

		for (int p = 0; p < packed.length; p++)
		{
			String s = packed[p];
			int chunkLength = firstLengths[p];
			int pos = 0;

			while (true)
			{
				// A chunk that would run past the end of its string stops decoding that string.
				if (pos + chunkLength > s.length()) break;
				char[] chars = s.substring(pos, pos + chunkLength).toCharArray();

				for (int j = 0; j < chars.length; j++)
				{
					int key;

					// The key cycles with the char's position modulo 7, so position 9 uses case 2.
					// It is then combined with the packed string's own key.
					switch (j % 7)
					{
					case 0: key = 47; break;
					case 1: key = 91; break;
					case 2: key = 6; break;
					case 3: key = 93; break;
					case 4: key = 31; break;
					case 5: key = 113; break;
					default: key = 114; break;
					}
					chars[j] ^= key ^ packedKeys[p];
				}

				decoded[count++] = (new String(chars)).intern();
				pos += chunkLength;
				if (pos >= s.length())
					break;
				chunkLength = s.charAt(pos);
				pos++;
			}
		}

		strings = decoded;
    } 

	/***************************************************************************
	* Static Accessor Methods
	***************************************************************************/

	public static void setMode (int aMode)
	{
		mode = aMode;
	}

	public static int mode ()
	{
		return(mode);
	}

	/**
	 * Returns 34 when the mode is 0, and 0 otherwise.
	 */
	public static int getCode ()
	{
		return(mode()==0 ? 34 : 0);
	}

	private static Exception wrapException (Exception e)
	{
		return(e);
	}
}
