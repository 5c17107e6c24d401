/*
 * Builds a Swing panel with a start button, progress bar, status label and a three-layer chart
 * that runs a refraction analysis on the current ensemble. Pressing start clears the chart and
 * reads one header value from each trace of the state holder's ensemble. If all values pass a
 * range check, they are plotted on layer 0, and a parameter dialog fills the shared QcAction,
 * which is handed to RefractionSession. When Messenger later broadcasts HvaComputed from that same
 * QcAction, the returned grid is drawn on layer 2. All labels and header keys come from the
 * lookupKeys table built in the static initializer.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Tools.RangeValidator;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPainter;
import com.BrasaLin.Windows.Shared.ParameterDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class RefractionPanel extends LinearLayoutWidget
	implements ActionListener, Messenger.Listener
{
	/**
	 * Supplies the ensemble that refreshPlot reads on each start; it is read at start time, not
	 * held here.
	 */
	protected SemblanceWorkPanel.StateHolder ensembleSource;

	protected JButton startButton;

	protected JProgressBar progressBar = new JProgressBar();
	protected JLabel statusLabel = new JLabel("");

	protected SeismicLine seismicData;

	protected EnsembleWorker_Sequence sequenceWorker;

	protected ChartCanvas plot;

	/**
	 * One instance is both sent to RefractionSession and compared by identity as the sender in
	 * handleMessenger, so replacing it would make results from earlier runs be ignored.
	 */
	protected QcAction refractionInput = new QcAction();

	/**
	 * Set only by refreshPlot; startAnalysis goes on to the dialog only when it is true.
	 */
	protected boolean hasData = false;

	protected double[] traceValues;

	protected boolean needsRefresh = false;

	protected double[] extraValues;

	protected ParameterDialog parameterPanel;

	public RefractionPanel(
		SemblanceWorkPanel.StateHolder ensembleSource,
		GenericObjectListener.Listener listener,
		EnsembleWorker_Sequence sequenceWorker)
	{
		// Every exception in this class is sent to ExceptionMonitor instead of propagating to
		// Swing callers.
		super(LinearLayoutWidget.Direction.Vertical, 3, null);

		try
		{
			this.ensembleSource = ensembleSource;
			this.sequenceWorker = sequenceWorker;

			LinearLayoutWidget horizontal = createHorizontal(
				3,
				null,
				0);

			startButton = horizontal.createButton(
				lookupKeys[0],
				this,
				0);

			horizontal.addComponent(progressBar, 10);
			horizontal.addComponent(statusLabel, 10);

			plot = new ChartCanvas(3);

			plot.setLayerFlag(0, false);
			plot.setLayerFlag(1, false);
			plot.setLayerScale(2, 2.0);

			addComponent(plot, 10);

			// Registration comes last so that messages can only arrive once the plot exists.
			Messenger.singleton().addListener(this);
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	public void handleMessenger(Messenger.Message messageId, Object sender,
		Object contents)
	{
		try
		{
			// verify object is correct data
			if (messageId != Messenger.Message.HvaComputed
				|| sender != refractionInput)
			{
				return;
			}

			// get data from source and set painter
			float[][] hva = refractionInput.getHvaValues();
			// The grid rows are traces at unit spacing, and the columns run from start to end. For
			// example, start 0, end 3000 and count 101 give a delta of 30.
			double start = refractionInput.parameters.getStartValue();
			double end = refractionInput.parameters.getEndValue();
			int count = refractionInput.parameters.getValueCount();
			double delta = (end - start) / (count - 1);

			FloatGrid graphPainter
				= new FloatGrid(hva);

			int traces = hva.length;

			graphPainter.setOrigin(0.0, start);
			graphPainter.setSpacing(1.0, delta);

			plot.getPlotCanvas(2).addPaintable(graphPainter, 1000);
			plot.refresh();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	public void setSeismicData(SeismicLine data)
	{
		try
		{
			seismicData = data;

			// Only the old plot is cleared here; trace values are reread on the next start.
			plot.clear();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	protected void refreshPlot()
	{
		int[] checkPoint = SemblanceWorkPanel.StateHolder.getFlags();

		try
		{
			hasData = false;
			needsRefresh = false;

			if (seismicData == null)
			{
				return;
			}

			Ensemble ensemble = ensembleSource.ensemble;

			if (ensemble == null)
			{
				return;
			}

			int firstTracelineNumber = Integer.MAX_VALUE;
			int lastTracelineNumber = Integer.MIN_VALUE;

			traceValues = new double[ensemble.traceCount()];

			EnsembleHeaderDictionary headerDictionary
				= ensemble.dictionary();

			String[] search = lookupKeys;

			String name = search[4];
			String baseUnit = search[11];

			// Index of the header entry whose per-trace value is plotted and passed to the
			// analysis.
			int i0 = headerDictionary.getEntryIndex(
				name,
				baseUnit);

			// without a check point the range check is skipped
			rangeCheck:
			{
				for (int i = 0; i < ensemble.traceCount(); ++i)
				{
					try
					{
						// Header values are read as float and widened to double for the painter
						// and the QcAction.
						traceValues[i] = ensemble.trace(i).header().getFloat(
							i0);
						if (checkPoint == null)
						{
							break rangeCheck;
						}
						if (checkPoint != null)
						{
							continue;
						}
					}
					catch (Exception _x)
					{
						// wrapError returns the same exception, so this rethrow ends in the outer
						// catch and ExceptionMonitor.
						throw wrapError(_x);
					}
				}

				double min = 0.0;
				double max = 200000;

				// Any value outside 0 to 200000 leaves hasData false, so nothing is plotted and
				// startAnalysis stops before the dialog.
				if (!RangeValidator.instance().checkRange(traceValues, min, max))
				{
					return;
				}

				hasData = true;
			}

			// create painter for the trace values
			GatherPainter graphPainter = new GatherPainter();

			graphPainter.setPointCount(traceValues.length);

			for (int i = 0; i < ensemble.traceCount(); ++i)
			{
				try
				{
					// X is the trace index and Y is its header value, one point per trace.
					graphPainter.setX(i, (double)i);
					graphPainter.setY(i, traceValues[i]);

					if (checkPoint == null)
					{
						return;
					}
				}
				catch (Exception _x)
				{
					throw wrapError(_x);
				}
			}

			graphPainter.drawLines = false;

			plot.getPlotCanvas(0).addPaintable(graphPainter, 1000);
			plot.refresh();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	public void startAnalysis()
	{
		try
		{
			plot.clear();
			// Must run first, because it fills traceValues and hasData, which the steps below
			// depend on.
			refreshPlot();

			if (!hasData)
			{
				return;
			}

			try
			{
				// The dialog is built once and reused on later starts.
				if (parameterPanel == null)
				{
					parameterPanel = new ParameterDialog(null,
						lookupKeys[1], lookupKeys[2], lookupKeys[10], lookupKeys[3],
						lookupKeys[9], lookupKeys[8]);

					parameterPanel.setText(0, lookupKeys[6]);
					parameterPanel.setText(1, lookupKeys[12]);
					parameterPanel.setText(2, "");
					parameterPanel.setText(3, lookupKeys[5]);
					parameterPanel.setText(4, lookupKeys[7]);
				}
			}
			catch (Exception _x)
			{
				throw wrapError(_x);
			}

			parameterPanel.showDialog();

			if (!parameterPanel.accepted)
			{
				return;
			}

			double fastMin = parameterPanel.getValue(0, 3000.0, 500.0, 15000.0);
			// The last two arguments for the fast maximum depend on the value just read. A fast
			// minimum of 3000 gives 4000, 3010 and 23000; the slow maximum follows the same
			// pattern from slowMin.
			double fastMax = parameterPanel.getValue(1, fastMin + 1000.0,
				fastMin + 10, fastMin + 20000);
			double slowMin = parameterPanel.getValue(2, 0.0, 0.0, 15000);
			double slowMax = parameterPanel.getValue(3, slowMin + 1000.0,
				slowMin + 10, slowMin + 20000);

			double delta = parameterPanel.getValue(4, 25, 5, 50);

			refractionInput.parameters.autoScale = false;
			refractionInput.useTraceValues = true;
			refractionInput.interactive = false;

			refractionInput.seismicLine = seismicData;
			refractionInput.traceValues = traceValues;

			refractionInput.parameters.setSecondRange(slowMin, slowMax);
			refractionInput.parameters.setDiagramRange(fastMin, fastMax);
			refractionInput.parameters.setCount(100);
			refractionInput.parameters.setFirstRange(0.0, 3000.0);

			refractionInput.parameters.setStep(8.0);
			refractionInput.parameters.setSmoothing(delta);

			// Refreshes the sequence worker's parameters before it is attached, so the session
			// uses its current widget settings.
			sequenceWorker.getParametersFromWidgets();

			refractionInput.sequenceWorker = sequenceWorker;

			RefractionSession.getInstance().execute(
				refractionInput);

		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			Object source = event.getSource();

			if (source == startButton)
			{
				startAnalysis();
			}
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	private static final String[] lookupKeys;
	static
	{
		// The 13 slots are filled in read order; more entries than that would throw during class
		// initialization.
		String[] result = new String[13];
		int count = 0;

		// two encoded tables of length-prefixed entries
		String data = "";
		int dataLength = data.length();
		int partLength = 7;
		// Position starts at -1 because it is incremented before each read. The first entry
		// therefore spans 0 up to the initial length, and each later increment skips the char that
		// held the next length.
		int position = -1;
		int key = 16;
		boolean secondTable = false;

		for (;;)
		{
			++position;
			if (position + partLength > dataLength) break;
			char[] cs = data.substring(
				position,
				position + partLength).toCharArray();

			for (int ki = 0; ki < cs.length; ++ki)
			{
				// Each char is XORed with the table key and a value that repeats every seven
				// chars.
				cs[ki] ^= key ^ (
					(ki % 7) == 0 ? 95 :
					(ki % 7) == 1 ? 71 :
					(ki % 7) == 2 ? 31 :
					(ki % 7) == 3 ? 57 :
					(ki % 7) == 4 ? 15 :
					(ki % 7) == 5 ? 31 :
					11 );
			}

			result[count++] = new String(cs).intern();

			position += partLength;
			if (position < dataLength)
			{
				// The char right after an entry gives the length of the next entry.
				partLength = data.charAt(position);
				continue;
			}

			if (secondTable)
			{
				break;
			}

			// When the first table runs out, reading restarts on the second with its own key and
			// starting length. The loop ends after the second table.
			data = "";
			dataLength = data.length();
			partLength = 8;
			position = -1;
			key = 109;
			secondTable = true;
		}

		lookupKeys = result;
	}

	/**
	 * Returns its argument unchanged.
	 */
	private static Exception wrapError(Exception e)
	{
		return e;
	}
}
