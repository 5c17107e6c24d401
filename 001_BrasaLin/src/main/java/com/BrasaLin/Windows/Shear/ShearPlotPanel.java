/*
 * setTraces copies the samples of both traces and takes the time sampling from the first;
 * setDisplayRange stores the window, and both trigger a repaint. paintComponent gets the sample
 * range from window, finds the largest absolute amplitude of either trace in it, and draws one
 * blue polyline from the panel centre over grey axes, with across to the right and up upward.
 */
package com.BrasaLin.Windows.Shear;

// A hodogram of the shear analysis: the particle motion of two components of one station, one against the other.

import com.SoldeBex.Ensemble.EnsembleTrace;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.JPanel;

/// \brief Draws the samples of one trace across against those of another up, within a time window (ms from the first
/// sample), both axes scaled alike to the largest amplitude in the window
public class ShearPlotPanel extends JPanel
{
	protected float[] across = new float[0];
	protected float[] up = new float[0];
	protected double sampleInterval = 1.0;
	protected double firstTime = 0.0;
	/// The time window; the whole trace while minTime is not below maxTime
	protected double minTime = 0.0, maxTime = 0.0;

	public ShearPlotPanel()
	{
		setBackground(Color.white);
	}

	/// \brief The two traces drawn: a across, b up
	public void setTraces(EnsembleTrace a, EnsembleTrace b)
	{
		across = a.data().cloneData();
		up = b.data().cloneData();
		// A non-positive interval falls back to 1 so that window never divides by zero; the second
		// trace's sampling is not read.
		sampleInterval = a.data().getSampleInterval() > 0 ? a.data().getSampleInterval() : 1.0;
		firstTime = a.data().getFirstSampleCoord_WithShifts();
		repaint();
	}

	/// \brief Draw only the samples from min to max (ms)
	public void setDisplayRange(double min, double max)
	{
		minTime = min;
		maxTime = max;
		repaint();
	}

	/// \return the first and last sample (inclusive) of the window; last below first when none is in it
	public int[] window()
	{
		// Only samples present in both traces are drawn, so the shorter trace bounds the range.
		int n = Math.min(across.length, up.length);
		// The negated test makes NaN bounds select the whole trace as well.
		if (!(maxTime > minTime))
			return new int[] { 0, n - 1 };
		// Example: first sample at 0 ms, interval 2 ms and window 5 to 11 ms give first ceil(2.5)
		// = 3 and last floor(5.5) = 5, the samples at 6, 8 and 10 ms.
		int first = (int) Math.max(0, Math.ceil((minTime - firstTime) / sampleInterval));
		int last = (int) Math.min(n - 1, Math.floor((maxTime - firstTime) / sampleInterval));
		return new int[] { first, last };
	}

	@Override
	protected void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);
		Graphics2D g = (Graphics2D) graphics;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth(), h = getHeight();
		g.setColor(Color.lightGray);
		g.drawLine(w / 2, 0, w / 2, h);
		g.drawLine(0, h / 2, w, h / 2);
		int[] range = window();
		double peak = 0.0;
		for (int i = range[0]; i <= range[1]; i++)
			peak = Math.max(peak, Math.max(Math.abs(across[i]), Math.abs(up[i])));
		// An empty window or an all-zero one leaves peak at 0, so only the axes are drawn and the
		// scale never divides by zero.
		if (!(peak > 0.0))
			return;
		// The largest sample lands at 45% of the smaller side from the centre, so the curve fits
		// in both directions; for example, a 400 by 300 panel with peak 2 gives 67.5 pixels per
		// unit.
		double scale = 0.45 * Math.min(w, h) / peak;
		Path2D.Double path = new Path2D.Double();
		for (int i = range[0]; i <= range[1]; i++)
		{
			// Screen y grows downward, so up is subtracted to draw positive values above the
			// centre.
			double x = w / 2.0 + scale * across[i], y = h / 2.0 - scale * up[i];
			if (i == range[0])
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		g.setColor(Color.blue);
		g.draw(path);
	}
}
