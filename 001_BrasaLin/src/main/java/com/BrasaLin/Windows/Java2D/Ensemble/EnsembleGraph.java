/*
 * Lays out one PlotCanvas per gather in a grid and keeps parallel arrays, indexed by plot number,
 * of gather layers, refraction models with their view ordinals, and optional overlays. initialize
 * puts the gather and model layers on each plot; then setEnsemble and the range setters, then
 * prepare to copy the options widget's settings into each gather, then finish to refresh the
 * plots, while update reruns prepare and only repaints. Ranges live in each GraphCanvas and take
 * effect when it resets its view. Ensembles can be band-pass filtered into copies as they are set,
 * and a velocity line can be drawn over every plot.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.ChartOptions;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PaintSettings;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler;

import java.awt.Graphics2D;
import java.awt.GridLayout;

import javax.swing.JPanel;

/// \brief Gathers side by side, each drawn on a plot of its own: traces across (evenly or at their offsets), time
/// down, with the drawing options of an options widget, a refraction model's branch over them, and a pick handler
public class EnsembleGraph extends JPanel
{
	/// \brief A plot whose ranges, each automatic or fixed, the graph sets
	protected static class GraphCanvas extends PlotCanvas
	{
		/**
		 * These flags and bounds are written directly by EnsembleGraph; nothing changes on screen
		 * until resetView runs.
		 */
		protected boolean autoX = true, autoY = true;
		protected double fixedX0, fixedX1, fixedY0, fixedY1;

		@Override
		public void resetView()
		{
			super.resetView();
			// A fixed range is kept only when its max is above its min; with 0 and 0, or a
			// reversed pair, the range left by super.resetView stays, so such input acts as
			// automatic.
			if (!autoX && fixedX1 > fixedX0)
			{
				xMin = fixedX0;
				xMax = fixedX1;
			}
			if (!autoY && fixedY1 > fixedY0)
			{
				yMin = fixedY0;
				yMax = fixedY1;
			}
		}
	}

	/**
	 * The arrays are parallel, one slot per plot, all sized by plotCount; every method taking a
	 * plot index needs 0 <= plot < plotCount or the array access throws.
	 */
	protected final GraphCanvas[] plots;
	protected final PaintSettings[] gathers;
	/// The model drawn over each plot, and how; none while null
	protected final RefractionModel[] models;
	protected final int[] modelViews;
	/**
	 * Null until setOptions; prepare does nothing while it is null.
	 */
	protected EnsembleOptionsWidget options = null;

	/// \param plotCount : the number of gathers shown
	public EnsembleGraph(int plotCount)
	{
		// One row with a column per plot; setRows and setOffsets cast this layout back to
		// GridLayout, so it must stay a GridLayout.
		super(new GridLayout(1, plotCount));
		plots = new GraphCanvas[plotCount];
		gathers = new PaintSettings[plotCount];
		models = new RefractionModel[plotCount];
		modelViews = new int[plotCount];
		for (int i = 0; i < plotCount; i++)
		{
			plots[i] = new GraphCanvas();
			gathers[i] = new PaintSettings();
			add(plots[i]);
		}
	}

	/// \brief Place the traces across evenly, or at their offsets (the Trace group's offset header)
	public void setDisplayMode(EnsembleDisplayMode mode)
	{
		for (PaintSettings gather : gathers)
		{
			gather.setDisplayMode(mode);
			// The header spacing is only set when switching to TraceHeader; switching back to
			// UniformSpacing leaves the last header in each gather.
			if (mode == EnsembleDisplayMode.TraceHeader)
				gather.setHeaderSpacing(Tools_Ensemble.GROUP_TRACE, Tools_Ensemble.NAME_OFFSET);
		}
	}

	/// \brief The titles of the axes: across and down
	public void setLabels(String xLabel, String yLabel)
	{
		for (PlotCanvas plot : plots)
		{
			plot.xLabel = xLabel;
			plot.yLabel = yLabel;
		}
	}

	/// \brief The widget whose drawing options (sizes, fill, outline...) the gathers take at each prepare and update
	public void setOptions(EnsembleOptionsWidget options)
	{
		this.options = options;
	}

	/// \brief Start the plots anew: time down, each with its gather and the model over it
	public void initialize()
	{
		for (int i = 0; i < plots.length; i++)
		{
			// A copy of i that the anonymous layer can capture, since the loop variable itself
			// keeps changing.
			int plot = i;
			plots[i].initialize();
			plots[i].getOptions().setAxisMode(ChartOptions.AxisMode.Inverted);
			// Gather at order 0 and the model layer at 1000; setReductionVelocity puts its line at
			// 999, between the two.
			plots[i].addPaintable(gathers[i], 0);
			plots[i].addPaintable(new PaintableLayer()
			{
				@Override
				public void paint(Graphics2D g, PlotCanvas canvas)
				{
					// The stored view is an ordinal, so it must be a valid index into
					// RefractionModel.View.values() or painting throws; setModel can swap model
					// and view later without re-adding this layer.
					if (models[plot] != null)
						models[plot].view(RefractionModel.View.values()[modelViews[plot]]).paint(g, canvas);
				}
			}, 1000);
		}
	}

	/// \brief Hand the mouse events of a plot to the handler
	public void setPickHandler(int plot, PickEventHandler handler)
	{
		plots[plot].addEventHandler(handler);
	}

	public void setEnsemble(int plot, Ensemble ensemble)
	{
		// Filtering happens here, once, so setFrequencyRange affects only ensembles set after it;
		// a null ensemble passes through unchanged.
		gathers[plot].setEnsemble(bandLimited(ensemble));
	}

	/// \brief The ranges of a plot: each the data's when auto, else from min to max
	public void setDisplayRange(int plot, boolean autoX, double xMin, double xMax, boolean autoY, double yMin, double yMax)
	{
		// Only stores the values; the plot takes them at its next view reset, unlike setTimeRange
		// and setOffsetRange, which refresh.
		plots[plot].autoX = autoX;
		plots[plot].fixedX0 = xMin;
		plots[plot].fixedX1 = xMax;
		plots[plot].autoY = autoY;
		plots[plot].fixedY0 = yMin;
		plots[plot].fixedY1 = yMax;
	}

	/// \brief Fix the time range of every plot (automatic when max is not above min); the step is left to the plots
	public void setTimeRange(double min, double max, double step)
	{
		for (GraphCanvas plot : plots)
		{
			// A max not above min, including 0 and 0 or NaN, makes the axis automatic: (0, 2000)
			// fixes 0..2000 ms, (500, 500) leaves it to the data.
			plot.autoY = !(max > min);
			plot.fixedY0 = min;
			plot.fixedY1 = max;
			plot.refresh();
		}
	}

	/// \brief Fix the offset range of every plot, as setTimeRange the time range
	public void setOffsetRange(double min, double max, double step)
	{
		for (GraphCanvas plot : plots)
		{
			// Same rule as the time range: (-1000, 1000) fixes the offsets, (0, 0) leaves them
			// automatic.
			plot.autoX = !(max > min);
			plot.fixedX0 = min;
			plot.fixedX1 = max;
			plot.refresh();
		}
	}

	/// \brief Draw the model over the plot: view is the ordinal of its RefractionModel.View
	public void setModel(int plot, RefractionModel model, int view)
	{
		models[plot] = model;
		modelViews[plot] = view;
	}

	/// \brief Ready the gathers for drawing: they take the options widget's settings
	public void prepare()
	{
		if (options != null)
			for (PaintSettings gather : gathers)
				options.applyTo(gather);
	}

	/// \brief Fit the plots to their gathers and ranges and draw them
	public void finish()
	{
		for (PlotCanvas plot : plots)
			plot.refresh();
	}

	/// \brief Draw the gathers again as they are now, in the same ranges
	public void update()
	{
		// prepare is rerun so option changes reach the gathers, but repaint is used instead of
		// refresh, so the ranges are not refitted.
		prepare();
		for (PlotCanvas plot : plots)
			plot.repaint();
	}

	// Members that the tomography panel calls

	/// The plot that setRange sets
	public int displayIndex = 0;

	/// \brief The size the graph asks of its layout; the layout's own when either is not above 0
	public void setSizes(int width, int height)
	{
		setPreferredSize(width > 0 && height > 0 ? new java.awt.Dimension(width, height) : null);
	}

	/// \brief Place the traces across at the values of this header (group, name)
	public void setHeader(String group, String name)
	{
		for (PaintSettings gather : gathers)
			gather.setHeaderSpacing(group, name);
	}

	/// \brief The offset range of the plot displayIndex: the data's when auto, else from min to max
	public void setRange(boolean auto, double min, double max)
	{
		// Only the plot at displayIndex changes, so displayIndex must be a valid plot index when
		// this runs.
		plots[displayIndex].autoX = auto;
		plots[displayIndex].fixedX0 = min;
		plots[displayIndex].fixedX1 = max;
		plots[displayIndex].refresh();
	}

	/// The line of a velocity drawn over the plots: time (ms) at offset 0 plus offset / velocity
	protected boolean velocityLineShown = false;
	protected double velocityLineTime = 0.0, velocityLineVelocity = 0.0;
	protected final PaintableLayer velocityLine = new PaintableLayer()
	{
		@Override
		public void paint(Graphics2D g, PlotCanvas canvas)
		{
			// Nothing is drawn while hidden or unless the velocity is a positive number, which
			// also keeps the division below finite.
			if (!velocityLineShown || !(velocityLineVelocity > 0))
				return;
			// The line spans the visible offsets, from the canvas's left edge to its right edge.
			double x0 = canvas.toWorldX(0), x1 = canvas.toWorldX(canvas.getWidth());
			g.setColor(java.awt.Color.magenta);
			// through offset 0 when the plot spans it, where the line turns
			double[] xs = { x0, x0 * x1 < 0 ? 0.0 : x0, x1 };
			// Two segments, xs[0] to xs[1] and xs[1] to xs[2]; time is the intercept plus |offset|
			// / velocity, times 1000 to give ms from m and m/s. With time 100, velocity 2000 and
			// offsets -500..500 the points are (-500, 350), (0, 100), (500, 350), a V; when offset
			// 0 is off screen the first segment has zero length and the second is one straight
			// line.
			for (int i = 0; i < 2; i++)
				g.drawLine(canvas.toScreenX(xs[i]), canvas.toScreenY(velocityLineTime + 1000.0 * Math.abs(xs[i]) / velocityLineVelocity),
						canvas.toScreenX(xs[i + 1]), canvas.toScreenY(velocityLineTime + 1000.0 * Math.abs(xs[i + 1]) / velocityLineVelocity));
		}
	};

	/// \brief Draw over the plots (or not) the line of a velocity (m/s) through a time (ms) at offset 0, to compare
	/// the slopes of the first breaks with
	public void setReductionVelocity(boolean enabled, double time, double velocity)
	{
		velocityLineShown = enabled;
		velocityLineTime = time;
		velocityLineVelocity = velocity;
		for (PlotCanvas plot : plots)
		{
			// Removing before adding keeps a single copy of the layer on each plot however often
			// this is called.
			plot.removePaintable(velocityLine);
			plot.addPaintable(velocityLine, 999);
		}
	}

	/// The layer drawn over each plot by setOverlay; none while null
	protected PaintableLayer[] overlays = null;

	/// \brief Draw a layer over the plot, at that order, in place of the layer set before
	public void setOverlay(int plot, PaintableLayer layer, int order)
	{
		// The array is made on first use, one slot per plot.
		if (overlays == null)
			overlays = new PaintableLayer[plots.length];
		// The previous layer comes off first; passing null just removes it.
		if (overlays[plot] != null)
			plots[plot].removePaintable(overlays[plot]);
		overlays[plot] = layer;
		if (layer != null)
			plots[plot].addPaintable(layer, order);
	}

	// Members that the GLI dialog calls

	/// The empty border (pixels) around the plots
	public int padding = 0;

	@Override
	public java.awt.Insets getInsets()
	{
		java.awt.Insets insets = super.getInsets();
		// Padding is added on every side to whatever the border gives: padding 5 over a 2-pixel
		// border makes each inset 7.
		return new java.awt.Insets(insets.top + padding, insets.left + padding, insets.bottom + padding, insets.right + padding);
	}

	/// \brief The gaps (pixels) between the plots, across and down
	public void setOffsets(int horizontal, int vertical)
	{
		GridLayout layout = (GridLayout) getLayout();
		layout.setHgap(horizontal);
		layout.setVgap(vertical);
	}

	/// \brief Hand the mouse events of a plot to the handler, picking from now on
	public void setEventHandler(int plot, PickEventHandler handler)
	{
		setPickHandler(plot, handler);
		// The handler is added to the plot first, then switched active.
		handler.active = true;
	}

	/// \brief The time range of every plot: the data's when auto, else from min to max
	public void setTimeRange(boolean auto, double min, double max)
	{
		// Auto maps to (0, 0), which the three-argument setTimeRange turns into an automatic axis;
		// a fixed range whose max is not above its min ends up automatic too.
		setTimeRange(auto ? 0.0 : min, auto ? 0.0 : max, 0.0);
	}

	// Members that the shear analysis panel calls

	/// \brief Take the ensembles off every plot
	public void clear()
	{
		for (int i = 0; i < plots.length; i++)
			setEnsemble(i, null);
	}

	/// \brief Lay the plots out in this many rows, as many across as they need (one row when rows is not above 0)
	public void setRows(int rows)
	{
		GridLayout layout = (GridLayout) getLayout();
		// With rows > 0 the columns are set to 0, so GridLayout works them out from the rows: 6
		// plots in 2 rows give 3 across. Otherwise it is one row of plots.length columns.
		layout.setColumns(rows > 0 ? 0 : plots.length);
		layout.setRows(rows > 0 ? rows : 1);
		// Revalidate so the new grid is laid out.
		revalidate();
	}

	/// The mode chosen for each row of plots, and the primary choice, as the shear panel's combos set them; the graph
	/// keeps them for its caller and draws every plot alike
	public int primaryIndex = 0;
	protected final java.util.Map<Integer, Integer> rowModes = new java.util.HashMap<>();

	public void setRowMode(int row, int mode)
	{
		rowModes.put(row, mode);
	}

	public int getRowMode(int row)
	{
		// Rows never set read as mode 0.
		return rowModes.getOrDefault(row, 0);
	}

	/// The band (Hz) the traces are shown in, when bandLimited: each ensemble set afterwards is shown filtered
	protected boolean bandLimited = false;
	protected double lowFrequency = 0.0, highFrequency = 0.0;

	/// \brief Show the ensembles set from now on in the band from low to high (Hz), or as they are
	public void setFrequencyRange(boolean enabled, double low, double high)
	{
		// Reversed or equal bounds switch filtering off even when enabled: (true, 10, 5) shows the
		// traces unfiltered.
		bandLimited = enabled && high > low;
		lowFrequency = low;
		highFrequency = high;
	}

	/// \return a copy of the ensemble whose traces are passed through the band; the ensemble itself when no band is set
	/// (or the copy fails, told to the ExceptionMonitor)
	protected Ensemble bandLimited(Ensemble ensemble)
	{
		if (!bandLimited || ensemble == null)
			return ensemble;
		try
		{
			return filtered(ensemble);
		}
		catch (Exception e)
		{
			// A failed filter is reported and the unfiltered ensemble is shown instead, so the
			// plot still gets data.
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			return ensemble;
		}
	}

	protected Ensemble filtered(Ensemble ensemble) throws Exception
	{
		// Filtering works on a copy, so the caller's ensemble keeps its raw samples.
		Ensemble copy = new Ensemble();
		ensemble.copyToOtherEnsemble(copy);
		com.BrasaLin.Math.Filter.BandpassDesign design = new com.BrasaLin.Math.Filter.BandpassDesign();
		// The two low corners are equal, and so are the two high ones.
		design.setCorners((float) lowFrequency, (float) lowFrequency, (float) highFrequency, (float) highFrequency);
		com.BrasaLin.Math.Filter.SmoothingFilter filter = new com.BrasaLin.Math.Filter.SmoothingFilter();
		filter.setDesign(design);
		for (int t = 0; t < copy.traceCount(); t++)
		{
			com.SoldeBex.Data.FloatArrayWrapper data = copy.trace(t).data();
			// The samples are cloned, filtered in place, then written back into the copy's trace.
			float[] samples = data.cloneData();
			// The interval is set on each trace before apply, since one filter object serves all
			// the traces.
			filter.setSampleInterval(data.getSampleInterval());
			filter.apply(samples, samples.length);
			data.insertArray(samples, samples.length);
		}
		return copy;
	}
}
