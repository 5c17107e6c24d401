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
    public double maxOffset = 1.e5;

    protected final String outputPath;
    protected double aperture = 1000.0;
    protected double step = 1000.0;
    protected final LinkedHashMap<Long, ArrayList<float[]>> gathers = new LinkedHashMap<>();

    public SparseCmpGatherManager(String outputPath)
    {
        this.outputPath = outputPath;
    }

    public void prepare(double aperture_km, double step_km)
    {
        aperture = 1000.0 * aperture_km;
        step = 1000.0 * step_km;
        gathers.clear();
    }

    /// \brief Add the ensemble's traces that fall in a gather; each is kept as offset followed by its samples
    public void append(Ensemble ensemble) throws Exception
    {
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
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
            int i = (int) Math.round(cmp[0] / step);
            int j = (int) Math.round(cmp[1] / step);
            if (Math.hypot(cmp[0] - i * step, cmp[1] - j * step) > 0.5 * aperture)
                continue;
            float[] record = new float[trace.data().length() + 1];
            record[0] = (float) offset;
            for (int s = 0; s < trace.data().length(); s++)
                record[s + 1] = trace.data().getSample(s);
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
                out.writeDouble(step * (int) (gather.getKey() >> 32));
                out.writeDouble(step * gather.getKey().intValue());
                out.writeInt(gather.getValue().size());
                for (float[] record : gather.getValue())
                {
                    out.writeInt(record.length - 1);
                    for (float value : record)
                        out.writeFloat(value);
                }
            }
        }
        if (release)
            gathers.clear();
    }

    /// \brief End the appending: write the gathers and drop them from memory (added for SortAction)
    public void finishAppending() throws Exception
    {
        flush(true);
    }
}
