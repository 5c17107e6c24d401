package com.SoldeBex.Ensemble;

import java.util.ArrayList;

/// \brief A gather of traces that share one header dictionary
public class Ensemble
{
    protected final EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
    protected final ArrayList<EnsembleTrace> traces = new ArrayList<>();

    public EnsembleHeaderDictionary dictionary()
    {
        return dictionary;
    }

    public EnsembleTrace addTrace()
    {
        EnsembleTrace trace = new EnsembleTrace();
        traces.add(trace);
        return trace;
    }

    public EnsembleTrace trace(int index)
    {
        return traces.get(index);
    }

    public int traceCount()
    {
        return traces.size();
    }

    /// \brief Take out all traces
    /// \param clearDictionary : drop the header entries too
    public void clearTraces(boolean clearDictionary)
    {
        traces.clear();
        if (clearDictionary)
            dictionary.entries.clear();
    }

    /// \brief Take out the traces whose killed flag is set
    public void removeKilledTraces()
    {
        traces.removeIf(trace -> trace.killed);
    }

    /// \brief Take out the trace at index
    public void removeTrace(int index)
    {
        traces.remove(index);
    }

    /// \brief Sort the traces from firstTrace on by the integer headers (group1, name1), then (group2, name2), ascending
    public void sortInt(int firstTrace, String group1, String name1, String group2, String name2) throws Exception
    {
        int first = dictionary.getEntryIndex(group1, name1);
        int second = dictionary.getEntryIndex(group2, name2);
        traces.subList(Math.min(firstTrace, traces.size()), traces.size()).sort(
                java.util.Comparator.comparingInt((EnsembleTrace trace) -> trace.header().getInt(first))
                        .thenComparingInt(trace -> trace.header().getInt(second)));
    }

    /// \brief Keep only the traces whose azimuth the selector accepts
    /// The azimuths (degrees, Trace / Azimuth) are computed from the coordinates when the ensemble has none.
    /// \throws Exception when it has neither azimuths nor coordinates to compute them from
    public void filterAzimuth(com.SoldeBex.Math.AzimuthSelector selector) throws Exception
    {
        if (!dictionary.containsEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_AZIMUTH)
                && !Tools_Ensemble.computeAzimuthAndOffset(this))
            throw new Exception("The ensemble has no azimuths and no coordinates to compute them from");
        int azimuth = dictionary.getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_AZIMUTH);
        traces.removeIf(trace -> !selector.accepts(Math.toRadians(trace.header().getDouble(azimuth))));
    }
}
