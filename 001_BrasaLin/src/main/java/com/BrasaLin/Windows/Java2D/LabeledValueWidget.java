/*
 * Builds one row holding an auto checkbox, min, max and step fields and a unit label, under a
 * titled vertical layout. Toggling the checkbox or pressing Enter in any field calls changed,
 * which enables min and max only when auto is off and then broadcasts. The getters parse the field
 * text on every call, so listeners read the current values after each broadcast.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/// \brief The range of a plot axis: automatic, or from a minimum to a maximum with a step between its ticks; each change
/// is told to the notifier's listeners as (this widget, null)
public class LabeledValueWidget extends LinearLayoutWidget
{
	protected final JCheckBox autoBox = new JCheckBox("auto", true);
	protected final JTextField minField = new JTextField("0", 6);
	protected final JTextField maxField = new JTextField("1000", 6);
	protected final JTextField stepField = new JTextField("100", 6);
	protected final GenericObjectListener notifier = new GenericObjectListener();

	/// \param label : the axis's name
	/// \param unit : the unit of its values
	public LabeledValueWidget(String label, String unit)
	{
		super(LinearLayoutWidget.Direction.Vertical, 2, label);
		LinearLayoutWidget row = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 2, null, 0);
		row.addComponent(autoBox, 0);
		row.addComponent(minField, 1);
		row.addComponent(maxField, 1);
		row.addComponent(stepField, 1);
		row.addComponent(new JLabel(unit), 0);
		autoBox.addActionListener(e -> changed());
		minField.addActionListener(e -> changed());
		maxField.addActionListener(e -> changed());
		stepField.addActionListener(e -> changed());
	}

	protected void changed()
	{
		// Only min and max follow the checkbox; the step field stays editable in both modes.
		boolean fixed = !autoBox.isSelected();
		minField.setEnabled(fixed);
		maxField.setEnabled(fixed);
		notifier.broadcast(this, null);
	}

	public GenericObjectListener getNotifier()
	{
		return notifier;
	}

	/// \return true when the axis takes the range of the data
	public boolean isAutoRange()
	{
		return autoBox.isSelected();
	}

	public double getMinimum()
	{
		// Passes 0 as the fallback and plus or minus 1e9 as the bounds.
		return Tools_Widget.extractDouble(minField.getText(), 0.0, -1.0e9, 1.0e9);
	}

	public double getMaximum()
	{
		// Same bounds; the fallback is 1000, the field's starting text.
		return Tools_Widget.extractDouble(maxField.getText(), 1000.0, -1.0e9, 1.0e9);
	}

	/// \brief Put min and max in their fields (the shear panel's starting range), telling no one
	public void setRange(double min, double max)
	{
		minField.setText(Double.toString(min));
		// No broadcast happens here and the auto box is left as it is, so a caller that needs the
		// plot updated has to trigger that itself.
		maxField.setText(Double.toString(max));
	}

	/// \return the step between ticks, more than 0
	public double getStep()
	{
		// The lower bound of 1e-6 keeps the step positive, so a loop stepping by it always
		// advances.
		return Tools_Widget.extractDouble(stepField.getText(), 100.0, 1.0e-6, 1.0e9);
	}
}
