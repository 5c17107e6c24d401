/*
 * Draws either or both of two plots on one canvas: the session's polygon with red sample lines,
 * and a stepped velocity-against-elevation profile of a DelayModel. The paintables read the
 * panel's samples and model fields whenever they paint or report their extent. So setSamples and
 * setModel only swap the reference and ask for a repaint or refit.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JPanel;

/// \brief A plot of the delay-model editor (DelayModelPanel): the map, with the project's selection polygon and the
/// lines that the samples were taken along, or the model's velocity against elevation, layer by layer
@SuppressWarnings("serial")
public class PlotPanel extends JPanel
{
	public final CanvasWidget plot = new CanvasWidget(true);
	protected final boolean showMap;
	protected final boolean showModel;
	protected DelayModel model = null;
	protected ArrayList<SampleEntry> samples = new ArrayList<>();

	/// \param showMap : draw the selection polygon and the sample lines
	/// \param showModel : draw the model's velocity against elevation
	public PlotPanel(boolean showMap, boolean showModel)
	{
		super(new BorderLayout());
		this.showMap = showMap;
		this.showModel = showModel;
		add(plot, BorderLayout.CENTER);
		if (showMap)
		{
			// The map layers are added only when showMap is set; with both flags off the canvas
			// gets no paintable.
			plot.getCanvas().addPaintable(RefractionSession.getInstance().getPolygon(), 0);
			plot.getCanvas().addPaintable(new SampleLines(), 1);
		}
		if (showModel)
			plot.getCanvas().addPaintable(new VelocityProfile(), 0);
	}

	/// \brief Show this model
	public void setModel(DelayModel model)
	{
		this.model = model;
		refresh();
	}

	/// \brief Show the lines of these samples on the map
	public void setSamples(ArrayList<SampleEntry> samples)
	{
		// The caller's list reference is kept, so later changes to it show at the next paint. The
		// canvas is repainted but not refitted.
		this.samples = samples;
		plot.getCanvas().repaint();
	}

	/// \brief Fit the plot to what it shows and draw it anew
	public void refresh()
	{
		plot.getCanvas().refresh();
	}

	/// \brief The sample lines, from (x1, y1) to (x2, y2)
	protected class SampleLines extends PaintableLayer
	{
		@Override
		public void paint(Graphics2D g, PlotCanvas canvas)
		{
			g.setColor(Color.red);
			g.setStroke(new BasicStroke(2f));
			for (SampleEntry sample : samples)
				g.drawLine(canvas.toScreenX(sample.x1), canvas.toScreenY(sample.y1), canvas.toScreenX(sample.x2), canvas.toScreenY(sample.y2));
		}

		@Override
		public double[] extent()
		{
			double[] e = null;
			for (SampleEntry sample : samples)
			{
				double[] s = { Math.min(sample.x1, sample.x2), Math.max(sample.x1, sample.x2), Math.min(sample.y1, sample.y2), Math.max(sample.y1, sample.y2) };
				// The extent is {minX, maxX, minY, maxY}; with no samples it stays null.
				e = e == null ? s : new double[] { Math.min(e[0], s[0]), Math.max(e[1], s[1]), Math.min(e[2], s[2]), Math.max(e[3], s[3]) };
			}
			return e;
		}
	}

	/// \brief The model's velocity (x) against elevation (y): each layer a step from its top to its base; the base
	/// layer drawn one layer thickness deep (or 10 % of the model's depth)
	protected class VelocityProfile extends DataSeriesPaintable2
	{
		/// \brief Take the points from the model
		protected void update()
		{
			// With no model, x and y become empty and the loops below never touch model.
			int count = model == null ? 0 : model.getRowCount();
			x = new double[2 * count];
			y = new double[2 * count];
			double top = count > 0 ? model.getRow(0).elevation : 0.0;
			double depth = 0.0;
			// Depth counts every layer but the last. For example, thicknesses 20 and 30 above a
			// base give 50, so the base is drawn 5 m deep, and a lone layer is drawn 1 m deep.
			for (int r = 0; r < count; r++)
				if (r < count - 1)
					depth += model.getRow(r).thickness;
			for (int r = 0; r < count; r++)
			{
				ModelRow row = model.getRow(r);
				double thick = r < count - 1 ? row.thickness : Math.max(0.1 * depth, 1.0);
				// Each layer gives two points at its velocity, top then bottom. For example, top
				// 100 with 500 m/s over 20 m, then 1500 m/s over 30 m, gives (500,100), (500,80),
				// (1500,80), (1500,50), and the joining segment draws the step.
				x[2 * r] = row.velocity;
				y[2 * r] = top;
				top -= thick;
				x[2 * r + 1] = row.velocity;
				y[2 * r + 1] = top;
			}
		}

		@Override
		public void paint(Graphics2D g, PlotCanvas canvas)
		{
			// The points are rebuilt at every paint and extent, so edits to the model's rows show
			// without another call to setModel.
			update();
			super.paint(g, canvas);
		}

		@Override
		public double[] extent()
		{
			update();
			return super.extent();
		}
	}
}
