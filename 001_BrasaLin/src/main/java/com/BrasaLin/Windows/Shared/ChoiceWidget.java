/*
 * Wraps an editable combo box in a titled horizontal layout. The value is read from the editor, so
 * typed text counts as well as list items. A broadcaster made on first request passes each combo
 * action on with that value.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComboBox;

/// \brief A titled choice of one value, in a combo box whose value can also be typed
public class ChoiceWidget extends LinearLayoutWidget
{
	protected final JComboBox<String> comboBox = new JComboBox<>();

	/// \param title : title of the border around the widget
	public ChoiceWidget(int spacing, String title)
	{
		super(Direction.Horizontal, spacing, title);
		comboBox.setEditable(true);
		addComponent(comboBox, 10);
	}

	/// \return the value chosen or typed, trimmed; "" when there is none
	public String getSelectedValue()
	{
		// Reading the editor rather than the selected item also captures text the user typed.
		Object item = comboBox.getEditor().getItem();
		return item == null ? "" : item.toString().trim();
	}

	protected GenericObjectListener listener = null;

	/// \return the listeners told (this widget, the value) each time a value is chosen or typed (used by the volume import)
	public GenericObjectListener getListener()
	{
		if (listener == null)
		{
			listener = new GenericObjectListener();
			// Attached on the first call only, so each action is broadcast once.
			comboBox.addActionListener(e -> listener.broadcast(this, getSelectedValue()));
		}
		return listener;
	}
}
