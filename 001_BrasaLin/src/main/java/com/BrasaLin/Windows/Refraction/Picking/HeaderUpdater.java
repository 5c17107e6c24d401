/*
 * Keeps a gather's derived headers current: a caller sets the gathers' dictionary once, then
 * passes each gather to updateHeaders. updateHeaders first checks the dictionary for the source
 * and receiver X and Y entries, then computes offsets, azimuths and grid bins. The dictionary is
 * the only state, and it must be set first: with none, hasLocations is false and every update is
 * skipped.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionSession;

/// \brief Brings the headers that follow from a gather's locations up to date before it is drawn: each trace's offset
/// and azimuth, and its bin on the project's grid, where the gather's dictionary holds source and receiver locations
public class HeaderUpdater
{
	/// The dictionary of the gathers updated
	protected EnsembleHeaderDictionary dictionary = null;

	public void setDictionary(EnsembleHeaderDictionary dictionary)
	{
		this.dictionary = dictionary;
	}

	/// \return true when the dictionary set holds the source and receiver locations
	public boolean hasLocations()
	{
		return dictionary != null
				&& dictionary.containsEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X) && dictionary.containsEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y)
				&& dictionary.containsEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X) && dictionary.containsEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y);
	}

	/// \brief Compute the gather's offsets, azimuths and bins; nothing is done without locations
	public void updateHeaders(Ensemble ensemble) throws Exception
	{
		// A missing entry, or no dictionary at all, leaves the gather untouched rather than
		// failing.
		if (!hasLocations())
			return;
		Tools_Ensemble.computeAzimuthAndOffset(ensemble);
		// The bins use the grid conversion the session holds at call time, so a changed grid
		// applies to the next gather updated.
		Tools_Ensemble.computeInlineCrossline(ensemble, RefractionSession.getInstance().getGridConversion());
	}
}
