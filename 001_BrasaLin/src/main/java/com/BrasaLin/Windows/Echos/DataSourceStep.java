/*
 * Wizard page that asks for a setting's name. saveSettings stores the trimmed name in
 * settings.comment and sets settings.index through the DataSource. When findSettingIndex returns
 * -1, it creates a new setting under that name.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JTextField;

/// \brief Echos comparison step: the name of the setting that keeps the matched records; a new name creates the setting
public class DataSourceStep extends LinearLayoutWidget implements WizardPage
{
	protected final EchoSettings settings;
	protected final DataSource source;
	protected final JTextField nameField;

	public DataSourceStep(EchoSettings settings, DataSource source)
	{
		this(null, settings, source);
	}

	protected DataSourceStep(String title, EchoSettings settings, DataSource source)
	{
		super(Direction.Vertical, 4, title);
		this.settings = settings;
		this.source = source;
		// Prefilled from settings.comment.
		nameField = createSubTextField("Setting", settings.comment, null);
	}

	@Override
	public boolean isPageComplete()
	{
		// A name that is empty or all blanks keeps the page incomplete.
		return !nameField.getText().trim().isEmpty();
	}

	@Override
	public void saveSettings()
	{
		settings.comment = nameField.getText().trim();
		try
		{
			// If the lookup throws, settings.index keeps its earlier value; if only the creation
			// throws, it stays -1. Either way the error goes to ExceptionMonitor.
			settings.index = source.findSettingIndex(settings.comment);
			if (settings.index < 0)
				settings.index = source.createSettingIndex(settings.comment);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void loadSettings()
	{
		nameField.setText(settings.comment);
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
