package com.BrasaLin.Ensemble.Worker.Picker;

import static com.BrasaLin.Ensemble.Worker.WorkerTestEnsembles.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionSession;

/// The other workers of the picker group: the energy transform, the statistics file, the column chooser and the
/// delay-time model display. Hidden keys and names are null at run time: each worker reads its values of one type
/// under the key null, and its header entries are those its code then names.
class PickerSupportWorkersTest
{
    /// \return samples whose energy (square) is their index: sqrt(i)
    static float[] risingEnergy(int n)
    {
        float[] samples = new float[n];
        for (int i = 0; i < n; i++)
            samples[i] = (float) Math.sqrt(i);
        return samples;
    }

    @Test
    void spectralEnergyReplacesTheSamplesByTheTransformItReads() throws Exception
    {
        SpectralEnergyWorker worker = created(SpectralEnergyWorker.class);
        float[] input = risingEnergy(12);

        // transform 0 (nothing set) leaves the samples
        Ensemble ensemble = ensemble(2f, 0f, input.clone());
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertSame(ensemble, worker.output(0));
        assertArrayEquals(input, samples(ensemble, 0));

        // the one int is both the transform and its size: 1 gives the energy
        worker.parameters.int_put(null, 1);
        ensemble = ensemble(2f, 0f, input.clone());
        worker.performWork(ensemble);
        float[] energy = samples(ensemble, 0);
        for (int i = 0; i < energy.length; i++)
            assertEquals(i, energy[i], 1e-4);

        // 2 gives the mean of the central differences of the energy over 1 and 2 samples: 1 for an energy rising by
        // 1 a sample, and 0 over the 3 samples at either end
        worker.parameters.int_put(null, 2);
        ensemble = ensemble(2f, 0f, input.clone());
        worker.performWork(ensemble);
        float[] expected = { 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0 };
        assertArrayEquals(expected, samples(ensemble, 0), 1e-4f);
    }

    /// \return an ensemble of 3 traces whose flag (null, null) is include and whose header (null, column) is 1, 2, 3
    static Ensemble flagged(boolean include, String column)
    {
        Ensemble ensemble = ensemble(2f, 0f, new float[4], new float[4], new float[4]);
        int flag = ensemble.dictionary().addEntry(null, null, DataType.Bool);
        int value = ensemble.dictionary().addEntry(null, column, DataType.Float);
        for (int t = 0; t < 3; t++)
        {
            ensemble.trace(t).header().putBool(flag, include);
            ensemble.trace(t).header().putFloat(value, t + 1);
        }
        return ensemble;
    }

    @Test
    void statsFileWritesOnlyWhenATraceIsCountedAtThePathItReads(@TempDir Path folder) throws Exception
    {
        StatsFileWorker worker = created(StatsFileWorker.class);
        // the one string is the path, and the two columns compared
        String path = folder.resolve("stats.txt").toString();
        worker.parameters.string_put(null, path);

        // every trace flagged (left out): nothing is counted, so no file is written; the ensemble is handed on
        Ensemble ensemble = flagged(true, path);
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertTrue(worker.outputValid(0));
        assertSame(ensemble, worker.output(0));
        assertFalse(new File(path).exists());

        // traces counted: the file is opened at the path, and the line is written with the format, a hidden string
        // (null at run time), on which the work fails
        worker.performWork(flagged(false, path));
        assertTrue(new File(path).exists());
        assertFalse(worker.workSucceeded);
        assertEquals(0, Files.size(folder.resolve("stats.txt")));

        // no path set: reading it fails
        StatsFileWorker unset = created(StatsFileWorker.class);
        unset.performWork(flagged(false, "x"));
        assertFalse(unset.workSucceeded);
    }

    @Test
    void columnPickerHandsItsInputOn() throws Exception
    {
        ColumnPickerWorker worker = created(ColumnPickerWorker.class);
        Ensemble ensemble = ensemble(2f, 0f, new float[] { 1f, 2f });
        assertFalse(worker.outputValid(0));
        worker.performWork(ensemble);
        assertTrue(worker.workSucceeded);
        assertTrue(worker.outputValid(0));
        assertSame(ensemble, worker.output(0));
        assertArrayEquals(new float[] { 1f, 2f }, samples(worker.output(0), 0));
    }

    /// \return an ensemble of traces at those offsets
    static Ensemble atOffsets(double... offsets)
    {
        Ensemble ensemble = new Ensemble();
        int offset = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET, DataType.Double);
        for (double x : offsets)
        {
            ensemble.addTrace().header().putDouble(offset, x);
            ensemble.trace(ensemble.traceCount() - 1).data().insertArray(new float[] { 1f }, 1);
        }
        return ensemble;
    }

    @SuppressWarnings("unchecked")
    @Test
    void pickerWorker2AppliesTheSessionsDelayTimeModelOnceAProjectIsOpen() throws Exception
    {
        PickerWorker2 worker = created(PickerWorker2.class);
        RefractionSession session = RefractionSession.getInstance();
        String name = session.getName();
        DelayTimeModel model = RefractionSession.getDelayTimeModel();
        // the session's model is shared: the layer added here is taken out at the end
        Field field = DelayTimeFile.class.getDeclaredField("layers");
        field.setAccessible(true);
        ArrayList<double[]> layers = (ArrayList<double[]>) field.get(model.getDelayTimeFile());
        ArrayList<double[]> before = new ArrayList<>(layers);
        try
        {
            // no project open: the ensemble is handed on untouched
            session.setProjectPath("");
            Ensemble ensemble = atOffsets(100, 300);
            worker.performWork(ensemble);
            assertTrue(worker.workSucceeded);
            assertSame(ensemble, worker.output(0));
            assertArrayEquals(new double[] { 0, 0 }, firstTimes(ensemble), 1e-6);
            assertTrue(ensemble.pickPlotData().entries.isEmpty());

            // a project without model layers: the work fails
            session.setProjectPath("delays");
            layers.clear();
            worker.performWork(atOffsets(100, 300));
            assertFalse(worker.workSucceeded);

            // one layer of 2000 m/s: the direct wave, |x| / 2000 s, is taken out (every option the one bool, true);
            // the model's picks are drawn as blue crosses
            model.getDelayTimeFile().addLayer(2000.0, 0.0);
            ensemble = atOffsets(100, -300);
            worker.performWork(ensemble);
            assertTrue(worker.workSucceeded);
            assertArrayEquals(new double[] { -50, -150 }, firstTimes(ensemble), 1e-4);
            assertTrue(ensemble.pickPlotData().requiredPicks.contains(null));
            assertEquals(Color.blue, ensemble.pickPlotData().entries.get(0).color);
            assertEquals(Java2D_PointSymbol.X, ensemble.pickPlotData().entries.get(0).symbol);

            // the options off: false puts the time in rather than taking it out, but the offset term is off too
            worker.parameters.bool_put(null, false);
            ensemble = atOffsets(100, -300);
            worker.performWork(ensemble);
            assertArrayEquals(new double[] { 0, 0 }, firstTimes(ensemble), 1e-4);
        }
        finally
        {
            layers.clear();
            layers.addAll(before);
            session.setProjectPath(name);
        }
    }

    static double[] firstTimes(Ensemble ensemble)
    {
        double[] times = new double[ensemble.traceCount()];
        for (int t = 0; t < times.length; t++)
            times[t] = ensemble.trace(t).data().getFirstSampleCoord_WithShifts();
        return times;
    }
}
