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
}
