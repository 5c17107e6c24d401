/*
 * Draws each node of a refraction model as a dot on a basemap, labelled with the node's velocity
 * or its intercept time depending on the Kind chosen at construction. One paint layer reads the
 * model's node coordinates and values at every repaint. The canvas is refreshed whenever the panel
 * is shown or resized, so the map refits to the model's extent.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.ChartOptions;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;

/// \brief A map of a refraction model's nodes, each labelled with its velocity (m/s) or its intercept time (ms)
public class RefractionModelPanel extends CanvasWidget
{
	/// \brief The value of the nodes shown
	public enum Kind
	{
		Velocity, Time
	}

	protected final RefractionModel model;
	protected final Kind kind;

	public RefractionModelPanel(RefractionModel model, Kind kind)
	{
		super(false);
		this.model = model;
		this.kind = kind;
		canvas.getOptions().setAxisMode(ChartOptions.AxisMode.Basemap);
		// The layer goes in at index 0; extent() hands the canvas the model's own extent, so the
		// view can fit the nodes.
		canvas.addPaintable(new PaintableLayer()
		{
			@Override
			public void paint(Graphics2D g, PlotCanvas c)
			{
				g.setColor(Color.black);
				for (int i = 0; i < model.gridEastings.length; i++)
				{
					// gridEastings and gridNorthings are parallel arrays, one entry per node,
					// converted from world units to screen pixels.
					int x = c.toScreenX(model.gridEastings[i]), y = c.toScreenY(model.gridNorthings[i]);
					// A 5-pixel dot spans x-2 to x+2, so it is centred on the node.
					g.fillOval(x - 2, y - 2, 5, 5);
					// The label is rounded to a whole number (1523.6 shows as 1524) and sits 4
					// pixels right of and above the dot.
					g.drawString(String.format("%.0f", valueAt(i)), x + 4, y - 4);
				}
			}

			@Override
			public double[] extent()
			{
				return model.extent();
			}
		}, 0);
		// fit the map to the model's nodes each time the panel is shown
		addComponentListener(new java.awt.event.ComponentAdapter()
		{
			@Override
			public void componentShown(java.awt.event.ComponentEvent e)
			{
				canvas.refresh();
			}

			@Override
			public void componentResized(java.awt.event.ComponentEvent e)
			{
				canvas.refresh();
			}
		});
	}

	/// \return the value shown at node i
	public double valueAt(int i)
	{
		// velocities and intercepts are indexed like gridEastings, so i must be below that array's
		// length.
		return kind == Kind.Velocity ? model.velocities[i] : model.intercepts[i];
	}
}
