/*
 * Shows a true/false table cell as a centred check box; the one instance is set up anew and
 * returned for each cell drawn, so each call sets both its tick and its background.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/// \brief Shows a true/false cell of the model tables as a check box
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer
{
	public CheckBoxRenderer()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Only Boolean.TRUE ticks the box; null or any other value leaves it unticked.
		setSelected(Boolean.TRUE.equals(value));
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return this;
	}
}
