/*
 * Opens a one-step wizard whose single page edits a DelayResult that lives as long as this object.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayResult;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeWizardPage;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardStep;

import java.util.ArrayList;

/// \brief The wizard of the delay-time values (the delay-time menu's item): its page edits the wizard's DelayResult,
/// whose page shown last says which value applies
public class ToolDialog
{
	protected final DelayResult result = new DelayResult();
	/**
	 * Made on the first launch and reused afterwards, so a later launch shows the same wizard on
	 * the same result.
	 */
	protected WizardDialog wizard = null;

	/// \brief Build the wizard's step on the result
	protected WizardDialog createWizard()
	{
		ArrayList<WizardStep> steps = new ArrayList<>();
		steps.add(new WizardStep(new DelayTimeWizardPage(result), "Values", "The delay-time values"));
		return new WizardDialog(steps, "Delay-time values", 600, 450);
	}

	/// \brief Show the wizard; returns when it is closed, the result holding what its page saved
	public void launch()
	{
		// Any failure, whether in building or in running, goes to ExceptionMonitor, so launch
		// never throws.
		try
		{
			if (wizard == null)
				wizard = createWizard();
			wizard.run();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
