/*
 * Builds the session's travel-time model from its interactive model. run takes the session
 * singleton and turns its interactive model into a TomographyModel grid through
 * EikonalRunner.buildModel. It then passes that grid to fill, which rewrites the session's own
 * TravelTimeCalculator in place. fill swaps the grid's x-major arrays into y-major node arrays and
 * turns velocities into slowness. run clears succeeded first, so a failed run never reports
 * success, while model still refers to the calculator of the last run that succeeded.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeCalculator;
import com.BrasaLin.Windows.Refraction.Tomography.EikonalRunner;
import com.SoldeBex.Shared.ExceptionMonitor;

/// \brief Makes the session's VNS travel-time model (its TravelTimeCalculator) from the tomography panel's picked
/// locations: a line of nodes per grid row over them, each node's slowness column the interactive model's there
public class VnsRunner
{
	/// \brief Where the model comes from: the locations picked in the tomography panel (the session's interactive model)
	public enum Mode
	{
		InteractivePicks
	}

	protected final Mode mode;

	/// Whether the last run made a model
	public boolean succeeded = false;

	protected TravelTimeCalculator model = null;

	public VnsRunner(Mode mode)
	{
		this.mode = mode;
	}

	/// \return the model of the last run that succeeded (the session's calculator); null before
	public TravelTimeCalculator getModel()
	{
		return model;
	}

	/// \brief Fill the session's calculator from the interactive model; fails when no location has a model
	public void run()
	{
		// Cleared before anything else, so an early return or an exception leaves it false.
		succeeded = false;
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			TomographyModel grid = EikonalRunner.buildModel(session.getInteractiveModel());
			// A null grid means no picked location has a model; the run stops with succeeded false
			// and model unchanged.
			if (grid == null)
				return;
			// The session's calculator is filled in place, so every holder of it sees the new
			// nodes, and model refers to that same object.
			TravelTimeCalculator calculator = session.getCalculator();
			fill(calculator, grid);
			model = calculator;
			succeeded = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/// \brief Give the calculator the grid's nodes: a line per row in y, its nodes along x, slowness (ms/m) per level
	public static void fill(TravelTimeCalculator calculator, TomographyModel grid)
	{
		// Node arrays are indexed [row y][column x], while the grid's surface and velocity are
		// indexed [x][y], hence the swapped indices below.
		double[][] nodeX = new double[grid.countY][grid.countX];
		double[][] nodeY = new double[grid.countY][grid.countX];
		float[][] elevation = new float[grid.countY][grid.countX];
		float[][][] slowness = new float[grid.countY][grid.countX][grid.levels];
		float[] depths = new float[grid.levels];
		// Depth levels start at 0 below the surface: a levelSpacing of 2.5 gives 0, 2.5, 5 and so
		// on.
		for (int k = 0; k < grid.levels; k++)
			depths[k] = (float)(k * grid.levelSpacing);
		for (int j = 0; j < grid.countY; j++)
			for (int i = 0; i < grid.countX; i++)
			{
				// Rows and columns share one spacing: with originX 100 and spacing 10, column 3
				// lies at x 130.
				nodeX[j][i] = grid.originX + i * grid.spacing;
				nodeY[j][i] = grid.originY + j * grid.spacing;
				elevation[j][i] = grid.surface[i][j];
				// Slowness in ms/m is 1000 over the velocity: 2000 gives 0.5, and a velocity of 0
				// gives an infinite float.
				for (int k = 0; k < grid.levels; k++)
					slowness[j][i][k] = 1000.0F / grid.velocity[i][j][k];
			}
		calculator.setNodes(nodeX, nodeY, elevation, depths, slowness);
	}
}
