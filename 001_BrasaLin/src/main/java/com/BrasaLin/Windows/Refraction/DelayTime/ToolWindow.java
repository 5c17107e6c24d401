/*
 * Runs a four-step wizard that fills one DelayKind. Every page gets the same settings object, so
 * what one page saves is seen by the later pages and by getSettings. The wizard is built on the
 * first launch and kept, and isCompleted reads its completed flag after run returns.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayKind;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayNamePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeDataPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.RefractionDelayPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.RefractorChoicePage;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardStep;

import java.util.ArrayList;

/// \brief The wizard of a new delay-time solution (the delay-time menu's item): its name, the refractor it ties to,
/// its datum and its delays, each page editing the wizard's DelayKind
public class ToolWindow
{
	protected final DelayKind settings = new DelayKind();
	protected WizardDialog wizard = null;

	/// \brief Build the wizard's steps on the settings
	protected WizardDialog createWizard()
	{
		// The list order is the order in which the pages are shown.
		ArrayList<WizardStep> steps = new ArrayList<>();
		steps.add(new WizardStep(new DelayNamePanel(settings), "Name", "The name of the delay-time solution"));
		steps.add(new WizardStep(new RefractorChoicePage(settings), "Refractor", "The refractor that the delays are tied to"));
		steps.add(new WizardStep(new DelayTimeDataPage(settings), "Datum", "The datums, refractors and datum of the solution"));
		steps.add(new WizardStep(new RefractionDelayPanel(settings), "Delays", "Where the delays are taken from"));
		// The dialog is 600 wide and 550 high, taller than the one-page wizard's 450.
		return new WizardDialog(steps, "Delay-time solution", 600, 550);
	}

	/// \brief Show the wizard; returns when it is closed, the settings holding what its pages saved
	public void launch()
	{
		try
		{
			// Kept after the first launch, so reopening resumes on the same settings rather than
			// on fresh ones.
			if (wizard == null)
				wizard = createWizard();
			wizard.run();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return whether the user finished the wizard
	public boolean isCompleted()
	{
		// False before any launch, and also after a failed creation, since wizard is still null in
		// both cases.
		return wizard != null && wizard.completed;
	}

	public DelayKind getSettings()
	{
		return settings;
	}
}
