/*
 * Keeps a fixed set of sample entries, each with its own plot whose paintable reads that entry,
 * and lays out a chosen number of the plots in one column. Filling an entry changes what its plot
 * draws at the next paint; setPlotCount only chooses which plots are in the layout.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JPanel;

/// \brief The delay-model editor's sample plots (DelayModelPanel): one plot for each profile sampled through the
/// model (SampleEntry), each layer's values against distance along its line; the first plots shown, one above another
@SuppressWarnings("serial")
public class SampleListPanel extends JPanel
{
	/// The colours the layers are drawn in, from the surface down, again from the first when there are more layers
	protected static final Color[] COLORS = { Color.blue, Color.red, Color.green.darker(), Color.magenta, Color.orange };

	public final ArrayList<SampleEntry> entries = new ArrayList<>();
	public final ArrayList<CanvasWidget> plots = new ArrayList<>();

	/// \param count : the number of samples and plots held
	public SampleListPanel(int count)
	{
		for (int n = 0; n < count; n++)
		{
			SampleEntry entry = new SampleEntry();
			CanvasWidget plot = new CanvasWidget(true);
			plot.getCanvas().addPaintable(new SampleProfile(entry), 0);
			entries.add(entry);
			plots.add(plot);
		}
		setPlotCount(count);
	}

	/// \brief Show the first count plots
	public void setPlotCount(int count)
	{
		// The count is clamped to what is held: 7 with 5 plots shows 5, and a negative count shows
		// none. The grid keeps at least one row.
		count = Math.max(0, Math.min(count, plots.size()));
		removeAll();
		setLayout(new GridLayout(Math.max(count, 1), 1));
		for (int n = 0; n < count; n++)
			add(plots.get(n));
		revalidate();
		repaint();
	}

	/// \brief Whether the plots show their axis titles
	public void setOptionEnabled(boolean enabled)
	{
		// The setting applies to every held plot, shown or not, so plots brought back by
		// setPlotCount keep it.
		for (CanvasWidget plot : plots)
			plot.setAxisLabelsVisible(enabled, enabled);
	}

	/// \brief A sample's values: each layer a line over the distance along the sample's line
	protected static class SampleProfile extends PaintableLayer
	{
		protected final SampleEntry entry;

		public SampleProfile(SampleEntry entry)
		{
			this.entry = entry;
		}

		@Override
		public void paint(Graphics2D g, PlotCanvas canvas)
		{
			g.setStroke(new BasicStroke(2f));
			for (int layer = 0; layer < entry.values.length; layer++)
			{
				// The colour cycles with the layer: layer 6 takes COLORS[1].
				g.setColor(COLORS[layer % COLORS.length]);
				double[] v = entry.values[layer];
				// The shorter of the two arrays bounds the loop. A segment is skipped where either
				// end is NaN, as delay times are when a layer above is as fast or faster.
				for (int s = 1; s < Math.min(v.length, entry.distance.length); s++)
					if (!Double.isNaN(v[s - 1]) && !Double.isNaN(v[s]))
						g.drawLine(canvas.toScreenX(entry.distance[s - 1]), canvas.toScreenY(v[s - 1]), canvas.toScreenX(entry.distance[s]), canvas.toScreenY(v[s]));
			}
		}

		@Override
		public double[] extent()
		{
			double[] e = null;
			for (double[] v : entry.values)
				for (int s = 0; s < Math.min(v.length, entry.distance.length); s++)
				{
					if (Double.isNaN(v[s]))
						continue;
					if (e == null)
						e = new double[] { entry.distance[s], entry.distance[s], v[s], v[s] };
					e[0] = Math.min(e[0], entry.distance[s]);
					e[1] = Math.max(e[1], entry.distance[s]);
					e[2] = Math.min(e[2], v[s]);
					e[3] = Math.max(e[3], v[s]);
				}
			// The extent is null when every value is NaN or there are none.
			return e;
		}
	}
}
