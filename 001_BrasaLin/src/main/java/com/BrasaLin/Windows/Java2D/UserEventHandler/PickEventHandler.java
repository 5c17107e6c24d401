/*
 * Only a release counts: while active, it stores the point and the click count and raises
 * pickChanged or depthChanged. The GLI dialog then reads the pick as an unsigned offset and a true
 * time through getDistance and getTime. It hands the pick to a model with applyToModel and clears
 * the flags with applyPick. Press and drag are empty, so no rotation state is kept.
 */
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
		// pickZ holds the click count as a double.
		pickZ = clickCount;
		// AWT sends a double click as a release with count 1 and then one with count 2, so a
		// double click raises pickChanged first and then swaps it for depthChanged.
		pickChanged = clickCount < 2;
		depthChanged = clickCount >= 2;
		listeners.broadcast(this, null);
	}

	// Members that the GLI dialog calls

	/// Set by a release: a single click a new pick to look at (pickChanged), a double click the pick to keep in the
	/// model (depthChanged); both cleared by applyPick
	public boolean pickChanged = false;
	public boolean depthChanged = false;
	/// The velocity (m/s) the gather shown is reduced by, when velocityEnabled: picked times are that much late
	public boolean velocityEnabled = false;
	public double velocity = 3000.0;

	/// \return the offset of the pick (m), without its sign
	public double getDistance()
	{
		return Math.abs(pickX);
	}

	/// \return the time of the pick (ms), the reduction taken out
	public double getTime()
	{
		// The reduction is undone with the unsigned offset: at -600 m, 100 ms and 3000 m/s the
		// time is 100 + 1000 × 600 / 3000 = 300 ms. A velocity of zero or less leaves the time as
		// picked.
		return velocityEnabled && velocity > 0 ? pickY + 1000.0 * Math.abs(pickX) / velocity : pickY;
	}

	/// \return whether the pick can stand in a model: after time zero
	public boolean isValidPick()
	{
		// A time of exactly zero is not valid.
		return getTime() > 0;
	}

	/// \return why the pick cannot stand in a model; null when it can
	public String getErrorMessage()
	{
		return isValidPick() ? null : String.format("The pick at %.0f m lies before time zero", getDistance());
	}

	/// \brief Hand the pick, with the reduction velocity, to a GLI model
	/// \param alone : the model holds the pick alone (a preview of it); else it is added to the model's picks
	public void applyToModel(com.BrasaLin.Refraction.GLI.ModelPaintable model, boolean alone)
	{
		// The velocity is copied and, when alone, the picks are cleared before validity is
		// checked, so an invalid preview leaves the model with no picks.
		model.velocityEnabled = velocityEnabled;
		model.velocity = velocity;
		if (alone)
			model.clearPicks();
		if (isValidPick())
			model.addPick(getDistance(), getTime());
	}

	/// \brief The pick was taken: clear pickChanged and depthChanged
	public void applyPick()
	{
		pickChanged = false;
		depthChanged = false;
	}
}
