/*
 * Edits a table cell holding a Color. Each edit starts by showing the cell's colour on a
 * borderless button. A click opens a JColorChooser, and editing stops as soon as the dialog
 * closes. getCellEditorValue then returns the chosen colour or the previous one.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/// \brief Edits a colour cell of a table (shown by ColorCellRenderer): a click opens a colour chooser, and the
/// colour chosen is the cell's new value (the old one stays when the chooser is cancelled)
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	protected final JButton button = new JButton();
	protected Color color = null;

	public ColorCellEditor()
	{
		button.setBorderPainted(false);
		button.addActionListener(this);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// A value that is not a Color gives null, and a cancelled chooser then gives null back to
		// the cell too.
		color = value instanceof Color ? (Color) value : null;
		button.setBackground(color);
		return button;
	}

	@Override
	public Object getCellEditorValue()
	{
		return color;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Color chosen = JColorChooser.showDialog(button, null, color);
		if (chosen != null)
			color = chosen;
		// Editing stops even on cancel, so the table takes back the colour held before.
		fireEditingStopped();
	}
}
