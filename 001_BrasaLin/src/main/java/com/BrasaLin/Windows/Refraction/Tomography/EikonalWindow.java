/*
 * Shows a vertical section of the latest eikonal model, the slice along the grid's middle row. The
 * panel registers with the Messenger when built, and each EikonalModelChanged message that carries
 * a TomographyModel replaces the section and redraws it. Colours span the lowest to highest
 * velocity of the whole model.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ChartSpacer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/// \brief The window of the tomography panel's eikonal model: a section of its velocities along the middle of its grid,
/// shown anew each time a model is made (Messenger EikonalModelChanged)
public class EikonalWindow extends JPanel implements Messenger.Listener, com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame
{
	protected final CanvasWidget canvasWidget = new CanvasWidget(false);
	/// The section shown; null before a model comes
	protected TomographyGrid section = null;

	public EikonalWindow()
	{
		super(new BorderLayout());
		add(canvasWidget, BorderLayout.CENTER);
		// Registered at construction, so a window built before any model exists still gets the
		// first one.
		Messenger.singleton().addListener(this);
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object source, Object data)
	{
		try
		{
			// Other messages, and EikonalModelChanged without a TomographyModel as data, are
			// ignored.
			if (message == Messenger.Message.EikonalModelChanged && data instanceof TomographyModel)
				showModel((TomographyModel)data);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/// \brief Show the section of the model along its middle row of nodes, coloured from its lowest to highest velocity
	public void showModel(TomographyModel model)
	{
		// Middle row in world units. Example: originY 0, countY 5, spacing 50 give y = 0.5 * 4 *
		// 50 = 100.
		double y = model.originY + 0.5 * (model.countY - 1) * model.spacing;
		section = model.createGrid();
		// The line runs along x over the grid's full width, from its first to its last node.
		model.fillGrid(section, model.originX, y, model.originX + (model.countX - 1) * model.spacing, y);
		// The range comes from every node of the model, not just the section.
		float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
		for (float[][] plane : model.velocity)
			for (float[] column : plane)
				for (float v : column)
				{
					low = Math.min(low, v);
					high = Math.max(high, v);
				}
		showSection(low, high);
	}

	/// \brief Show the section, coloured from low to high
	protected void showSection(float low, float high)
	{
		section.setMinValue(low);
		section.setMaxValue(high, 1.0F);

		PlotCanvas canvas = canvasWidget.getCanvas();
		// Paintables are cleared first, so only the newest section is drawn, above the ChartSpacer
		// at layer 0.
		canvas.clearPaintables();
		canvas.addPaintable(new ChartSpacer(), 0);
		canvas.addPaintable(section, 1);
		canvas.refresh();
	}

	@Override
	public String getTitle()
	{
		return "Eikonal model";
	}

	@Override
	public String getSubtitle()
	{
		return null;
	}

	@Override
	public String getIconName()
	{
		return null;
	}

	@Override
	public boolean isFrameEnabled()
	{
		return true;
	}
}
