/*
 * Builds a modal dialog from the session's trace and shot column names, with one pair of combos
 * per key part of the chosen PickMode plus a value column and a target column. run reads the key
 * of every row of the table read into a KeyMatcher, then walks the table written, looks up each
 * row's key and copies the matched row's value, creating the target column when its name is new.
 * Callers construct the dialog, call showDialog, which blocks until the dialog hides, then read
 * accepted and matchedCount. A finished pick also broadcasts PicksChanged.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

/// \brief The auto-pick of the picks menu's trace items: matches the traces of the trace table and the shots of the
/// shot table by a key (FFID, FFID and point number, coordinates, line and point, or one combined line-point number)
/// and writes the matched row's value across: forward the shot's value into a trace-table column, reversed the
/// trace's value into a shot-table column. An exact pick takes the row of the equal key (rounded to whole numbers);
/// an inexact one the row of the nearest key.
public class PickDialog extends JDialog implements ActionListener
{
	/// \brief The key by which traces and shots are matched
	public enum PickMode
	{
		FFIDPointNumber("FFID", "Point number"),
		FFID("FFID"),
		Coords("X", "Y"),
		CombinedLinePoint("Line-point number"),
		LinePoint("Line", "Point");

		/// The parts of the key, each a column of both tables
		public final String[] keys;

		PickMode(String... keys)
		{
			this.keys = keys;
		}
	}

	protected final boolean reverse, exact;
	protected final PickMode mode;

	/// For each part of the key: the trace-table column and the shot-table column that hold it
	protected final ArrayList<JComboBox<String>> traceKeyCombos = new ArrayList<>(), shotKeyCombos = new ArrayList<>();
	/// The column whose values are written (of the shot table, reversed of the trace table), and the column written
	/// (of the other table; a new name makes a new column)
	protected final JComboBox<String> valueCombo = new JComboBox<>(), targetCombo = new JComboBox<>();
	protected final JButton pickButton = new JButton("Pick"), cancelButton = new JButton("Cancel");

	/// Set when the pick was run, with the number of rows written
	public boolean accepted = false;
	public int matchedCount = 0;

	/// \param reverse : write trace values into the shot table (else shot values into the trace table)
	/// \param exact : match equal keys only (else the nearest)
	public PickDialog(boolean reverse, PickMode mode, boolean exact)
	{
		super((java.awt.Frame) null, "Auto-pick by " + mode.name() + (reverse ? ", reversed" : ""), true);
		this.reverse = reverse;
		this.mode = mode;
		this.exact = exact;
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			ArrayList<String> traceColumns = new ArrayList<>();
			// The trace columns are fetched on their own, so a failing trace source still leaves a
			// dialog with empty trace combos; a failure of the shot table skips the whole layout.
			try
			{
				traceColumns = session.getTraceSource().traceTable().columns();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			ArrayList<String> shotColumns = session.shotTable().column_listOfNames();

			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 4, null);
			GridLayoutWidget grid = layout.createGridLayoutWidget(2, "Key", 0);
			int row = 0;
			// Each key part adds two grid rows, traces then shots, so the row index advances twice
			// per part; for LinePoint that gives rows 0 to 3.
			for (String key : mode.keys)
			{
				JComboBox<String> traceCombo = combo(traceColumns, key, false);
				JComboBox<String> shotCombo = combo(shotColumns, key, false);
				traceKeyCombos.add(traceCombo);
				shotKeyCombos.add(shotCombo);
				grid.addSimple(row++, new JLabel(key + " (traces)"), traceCombo);
				grid.addSimple(row++, new JLabel(key + " (shots)"), shotCombo);
			}
			GridLayoutWidget values = layout.createGridLayoutWidget(2, "Values", 0);
			fill(valueCombo, reverse ? traceColumns : shotColumns);
			fill(targetCombo, reverse ? shotColumns : traceColumns);
			// Only the target is editable, so a name typed that is not in the list reaches run and
			// becomes a new column there.
			targetCombo.setEditable(true);
			values.addSimple(0, new JLabel(reverse ? "Trace column read" : "Shot column read"), valueCombo);
			values.addSimple(1, new JLabel(reverse ? "Shot column written" : "Trace column written"), targetCombo);
			layout.addStretch(10);
			layout.addHorzPair(pickButton, 1, cancelButton, 1);
			pickButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().add(layout, BorderLayout.CENTER);
			pack();
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return a combo of the names, the one equal to key (ignoring case) selected, none when no name is
	protected static JComboBox<String> combo(List<String> names, String key, boolean editable)
	{
		JComboBox<String> combo = new JComboBox<>();
		fill(combo, names);
		// Filling the combo selects its first item, so the selection is cleared; a key with no
		// equal name then leaves nothing chosen instead of an unrelated first column. When several
		// names equal the key ignoring case, the last one stays selected.
		combo.setSelectedIndex(-1);
		for (String name : names)
			if (key.equalsIgnoreCase(name))
				combo.setSelectedItem(name);
		combo.setEditable(editable);
		return combo;
	}

	protected static void fill(JComboBox<String> combo, List<String> names)
	{
		for (String name : names)
			combo.addItem(name);
	}

	/// \brief Show the dialog; Pick runs the pick before it closes
	public void showDialog()
	{
		// The dialog is modal, so setVisible blocks until actionPerformed hides it; accepted is
		// cleared first so that a cancel after an earlier pick reads false.
		accepted = false;
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == pickButton)
			{
				matchedCount = run();
				accepted = true;
				Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
			}
			// Both buttons reach this hide. If run throws, the hide is skipped, accepted stays
			// false and the dialog stays open for another choice.
			setVisible(false);
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	/// \brief Write, for every row of the table written that matches a row of the other table, the matched row's value
	/// \return the number of rows written
	public int run() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		ITraceTable traces = session.getTraceSource().traceTable();
		Table_Abstract shots = session.shotTable();

		int keyCount = mode.keys.length;
		int[] traceKeys = new int[keyCount], shotKeys = new int[keyCount];
		for (int k = 0; k < keyCount; k++)
		{
			traceKeys[k] = traces.column_indexOfColumn((String) traceKeyCombos.get(k).getSelectedItem());
			shotKeys[k] = shots.column_indexOfColumn((String) shotKeyCombos.get(k).getSelectedItem());
			// A key part whose combo names no column of its table stops the pick before any row is
			// written.
			if (traceKeys[k] < 0 || shotKeys[k] < 0)
				throw new Exception("No column chosen for the key " + mode.keys[k]);
		}
		String valueName = (String) valueCombo.getSelectedItem();
		String targetName = (String) targetCombo.getSelectedItem();
		if (valueName == null || targetName == null || targetName.trim().isEmpty())
			throw new Exception("No value column chosen");

		// the keys of the rows read
		int readCount = reverse ? (int) traces.rowCount() : shots.row_count();
		double[][] readKeys = new double[readCount][keyCount];
		for (int r = 0; r < readCount; r++)
			for (int k = 0; k < keyCount; k++)
				readKeys[r][k] = reverse ? traces.getDouble(r, traceKeys[k]) : shots.getDouble(r, shotKeys[k]);
		KeyMatcher matcher = new KeyMatcher(readKeys, exact);

		int written = 0;
		if (reverse)
		{
			int value = traces.column_indexOfColumn(valueName);
			// The shot table's target column is found by name or appended as Double; the trace
			// branch below appends Float and writes floats instead.
			int target = shots.column_exists(targetName) ? shots.column_indexOfColumn(targetName) : shots.column_append(targetName, DataType.Double);
			double[] key = new double[keyCount];
			for (int r = 0; r < shots.row_count(); r++)
			{
				for (int k = 0; k < keyCount; k++)
					key[k] = shots.getDouble(r, shotKeys[k]);
				// A row with no match is skipped and keeps what its target cell held; written
				// counts only the rows that received a value.
				int match = matcher.find(key);
				if (match < 0)
					continue;
				shots.putDouble(r, target, traces.getDouble(match, value));
				written++;
			}
		}
		else
		{
			int value = shots.column_indexOfColumn(valueName);
			int target = traces.column_indexOfColumn(targetName);
			if (target < 0)
				target = traces.column_append(targetName, DataType.Float);
			double[] key = new double[keyCount];
			for (long r = 0; r < traces.rowCount(); r++)
			{
				for (int k = 0; k < keyCount; k++)
					key[k] = traces.getDouble(r, traceKeys[k]);
				int match = matcher.find(key);
				if (match < 0)
					continue;
				traces.putFloat(r, target, (float) shots.getDouble(match, value));
				written++;
			}
			traces.saveCurrentSection();
		}
		return written;
	}

	/// \brief Finds among rows of keys the one that matches a key: exact, the first row whose key rounded to whole
	/// numbers is the key rounded; else the row of the nearest key
	public static class KeyMatcher
	{
		/**
		 * The keys are held as given and only the inexact search reads them; the exact search uses
		 * the map built once in the constructor.
		 */
		protected final double[][] keys;
		protected final boolean exact;
		protected final HashMap<List<Long>, Integer> rows = new HashMap<>();

		public KeyMatcher(double[][] keys, boolean exact)
		{
			this.keys = keys;
			this.exact = exact;
			// Filling from the last row back lets an earlier row overwrite a later one with the
			// same rounded key, so the first row wins: keys 101.4 in row 0 and 100.6 in row 1 both
			// round to 101 and map to row 0.
			if (exact)
				for (int r = keys.length - 1; r >= 0; r--)
					rows.put(rounded(keys[r]), r);
		}

		protected static List<Long> rounded(double[] key)
		{
			// Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2. Boxing the parts into
			// a List gives element-wise equals and hashCode, which the map lookup relies on.
			Long[] parts = new Long[key.length];
			for (int k = 0; k < key.length; k++)
				parts[k] = Math.round(key[k]);
			return Arrays.asList(parts);
		}

		/// \return the row of the key, -1 when none matches
		public int find(double[] key)
		{
			if (exact)
			{
				Integer row = rows.get(rounded(key));
				return row == null ? -1 : row;
			}
			int best = -1;
			double bestDistance = Double.MAX_VALUE;
			// A linear scan by squared Euclidean distance, so each lookup costs a pass over every
			// row. With key (10, 20), rows (12, 20) and (10, 23) give 4 and 9, and row 0 is
			// chosen. The strict comparison keeps the earliest of equal distances, and with no
			// rows the result is -1.
			for (int r = 0; r < keys.length; r++)
			{
				double distance = 0;
				for (int k = 0; k < key.length; k++)
					distance += (keys[r][k] - key[k]) * (keys[r][k] - key[k]);
				if (distance < bestDistance)
				{
					bestDistance = distance;
					best = r;
				}
			}
			return best;
		}
	}
}
