/*
 * Bins the traces of ensembles into gathers around the nodes of a square grid of midpoints, and
 * writes each gather to its own binary file. prepare sets the aperture and step and empties the
 * bins. append, called once per ensemble, turns each kept trace into a float record under its
 * node's key. flush or finishAppending writes the bins out. The map views read the result back:
 * centres, size and valid use the bins while any are held and the files otherwise, and
 * selectNearestCMP loads the gather nearest a point into an ensemble.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/// \brief Collects sparse CMP gathers: gathers centred every step (km) in x and y, each taking the traces
/// whose midpoint lies within half the aperture (km) of its centre and whose offset lies within [minOffset, maxOffset]
public class SparseCmpGatherManager
{
    public double minOffset = 0.0;
    /**
     * append skips traces whose offset lies outside [minOffset, maxOffset], so set these before
     * appending.
     */
    public double maxOffset = 1.e5;

    protected final String outputPath;
    protected double aperture = 1000.0;
    protected double step = 1000.0;
    /**
     * Bins are keyed by the grid node indices i and j packed into one long. The map keeps the
     * order in which each bin got its first trace, and that order fixes the file numbers flush
     * gives.
     */
    protected final LinkedHashMap<Long, ArrayList<float[]>> gathers = new LinkedHashMap<>();

    public SparseCmpGatherManager(String outputPath)
    {
        this.outputPath = outputPath;
    }

    public void prepare(double aperture_km, double step_km)
    {
        // The km arguments are stored times 1000, which is the unit in which step and aperture are
        // compared with the midpoints.
        aperture = 1000.0 * aperture_km;
        step = 1000.0 * step_km;
        gathers.clear();
    }

    /// \brief Add the ensemble's traces that fall in a gather; each is kept as offset, source x and y, receiver x and y
    /// (RECORD_HEADERS values) followed by its samples
    public void append(Ensemble ensemble) throws Exception
    {
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        // When the offset header is missing it is computed once; if it is still missing, the
        // ensemble adds nothing.
        if (!dictionary.containsEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET))
            Tools_Ensemble.computeAzimuthAndOffset(ensemble);
        if (!dictionary.containsEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET))
            return;
        int offsetIndex = dictionary.getEntryIndex(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            double offset = trace.header().getDouble(offsetIndex);
            if (offset < minOffset || offset > maxOffset)
                continue;
            double[] cmp = Tools_Ensemble.midpoint(ensemble, t);
            // Rounds to the nearest grid node and keeps the trace only within half the aperture of
            // it. With step and aperture 1000, midpoint (2400, 3100) maps to node (2, 3) at
            // distance 412 and is kept, while (2450, 3450) is 636 away and is dropped.
            int i = (int) Math.round(cmp[0] / step);
            int j = (int) Math.round(cmp[1] / step);
            if (Math.hypot(cmp[0] - i * step, cmp[1] - j * step) > 0.5 * aperture)
                continue;
            float[] record = new float[trace.data().length() + RECORD_HEADERS];
            record[0] = (float) offset;
            record[1] = (float) trace.header().getDouble(dictionary.getEntryIndex(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X));
            record[2] = (float) trace.header().getDouble(dictionary.getEntryIndex(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y));
            record[3] = (float) trace.header().getDouble(dictionary.getEntryIndex(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X));
            record[4] = (float) trace.header().getDouble(dictionary.getEntryIndex(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y));
            for (int s = 0; s < trace.data().length(); s++)
                record[s + RECORD_HEADERS] = trace.data().getSample(s);
            // i goes into the high 32 bits and j, masked, into the low 32 bits, so a negative j
            // does not overwrite i with sign bits. For example, i 2 and j -1 give
            // 0x00000002FFFFFFFF, which flush decodes back to 2 and -1.
            gathers.computeIfAbsent(((long) i << 32) | (j & 0xffffffffL), key -> new ArrayList<>()).add(record);
        }
    }

    /// \brief Write each gather to a file in the output path: its centre x and y, trace count, then per trace the sample count and the record
    /// \param release : drop the gathers from memory once written
    public void flush(boolean release) throws Exception
    {
        int number = 0;
        for (java.util.Map.Entry<Long, ArrayList<float[]>> gather : gathers.entrySet())
        {
            File file = new File(outputPath, "gather_" + (number++) + ".bin");
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file))))
            {
                // The arithmetic shift restores a negative i, and intValue takes the low 32 bits
                // as j; each is multiplied by step to give the centre.
                out.writeDouble(step * (int) (gather.getKey() >> 32));
                out.writeDouble(step * gather.getKey().intValue());
                out.writeInt(gather.getValue().size());
                for (float[] record : gather.getValue())
                {
                    // The count written is the number of samples alone, while the record written
                    // after it still starts with its five header values.
                    out.writeInt(record.length - RECORD_HEADERS);
                    for (float value : record)
                        out.writeFloat(value);
                }
            }
        }
        // Without release the bins stay, so centres and selectNearestCMP keep using memory rather
        // than the files.
        if (release)
            gathers.clear();
    }

    /// \brief End the appending: write the gathers and drop them from memory (used by SortAction)
    public void finishAppending() throws Exception
    {
        flush(true);
    }

    // Members that the map views call (the gathers drawn and picked on a map)

    /// The values that each trace's record holds before its samples
    public static final int RECORD_HEADERS = 5;

    /// The centre of the gather that selectNearestCMP chose last
    public double selectedX = 0.0;
    public double selectedY = 0.0;

    public double getAperture()
    {
        return aperture;
    }

    /// \return the centres (x, y) of the gathers: those being collected, else those the last flush wrote
    public ArrayList<double[]> centres() throws Exception
    {
        ArrayList<double[]> centres = new ArrayList<>();
        if (!gathers.isEmpty())
        {
            for (Long key : gathers.keySet())
                centres.add(new double[] { step * (int) (key >> 32), step * key.intValue() });
            return centres;
        }
        // Files are read by number from 0 until the first missing one; readGather with a null list
        // reads only the centre.
        for (int number = 0; new File(outputPath, "gather_" + number + ".bin").isFile(); number++)
            centres.add(readGather(number, null));
        return centres;
    }

    /// \return the number of gathers
    public int size() throws Exception
    {
        return centres().size();
    }

    /// \return true when there are gathers to show
    public boolean valid() throws Exception
    {
        return size() > 0;
    }

    /// \brief Put into the ensemble, cleared first, the traces of the gather whose centre lies nearest (x, y), each with
    /// its offset and its source and receiver location as headers; selectedX, selectedY take its centre. The ensemble
    /// stays empty when there are no gathers.
    public void selectNearestCMP(double x, double y, Ensemble ensemble) throws Exception
    {
        ensemble.clearTraces(false);
        ArrayList<double[]> centres = centres();
        int nearest = -1;
        for (int g = 0; g < centres.size(); g++)
        {
            // The strict comparison keeps the first of several equally near centres.
            if (nearest < 0 || Math.hypot(centres.get(g)[0] - x, centres.get(g)[1] - y) < Math.hypot(centres.get(nearest)[0] - x, centres.get(nearest)[1] - y))
                nearest = g;
        }
        if (nearest < 0)
            return;
        selectedX = centres.get(nearest)[0];
        selectedY = centres.get(nearest)[1];
        ArrayList<float[]> records = new ArrayList<>();
        // When bins are held, nearest indexes them in the same order that centres listed them,
        // since both follow the map's order; otherwise nearest is the file number.
        if (!gathers.isEmpty())
            records.addAll(new ArrayList<>(gathers.values()).get(nearest));
        else
            readGather(nearest, records);
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        // Listed in the order of the record's header values, so entries[h] receives record[h].
        int[] entries = {
                dictionary.addEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, com.SoldeBex.Data.DataType.Double),
                dictionary.addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, com.SoldeBex.Data.DataType.Double),
                dictionary.addEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y, com.SoldeBex.Data.DataType.Double),
                dictionary.addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, com.SoldeBex.Data.DataType.Double),
                dictionary.addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y, com.SoldeBex.Data.DataType.Double) };
        for (float[] record : records)
        {
            EnsembleTrace trace = ensemble.addTrace();
            // Sized to the dictionary's entry count so that the indices just added fit.
            trace.header().resize(dictionary.entryCount());
            for (int h = 0; h < RECORD_HEADERS; h++)
                trace.header().putDouble(entries[h], record[h]);
            // The samples are the part of the record after its first RECORD_HEADERS values.
            trace.data().insertArray(java.util.Arrays.copyOfRange(record, RECORD_HEADERS, record.length), record.length - RECORD_HEADERS);
        }
    }

    /// \brief Read a gather file that flush wrote: its centre, and its records into the list when one is given
    protected double[] readGather(int number, ArrayList<float[]> records) throws Exception
    {
        File file = new File(outputPath, "gather_" + number + ".bin");
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(new java.io.FileInputStream(file))))
        {
            double[] centre = { in.readDouble(), in.readDouble() };
            int count = in.readInt();
            // With no list the loop stops at once, leaving the records unread.
            for (int t = 0; records != null && t < count; t++)
            {
                float[] record = new float[in.readInt() + RECORD_HEADERS];
                for (int s = 0; s < record.length; s++)
                    record[s] = in.readFloat();
                records.add(record);
            }
            return centre;
        }
    }
}
