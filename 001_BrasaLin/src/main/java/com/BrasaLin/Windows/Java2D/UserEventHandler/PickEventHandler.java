package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.RefractionModel;

/// \brief Picks a point on a gather display (offset across, time down): a release of the mouse while active tells the
/// listeners the point picked
public class PickEventHandler extends EventHandler
{
	/// Whether a release picks
	public boolean active = false;
	/// The point last picked (offset, time) and its weight, the number of clicks that picked it
	public double pickX = 0.0;
	public double pickY = 0.0;
	public double pickZ = 0.0;
	/// Set by the owner: the model that the picks fit
	public RefractionModel model = null;

	@Override
	public void mousePressed(double x, double y)
	{
	}

	@Override
	public void mouseDragged(double x, double y)
	{
	}

	@Override
	public void mouseReleased(double x, double y, int clickCount)
	{
		if (!active)
			return;
		pickX = x;
		pickY = y;
		pickZ = clickCount;
		listeners.broadcast(this, null);
	}
}
