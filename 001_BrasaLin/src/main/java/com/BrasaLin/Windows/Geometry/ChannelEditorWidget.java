/*
 * Builds a Swing panel for editing two lists of channel columns taken from the ASCII formats of a
 * GeometryIndex project, plus two four-way selectors stored in the project's parameters. Each list
 * is a fixed grid of ChannelRow widgets. reload copies format columns into rows through fillRows
 * and hides unused rows, while save writes every bound row back into its column, stores the
 * selector indices, then asks the project to load and update dependents. Row edits, selector
 * changes and button clicks all trigger save; the initializing and reloading flags suppress it
 * while widget values are being set programmatically.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ChannelEditorWidget extends LinearLayoutWidget implements ItemListener, ActionListener
{
	/**
	 * Model shared by every method; the constructor sets it before building or loading rows, and
	 * save, reload and the button handlers read and write through it.
	 */
	protected GeometryIndex project = null;

	/**
	 * Background for a row's active checkbox when it is checked, applied in
	 * ChannelRow.writeToEntry; unselectedColor is used when it is unchecked.
	 */
	protected Color selectedColor = new Color(200, 255, 200);

	protected Color unselectedColor = new Color(255, 255, 200);
	/**
	 * Row i of each list shows column i of its format, with leftRows fed from the format named by
	 * labels[6] and rightRows from labels[8].
	 */
	protected ArrayList<ChannelRow> leftRows = new ArrayList<ChannelRow>();
	protected ArrayList<ChannelRow> rightRows = new ArrayList<ChannelRow>();
	protected JComboBox firstCombo = new JComboBox();
	protected JComboBox secondCombo = new JComboBox();
	protected JButton reloadButton = null, cancelButton = null, saveButton = null, defaultsButton = null;
	/**
	 * True only during construction, so selector item events fired by setSelectedIndex are ignored
	 * by itemStateChanged.
	 */
	protected boolean initializing = false;
	/**
	 * True while reload is pushing column values into widgets, which makes save return at once.
	 */
	protected boolean reloading = false;

	/**
	 * The order matters: selectors are filled before listeners are attached, rows are built before
	 * reload indexes into them, and save runs last so the loaded values are written back and
	 * dependents refresh.
	 */
	public ChannelEditorWidget(GeometryIndex index)
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		try
		{
			int value;
			project = index;
			LinearLayoutWidget horiz = createHorizontal(2, null, 0);
			LinearLayoutWidget vert = horiz.createVertical(5, null, 0);
			reloadButton = vert.createButton(labels[20], this, 0);
			cancelButton = vert.createButton(labels[0], this, 0);
			horiz.createGapLabel(20);
			vert = horiz.createVertical(5, null, 0);
			saveButton = vert.createButton(labels[25], this, 0);
			defaultsButton = vert.createButton(labels[7], this, 0);
			horiz.createGapLabel(20);
			secondCombo.addItem(labels[12]);
			secondCombo.addItem(labels[22]);
			secondCombo.addItem(labels[16]);
			secondCombo.addItem(labels[27]);
			firstCombo.addItem(labels[1]);
			firstCombo.addItem(labels[24]);
			firstCombo.addItem(labels[3]);
			firstCombo.addItem(labels[2]);
			GridLayoutWidget grid = horiz.createGridLayoutWidget(2, 2);
			grid.addSimple(0, new JLabel(labels[17]), firstCombo);
			grid.addSimple(1, new JLabel(labels[4]), secondCombo);
			firstCombo.addItemListener(this);
			secondCombo.addItemListener(this);
			// Set before the stored indices are applied, so the item events they fire do not save
			// a half-built panel.
			initializing = true;
			value = project.getParameters().int_get(labels[19], 1);
			// Clamps the stored index to the four combo entries, so a stored 7 becomes 3 and -2
			// becomes 0.
			value = Math.max(value, 0);
			value = Math.min(value, 3);
			secondCombo.setSelectedIndex(value);
			value = project.getParameters().int_get(labels[15], 1);
			value = Math.max(value, 0);
			value = Math.min(value, 3);
			firstCombo.setSelectedIndex(value);
			horiz.addStretch(10);
			horiz = createHorizontal(0, null, 10);
			vert = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget vert2 = LinearLayoutWidget.vert(0, null);
			GridLayoutWidget leftGrid = vert.createGridLayoutWidget(0, labels[10], 0);
			GridLayoutWidget rightGrid = vert2.createGridLayoutWidget(0, labels[23], 0);
			vert.addStretch(10);
			vert2.addStretch(10);
			horiz.addComponent(vert, 10);
			horiz.addComponent(vert2, 10);
			// Rows must exist before reload, because fillRows calls rows.get(i) for each column.
			buildRows(leftGrid, leftRows);
			buildRows(rightGrid, rightRows);
			// reload clears the reloading flag before returning, so the save that follows runs
			// fully.
			reload();
			save();
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
		// Cleared outside the try so the flag is reset even when construction fails part way.
		initializing = false;
	}
	
	
	/**
	 * Returns its argument unchanged; the inner catch blocks use it to rethrow, so failures reach
	 * the outer handler that reports to ExceptionMonitor.
	 */
	private static Exception passThrough(Exception e)
	{
		return e;
	}
	
	
	/**
	 * Static and set to a nonzero value by the static initializer; save and buildRows keep looping
	 * while it is nonzero, and guardOffset turns it into the flag used by fillRows and
	 * writeToEntry.
	 */
	private static int guardValue;
	
	public static void setGuardValue(int gv)
	{
		ChannelEditorWidget.guardValue = gv;
	}


	public static int getGuardValue()
	{
		return ChannelEditorWidget.guardValue;
	}
	
	
	public static int guardOffset()
	{
		// Maps zero to 23 and any nonzero value to 0, so the nonzero value set at class load
		// yields 0.
		return ChannelEditorWidget.getGuardValue() == 0 ? 23 : 0;
	}
	

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			if (initializing)
				return;
			save();
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Without the early return on reloading, the item events fired by loadEntry would write rows
	 * whose remaining fields have not been loaded yet.
	 */
	protected void save()
	{
		int guard = ChannelEditorWidget.getGuardValue();
		
		try
		{
			if (reloading)
				return;
			
			ParameterTree tree = project.getParameters();
			String[] text = ChannelEditorWidget.labels;
			tree.int_put(text[18], firstCombo.getSelectedIndex());
			project.getParameters().int_put(text[9], secondCombo.getSelectedIndex());
			// While the guard is nonzero, the first loop writes each left row and, once the rows
			// are exhausted, switches iter to the right rows for the second loop. With a zero
			// guard, each loop stops after one row and the second loop returns before
			// project.load.
			Iterator<ChannelRow> iter = leftRows.iterator();
			do
			{
				if (!iter.hasNext())
				{
					iter = rightRows.iterator();
					break;
				}
				ChannelRow row = iter.next();
				
				try
				{
					row.writeToEntry();
					if (guard == 0)
						break;
				}
				catch (Exception e)
				{
					throw ChannelEditorWidget.passThrough(e);
				}
			} while (guard != 0);
			
			do
			{
				if (!iter.hasNext())
					break;
				ChannelRow row = iter.next();
				
				try
				{
					row.writeToEntry();
					if (guard == 0)
						return;
				}
				catch (Exception e)
				{
					throw ChannelEditorWidget.passThrough(e);
				}
			} while (guard != 0);
			// Runs only after every row has been written, so the project loads with the edited
			// columns.
			project.load();
			project.updateDependents();
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Pending edits are stored before any button action. For row checkboxes and value
			// fields the source matches no button, so this save is the whole effect.
			save();
			if (e.getSource() == defaultsButton)
			{
				// Clears the format named by labels[11], then reloads the rows and saves them, so
				// the panel shows and stores the cleared state.
				project.getFormat(labels[11]).clear();
				reload();
				save();
			}
			else
			{
				if (e.getSource() == saveButton)
				{
					// Resets the format named by labels[28], then reload and save resync the rows
					// and the project with it.
					AsciiFormat table = project.getFormat(labels[28]);
					table.reset();
					reload();
					save();
				}
				else
				{
					// Cancel does nothing beyond the save already made at the top of this method.
					if (e.getSource() == cancelButton)
						return;
					if (e.getSource() != reloadButton)
						return;
					reload();
				}
			}
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	protected void reload()
	{
		try
		{
			reloading = true;
			fillRows(leftRows, project.getFormat(labels[6]), labels[6]);
			fillRows(rightRows, project.getFormat(labels[8]), labels[8]);
			reloading = false;
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
		// Cleared again here because an exception inside the try skips the reset above.
		reloading = false;
	}

	/**
	 * While guardOffset is 0, the first loop binds column i to row i for all columns, and the
	 * second loop clears and hides the rest. For example, 5 columns and 40 rows leave rows 0 to 4
	 * shown and rows 5 to 39 hidden. With more columns than rows, rows.get throws, the error is
	 * reported, and later rows keep their old state.
	 */
	protected void fillRows(ArrayList<ChannelRow> rows, AsciiFormat table, String name)
	{
		int guard = ChannelEditorWidget.guardOffset();
		
		try
		{
			ArrayList<AsciiFormat.AsciiColumn> cols = table.getColumns();
			int i = 0;
			do
			{
				if (i >= cols.size())
				{
					i = cols.size();
					break;
				}
				AsciiFormat.AsciiColumn col = cols.get(i);
				
				try
				{
					rows.get(i).loadEntry(name, col);
					++i;
					if (guard != 0)
					{
						break;
					}
				}
				catch (Exception e)
				{
					throw ChannelEditorWidget.passThrough(e);
				}
			} while (guard == 0);
			
			do
			{
				if (i >= rows.size())
					break;
				
				try
				{
					rows.get(i).loadEntry(name, null);
					// Hiding also drops the row's entry, so save skips the row through
					// writeToEntry's null check.
					rows.get(i).setRowVisible(false);
					++i;
					if (guard == 0)
						continue;
				}
				catch (Exception e)
				{
				    throw ChannelEditorWidget.passThrough(e);
				}
				break;

			} while (true);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Puts a header line in grid row 0, then appends maxRows ChannelRows from grid row 1. Each
	 * row's widgets register this panel as a listener, so any edit calls save. While the guard is
	 * nonzero, the loop continues until maxRows rows exist.
	 */
	protected void buildRows(GridLayoutWidget grid, ArrayList<ChannelRow> rows)
	{
		int guard = ChannelEditorWidget.getGuardValue();
		
		try
		{
			byte maxRows = 40;
			int row = 0;
			grid.addComponent(new JLabel(" "), row, 0, 0.0, 1.0);
			grid.addComponent(new JLabel(labels[21]), row, 1, 0.0, 1.0);
			grid.addComponent(new JLabel(labels[26]), row, 2, 0.0, 1.0);
			// The value column gets weight 2.0 and the other columns 1.0, so it takes a larger
			// share of extra width.
			grid.addComponent(new JLabel(labels[13]), row, 3, 0.0, 2.0);
			grid.addComponent(new JLabel(labels[5]), row, 4, 0.0, 1.0);
			grid.addComponent(new JLabel(labels[14]), row, 5, 0.0, 1.0);
			++row;
			int i = 0;
			do
			{
				if (i >= maxRows)
					break;
				ChannelRow rowInfo = new ChannelRow();
				
				try
				{
					rows.add(rowInfo);
					grid.addComponent(rowInfo.label, row, 0, 0.0, 1.0);
					grid.addComponent(rowInfo.activeBox, row, 1, 0.0, 1.0);
					grid.addComponent(rowInfo.typeCombo, row, 2, 0.0, 1.0);
					grid.addComponent(rowInfo.valueField, row, 3, 0.0, 2.0);
					grid.addComponent(rowInfo.muteBox, row, 4, 0.0, 1.0);
					grid.addComponent(rowInfo.invertBox, row, 5, 0.0, 1.0);
					rowInfo.valueField.addActionListener(this);
					rowInfo.activeBox.addActionListener(this);
					rowInfo.muteBox.addActionListener(this);
					rowInfo.invertBox.addActionListener(this);
					rowInfo.typeCombo.addItemListener(this);
					++row;
					++i;
					
					if (guard != 0)
						continue;
				}
				catch (Exception e)
				{
					throw ChannelEditorWidget.passThrough(e);
				}
				break;
			} while (true);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	// String table, decoded at class load
	private static final String[] labels;
	static {
		// Reads the encoded text as chunks, each preceded by a character that gives the length of
		// the next chunk. Each character is XORed with the current key combined with one of seven
		// masks chosen by its index modulo 7, and the result is interned and appended to table in
		// order. The pass value switches the key from 126 to 101 when a second source is read.
		String[] table = new String[29];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// Sets the guard to a nonzero value before any instance can run the loops that test it.
		setGuardValue(86);
		char chunkLength = '\b';
		int pos = -1;
		decode: while (true) {
			int key = 126;
			pos++;
			if (pos + chunkLength > encoded.length()) { labels = table; break decode; }
			String chunk = encoded.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String decoded = new String(chars).intern();
						switch (pass) {
							case 0:
								table[count++] = decoded;
								if ((pos += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(pos);
									break;
								}
								labels = table;
								break decode;
							default:
								table[count++] = decoded;
								if ((pos += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(pos);
									continue decode;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0010';
								pos = -1;
								break;
						}
						key = 101;
						pos++;
						chunk = encoded.substring(pos, pos + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 32;
							break;
						case 1:
							mask = 7;
							break;
						case 2:
							mask = 49;
							break;
						case 3:
							mask = 82;
							break;
						case 4:
							mask = 44;
							break;
						case 5:
							mask = 107;
							break;
						default:
							mask = 28;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				}
			}
		}
	}
	// End of string table
	
	protected class ChannelRow
	{
		/**
		 * Alignment 2 is SwingConstants.LEFT. The label shows the bound column's name.
		 */
		public JLabel label = new JLabel("", 2);
		public JTextField valueField = new JTextField();
		public JComboBox typeCombo = new JComboBox();
		public JCheckBox activeBox = new JCheckBox(" ");
		public JCheckBox muteBox = new JCheckBox(" ");
		public JCheckBox invertBox = new JCheckBox(" ");
		/**
		 * The column this row currently edits; null means the row is unbound and writeToEntry does
		 * nothing.
		 */
		public AsciiFormat.AsciiColumn entry = null;

		// Type combo entries, decoded at class load
		private static final String[] typeLabels;
		static {
			// Decoded the same way as labels, with its own key and mask cycle; it supplies the
			// three captions for typeCombo.
			String[] table = new String[3];
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			char chunkLength = '\t';
			int pos = -1;
			decode: while (true) {
				pos++;
				if (pos + chunkLength > encoded.length()) { typeLabels = table; break decode; }
				char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
				int charCount = chars.length;
				int key = 46;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String decoded = new String(chars).intern();
						table[count++] = decoded;
						if ((pos += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(pos);
							break;
						}
						typeLabels = table;
						break decode;
					}
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 30;
							break;
						case 1:
							mask = 82;
							break;
						case 2:
							mask = 83;
							break;
						case 3:
							mask = 68;
							break;
						case 4:
							mask = 28;
							break;
						case 5:
							mask = 79;
							break;
						default:
							mask = 11;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				}
			}
		}

		/**
		 * The type captions are added in reverse table order, so combo indices 0, 1 and 2 hold
		 * typeLabels[2], [1] and [0]. Rows start hidden until loadEntry binds a column.
		 */
		public ChannelRow()
		{
			try
			{
				// Opaque components are needed for setBackground to show, which is how
				// writeToEntry colours the active checkbox.
				label.setOpaque(true);
				activeBox.setOpaque(true);
				typeCombo.addItem(typeLabels[2]);
				typeCombo.addItem(typeLabels[1]);
				typeCombo.addItem(typeLabels[0]);
				setRowVisible(false);
			}
			catch (Exception err)
			{
				ExceptionMonitor.add(err);
			}
		}

		/**
		 * Copies the widget values into the bound column. Combo index 0 maps to Int, 1 to Short
		 * and 2 to FloatIBM; any other index leaves Int.
		 */
		public void writeToEntry()
		{
			int guard = ChannelEditorWidget.guardOffset();
			
			try
			{
				if (entry == null)
					return;
				
				try
				{
					entry.position = Tools_Widget.extractInteger(valueField, 1, 1, 239);
					entry.active = activeBox.isSelected();
					entry.mute = muteBox.isSelected();
					entry.invert = invertBox.isSelected();
					entry.dataType = DataType.Int;
					if (typeCombo.getSelectedIndex() == 0)
					{
						entry.dataType = DataType.Int;
					}
				}
				catch (Exception e)
				{
					throw ChannelEditorWidget.passThrough(e);
				}
				
				try
				{
					if (typeCombo.getSelectedIndex() == 1)
					{
						entry.dataType = DataType.Short;
					}
				}
				catch (Exception e)
				{
					throw ChannelEditorWidget.passThrough(e);
				}
				
				try
				{
					if (typeCombo.getSelectedIndex() == 2)
					{
						entry.dataType = DataType.FloatIBM;
					}
				}
				catch (Exception e)
				{
					throw ChannelEditorWidget.passThrough(e);
				}
				
				try
				{
					// While guardOffset is 0, a checked box returns right after receiving
					// selectedColor, so unselectedColor is applied only to an unchecked box.
					if (activeBox.isSelected())
					{
						try
						{
							this.activeBox.setBackground(ChannelEditorWidget.this.selectedColor);
							if (guard == 0)
								return;
						}
						catch (Exception e)
						{
							throw ChannelEditorWidget.passThrough(e);
						}
					}
				}
				catch (Exception e)
				{
					throw ChannelEditorWidget.passThrough(e);
				}
				
				try
				{
					this.activeBox.setBackground(ChannelEditorWidget.this.unselectedColor);
				}
				catch (Exception e)
				{
					throw ChannelEditorWidget.passThrough(e);
				}
			}
			catch (Exception err)
			{
				ExceptionMonitor.add(err);
			}
		}

		/**
		 * Binds col to this row and copies its fields into the widgets. A null col only clears the
		 * caption, so hiding is left to the caller. The combo is first set to 0 so that an
		 * unmatched data type shows index 0. These setters fire listeners, which is why reload
		 * raises the reloading flag.
		 */
		public void loadEntry(String name, AsciiFormat.AsciiColumn col)
		{
			try
			{
				entry = col;
				if (entry == null)
				{
					label.setText("");
					return;
				}
				try
				{
					setRowVisible(true);
					label.setText(entry.name);
					valueField.setText(Integer.toString(entry.position));
					activeBox.setSelected(entry.active);
					muteBox.setSelected(entry.mute);
					invertBox.setSelected(entry.invert);
					typeCombo.setSelectedIndex(0);
					if (entry.dataType == DataType.Int)
					{
						typeCombo.setSelectedIndex(0);
					}
				}
				catch (Exception e)
				{
					throw ChannelEditorWidget.passThrough(e);
				}
				
				try
				{
					if (entry.dataType == DataType.Short)
					{
						typeCombo.setSelectedIndex(1);
					}
				}
				catch (Exception e)
				{
					throw ChannelEditorWidget.passThrough(e);
				}
				
				try
				{
					if (entry.dataType == DataType.FloatIBM)
					{
						typeCombo.setSelectedIndex(2);
					}
				}
				catch (Exception e)
				{
					throw ChannelEditorWidget.passThrough(e);
				}
			}
			catch (Exception err)
			{
				ExceptionMonitor.add(err);
			}
		}

		/**
		 * Showing a row does not bind it, but hiding one drops its entry so it stops writing back.
		 */
		public void setRowVisible(boolean visible)
		{
			try
			{
				this.label.setVisible(visible);
				this.valueField.setVisible(visible);
				this.typeCombo.setVisible(visible);
				this.muteBox.setVisible(visible);
				this.invertBox.setVisible(visible);
				this.activeBox.setVisible(visible);
				if (!visible)
					entry = null;
			}
			catch (Exception err)
			{
				ExceptionMonitor.add(err);
			}
		}
	}

}
