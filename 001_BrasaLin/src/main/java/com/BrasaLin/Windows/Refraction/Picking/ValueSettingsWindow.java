/*
 * Edits the numeric parameters of one named group of the project. The group name is read from
 * SharedApplicationData's userData when the window is built, so it must be set before
 * construction. The constructor loads each number of that group as a Name and Value row; Add
 * appends a blank row, and Apply writes the rows back through apply. The values are held as text
 * in the table and parsed only when applied.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/// \brief The picks menu's settings of one kind of value (layer, time, offset or source settings): a table of the
/// named numbers that the project keeps under that kind, which the picks menu names (SharedApplicationData's
/// userData) before it opens the window. Rows can be added; Apply keeps the table's numbers in the project.
public class ValueSettingsWindow extends JPanel implements ActionListener
{
	protected final String kind;
	protected final DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Value" }, 0);
	protected final JTable table = new JTable(model);
	protected final JButton addButton = new JButton("Add"), applyButton = new JButton("Apply");

	public ValueSettingsWindow()
	{
		super(new BorderLayout());
		Object named = SharedApplicationData.singleton().userData;
		kind = named instanceof String ? (String) named : null;
		try
		{
			add(new JScrollPane(table), BorderLayout.CENTER);
			JPanel buttons = new JPanel();
			buttons.add(addButton);
			buttons.add(applyButton);
			add(buttons, BorderLayout.SOUTH);
			addButton.addActionListener(this);
			applyButton.addActionListener(this);
			ParameterTree settings = settings();
			for (String name : settings.double_keys())
				model.addRow(new Object[] { name, Double.toString(settings.double_get(name, 0.0)) });
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return the project's settings of this window's kind
	protected ParameterTree settings()
	{
		// The group is looked up anew on each call, not kept, so apply writes to the group the
		// session holds at that moment.
		return RefractionSession.getInstance().getParameters().ParameterTree_get(kind);
	}

	/// \brief Keep every row whose value is a number in the project's settings of the kind
	/// \return the number of rows kept
	public int apply()
	{
		// A cell still being edited has not reached the model yet; stopping the edit commits it,
		// so the value just typed is applied.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		ParameterTree settings = settings();
		int kept = 0;
		for (int r = 0; r < model.getRowCount(); r++)
		{
			Object name = model.getValueAt(r, 0), value = model.getValueAt(r, 1);
			try
			{
				// Rows without a name are skipped. A value that does not parse, including an empty
				// one, is dropped by the catch below, while " 1.5 " is trimmed and kept as 1.5.
				// Values are only ever put, so nothing is removed from the group.
				if (name == null || name.toString().trim().isEmpty() || value == null)
					continue;
				settings.double_put(name.toString().trim(), Double.parseDouble(value.toString().trim()));
				kept++;
			}
			catch (NumberFormatException e)
			{
				// not a number: the row is not kept
			}
		}
		return kept;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == addButton)
				model.addRow(new Object[] { "", "" });
			if (e.getSource() == applyButton)
				apply();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
}
