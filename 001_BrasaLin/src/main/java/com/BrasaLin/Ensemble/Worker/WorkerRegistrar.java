/*
 * Builds, once per run, a catalogue of sample worker instances keyed by category, and answers two
 * questions for the menus: which categories to list for a sequence type, and which workers a
 * category holds. The constructor creates each class through register. Because groups is a
 * LinkedHashMap, categories appear in the order their first worker was registered, and workers
 * inside a group keep their registration order. getGroupNames filters by origin and sequence type,
 * while getWorkers returns a copy of a group's list, so callers cannot reorder or remove the
 * instances held here.
 */
package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.ExponentWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.GainRenormalizeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.SmoothedGainWorker;
import com.BrasaLin.Ensemble.Worker.Attribute.FFTPeakAttribute;
import com.BrasaLin.Ensemble.Worker.Filter.BandpassFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.FilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.NoiseFilterWorker;
import com.BrasaLin.Ensemble.Worker.Import.ImportWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStackWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker2;
import com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.QC.NoiseLevelWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.AzimuthFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.EntryTraceFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.EveryNthSelector;
import com.BrasaLin.Ensemble.Worker.Selectors.HeaderGateSelector;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceRangeSelector;
import com.BrasaLin.Ensemble.Worker.Stacks.NoiseWeightedStacker;
import com.BrasaLin.Ensemble.Worker.Stacks.StackWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.ParameterTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftByHeader;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftSlider;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;

/// \brief The registry of the program's ensemble workers, which the worker menus read
/// It holds one instance of every worker class of the program, grouped by their workerCategory in the order they are
/// registered; a menu makes a new instance of the class of the one the user picks. A group is a category string: the
/// workers whose categories are equal (both null included) share a group.
public class WorkerRegistrar
{
	/**
	 * Created lazily by getInstance and never reset, so the registered instances live for the rest
	 * of the run.
	 */
	protected static WorkerRegistrar instance;

	/// The workers of each group, by group name
	protected final LinkedHashMap<String, ArrayList<EnsembleWorker_Base>> groups = new LinkedHashMap<>();

	/**
	 * synchronized so that two threads asking at once cannot both see null and build two
	 * registries; every later call returns the same object.
	 */
	public static synchronized WorkerRegistrar getInstance()
	{
		if (instance == null)
			instance = new WorkerRegistrar();
		return instance;
	}

	/**
	 * The order of these calls is the order of the groups, and of the workers inside each group,
	 * in every menu; moving a line moves its entry. Adding a worker only needs a line here, for a
	 * class with a no-argument constructor that reflection can reach.
	 */
	protected WorkerRegistrar()
	{
		register(AgcWorker.class);
		register(ExponentWorker.class);
		register(GainRenormalizeWorker.class);
		register(SmoothedGainWorker.class);
		register(FFTPeakAttribute.class);
		register(BandpassFilterWorker.class);
		register(FilterWorker.class);
		register(NoiseFilterWorker.class);
		register(ImportWorker.class);
		register(LinearMoveoutWorker.class);
		register(MoveoutStackWorker.class);
		register(MoveoutTrendWorker.class);
		register(MoveoutTrendWorker2.class);
		register(NormalMoveoutWorker.class);
		register(NoiseLevelWorker.class);
		register(AzimuthFilterWorker.class);
		register(EntryTraceFilterWorker.class);
		register(EveryNthSelector.class);
		register(HeaderGateSelector.class);
		register(TraceRangeSelector.class);
		register(NoiseWeightedStacker.class);
		register(StackWorker.class);
		register(HeaderTimeShiftWorker.class);
		register(ParameterTimeShiftWorker.class);
		register(TimeShiftByHeader.class);
		register(TimeShiftSlider.class);
		register(DelayTimeWorker.class);
		register(SegyExportWorker.class);
		register(AzimuthOffsetWorker.class);
		register(ReceiverCoordinateOptimizer.class);
		register(RefractionImportWorker.class);
		register(SegyImportWorker.class);
		register(GliTimeShiftWorker.class);
		register(HybridTimeShiftWorker.class);
		register(ModelTimeShiftWorker.class);
		register(ColumnPickerWorker.class);
		register(EnsembleCreatorWorker.class);
		register(PeakPickerWorker.class);
		register(PeakTroughPicker.class);
		register(PickEnsembleWorker.class);
		register(PickWorker.class);
		register(PickerWorker.class);
		register(PickerWorker2.class);
		register(SpectralEnergyWorker.class);
		register(StatsFileWorker.class);
		register(SyntheticDataWorker.class);
		register(SyntheticEnsembleWorker.class);
		register(SyntheticEnsembleWorker2.class);
		register(SyntheticTraceWorker.class);
		register(SyntheticTraceWorker2.class);
		register(SyntheticTraceWorker3.class);
	}

