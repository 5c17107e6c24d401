/*
 * Shows, read-only, the three summary lines WizardState builds from its current settings. They are
 * rebuilt each time loadSettings runs; the page is always complete and saves nothing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/// \brief The last page of the delay-model wizard: what the wizard will do to the model, as the project's log will say it
@SuppressWarnings("serial")
public class ReviewStep
	extends LinearLayoutWidget
	implements WizardPage
{
	protected WizardState model = null;
	protected JTextArea summary = new JTextArea();

	public ReviewStep(WizardState data)
	{
		super(Direction.Vertical, 3, null);
		model = data;
		summary.setEditable(false);
		addComponent(new JScrollPane(summary), 10);
	}

	@Override
	public boolean isPageComplete()
	{
		return true;
	}

	@Override
	public void saveSettings()
	{
	}

	@Override
	public void loadSettings()
	{
		// The source line comes first, then the layer page's line, then the model page's line.
		summary.setText(model.describeSource() + "\n" + model.describeLayers() + "\n" + model.describeSettings());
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
