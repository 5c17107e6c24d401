/*
 * Draws every trace of an Ensemble as a wiggle: world x is the trace's place, world y the sample
 * time, and each sample moves the line sideways by a share of the smallest trace spacing.
 * tracePositions places the traces, traceScales turns each trace's peak into a factor, and
 * excursion scales and clips a sample; paint and extent combine these with traceSpacing.
 * tracePositions and traceScales need an ensemble set through setEnsemble, while paint and extent
 * return early without one. Every paint recomputes the peaks, so changes to the ensemble show at
 * the next repaint.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

/// \brief Draws an ensemble's traces as wiggles with the settings of the ensemble options widget. World x is the trace's
/// place (its index, or a header value), world y the time. A trace's excursion is given in trace spacings.
public class PaintSettings extends PaintableLayer
{
	/// Hold the excursion within maxSize trace spacings
	public boolean limitSize = true;
	/// Excursion of the largest sample, and the most a sample may reach when limitSize is set
	public float minSize = 1.2f, maxSize = 1.2f;
	/// Scale the samples by their peak (else they are drawn as they are, in trace spacings)
	public boolean autoScale = true;
	/// The wiggle line, and the fill of its positive lobes
	public boolean drawOutline = true;
	public Color outlineColor = Color.BLACK;
	public boolean drawFill = false;
	public Color fillColor = Color.RED;
	public boolean smoothEdges = false;
	/// Scale by the peak of the whole ensemble; else by the peak of the count traces around each trace
	public boolean primaryMode = true;
	/**
	 * Width of the moving window, in traces, used when primaryMode is false.
	 */
	public int count = 5;

	protected EnsembleDisplayMode displayMode = EnsembleDisplayMode.UniformSpacing;
	protected String spacingGroup, spacingName;
	protected Ensemble ensemble = null;

	public void setDisplayMode(EnsembleDisplayMode mode)
	{
		displayMode = mode;
	}

	/// \brief The header (group, name) that places the traces in the TraceHeader display mode
	public void setHeaderSpacing(String group, String name)
	{
		spacingGroup = group;
		spacingName = name;
	}

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
	}

	/// \return the world x of each trace: its index, or its spacing header in the TraceHeader mode
	public double[] tracePositions() throws Exception
	{
		double[] positions = new double[ensemble.traceCount()];
		// Only the TraceHeader mode looks up the header; a negative index, as in the other modes,
		// places each trace at its index.
		int header = displayMode == EnsembleDisplayMode.TraceHeader ? ensemble.dictionary().getEntryIndex(spacingGroup, spacingName) : -1;
		for (int i = 0; i < positions.length; i++)
			positions[i] = header < 0 ? i : ensemble.trace(i).header().getDouble(header);
		return positions;
	}

	/// \return the factor that turns each trace's samples into its excursion in trace spacings
	public double[] traceScales()
	{
		int n = ensemble.traceCount();
		double[] peaks = new double[n];
		for (int i = 0; i < n; i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			for (int s = 0; s < trace.data().length(); s++)
				peaks[i] = Math.max(peaks[i], Math.abs(trace.data().getSample(s)));
		}
		double[] scales = new double[n];
		double ensemblePeak = 0;
		for (double peak : peaks)
			ensemblePeak = Math.max(ensemblePeak, peak);
		for (int i = 0; i < n; i++)
		{
			double peak = ensemblePeak;
			if (!primaryMode)
			{
				peak = 0;
				// The window starts at i - count / 2 and spans count traces, clipped to the
				// ensemble: with count 5, trace 0 of 10 looks at traces 0 to 2 and trace 4 at
				// traces 2 to 6.
				for (int j = Math.max(0, i - count / 2); j < Math.min(n, i - count / 2 + count); j++)
					peak = Math.max(peak, peaks[j]);
			}
			// The peak maps to minSize spacings: a peak of 10 with minSize 1.2 gives a factor of
			// 0.12. Without autoScale the factor is 1; a silent window (peak 0) gives 0 and a flat
			// line.
			scales[i] = !autoScale ? 1.0 : peak > 0 ? minSize / peak : 0.0;
		}
		return scales;
	}

	/// \return the excursion of a sample, held within maxSize when limitSize is set
	public double excursion(double sample, double scale)
	{
		double x = sample * scale;
		// e.g. with maxSize 1.2, 3.0 is clipped to 1.2 and -2.0 to -1.2.
		return limitSize ? Math.max(-maxSize, Math.min(maxSize, x)) : x;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas)
	{
		try
		{
			if (ensemble == null || ensemble.traceCount() < 1)
				return;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, smoothEdges ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
			double[] positions = tracePositions();
			double[] scales = traceScales();
			// All traces share one spacing, the smallest gap, so an excursion of 1 reaches the
			// nearest neighbour's place.
			double spacing = traceSpacing(positions);
			for (int i = 0; i < positions.length; i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				int n = trace.data().length();
				if (n < 1)
					continue;
				// Sample s lies at time t0 + s * dt, where t0 includes the trace's shifts.
				double t0 = trace.data().getFirstSampleCoord_WithShifts(), dt = trace.data().getSampleInterval();
				int zero = canvas.toScreenX(positions[i]);
				int[] xs = new int[n], ys = new int[n];
				for (int s = 0; s < n; s++)
				{
					xs[s] = canvas.toScreenX(positions[i] + spacing * excursion(trace.data().getSample(s), scales[i]));
					ys[s] = canvas.toScreenY(t0 + s * dt);
				}
				if (drawFill)
				{
					Polygon lobe = new Polygon();
					// The lobe starts and ends on the zero line at the first and last times;
					// samples left of that line are pinned to it, so only the part right of the
					// trace's zero is filled.
					lobe.addPoint(zero, ys[0]);
					for (int s = 0; s < n; s++)
						lobe.addPoint(Math.max(zero, xs[s]), ys[s]);
					lobe.addPoint(zero, ys[n - 1]);
					g.setColor(fillColor);
					g.fillPolygon(lobe);
				}
				// Drawn after the fill so the line stays on top.
				if (drawOutline)
				{
					g.setColor(outlineColor);
					g.drawPolyline(xs, ys, n);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/// \return the smallest distance between neighbouring trace places, 1 when there is none
	protected static double traceSpacing(double[] positions)
	{
		double spacing = Double.MAX_VALUE;
		// Neighbours are taken in trace order and equal places are skipped: places 0, 10, 10, 25
		// give gaps 10 and 15, so 10.
		for (int i = 1; i < positions.length; i++)
			if (positions[i] != positions[i - 1])
				spacing = Math.min(spacing, Math.abs(positions[i] - positions[i - 1]));
		return spacing == Double.MAX_VALUE ? 1.0 : spacing;
	}

	/// \return the traces' places widened by the largest excursion, and their times
	@Override
	public double[] extent()
	{
		try
		{
			if (ensemble == null || ensemble.traceCount() < 1)
				return null;
			double[] positions = tracePositions();
			double spacing = traceSpacing(positions);
			double[] e = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
			for (int i = 0; i < positions.length; i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				double t0 = trace.data().getFirstSampleCoord_WithShifts();
				// Widened by maxSize spacings on each side whether or not limitSize is set.
				e[0] = Math.min(e[0], positions[i] - spacing * maxSize);
				e[1] = Math.max(e[1], positions[i] + spacing * maxSize);
				e[2] = Math.min(e[2], t0);
				// A trace with no samples adds only its t0.
				e[3] = Math.max(e[3], t0 + Math.max(0, trace.data().length() - 1) * trace.data().getSampleInterval());
			}
			return e;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
}