	/// \brief Create an instance of the worker class and add it to the group of its category
	/// A class that cannot be created is reported and left out.
	protected void register(Class<? extends EnsembleWorker_Base> workerClass)
	{
		try
		{
			// An abstract class, a missing or inaccessible no-argument constructor, or a
			// constructor that throws all end in the catch, so one broken worker does not stop the
			// rest from registering.
			EnsembleWorker_Base worker = workerClass.getDeclaredConstructor().newInstance();
			// Keyed by the category the constructor set, so a worker must set workerCategory in
			// its constructor to land in the right group. A null category still works as a key,
			// because LinkedHashMap permits null keys.
			groups.computeIfAbsent(worker.workerCategory, name -> new ArrayList<>()).add(worker);
		}
		catch (Exception | LinkageError e)
		{
			// LinkageError is caught as well, so a worker class whose dependencies fail to load or
			// initialize is skipped rather than making getInstance fail.
			ExceptionMonitor.add(e);
		}
	}

	/// \brief A worker of the shared library rather than of this program
	protected static boolean isShared(EnsembleWorker_Base worker)
	{
		// Decided by package prefix alone: any class whose name starts with that package counts as
		// shared, whatever jar it comes from.
		return worker.getClass().getName().startsWith("com.SoldeBex.");
	}

	/// \brief Whether the worker has a place in a sequence of that type: an interactive sequence works on the ensemble
	/// its window shows, so it takes no source worker
	protected static boolean fits(EnsembleWorker_Base worker, EnsembleWorker_Sequence.SequenceType type)
	{
		// Every non-interactive type accepts every worker. For Interactive, a worker whose
		// isEnsembleSource() is true is left out.
		return type != EnsembleWorker_Sequence.SequenceType.Interactive || !worker.isEnsembleSource();
	}

	/// \return the names of the groups that hold a worker fitting a sequence of that type, in the order registered
	/// \param includeShared : count the shared library's workers too
	public ArrayList<String> getGroupNames(boolean includeShared, EnsembleWorker_Sequence.SequenceType type)
	{
		ArrayList<String> names = new ArrayList<>();
		for (String name : groups.keySet())
		{
			for (EnsembleWorker_Base worker : groups.get(name))
			{
				// One fitting worker is enough to list a group. A group made only of shared
				// workers therefore disappears when includeShared is false, and a group made only
				// of sources disappears for interactive sequences.
				if ((includeShared || !isShared(worker)) && fits(worker, type))
				{
					names.add(name);
					// Stopping at the first match adds each group name once.
					break;
				}
			}
		}
		return names;
	}

	/// \return the workers of the group, empty when there is no such group
	public ArrayList<EnsembleWorker_Base> getWorkers(String groupName)
	{
		ArrayList<EnsembleWorker_Base> workers = groups.get(groupName);
		// An unknown name, including null when no worker had a null category, gives an empty list
		// instead of null. The copy is shallow, so the worker objects are still the registry's own
		// instances.
		return workers == null ? new ArrayList<>() : new ArrayList<>(workers);
	}
}
