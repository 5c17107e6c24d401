/*
 * Stacks the three boxes one under another and answers the three questions from their current
 * ticks. The constructor runs resetOptions, so a new widget allows every kind of write until the
 * user unticks a box.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JCheckBox;

/// \brief Three check boxes that say which trace-table rows a tool that writes a column may write: rows whose
/// column holds no value (primary), rows whose column holds one (secondary), and rows whose new value is no value,
/// i.e. whether the tool may clear the column (tertiary)
public class SettingsWidget extends LinearLayoutWidget
{
	/**
	 * The boxes are built without text of their own, and the three getters are the only way their
	 * state is read here.
	 */
	protected final JCheckBox primaryBox = new JCheckBox();
	protected final JCheckBox secondaryBox = new JCheckBox();
	protected final JCheckBox tertiaryBox = new JCheckBox();

	public SettingsWidget()
	{
		super(Direction.Vertical, 3, null);
		addComponent(primaryBox, 0);
		addComponent(secondaryBox, 0);
		addComponent(tertiaryBox, 0);
		// Called last, after the boxes are added, so the widget starts with all three writes
		// allowed.
		resetOptions();
	}

	/// \brief Tick every box, as the dialogs do each time they are shown
	public void resetOptions()
	{
		primaryBox.setSelected(true);
		secondaryBox.setSelected(true);
		tertiaryBox.setSelected(true);
	}

	/// \return whether rows whose column holds no value may be written
	public boolean getPrimarySetting()
	{
		return primaryBox.isSelected();
	}

	/// \return whether rows whose column holds a value may be overwritten
	public boolean getSecondarySetting()
	{
		return secondaryBox.isSelected();
	}

	/// \return whether a row may be cleared (given no value)
	public boolean getTertiarySetting()
	{
		return tertiaryBox.isSelected();
	}
}
