/*
 * Brings per-layer delay time results from another project's database into the current refraction
 * session's shot and receiver tables. The user picks a project and a subfolder. Each change
 * rebuilds the subfolder list, then checks whether the selected database opens and its delay time
 * file has layers, and that check decides whether the run button is enabled. A run either copies
 * values across by matching three integer key columns, or interpolates them by position using
 * nearest, inverse distance or inverse square weighting. Results are saved column by column into
 * the session database, columns for surplus layers are dropped, and other views are told to
 * reload.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Serves as the listener for both combos and for every button and radio button it creates, so all
 * user input flows through handleGenericObjectListener or actionPerformed.
 */
public class DelayTimeDialog2 extends JDialog implements GenericObjectListener.Listener, ActionListener, ItemListener
{
	/**
	 * Button captions, labels, column names and path pieces all index into the static strings
	 * table, which class initialization fills before any instance field is built.
	 */
	protected JButton closeButton = new JButton(strings[27]);
	protected JButton runButton = new JButton(strings[41]);
	protected ComboStringListWrapper projectCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper subfolderCombo = new ComboStringListWrapper();
	protected ButtonGroup methodGroup = new ButtonGroup();
	protected JRadioButton timeShiftRadio = new JRadioButton(strings[29]);
	protected JRadioButton uniformRadio = new JRadioButton(strings[9]);
	protected JRadioButton inverseDistanceRadio = new JRadioButton(strings[20]);
	protected JRadioButton inverseSquareRadio = new JRadioButton(strings[4]);
	/**
	 * Read only by interpolateColumn, and enabled whenever the uniform method is not selected.
	 */
	protected JTextField radiusField = new JTextField(strings[28]);
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	protected JLabel progressLabel = new JLabel(strings[34], JLabel.CENTER);
	/**
	 * Set once in the constructor; it picks the alternate title and adds the overwrite box.
	 */
	protected boolean advancedMode = false;
	/**
	 * Enabled only while time shift is selected; when checked, the run copies two extra columns
	 * before the velocity columns.
	 */
	protected JCheckBox fillGapsCheck = new JCheckBox(strings[30]);
	protected JCheckBox overwriteCheck = new JCheckBox(strings[36]);
	
	
	/**
	 * Uniform is selected first, so the radius field and the fill-gaps box start disabled; the
	 * project list is filled later by showDialog, not here.
	 */
	public DelayTimeDialog2(boolean advanced)
	{
		try
		{
			advancedMode = advanced;
			if (advancedMode) setTitle(strings[37]);
			else setTitle(strings[35]);
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget ll = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			GridLayoutWidget settingstable = ll.createGridLayoutWidget(0, strings[44], 0);
			int row = 0;
			settingstable.addSimple(row++, new JLabel(strings[12]), projectCombo);
			settingstable.addSimple(row++, new JLabel(strings[49]), subfolderCombo);
			settingstable.addSimple(row++, new JLabel(strings[7]), statusLabel);
			// Registering both combos makes a project change cascade into a subfolder refresh, and
			// a subfolder change into a run-state check.
			projectCombo.listener().addListener(this);
			subfolderCombo.listener().addListener(this);
			LinearLayoutWidget methodpanel = ll.createVertical(row, strings[48], 0);
			methodpanel.addComponent(timeShiftRadio, 0);
			methodpanel.addComponent(uniformRadio, 0);
			methodpanel.addComponent(inverseDistanceRadio, 0);
			methodpanel.addComponent(inverseSquareRadio, 0);
			methodpanel.addHorzPair(new JLabel(strings[40]), 0, this.radiusField, 5);
			// The group keeps one method selected, and each radio also fires actionPerformed so
			// the dependent controls follow the selection.
			methodGroup.add(timeShiftRadio); methodGroup.add(uniformRadio);
			methodGroup.add(inverseDistanceRadio); methodGroup.add(inverseSquareRadio);
			timeShiftRadio.addActionListener(this); uniformRadio.addActionListener(this);
			inverseDistanceRadio.addActionListener(this); inverseSquareRadio.addActionListener(this);
			uniformRadio.setSelected(true);
			radiusField.setEnabled(!uniformRadio.isSelected());
			fillGapsCheck.setEnabled(timeShiftRadio.isSelected());
			ll.addComponent(fillGapsCheck, 0);
			ll.addComponent(progressLabel, 0);
			if (advancedMode)
			{
				// In advanced mode the overwrite box is shown already checked.
				overwriteCheck.setSelected(true);
				ll.addComponent(overwriteCheck, 0);
			}
			LinearLayoutWidget buttonpanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			buttonpanel.addStretch(10);
			buttonpanel.addComponent(runButton, 0);
			buttonpanel.addComponent(closeButton, 0);
			buttonpanel.addStretch(10);
			runButton.addActionListener(this);
			closeButton.addActionListener(this);
			getContentPane().add(ll, strings[16]);
			getContentPane().add(buttonpanel, strings[23]);
			// As an application-modal dialog, setVisible(true) in showDialog blocks until the
			// dialog is hidden or disposed; closing it from the frame only hides it.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			// Widens the packed size by 200 pixels so long status and path texts have room.
			setSize(getSize().width + 200, getSize().height);
			setLocationRelativeTo(null);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Returns the current session's database, which receives new and saved columns; this differs
	 * from openDatabase, which opens the selected source project. It logs and returns null if the
	 * lookup throws.
	 */
	protected DatabaseConnection getDatabase()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			DatabaseConnection ret = session.getDatabase();
			return(ret);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); return(null); }
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object param)
	{
		try
		{
			// A project change alters the folder whose subdirectories are listed, so the subfolder
			// list must be rebuilt; a subfolder change only alters which database and file get
			// checked.
			if (sender == projectCombo) refreshSubfolderList();
			else if (sender == subfolderCombo) updateRunState();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		
	}
	
	
	/**
	 * Lists the subdirectories below the chosen project's fixed subpath, replaces the subfolder
	 * combo's contents, then re-evaluates the run button for the new selection.
	 */
	protected void refreshSubfolderList()
	{
		try
		{
			String projectpath = SharedApplicationData.staticsProjectPath();
			String project = projectCombo.getSelectedString();
			String subfolderspath = projectpath + "" + project + "" + strings[8];
			ArrayList<String> subfolderlist = Tools_FileSystem.subdirectories(subfolderspath, false);
			subfolderCombo.setStringArray(subfolderlist);
			updateRunState();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Offers every project folder that contains the expected database file, except the one open in
	 * the session, compared case-insensitively. Example: folders A, B and C, a session project
	 * named "b", and no database in C leave only A. It then chains into the subfolder refresh.
	 */
	protected void populateProjectList()
	{
		try
		{
			String currentproject = RefractionSession.getInstance().getName();
			String projectpath = SharedApplicationData.staticsProjectPath();
			ArrayList<String> projects = new ArrayList<String>();
			ArrayList<String> list = Tools_FileSystem.subdirectories(projectpath, false);
			for(String item : list)
			{
				boolean iscurrent = item.equalsIgnoreCase(currentproject);
				String dbpath = projectpath + "" + item + "" + strings[2];
				if (!iscurrent)
				{
					if (Tools_FileSystem.exists_file(dbpath)) projects.add(item);
				}
			}
			projectCombo.setStringArray(projects);
			refreshSubfolderList();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	public void showDialog()
	{
		try
		{
			// Any exception while filling the list is dropped, so the dialog still opens.
			try { populateProjectList(); } catch(Exception ex) { }
			setVisible(true);
			this.requestFocus();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Enables run only when the selected database opens and its delay time file reports at least
	 * one layer; the status label then shows the layer count in blue, and otherwise a red message
	 * for a missing database or an empty file.
	 */
	protected void updateRunState()
	{
		try
		{
			DatabaseConnection db = null;
			boolean press = false;
			db = openDatabase();
			if (db != null)
			{
				String path = getOutputFilePath();
				DelayTimeFile dtf = new DelayTimeFile();
				path += "" + strings[10];
				dtf.read(path);
				if (dtf.layerCount() < 1) statusLabel.setText(strings[5]);
				else
				{
					statusLabel.setText(Integer.toString(dtf.layerCount()) + strings[33]);
					press = true;
				}
			}
			else statusLabel.setText(strings[26]);
			if (press) statusLabel.setForeground(Color.blue);
			else statusLabel.setForeground(Color.red);
			runButton.setEnabled(press);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Appends a fixed piece to the selected folder; the run-state check and the calculation each
	 * append their own file name after it. On an exception it logs and returns an empty string.
	 */
	protected String getOutputFilePath()
	{
		try
		{
			String path = getSelectedPath() + "" + strings[25];
			return(path);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); return(""); }
	}
	
	
	/**
	 * Builds project path, project, fixed subpath and subfolder in that order; every source path
	 * derives from this, so both combos need a selection for it to name a real folder.
	 */
	protected String getSelectedPath()
	{
		try
		{
			String projectpath = SharedApplicationData.staticsProjectPath();
			String project = projectCombo.getSelectedString();
			String path = projectpath + "" + project + "" + strings[32];
			String subfolder = subfolderCombo.getSelectedString();
			path += "" + subfolder;
			return(path);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); return(""); }
	}
	
	
	/**
	 * Opens the database inside the selected source folder; a failure is logged and yields null,
	 * which updateRunState reports in red.
	 */
	protected DatabaseConnection openDatabase()
	{
		try
		{
			DatabaseConnection ret = null;
			String path = getSelectedPath();
			path += "" + strings[38];
			ret = JdbcHelper.openDefaultDatabase(false, path);
			return(ret);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); return(null); }
	}
	
	
	/**
	 * For each target row it scans every unflagged source row, tracking the nearest value and a
	 * weighted sum, then writes either the nearest value (uniform) or the weighted average. It
	 * returns early if the source lacks the column, and creates the column when only the target
	 * lacks it.
	 */
	protected void interpolateColumn(Table_Abstract tt, Table_Abstract vt, String colname)
	{
		try
		{
			double nearestdist, nearestvalue, dx, dy, dr, sum = 0, sumr = 0;
			progressLabel.setForeground(Color.blue);
			progressLabel.setText(tt.name() + strings[0] + colname);
			// The calculation runs inside the button's action handler, so the label is painted at
			// once instead of after the handler returns.
			progressLabel.paintImmediately(0, 0, getSize().width, 33);
			if (!vt.column_exists(colname)) return;
			if (!tt.column_exists(colname))
			{
				// The column is added both to the database and to the in-memory table, so the
				// later putDouble and saveColumn find it.
				getDatabase().addColumn(tt.name(), colname, DataType.Double);
				tt.column_append(colname, DataType.Double);
			}
			int x1col = tt.column_indexOfColumn(strings[17]);
			int y1col = tt.column_indexOfColumn(strings[46]);
			int col1 = tt.column_indexOfColumn(colname);
			int x2col = vt.column_indexOfColumn(strings[18]);
			int y2col = vt.column_indexOfColumn(strings[31]);
			int col2 = vt.column_indexOfColumn(colname);
			int flgcol = vt.column_indexOfColumn(strings[1]);
			uniformRadio.isSelected();
			boolean invdistance = inverseDistanceRadio.isSelected();
			boolean invsquare = inverseSquareRadio.isSelected();
			double radius = Tools_Widget.extractDouble(radiusField, 1000, 10, 100000);
			// dr holds a squared distance, so radius2 and radius4 let the weights compare without
			// square roots. Example with radius 1000: a source 2000 away gives dr 4e6, an inverse
			// distance weight of 1e6/5e6 = 0.2 and an inverse square weight of 1e12/17e12, about
			// 0.059; at exactly 1000 both weights are 0.5.
			double radius2 = radius * radius;
			double radius4 = radius2 * radius2;
			for(int row1 = 0; row1 < tt.row_count(); row1++)
			{
				// Reset per target row. If the source is empty or every row is flagged, the
				// nearest value stays 0 and the weighted average is 0/1E-60 = 0.
				nearestdist = Double.MAX_VALUE;
				nearestvalue = 0;
				sum = 0;
				// tiny start value keeps the weighted average from dividing by zero
				sumr = 1E-60;
				double x = tt.getDouble(row1, x1col), y = tt.getDouble(row1, y1col);
				for(int row2 = 0; row2 < vt.row_count(); row2++)
				{
					boolean flg = vt.getBool(row2, flgcol);
					// Flagged source rows take no part in either the nearest search or the
					// weighted sum.
					if (flg) continue;
					dx = x - vt.getDouble(row2, x2col);
					dy = y - vt.getDouble(row2, y2col);
					dr = (dx * dx) + (dy * dy);
					double value = vt.getDouble(row2, col2);
					// Strict less-than keeps the first of several equally near source rows.
					if (dr < nearestdist)
					{
						nearestdist = dr;
						nearestvalue = value;
					}
					// weight falls off with squared distance relative to the radius
					double multiplier = 1;
					// With neither weighted mode selected the multiplier stays 1, but the sum is
					// then unused and only the nearest value is written.
					if (invdistance) multiplier = radius2 / (radius2 + dr);
					if (invsquare) multiplier = radius4 / (radius4 + (dr * dr));
					sum += multiplier * value; sumr += multiplier;
				}
				// uniform mode takes the nearest value, the weighted modes the weighted average
				double result = nearestvalue;
				if (invdistance) result = sum / sumr;
				if (invsquare) result = sum / sumr;
				tt.putDouble(row1, col1, result);
			}
			// Writes the whole column back to the session database once all rows are filled.
			getDatabase().saveColumn(tt, colname);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Copies one column by exact key: source values go into a map keyed by three integer columns,
	 * then each target row takes the value stored under its own three keys. Column creation and
	 * the early return for a missing source column work as in interpolateColumn.
	 */
	protected void copyMatchingColumn(Table_Abstract tt, Table_Abstract vt, String colname)
	{
		try
		{
			progressLabel.setForeground(Color.blue);
			progressLabel.setText(tt.name() + strings[47] + colname);
			progressLabel.paintImmediately(0, 0, getSize().width, 33);
			if (!vt.column_exists(colname)) return;
			if (!tt.column_exists(colname))
			{
				getDatabase().addColumn(tt.name(), colname, DataType.Double);
				tt.column_append(colname, DataType.Double);
			}
			int tt_c1col = tt.column_indexOfColumn(strings[11]);
			int tt_c2col = tt.column_indexOfColumn(strings[42]);
			int tt_c3col = tt.column_indexOfColumn(strings[15]);
			int tt_dcol = tt.column_indexOfColumn(colname);
			int vt_c1col = vt.column_indexOfColumn(strings[6]);
			int vt_c2col = vt.column_indexOfColumn(strings[22]);
			int vt_c3col = vt.column_indexOfColumn(strings[24]);
			int vt_dcol = vt.column_indexOfColumn(colname);
			int unmatched = 0;
			HashMap_Integers<Double> timeshifts = new HashMap_Integers<Double>();
			for(int vt_row = 0; vt_row < vt.row_count(); vt_row++)
			{
				int c1 = vt.getInt(vt_row, vt_c1col);
				int c2 = vt.getInt(vt_row, vt_c2col);
				int c3 = vt.getInt(vt_row, vt_c3col);
				double d = vt.getDouble(vt_row, vt_dcol);
				timeshifts.put(d, c1, c2, c3);
			}
			for(int tt_row = 0; tt_row < tt.row_count(); tt_row++)
			{
				int c1 = tt.getInt(tt_row, tt_c1col);
				int c2 = tt.getInt(tt_row, tt_c2col);
				int c3 = tt.getInt(tt_row, tt_c3col);
				// The sentinel is written first and replaced only on a match, so an unmatched row
				// never keeps an earlier value; unmatched rows are counted and the count is
				// printed when nonzero.
				tt.putDouble(tt_row, tt_dcol, -999999);
				if (timeshifts.containsKey(c1, c2, c3))
				{
					double d = timeshifts.get(c1, c2, c3);
					tt.putDouble(tt_row, tt_dcol, d);
				}
				else unmatched++;
			}
			if (unmatched > 0) System.out.println(strings[21] + unmatched);
			getDatabase().saveColumn(tt, colname);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/**
	 * Opens the selected database, loads its delay time file into the session's delay time model,
	 * and reads that database's shot and receiver tables as sources for the session tables. Layer
	 * 0 gets only its velocity column; each layer from 1 up to the file's layer count gets seven
	 * columns on both tables.
	 */
	protected void runCalculation()
	{
		try
		{
			DatabaseConnection db = openDatabase();
			String path = getOutputFilePath();
			DelayTimeFile dtf = new DelayTimeFile();
			path += "" + strings[43];
			dtf.read(path);
			RefractionSession session = RefractionSession.getInstance();
			session.getDelayTimeModel().setFile(dtf);
			Table_Abstract srcshots = session.shotTable();
			Table_Abstract srcrecs = session.receiverTable();
			Table_Abstract shots = db.queryTable(strings[19], strings[39], 999999);
			Table_Abstract recs = db.queryTable(strings[14], strings[13], 999999);
			if (timeShiftRadio.isSelected())
			{
				if (fillGapsCheck.isSelected())
				{
					// Fill gaps copies these two extra source columns before any layer data.
					copyMatchingColumn(srcshots, shots, strings[18]);
					copyMatchingColumn(srcrecs, recs, strings[31]);
				}
				copyMatchingColumn(srcshots, shots, Pecos.getColNameVel(0));
				copyMatchingColumn(srcrecs, recs, Pecos.getColNameVel(0));
				for(int band = 1; band <= dtf.layerCount(); band++)
				{
					copyMatchingColumn(srcrecs, recs, Pecos.getColNameVel(band));
					copyMatchingColumn(srcrecs, recs, Pecos.getColNameDT(band));
					copyMatchingColumn(srcrecs, recs, Pecos.getColNameElev(band));
					copyMatchingColumn(srcrecs, recs, Pecos.getColNameDtAnisAz(band));
					copyMatchingColumn(srcrecs, recs, Pecos.getColNameDtAnisMag(band));
					copyMatchingColumn(srcrecs, recs, Pecos.getColNameError(band));
					copyMatchingColumn(srcrecs, recs, Pecos.getColNameCount(band));
					copyMatchingColumn(srcshots, shots, Pecos.getColNameVel(band));
					copyMatchingColumn(srcshots, shots, Pecos.getColNameDT(band));
					copyMatchingColumn(srcshots, shots, Pecos.getColNameElev(band));
					copyMatchingColumn(srcshots, shots, Pecos.getColNameDtAnisAz(band));
					copyMatchingColumn(srcshots, shots, Pecos.getColNameDtAnisMag(band));
					copyMatchingColumn(srcshots, shots, Pecos.getColNameError(band));
					copyMatchingColumn(srcshots, shots, Pecos.getColNameCount(band));
				}
			}
			else
			{
				interpolateColumn(srcshots, shots, Pecos.getColNameVel(0));
				interpolateColumn(srcrecs, recs, Pecos.getColNameVel(0));
				for(int band = 1; band <= dtf.layerCount(); band++)
				{
					interpolateColumn(srcrecs, recs, Pecos.getColNameVel(band));
					interpolateColumn(srcrecs, recs, Pecos.getColNameDT(band));
					interpolateColumn(srcrecs, recs, Pecos.getColNameElev(band));
					interpolateColumn(srcrecs, recs, Pecos.getColNameDtAnisAz(band));
					interpolateColumn(srcrecs, recs, Pecos.getColNameDtAnisMag(band));
					interpolateColumn(srcrecs, recs, Pecos.getColNameError(band));
					interpolateColumn(srcrecs, recs, Pecos.getColNameCount(band));
					interpolateColumn(srcshots, shots, Pecos.getColNameVel(band));
					interpolateColumn(srcshots, shots, Pecos.getColNameDT(band));
					interpolateColumn(srcshots, shots, Pecos.getColNameElev(band));
					interpolateColumn(srcshots, shots, Pecos.getColNameDtAnisAz(band));
					interpolateColumn(srcshots, shots, Pecos.getColNameDtAnisMag(band));
					interpolateColumn(srcshots, shots, Pecos.getColNameError(band));
					interpolateColumn(srcshots, shots, Pecos.getColNameCount(band));
				}
			}
			// remove the columns of layers beyond those in the delay time file
			for(int i = dtf.layerCount() + 1; i < 6; i++)
			{
				// With a three-layer file, i takes 4 and 5, so 7 columns on 2 tables for 2 layers
				// gives 28 drops; with five or more layers the loop does nothing.
				session.getDatabase().dropColumn(strings[45], Pecos.getColNameVel(i));
				session.getDatabase().dropColumn(strings[45], Pecos.getColNameDT(i));
				session.getDatabase().dropColumn(strings[45], Pecos.getColNameElev(i));
				session.getDatabase().dropColumn(strings[45], Pecos.getColNameDtAnisAz(i));
				session.getDatabase().dropColumn(strings[45], Pecos.getColNameDtAnisMag(i));
				session.getDatabase().dropColumn(strings[45], Pecos.getColNameError(i));
				session.getDatabase().dropColumn(strings[45], Pecos.getColNameCount(i));
				session.getDatabase().dropColumn(strings[3], Pecos.getColNameVel(i));
				session.getDatabase().dropColumn(strings[3], Pecos.getColNameDT(i));
				session.getDatabase().dropColumn(strings[3], Pecos.getColNameElev(i));
				session.getDatabase().dropColumn(strings[3], Pecos.getColNameDtAnisAz(i));
				session.getDatabase().dropColumn(strings[3], Pecos.getColNameDtAnisMag(i));
				session.getDatabase().dropColumn(strings[3], Pecos.getColNameError(i));
				session.getDatabase().dropColumn(strings[3], Pecos.getColNameCount(i));
			}
			// Session tables are refreshed first, then other windows are told to reload gathers
			// and that columns changed, with the source database and delay time file passed along.
			session.refreshTables();
			Messenger.broadcastReloadAllGathers(this);
			Messenger.broadcast(Messenger.Message.ColumnsModified, db, dtf);
			if (advancedMode)
			{
				boolean um = overwriteCheck.isSelected();
				if (um) { }
			}
			// Reached only when the whole run finishes without an exception; otherwise the
			// exception is logged and the dialog stays open.
			this.dispose();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Every action, radio clicks included, re-checks the run state and refreshes the
			// dependent controls before acting; on Run this check happens before the calculation
			// starts.
			updateRunState();
			radiusField.setEnabled(!uniformRadio.isSelected());
			fillGapsCheck.setEnabled(timeShiftRadio.isSelected());
			if (e.getSource() == runButton) runCalculation();
			else if (e.getSource() == closeButton) { this.dispose(); }
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	private static final String[] strings;
	// decodes the packed string table
	static { String temp = ""; int line = 0; int count = temp.length(); int key = 3; int pos = -1;
	// Fills the 50-entry table that every label, column name and path piece in the class indexes
	// into; it runs once, when the class is initialized.
	String[] vector = new String[50]; boolean encoded = true; char[] chars = null; int mask = 40;
	while(true) { pos++; if (pos + key > count) break; String name = temp.substring(pos, pos + key); chars = name.toCharArray();
	for(int i = 0; i < chars.length; i++) { int code = 20; switch(i % 7) { case 0: code = (int)'T'; break; case 1: code = (int)'O'; break; case 2: code = (int)'F'; break; case 3: code = (int)'9'; break; case 4: code = (int)'2'; break; case 5: code = (int)'o'; break; case 6: code = 23; break; }
	chars[i] = (char)(chars[i] ^ (mask ^ code)); }
	String save = new String(chars).intern(); if (encoded) { vector[line++] = save; pos += key; if (pos < count) key = (int)temp.charAt(pos);
	else { temp = ""; count = temp.length(); key = 20; pos = -1; encoded = false; mask = 31; } } else {
	vector[line++] = save; pos += key; if (pos < count) key = (int)temp.charAt(pos); else break; } }
	strings = vector; }
	
	
}
