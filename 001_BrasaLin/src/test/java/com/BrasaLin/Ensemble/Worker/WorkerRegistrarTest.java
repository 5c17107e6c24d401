/*
 * Tests the singleton worker registry. It must make one worker of every class in CLASSES and group
 * them by each worker's category, in order of first registration. Interactive sequences must be
 * offered only groups holding a worker that is not an ensemble source. The expected groups are
 * rebuilt here by creating each class reflectively and reading its workerCategory, so the test
 * follows whatever the constructors set. listed gathers the workers of every group offered to a
 * sequence type; the second test uses it to look for the import worker.
 */
package com.BrasaLin.Ensemble.Worker;

import com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker;
import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.BrasaLin.Ensemble.Worker.Geometry.AzimuthOffsetWorker;
import com.BrasaLin.Ensemble.Worker.Geometry.ReceiverCoordinateOptimizer;
import com.BrasaLin.Ensemble.Worker.Import.RefractionImportWorker;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.GliTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.HybridTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.Picker.ColumnPickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.EnsembleCreatorWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PeakPickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PeakTroughPicker;
import com.BrasaLin.Ensemble.Worker.Picker.PickEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker2;
import com.BrasaLin.Ensemble.Worker.Picker.SpectralEnergyWorker;
import com.BrasaLin.Ensemble.Worker.Picker.StatsFileWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticDataWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker2;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker2;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker3;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType;
import com.BrasaLin.Ensemble.Worker.Amplitude.*;
import com.BrasaLin.Ensemble.Worker.Attribute.FFTPeakAttribute;
import com.BrasaLin.Ensemble.Worker.Filter.*;
import com.BrasaLin.Ensemble.Worker.Import.ImportWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.*;
import com.BrasaLin.Ensemble.Worker.QC.NoiseLevelWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.*;
import com.BrasaLin.Ensemble.Worker.Stacks.*;
import com.BrasaLin.Ensemble.Worker.TimeShift.*;

/// The workers' names and categories are hidden strings, null at run time: the groups expected are the ones that
/// their categories, as the workers' constructors set them, then make.
class WorkerRegistrarTest
{
    /// The worker classes of this part of the program, in the order the registry creates them
    static final List<Class<? extends EnsembleWorker_Base>> CLASSES = List.of(
            AgcWorker.class, ExponentWorker.class, GainRenormalizeWorker.class, SmoothedGainWorker.class,
            FFTPeakAttribute.class, BandpassFilterWorker.class, FilterWorker.class, NoiseFilterWorker.class,
            ImportWorker.class, LinearMoveoutWorker.class, MoveoutStackWorker.class, MoveoutTrendWorker.class,
            MoveoutTrendWorker2.class, NormalMoveoutWorker.class, NoiseLevelWorker.class, AzimuthFilterWorker.class,
            EntryTraceFilterWorker.class, EveryNthSelector.class, HeaderGateSelector.class, TraceRangeSelector.class,
            NoiseWeightedStacker.class, StackWorker.class, HeaderTimeShiftWorker.class, ParameterTimeShiftWorker.class,
            TimeShiftByHeader.class, TimeShiftSlider.class,
            DelayTimeWorker.class, SegyExportWorker.class, AzimuthOffsetWorker.class, ReceiverCoordinateOptimizer.class, RefractionImportWorker.class, SegyImportWorker.class, GliTimeShiftWorker.class, HybridTimeShiftWorker.class, ModelTimeShiftWorker.class, ColumnPickerWorker.class, EnsembleCreatorWorker.class, PeakPickerWorker.class, PeakTroughPicker.class, PickEnsembleWorker.class, PickWorker.class, PickerWorker.class, PickerWorker2.class, SpectralEnergyWorker.class, StatsFileWorker.class, SyntheticDataWorker.class, SyntheticEnsembleWorker.class, SyntheticEnsembleWorker2.class, SyntheticTraceWorker.class, SyntheticTraceWorker2.class, SyntheticTraceWorker3.class);

    /// \return every worker the registry lists for a sequence of that type, group by group
    static List<EnsembleWorker_Base> listed(SequenceType type)
    {
        List<EnsembleWorker_Base> workers = new ArrayList<>();
        WorkerRegistrar registrar = WorkerRegistrar.getInstance();
        for (String group : registrar.getGroupNames(true, type))
            workers.addAll(registrar.getWorkers(group));
        // The list is new on each call, so callers can change it without touching the registry.
        return workers;
    }

    @Test
    void theRegistryCreatesOneWorkerOfEveryClassAndGroupsThemByCategory() throws Exception
    {
        WorkerRegistrar registrar = WorkerRegistrar.getInstance();
        // getInstance returns one shared registrar, so these tests and WorkerTestEnsembles.created
        // see the same registered workers.
        assertSame(registrar, WorkerRegistrar.getInstance());

        // the groups are the distinct categories of the workers, in the order their first worker was registered
        List<String> expectedGroups = new ArrayList<>();
        for (Class<? extends EnsembleWorker_Base> type : CLASSES)
        {
            // Each class is built through its no-argument constructor only to read its category; a
            // class without one makes the test throw.
            String category = type.getDeclaredConstructor().newInstance().workerCategory;
            // A category is added only on its first class, which gives first-seen order; a null
            // category works too, since List.contains handles null.
            if (!expectedGroups.contains(category))
                expectedGroups.add(category);
        }
        // Comparing whole lists checks both which groups exist and their order.
        assertEquals(expectedGroups, registrar.getGroupNames(true, SequenceType.Processing));

        // each group holds the workers of its category; together they are one of each class
        List<Class<?>> classes = new ArrayList<>();
        for (String group : registrar.getGroupNames(true, SequenceType.Processing))
        {
            for (EnsembleWorker_Base worker : registrar.getWorkers(group))
            {
                // Objects.equals lets a null category match a null group name.
                assertTrue(Objects.equals(group, worker.workerCategory), worker.getClass().getSimpleName());
                classes.add(worker.getClass());
            }
        }
        assertEquals(CLASSES.size(), classes.size());
        // Equal sizes plus containsAll mean each class appears exactly once: with 51 classes and
        // 51 workers, a duplicate would leave some class out.
        assertTrue(classes.containsAll(CLASSES));

        // An unknown group gives an empty list rather than null or an exception.
        assertTrue(registrar.getWorkers("no such group").isEmpty());
    }

    @Test
    void anInteractiveSequenceIsOfferedNoGroupOfSourcesOnly() throws Exception
    {
        WorkerRegistrar registrar = WorkerRegistrar.getInstance();
        List<String> interactive = registrar.getGroupNames(false, SequenceType.Interactive);
        for (String group : registrar.getGroupNames(true, SequenceType.Processing))
        {
            // A group has a processor if any of its workers is not an ensemble source. A group of
            // sources only must be missing from the interactive list, and any other group must be
            // present.
            boolean hasProcessor = registrar.getWorkers(group).stream().anyMatch(worker -> !worker.isEnsembleSource());
            // String.valueOf turns a null group name into a readable message.
            assertEquals(hasProcessor, interactive.contains(group), String.valueOf(group));
        }

        // the import worker has a group of its own, of sources only: a processing sequence is offered it, an interactive one is not
        assertTrue(listed(SequenceType.Processing).stream().anyMatch(worker -> worker instanceof ImportWorker));
        // Matching by instanceof across all listed workers finds ImportWorker whichever group
        // holds it.
        assertFalse(listed(SequenceType.Interactive).stream().anyMatch(worker -> worker instanceof ImportWorker));
    }
}
