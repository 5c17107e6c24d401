package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import javax.swing.JComponent;

/// \brief Source worker at the head of a processing sequence that imports the open project's ensembles, shot by shot
/// or in the traces' stored order. It keeps the import mode in its parameters. The session gives it no trace data to
/// read yet, so it keeps the base's source members: prepareSource answers false and a run cannot start from it.
public class ImportWorker extends EnsembleWorker_Base
{
	/// \brief How the traces are gathered into ensembles
	public enum ImportMode
	{
		/// One ensemble per shot
		Shot,
		/// The traces in their stored order
		Sequential
	}

	/// Key of the import mode (the name of an ImportMode) in the parameters
	public static final String MODE_KEY = "importMode";

	/// Marker that the import workers consult before they read (the code's own switch; starts as null)
	protected static String marker = null;

	protected Ensemble ensemble = null;

	public static String marker()
	{
		return marker;
	}

	public static void setMarker(String value)
	{
		marker = value;
	}

	public ImportWorker()
	{
		workerName = "Import";
		workerDescription = "Imports the project's ensembles";
		workerCategory = "Import";
		isSource = true;
		acceptsInput = false;
		setImportMode(ImportMode.Shot);
	}

	@Override
	public String uniqueID()
	{
		return getClass().getName();
	}

	public void setImportMode(ImportMode mode)
	{
		parameters.string_put(MODE_KEY, mode.name());
	}

	/// \brief A source has no input to work on: the ensemble passes on as it is
	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
		this.ensemble = ensemble;
	}

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception
	{
		return index == 0 && ensemble != null;
	}

	@Override
	public String outputName(int index) throws Exception
	{
		return index == 0 ? "Ensemble" : "";
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		return index == 0 ? ensemble : null;
	}

	@Override
	public boolean hasEditorWidget()
	{
		return false;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		return null;
	}

	@Override
	public void getParametersFromWidget()
	{
	}

	@Override
	public void reloadEditorWidgetFromParams()
	{
	}
}
