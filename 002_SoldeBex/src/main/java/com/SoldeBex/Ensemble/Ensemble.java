/*
 * Holds a gather as one header dictionary shared by a list of traces, where each trace's header
 * values sit at the indices the dictionary hands out. Traces are added, removed, sorted and
 * filtered in place. The sorts and filters look up their header index through the dictionary
 * before walking the traces, so a missing header throws before any trace is touched. Besides the
 * traces, it carries display state (pick plot data and pick colour), the result of a station
 * relocation, and the delay-time column indices, which stay 0 until prepDelayTimeAnalysisIndices
 * fills them.
 */
package com.SoldeBex.Ensemble;

import java.util.ArrayList;

/// \brief A gather of traces that share one header dictionary
public class Ensemble
{
    /**
     * Every trace header is read at this dictionary's entry indices, so traces and entries must
     * stay in step; clearTraces(true) empties both together.
     */
    protected final EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
    protected final ArrayList<EnsembleTrace> traces = new ArrayList<>();

    public EnsembleHeaderDictionary dictionary()
    {
        return dictionary;
    }

    /**
     * The trace is appended at the end, so its index is traceCount() - 1 right after the call.
     */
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
        // With clearDictionary false the entries stay, so traces added afterwards are read at the
        // same indices as before.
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
        // Both indices are looked up before sorting, so a missing header throws and the order
        // stays as it was.
        int first = dictionary.getEntryIndex(group1, name1);
        int second = dictionary.getEntryIndex(group2, name2);
        // Only the sublist from firstTrace is sorted, and it is empty when firstTrace is past the
        // end. List.sort is stable, so traces equal on both headers keep their order. Example from
        // trace 1: A, B(2,5), C(1,9), D(1,3) become A, D, C, B.
        traces.subList(Math.min(firstTrace, traces.size()), traces.size()).sort(
                java.util.Comparator.comparingInt((EnsembleTrace trace) -> trace.header().getInt(first))
                        .thenComparingInt(trace -> trace.header().getInt(second)));
    }

    /// \brief Sort the traces from firstTrace on by the header (group, name), ascending
    public void sortDouble(int firstTrace, String group, String name) throws Exception
    {
        // The header is compared as a double, so an integer header sorts here too.
        int index = dictionary.getEntryIndex(group, name);
        traces.subList(Math.min(firstTrace, traces.size()), traces.size()).sort(
                java.util.Comparator.comparingDouble((EnsembleTrace trace) -> trace.header().getDouble(index)));
    }

    /// \brief Keep only the traces whose azimuth the selector accepts
    /// The azimuths (degrees, Trace / Azimuth) are computed from the coordinates when the ensemble has none.
    /// \throws Exception when it has neither azimuths nor coordinates to compute them from
    public void filterAzimuth(com.SoldeBex.Math.AzimuthSelector selector) throws Exception
    {
        // Azimuths are computed only when the entry is missing, and that call also writes Trace /
        // Offset. Its false result, meaning there are no source or receiver coordinates, is what
        // raises the exception.
        if (!dictionary.containsEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_AZIMUTH)
                && !Tools_Ensemble.computeAzimuthAndOffset(this))
            throw new Exception("The ensemble has no azimuths and no coordinates to compute them from");
        int azimuth = dictionary.getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_AZIMUTH);
        // The header holds degrees clockwise from north, while the selector is given radians: 90
        // degrees is passed as about 1.5708.
        traces.removeIf(trace -> !selector.accepts(Math.toRadians(trace.header().getDouble(azimuth))));
    }

    /// Where a relocation search (ReceiverCoordinateOptimizer) found the ensemble's common station fits its traces best:
    /// set when one has run, with the direction (radians from the x axis) and distance of the move and the new position
    public boolean relocated = false;
    public double relocationAzimuth = 0.0;
    public double relocationDistance = 0.0;
    public double relocatedX = 0.0;
    public double relocatedY = 0.0;

    /// The first-break picks shown with the ensemble, and the pick columns it carries
    protected final EnsembleFirstBreakPickPlotData pickPlotData = new EnsembleFirstBreakPickPlotData();

    public EnsembleFirstBreakPickPlotData pickPlotData()
    {
        return pickPlotData;
    }

    /// \brief Keep only the traces whose header (group, name) lies within [min, max]
    /// \throws Exception when the ensemble has no such header
    public void filter(String group, String name, double min, double max) throws Exception
    {
        // Both bounds are inclusive: with [100, 200] traces at 100 and 200 stay, and one at 200.5
        // goes.
        int index = dictionary.getEntryIndex(group, name);
        traces.removeIf(trace -> trace.header().getDouble(index) < min || trace.header().getDouble(index) > max);
    }

    /// How the ensemble's picks are shown: their colour, and whether the gather of the other kind (the receivers of a
    /// shot gather, the shots of a receiver gather) is shown with it, under autoVisibleText
    public java.awt.Color pickColor = null;
    public boolean autoVisible = false;
    public String autoVisibleText = null;

    /// \brief Make the other ensemble a copy of this one: its traces and header entries replaced by copies of these
    /// (used by the gather views, which work on a copy of the gather they read)
    public void copyToOtherEnsemble(Ensemble other)
    {
        // Copying onto itself would clear the very traces being read.
        if (other == this)
            return;
        other.clearTraces(true);
        // Entries are re-added in index order into the emptied dictionary, so each keeps its index
        // and the headers can be copied position by position.
        for (int e = 0; e < dictionary.entryCount(); e++)
            other.dictionary.addEntry(dictionary.entryGroup(e), dictionary.entryName(e), dictionary.entryType(e));
        for (EnsembleTrace trace : traces)
        {
            EnsembleTrace copy = other.addTrace();
            // Every header value is carried over as a double, index by index.
            int size = trace.header().size();
            copy.header().resize(size);
            for (int h = 0; h < size; h++)
                copy.header().putDouble(h, trace.header().getDouble(h));
            float[] samples = trace.data().cloneData();
            copy.data().insertArray(samples, samples.length);
            copy.data().setSampleInterval(trace.data().getSampleInterval());
            // The copy starts at the original's shifted first-sample coordinate, so moveout shifts
            // applied to the original are carried in the copy's start time.
            copy.data().setFirstSampleCoord(trace.data().getFirstSampleCoord_WithShifts());
            // Only these flags go with the copy: noise and bias flags, exclusion, pick state,
            // supplemental data and raw bytes start fresh, and the ensemble-level fields
            // (relocation, pick plot data, colours, delay columns) are not copied.
            copy.id = trace.id;
            copy.killed = trace.killed;
            copy.flagged = trace.flagged;
            copy.muted = trace.muted;
            copy.deleted = trace.deleted;
        }
    }

    /// \brief Make every trace live again: its killed flag off
    public void resetAllKillFlags()
    {
        for (EnsembleTrace trace : traces)
            trace.killed = false;
    }

    /// Most refractor bands that the delay-time analysis tells apart (band 0 is the surface layer)
    public static final int DELAY_TIME_BANDS = 10;

    /// The header entries of each band's shot and receiver delay time and velocity (Source / Receiver, Pecos column
    /// names), set by prepDelayTimeAnalysisIndices; -1 where the ensemble has no such entry
    public int[] srcDelayColumns = new int[DELAY_TIME_BANDS];
    public int[] rcvDelayColumns = new int[DELAY_TIME_BANDS];
    public int[] srcVelocityColumns = new int[DELAY_TIME_BANDS];
    public int[] rcvVelocityColumns = new int[DELAY_TIME_BANDS];

    /// \brief Find the header entries of each band's delay times and velocities (used by the delay-time solver)
    public void prepDelayTimeAnalysisIndices()
    {
        for (int band = 0; band < DELAY_TIME_BANDS; band++)
        {
            // find gives -1 for a band whose column is absent, and the column name for each band
            // comes from Pecos, so a reader must test each entry before using it.
            srcDelayColumns[band] = dictionary.find(Tools_Ensemble.GROUP_SOURCE, com.SoldeBex.Shared.Pecos.getColNameDT(band));
            rcvDelayColumns[band] = dictionary.find(Tools_Ensemble.GROUP_RECEIVER, com.SoldeBex.Shared.Pecos.getColNameDT(band));
            srcVelocityColumns[band] = dictionary.find(Tools_Ensemble.GROUP_SOURCE, com.SoldeBex.Shared.Pecos.getColNameVel(band));
            rcvVelocityColumns[band] = dictionary.find(Tools_Ensemble.GROUP_RECEIVER, com.SoldeBex.Shared.Pecos.getColNameVel(band));
        }
    }
}
