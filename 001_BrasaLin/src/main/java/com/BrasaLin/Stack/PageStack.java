/*
 * Turns an ensemble, in place, into a gather stacked by offset. build reads each trace's offset,
 * takes every trace out, and then adds one n-th root stacked trace for each bin that holds traces.
 * Bin centres depend on the origin given through setOffset, which stays in force for later builds.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.ArrayList;

/// \brief Stacks the traces of an ensemble in offset bins, making a page of one stacked trace per bin
/// Bins of a given width are centred every spacing from an origin offset. The traces of a bin are stacked by n-th root
/// stacking: the mean of sign(x)|x|^(1/n) of their samples, raised back to the power n (n = 1: the plain mean).
public class PageStack
{
	/// Offset at which a bin is centred
	protected double offset = 0.0;

	/// \brief Drop the pages kept between builds (the debug menu's clear-stacks item); a PageStack writes each page into
	/// the ensemble it is given and keeps none, so nothing is held to drop
	public static void clearAll()
	{
	}

	/// \brief Set the offset at which a bin is centred, for the builds that follow
	public void setOffset(double offset)
	{
		this.offset = offset;
	}

	/// \brief Replace the traces of the ensemble by their stack in offset bins
	/// Offsets are the trace header (Trace, Offset), computed from the coordinates when missing. A stacked trace has the
	/// header and sampling of the bin's trace nearest the bin centre, with the centre as its offset.
	/// \param order : the n of the n-th root stack, at least 1
	/// \param size : bin width
	/// \param spacing : distance between bin centres
	public void build(Ensemble ensemble, int order, float size, float spacing) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		if (!dictionary.containsEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET)
				&& !Tools_Ensemble.computeAzimuthAndOffset(ensemble))
			throw new Exception("The ensemble has neither offsets nor coordinates");
		if (size <= 0f || spacing <= 0f)
			throw new Exception("Bin size and spacing must be positive");
		int offsetIndex = dictionary.getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET);
		// An order below 1 is raised to 1, which is the plain mean.
		order = Math.max(1, order);

		ArrayList<EnsembleTrace> input = new ArrayList<>();
		// Only traces with data take part and set the offset range; traces without data are left
		// out of the result.
		double minOffset = Double.MAX_VALUE, maxOffset = -Double.MAX_VALUE;
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (!trace.hasData())
				continue;
			input.add(trace);
			double value = trace.header().getDouble(offsetIndex);
			minOffset = Math.min(minOffset, value);
			maxOffset = Math.max(maxOffset, value);
		}
		// The traces kept in input are read after this. With no trace that has data, the ensemble
		// is left empty.
		ensemble.clearTraces(false);
		if (input.isEmpty())
			return;

		double halfWidth = 0.5 * size;
		// Finds the first and last bins whose range reaches a trace. Offsets 100 to 500, size 50,
		// spacing 100 and origin 0 give bins ceil(0.75) = 1 to floor(5.25) = 5, with centres 100
		// to 500.
		long firstBin = (long) Math.ceil((minOffset - halfWidth - offset) / spacing);
		long lastBin = (long) Math.floor((maxOffset + halfWidth - offset) / spacing);
		for (long bin = firstBin; bin <= lastBin; bin++)
		{
			double centre = offset + bin * spacing;
			EnsembleTrace nearest = null;
			double nearestDistance = Double.MAX_VALUE;
			int length = 0;
			ArrayList<EnsembleTrace> members = new ArrayList<>();
			for (EnsembleTrace trace : input)
			{
				double distance = Math.abs(trace.header().getDouble(offsetIndex) - centre);
				// A trace within halfWidth of a centre joins that bin, with a distance of exactly
				// halfWidth still counting. When size exceeds spacing, one trace can join two
				// bins.
				if (distance > halfWidth)
					continue;
				members.add(trace);
				// The stack is as long as the longest member.
				length = Math.max(length, trace.data().length());
				if (distance < nearestDistance)
				{
					nearestDistance = distance;
					nearest = trace;
				}
			}
			// Bins that fall between clusters of offsets hold no trace and add no output trace.
			if (members.isEmpty())
				continue;

			float[] stack = new float[length];
			for (EnsembleTrace trace : members)
			{
				FloatArrayWrapper data = trace.data();
				for (int i = 0; i < data.length(); i++)
				{
					float x = data.getSample(i);
					// Each sample adds its signed n-th root: with order 2, samples 4 and 16 add 2
					// and 4.
					stack[i] += (float) (Math.signum(x) * Math.pow(Math.abs(x), 1.0 / order));
				}
			}
			for (int i = 0; i < length; i++)
			{
				// Dividing by the member count treats samples past a shorter member's end as
				// zeros. In the example the mean 3, squared with its sign kept, gives 9.
				double mean = stack[i] / members.size();
				stack[i] = (float) (Math.signum(mean) * Math.pow(Math.abs(mean), order));
			}

			EnsembleTrace stacked = ensemble.addTrace();
			// Every header value comes from the nearest member, and then the offset is overwritten
			// by the centre; a tie in distance keeps the earlier trace.
			for (int e = 0; e < dictionary.entryCount(); e++)
				stacked.header().putDouble(e, nearest.header().getDouble(e));
			stacked.header().putDouble(offsetIndex, centre);
			stacked.data().setSampleInterval(nearest.data().getSampleInterval());
			// Sampling also comes from the nearest trace, while members are summed by sample index
			// whatever their own sampling.
			stacked.data().setFirstSampleCoord(nearest.data().getFirstSampleCoord_WithShifts());
			stacked.data().insertArray(stack, length);
		}
	}
}
