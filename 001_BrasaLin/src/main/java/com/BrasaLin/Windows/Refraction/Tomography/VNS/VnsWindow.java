/*
 * Draws a TravelTimeCalculator's middle line of nodes as a depth section each time a
 * TomoVNSModelChanged message carries one. handleMessenger filters the message and passes the
 * calculator to showModel. showModel sizes a TomographyGrid from the highest surface down to the
 * deepest level. It measures the line's length between its end nodes, fills each cell with the
 * velocity of the matching node and level, and shows the section over the range of velocities it
 * found. The section field and showSection are inherited from the eikonal window.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeCalculator;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

/// \brief The window of the tomography panel's VNS model: the velocities of the model's middle line of nodes as a
/// section, shown anew each time a model is made (Messenger TomoVNSModelChanged), as the eikonal model's window shows its
public class VnsWindow extends com.BrasaLin.Windows.Refraction.Tomography.EikonalWindow
{
	@Override
	public void handleMessenger(Messenger.Message message, Object source, Object data)
	{
		try
		{
			if (message == Messenger.Message.TomoVNSModelChanged && data instanceof TravelTimeCalculator)
				showModel((TravelTimeCalculator)data);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/// \brief Show the middle line's nodes: a column each, a row per depth level below the highest surface, each cell the
	/// velocity (1000 / slowness) of its node at that depth
	public void showModel(TravelTimeCalculator model)
	{
		// An empty model leaves the section shown before in place.
		if (model.lineCount() == 0 || model.nodeCount() == 0)
			return;
		int line = model.lineCount() / 2;
		float[] depths = model.getDepths();
		float[] surface = model.getSurfaceElevations()[line];
		float[][] slowness = model.getSlowness()[line];
		// A row's height is the step between levels; a model with a single level falls back to 1.
		double spacing = depths.length > 1 ? depths[1] - depths[0] : 1.0;
		// top becomes the highest surface, and bottom the lowest point that the deepest level
		// reaches under any node.
		float top = -Float.MAX_VALUE, bottom = Float.MAX_VALUE;
		for (float z : surface)
		{
			top = Math.max(top, z);
			bottom = Math.min(bottom, z - depths[depths.length - 1]);
		}
		// Rows cover top to bottom inclusive: top 120, bottom 80 and spacing 5 give 1 + 8 = 9
		// rows.
		int rows = 1 + (int)Math.ceil((top - bottom) / spacing);
		section = new TomographyGrid(surface.length, rows, top, spacing);
		// selectNode sets selectedX and selectedY; the first and last nodes give the line's
		// straight length.
		model.selectNode(line, 0);
		double x0 = model.selectedX, y0 = model.selectedY;
		model.selectNode(line, surface.length - 1);
		section.length = Math.hypot(model.selectedX - x0, model.selectedY - y0);
		float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
		for (int n = 0; n < surface.length; n++)
			for (int r = 0; r < rows; r++)
			{
				// Depth of row r below node n's surface, rounded to a level: surface 118, row at
				// 110 and spacing 5 give depth 8 and level 2. Cells above the surface or below the
				// last level stay unset.
				double depth = surface[n] - section.elevation(r);
				int d = (int)Math.round(depth / spacing);
				if (depth < 0 || d >= depths.length)
					continue;
				float velocity = 1000.0F / slowness[n][d];
				section.setValue(n, r, velocity);
				low = Math.min(low, velocity);
				high = Math.max(high, velocity);
			}
		// low and high cover only the cells that were set.
		showSection(low, high);
	}

	@Override
	public String getTitle()
	{
		return "VNS model";
	}
}
