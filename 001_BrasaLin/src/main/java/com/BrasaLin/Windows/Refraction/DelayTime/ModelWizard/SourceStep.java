/*
 * Builds the source page's name field, delay-kind combo and tie-target combo, checks them, and
 * copies them to and from a WizardState. The delay combo lists the DelayType constants in
 * declaration order, so its index and the constant's ordinal stand for each other in both
 * selectedType and loadSettings. Changing the combo calls refreshVisibility, which enables the tie
 * combo and shows the first problem found.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelaySettings.DelayType;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/// \brief The first page of the delay-model wizard: the name the model is saved under, and how its delay is set
/// (kept, zero, or tied to another model of the project)
@SuppressWarnings("serial")
public class SourceStep
	extends LinearLayoutWidget
	implements ItemListener, WizardPage
{
	protected WizardState model = null;

	protected JTextField nameField = null;
	protected JComboBox<String> delayCombo = null;
	protected ComboStringListWrapper tieCombo = new ComboStringListWrapper();
	protected JLabel statusLabel = new JLabel(" ");

	public SourceStep(WizardState data)
	{
		super(Direction.Vertical, 3, null);
		try {
			model = data;
			nameField = createSubTextField("Model name", "", null);
			delayCombo = createSubComboBox("Delay", this);
			for (DelayType type : DelayType.values())
				delayCombo.addItem(type.name());
			addHorzPair(new JLabel("Tie to model"), 0, tieCombo, 10);
			statusLabel.setForeground(Color.red);
			addComponent(statusLabel, 0);
			addStretch(10);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/// \return what is wrong with the page's entries, null when nothing is
	protected String problem()
	{
		String name = nameField.getText().trim();
		// Checks run in order and the first failing one is reported; for example, "ab" fails on
		// length before its characters are looked at.
		if (name.length() < 3)
			return "The name needs 3 characters or more";
		if (!Tools_Strings.isAlphaNumeric(name, true, false) || Tools_Strings.startsWithNumber(name))
			return "The name takes letters, digits and '_', and starts with a letter";
		if (selectedType() == DelayType.TieToAnother && tieCombo.getSelectedString() == null)
			return "Choose the model to tie to";
		return null;
	}

	protected DelayType selectedType()
	{
		// With nothing selected the index is -1, which is read as the first constant.
		return DelayType.values()[Math.max(delayCombo.getSelectedIndex(), 0)];
	}

	@Override
	public boolean isPageComplete()
	{
		return problem() == null;
	}

	@Override
	public void saveSettings()
	{
		model.modelName = nameField.getText().trim();
		model.delayType = selectedType();
		// A tie target is kept only for TieToAnother, so switching away clears it.
		model.tieTarget = model.delayType == DelayType.TieToAnother ? tieCombo.getSelectedString() : null;
	}

	@Override
	public void loadSettings()
	{
		try {
			nameField.setText(model.modelName);
			delayCombo.setSelectedIndex(model.delayType.ordinal());
			ArrayList<String> names = DelayModel.listNames();
			// The edited model's own name is taken out so it cannot be chosen as its own tie
			// target; ArrayList.remove does nothing when the name is absent.
			names.remove(model.getDelayModel().getName());
			tieCombo.setStringArray(names);
			tieCombo.setPreferredSelected(model.tieTarget);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void refreshVisibility()
	{
		tieCombo.setEnabled(selectedType() == DelayType.TieToAnother);
		String problem = problem();
		// A single space is shown when all is well, the same text the label starts with.
		statusLabel.setText(problem == null ? " " : problem);
	}

	@Override
	public GenericObjectListener getGenericObjectListener()
	{
		return null;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		refreshVisibility();
	}
}
