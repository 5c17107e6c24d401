/*
 * Holds an EnsembleGraph that shows a single reused Ensemble record. setSeismicData keeps the line
 * and reloads the current index, and setSelectedTrace clears the record, loads the point from the
 * line and tells the listener. It then gives the record to the graph and runs prepare and then
 * finish. Load failures go to ExceptionMonitor, and the graph is still updated.
 */
package com.BrasaLin.Windows.LWRS;

// The semblance tab of the semblance work panel: the record of one point of the stack line.

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/// \brief Shows the traces of the selected point of a seismic line; the listener (when there is one) is told
/// (this panel, the point's index) each time a point is shown
public class SemblanceRecordPanel extends JPanel
{
	protected final GenericObjectListener listeners = new GenericObjectListener();
	protected final EnsembleGraph graph = new EnsembleGraph(1);
	protected final Ensemble record = new Ensemble();
	protected SeismicLine seismicLine = null;
	/**
	 * -1 until the first selection, so a line set before any selection shows nothing.
	 */
	protected int selectedTrace = -1;

	public SemblanceRecordPanel(GenericObjectListener.Listener listener)
	{
		super(new BorderLayout());
		if (listener != null)
			listeners.addListener(listener);
		graph.initialize();
		add(graph, BorderLayout.CENTER);
	}

	/// \brief Take a new line: the point shown before is shown again from it, when it has that point
	public void setSeismicData(SeismicLine line)
	{
		seismicLine = line;
		setSelectedTrace(selectedTrace);
	}

	/// \brief Show the traces of the line's point at index; nothing when the line has no such point
	public void setSelectedTrace(int index)
	{
		selectedTrace = index;
		// The record is cleared first, so an index out of range or a failed load shows an empty
		// record rather than the point shown before.
		record.clearTraces(true);
		try
		{
			if (seismicLine != null && index >= 0 && index < seismicLine.getPointCount())
			{
				seismicLine.loadTrace(index, record);
				// The listener is told only after the point has loaded.
				listeners.broadcast(this, index);
			}
		}
		catch (Exception e)
		{
			// The failure is reported and the graph below is still updated, with whatever the
			// record holds.
			ExceptionMonitor.add(e);
		}
		// The graph is refreshed on every call, even when nothing was loaded.
		graph.setEnsemble(0, record);
		graph.prepare();
		graph.finish();
	}
}
