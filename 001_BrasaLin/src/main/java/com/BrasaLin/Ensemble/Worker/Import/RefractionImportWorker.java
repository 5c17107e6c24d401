package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.ProcessSettings;
import com.BrasaLin.Stack.StackCatalog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionImportWorker extends EnsembleWorker_Base implements ItemListener
{
	protected Ensemble inputEnsemble = null;

	protected long ensemblesDone = 0;
	protected long totalEnsembles = 0;
	protected long [] scratchLongs = new long[1000];
	protected Ensemble outputEnsemble = new Ensemble();

	protected int minTrace = Integer.MAX_VALUE;
	protected int maxTrace = Integer.MIN_VALUE;
	protected int currentTrace;

	protected int minInline = Integer.MAX_VALUE;
	protected int maxInline = Integer.MIN_VALUE;
	protected int minCrossline = Integer.MAX_VALUE;
	protected int maxCrossline = Integer.MIN_VALUE;
	protected int currentInline;
	protected int currentCrossline;

	protected RefractionSession refractionSession;
	protected ProcessSettings stacker;

	protected float sampleInterval = 4;
	protected int sampleCount = 500;

	protected LinearLayoutWidget editorLayout = null;
	protected JTextField sampleIntervalField;
	protected JTextField sampleCountField;

	// The worker imports the project's data
	protected boolean isImport = false;

	private static final String[] strings;

	//  Decodes the packed string table.
	static
	{
		String[] decoded = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\f';
		int pos = -1;
		outer:
		while (true)
		{
			int key = 55;
			pos++;
			if (pos + chunkLength > packed.length()) break outer;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int k = 0;  k < chars.length;  k++)
				{
					int mask;
					switch (k % 7)
					{
						case 0:
							mask = 112;
							break;
						case 1:
							mask = 57;
							break;
						case 2:
							mask = 14;
							break;
						case 3:
							mask = 53;
							break;
						case 4:
							mask = 67;
							break;
						case 5:
							mask = 114;
							break;
						default:
							mask = 17;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage)
				{
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u0005';
						pos = -1;
						break;
				}
				key = 26;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}


	public RefractionImportWorker()
	{
		try
		{
			workerName = strings[1];
			workerCategory = strings[4];
			workerDescription = strings[18];
			acceptsInput = false;
			isSource = true;
			isImport = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	@Override public String uniqueID()
	{
		return strings[6];
	}



	protected boolean computeTraceRange()
	{
		try
		{
			minTrace = Integer.MAX_VALUE;
			maxTrace = Integer.MIN_VALUE;

			ITraceTable t = refractionSession.getTraceSource().traceTable();
			int c_trace = t.column_indexOfColumn(strings[5]);
			for (long i_trace = 0;  i_trace < t.rowCount();  i_trace++)
			{
				int traceNumber = t.getInt(i_trace, c_trace);
				maxTrace = Math.max(maxTrace, traceNumber);
				minTrace = Math.min(minTrace, traceNumber);
			}

			currentTrace = minTrace;
			totalEnsembles = maxTrace - minTrace + 1;

			return minTrace < maxTrace;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected boolean computeInlineCrosslineRange()
	{
		try
		{
			minInline = Integer.MAX_VALUE;
			maxInline = Integer.MIN_VALUE;
			minCrossline = Integer.MAX_VALUE;
			maxCrossline = Integer.MIN_VALUE;

			ITraceTable t = refractionSession.getTraceSource().traceTable();
			int c_inline = t.column_indexOfColumn(strings[11]);
			int c_crossline = t.column_indexOfColumn(strings[13]);
			for (long i_trace = 0;  i_trace < t.rowCount();  i_trace++)
			{
				int inlineNumber = t.getInt(i_trace, c_inline);
				int crosslineNumber = t.getInt(i_trace, c_crossline);
				maxInline = Math.max(maxInline, inlineNumber);
				minInline = Math.min(minInline, inlineNumber);
				maxCrossline = Math.max(maxCrossline, crosslineNumber);
				minCrossline = Math.min(minCrossline, crosslineNumber);
			}

			currentInline = minInline - 1;
			currentCrossline = minCrossline;
			totalEnsembles = (long) (maxInline - minInline + 1) * (maxCrossline - minCrossline + 1);

			return minInline < maxInline;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/// \brief Take the open project and the range of its ensembles: its bins in inline mode, else its trace numbers
	@Override public boolean prepareSource()
	{
		refractionSession = RefractionSession.getInstance();
		ensemblesDone = 0;
		if (parameters.bool_get(strings[20], false))
			return computeInlineCrosslineRange();
		return computeTraceRange();
	}

	@Override public boolean hasMoreEnsembles()
	{
		try
		{
			boolean inline_mode = parameters.bool_get(strings[20], false);
			refractionSession.setInlineMode(inline_mode);
			outputEnsemble.clearTraces(false);
			RefractionSession r = RefractionSession.getInstance();
			if (stacker == null)
			{
				sampleCount = parameters.int_get(strings[9], 500);
				sampleInterval = (float) parameters.double_get(strings[3], 4);
				StackCatalog cat = r.getStackCatalog();
				String name = (String) cat.names().get(0);
				stacker = cat.settings(name);
				stacker.setSampling(0.0f,  sampleInterval, sampleCount);
			}

			if (refractionSession.isThreeDimensional())
			{
				if (currentInline >= maxInline)
				{
					currentInline = minInline - 1;
					currentCrossline++;
				}
				if (currentCrossline > maxCrossline)
					return false;
				currentInline++;
				r.position().setInlineCrossline(currentInline,  currentCrossline);
				double x = r.position().x;
				double y = r.position().y;

				float [] tt = stacker.traceAt(x, y);
				outputEnsemble.clearTraces(false);
				EnsembleHeaderDictionary d = outputEnsemble.dictionary();
				int did_inline = d.addEntry(strings[8], strings[14], DataType.Int);
				int did_crossline = outputEnsemble.dictionary().addEntry(strings[15], strings[22], DataType.Int);
				int did_x = outputEnsemble.dictionary().addEntry(strings[15], strings[12], DataType.Double);
				int did_y = outputEnsemble.dictionary().addEntry(strings[15], strings[19], DataType.Double);
				EnsembleTrace et = outputEnsemble.addTrace();
				et.data().insertArray(tt, sampleCount);
				et.data().setFirstSampleCoord(0.0f);
				et.data().setSampleInterval(sampleInterval);
				et.header().putInt(did_inline, currentInline);
				et.header().putInt(did_crossline, currentCrossline);
				et.header().putDouble(did_x, x);
				et.header().putDouble(did_y, y);
			}
			else
			{
				if (currentTrace >= maxTrace)
					return false;
				currentTrace++;
			}
			refractionSession.setInlineMode(false);

			ensemblesDone++;
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public long getTotalEnsembles()
	{
		return totalEnsembles;
	}

	public long getEnsemblesDone()
	{
		return ensemblesDone;
	}

	@Override public double percentDone()
	{
		if (totalEnsembles > 0)
			return 100.0 * ensemblesDone / totalEnsembles;
		return 0.0;
	}

	@Override public Ensemble nextEnsemble()
	{
		return outputEnsemble;
	}


	public void reloadEditorWidgetFromParams()
	{
	}




	@Override public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout == null)
				return;

			double sample_int = Tools_Widget.extractDouble(sampleIntervalField, 4, 1, 0);
			int sample_cnt = Tools_Widget.extractInteger(sampleCountField, 500, 5, 5000);
			parameters.double_put(strings[7], sample_int);
			parameters.int_put(strings[2], sample_cnt);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}



	@Override public boolean hasEditorWidget()
	{
		return true;
	}
	@Override public JComponent editorWidget() throws Exception
	{
		try
		{
			if (editorLayout == null)
			{
				editorLayout = LinearLayoutWidget.vert(3, null);
				sampleCountField = new JTextField(parameters.string_get(strings[2], strings[17]));
				sampleIntervalField = new JTextField(parameters.string_get(strings[7], ""));
				GridLayoutWidget g = editorLayout.createGridLayoutWidget(0, 0);
				g.addSimple(0, new JLabel(strings[16]), sampleIntervalField);
				g.addSimple(0, new JLabel(strings[0]), sampleCountField);
				editorLayout.addStretch(10);
				getParametersFromWidget();
			}
			return editorLayout;
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
			throw E;
		}
	}

	@Override public void itemStateChanged(ItemEvent e)
	{
		try
		{	getParametersFromWidget();
		}
		catch (Exception E)
		{	ExceptionMonitor.add(E);
		}
	}


	protected void work(Ensemble x) throws Exception
	{
		try
		{
			inputEnsemble = x;
		}
		catch (Exception E)
		{
			ExceptionMonitor.add(E);
			workSucceeded = false;
			errorMessage = E.getMessage();
		}
	}




	public int outputCount()
	{ return 1; }

	public boolean outputValid(int i_output) throws Exception
	{
		try
		{
			if (i_output != 0)
				return false;
			return inputEnsemble != null;
		}
		catch (Exception E)
		{
			throw E;
		}
	}

	public String outputName(int i_output) throws Exception
	{
		try
		{
			if (i_output == 0)
				return strings[10];
		}
		catch (Exception E)
		{
			throw E;
		}
		return strings[21];
	}

	@Override public Ensemble output(int i_output) throws Exception
	{
		try
		{
			if (i_output == 0)
				return inputEnsemble;
			return null;
		}
		catch (Exception E)
		{
			throw E;
		}
	}

}
