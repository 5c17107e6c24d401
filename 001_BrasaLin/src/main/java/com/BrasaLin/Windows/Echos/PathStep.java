/*
 * Wizard page for the study and survey names. isPageComplete tries to open the survey on every
 * call, shows any error in messageLabel and keeps the result in opened; saveSettings copies it
 * into settings.survey. saveSettings therefore has to follow a successful isPageComplete, or it
 * stores null or a survey opened earlier.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosLibraryLoader;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JLabel;
import javax.swing.JTextField;

/// \brief Echos comparison step: the study and the survey to open
/// The step is complete when the host opens the survey; the opened survey goes into the settings.
public class PathStep extends LinearLayoutWidget implements WizardPage
{
	protected final EchoSettings settings;
	protected final JTextField studyField;
	protected final JTextField surveyField;
	protected final JLabel messageLabel = new JLabel(" ");
	protected XtParadigmSurvey opened;

	public PathStep(EchoSettings settings)
	{
		super(Direction.Vertical, 4, null);
		this.settings = settings;
		// settings.title holds the study name and settings.description the survey name.
		studyField = createSubTextField("Study", settings.title, null);
		surveyField = createSubTextField("Survey", settings.description, null);
		addComponent(messageLabel, 0);
		addStretch(1);
	}

	@Override
	public boolean isPageComplete()
	{
		// Cleared first, so a failed open does not leave an earlier survey in place.
		opened = null;
		try
		{
			opened = EchosLibraryLoader.openSurvey(studyField.getText().trim(), surveyField.getText().trim(),
					0);
			// A single space, not an empty text, keeps the label's height while there is no
			// message.
			messageLabel.setText(" ");
		}
		catch (Exception ex)
		{
			messageLabel.setText(ex.getMessage());
		}
		return opened != null;
	}

	@Override
	public void saveSettings()
	{
		settings.title = studyField.getText().trim();
		settings.description = surveyField.getText().trim();
		settings.survey = opened;
	}

	@Override
	public void loadSettings()
	{
		studyField.setText(settings.title);
		surveyField.setText(settings.description);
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
