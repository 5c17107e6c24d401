/*
 * Derives a survey layout from the X and Y columns of the shot and receiver tables, which
 * StationPoints gathers into flat arrays. computeInlineAngle finds the direction along which the
 * stations spread most. configureGrid takes the grid's own inline angle, rotates the stations into
 * along and across coordinates, and sets the grid's origin at their lower corner minus a margin.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;

/// \brief The layout of the project's stations: the direction of its lines and a bin grid over them
public class SurveyGeometry
{
	/// \return the angle (radians, from the x axis, in -pi/2..pi/2) of the principal axis of the stations of both
	/// tables (their X and Y columns): the direction along which they spread most; 0 when there are fewer than two
	public static double computeInlineAngle(Table_Abstract shots, Table_Abstract receivers) throws Exception
	{
		double sxx = 0, syy = 0, sxy = 0;
		StationPoints points = new StationPoints();
		points.add(shots);
		points.add(receivers);
		int n = points.count();
		if (n < 2)
			return 0.0;
		double mx = 0, my = 0;
		for (int i = 0; i < n; i++)
		{
			mx += points.x[i];
			my += points.y[i];
		}
		mx /= n;
		my /= n;
		for (int i = 0; i < n; i++)
		{
			double dx = points.x[i] - mx, dy = points.y[i] - my;
			sxx += dx * dx;
			syy += dy * dy;
			sxy += dx * dy;
		}
		// The principal-axis angle of the 2×2 covariance: for points (0,0), (1,1) and (2,2), sxx =
		// syy = sxy = 2, so 0.5 * atan2(4, 0) = pi/4.
		return 0.5 * Math.atan2(2 * sxy, sxx - syy);
	}

	/// \brief Place the grid's origin (keeping its angle and bin sizes) at the lower corner, along and across its
	/// inline direction, of the project's stations, widened by the margin on every side; inline and crossline 0 there
	public static void configureGrid(Grid3D_Conversion conversion, double margin) throws Exception
	{
		RefractionProject project = RefractionProject.getInstance();
		StationPoints points = new StationPoints();
		points.add(project.shotTable());
		points.add(project.receiverTable());
		double angle = conversion.inlineAngle();
		double c = Math.cos(angle), s = Math.sin(angle);
		// Both minima are taken from the first point, so the starting 0 does not bias them; with
		// no stations they stay 0, and the origin lands at (-margin, -margin) in the rotated
		// frame.
		double minU = 0, minV = 0;
		for (int i = 0; i < points.count(); i++)
		{
			double u = points.x[i] * c + points.y[i] * s;
			double v = -points.x[i] * s + points.y[i] * c;
			minU = i == 0 ? u : Math.min(minU, u);
			minV = i == 0 ? v : Math.min(minV, v);
		}
		minU -= margin;
		minV -= margin;
		// Rotates the corner back into x and y: with angle 0, stations spanning x 10..50 and y
		// 5..20, and margin 2, the origin is (8, 3).
		conversion.setOrigin(minU * c - minV * s, minU * s + minV * c);
		conversion.setInlineAtOrigin(0);
		conversion.setCrosslineAtOrigin(0);
	}

	/// \brief The X and Y of the rows of station tables that have both columns
	protected static class StationPoints
	{
		double[] x = new double[0];
		double[] y = new double[0];

		void add(Table_Abstract table) throws Exception
		{
			if (table == null || !table.column_exists(Tools_Ensemble.NAME_X) || !table.column_exists(Tools_Ensemble.NAME_Y))
				return;
			int ix = table.column_indexOfColumn(Tools_Ensemble.NAME_X), iy = table.column_indexOfColumn(Tools_Ensemble.NAME_Y);
			int n0 = x.length, n = table.row_count();
			// copyOf keeps the rows already gathered, so each add appends its points after those
			// of the previous table.
			x = java.util.Arrays.copyOf(x, n0 + n);
			y = java.util.Arrays.copyOf(y, n0 + n);
			for (int r = 0; r < n; r++)
			{
				x[n0 + r] = table.getDouble(r, ix);
				y[n0 + r] = table.getDouble(r, iy);
			}
		}

		int count()
		{
			return x.length;
		}
	}
}
