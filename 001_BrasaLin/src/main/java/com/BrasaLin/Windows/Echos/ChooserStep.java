/*
 * Wizard page that lists the lines of settings.survey in a combo box and stores the chosen line's
 * number in settings.sequence. loadSettings rebuilds lines and the combo box together, so a combo
 * index is also an index into lines; saveSettings relies on this. The page is complete as soon as
 * any line is selected.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.util.ArrayList;

import javax.swing.JComboBox;

/// \brief Echos comparison step: the line of the opened survey whose records are matched
public class ChooserStep extends LinearLayoutWidget implements WizardPage
{
	protected final EchoSettings settings;
	protected final JComboBox<String> lineBox;
	protected final ArrayList<XtLineInfo> lines = new ArrayList<>();

	public ChooserStep(EchoSettings settings)
	{
		super(Direction.Vertical, 4, null);
		this.settings = settings;
		lineBox = createSubComboBox("Line", null);
		addStretch(1);
	}

	@Override
	public boolean isPageComplete()
	{
		return lineBox.getSelectedIndex() >= 0;
	}

	@Override
	public void saveSettings()
	{
		XtLineInfo line = lines.get(lineBox.getSelectedIndex());
		// The line number is cast to int for the settings.
		settings.sequence = (int) line.getLineNumber();
	}

	/// \brief List the lines of the survey, the settings' line selected
	@Override
	public void loadSettings()
	{
		lines.clear();
		lineBox.removeAllItems();
		// Without a survey the list stays empty, so the page cannot complete.
		if (settings.survey == null)
			return;
		try
		{
			for (int i = 0; i < settings.survey.getLineCount(); i++)
			{
				XtLineInfo line = settings.survey.getLine(i);
				lines.add(line);
				lineBox.addItem(line.getName());
				// Selects the line that matches settings.sequence. When no line matches, the combo
				// box keeps the first line, which it selects on the first addItem.
				if (line.getLineNumber() == settings.sequence)
					lineBox.setSelectedIndex(i);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void refreshVisibility()
	{
	}

	@Override
	public GenericObjectListener getGenericObjectListener()
	{
		return null;
	}
}
