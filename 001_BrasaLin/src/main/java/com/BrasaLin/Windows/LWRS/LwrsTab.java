/*
 * Passes its three arguments unchanged to RefractionPanel and adds nothing of its own.
 */
package com.BrasaLin.Windows.LWRS;

// The LWRS tab of the semblance work panel: a refraction panel on the panel's ensemble and processing sequence.

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.GenericObjectListener;

/// \brief The refraction analysis of the line's trace values, as the numbered refraction tabs run it, under its own tab
public class LwrsTab extends RefractionPanel
{
	public LwrsTab(SemblanceWorkPanel.StateHolder ensembleSource, GenericObjectListener.Listener listener, EnsembleWorker_Sequence sequenceWorker)
	{
		super(ensembleSource, listener, sequenceWorker);
	}
}
