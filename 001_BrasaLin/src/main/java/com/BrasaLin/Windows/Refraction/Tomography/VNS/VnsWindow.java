package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeCalculator;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ChartSpacer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/// \brief The window of the tomography panel's VNS model: the velocities of the model's middle line of nodes as a
/// section, shown anew each time a model is made (Messenger TomoVNSModelChanged)
public class VnsWindow extends JPanel implements Messenger.Listener, com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame
{
	protected final CanvasWidget canvasWidget = new CanvasWidget(false);
	/// The section shown; null before a model comes
	protected TomographyGrid section = null;

	public VnsWindow()
	{
		super(new BorderLayout());
		add(canvasWidget, BorderLayout.CENTER);
		Messenger.singleton().addListener(this);
	}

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
		if (model.a_5() == 0 || model.b_4() == 0)
			return;
		int line = model.a_5() / 2;
		float[] depths = model.a_11();
		float[] surface = model.b_7()[line];
		float[][] slowness = model.a_9()[line];
		double spacing = depths.length > 1 ? depths[1] - depths[0] : 1.0;
		float top = -Float.MAX_VALUE, bottom = Float.MAX_VALUE;
		for (float z : surface)
		{
			top = Math.max(top, z);
			bottom = Math.min(bottom, z - depths[depths.length - 1]);
		}
		int rows = 1 + (int)Math.ceil((top - bottom) / spacing);
		section = new TomographyGrid(surface.length, rows, top, spacing);
		model.a(line, 0);
		double x0 = model.ag, y0 = model.ah;
		model.a(line, surface.length - 1);
		section.length = Math.hypot(model.ag - x0, model.ah - y0);
		float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
		for (int n = 0; n < surface.length; n++)
			for (int r = 0; r < rows; r++)
			{
				double depth = surface[n] - section.elevation(r);
				int d = (int)Math.round(depth / spacing);
				if (depth < 0 || d >= depths.length)
					continue;
				float velocity = 1000.0F / slowness[n][d];
				section.setValue(n, r, velocity);
				low = Math.min(low, velocity);
				high = Math.max(high, velocity);
			}
		section.setMinValue(low);
		section.setMaxValue(high, 1.0F);

		PlotCanvas canvas = canvasWidget.getCanvas();
		canvas.clearPaintables();
		canvas.addPaintable(new ChartSpacer(), 0);
		canvas.addPaintable(section, 1);
		canvas.refresh();
	}

	@Override
	public String getTitle()
	{
		return "VNS model";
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
