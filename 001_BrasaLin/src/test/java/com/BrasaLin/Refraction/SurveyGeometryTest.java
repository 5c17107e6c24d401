/*
 * Lays shots at 0 and 400 m and receivers at 100, 200 and 300 m along a line at 30 degrees from
 * (1000, 2000) in the session's tables. It then checks that SurveyGeometry finds that line's angle
 * and sets up a Grid3D_Conversion whose bins start a margin before the first shot. Before each
 * test the shared session is switched to this test's project and reset. After each test it is
 * reset and sent back to the project it had.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;

/// The station layout the extra menu's correction grids on: shots and receivers along a line at 30 degrees
class SurveyGeometryTest
{
	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("SurveyGeometryTest");
		// The reset comes after the switch, so the tables filled below belong to the test project
		// and start empty.
		session.resetProject();
		double angle = Math.toRadians(30.0);
		fill(session.shotTable(), angle, new double[] { 0.0, 400.0 });
		fill(session.receiverTable(), angle, new double[] { 100.0, 200.0, 300.0 });
	}

	static void fill(Table_Abstract table, double angle, double[] distances) throws Exception
	{
		// Columns take Tools_Ensemble's X and Y names; row k sits distances[k] metres along the
		// line.
		int x = table.column_append(Tools_Ensemble.NAME_X, DataType.Double);
		int y = table.column_append(Tools_Ensemble.NAME_Y, DataType.Double);
		for (int row = 0; row < distances.length; row++)
		{
			table.row_increment();
			table.putDouble(row, x, 1000.0 + distances[row] * Math.cos(angle));
			table.putDouble(row, y, 2000.0 + distances[row] * Math.sin(angle));
		}
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	/// \return the world location of a point that far along the line from the first shot, and that far across
	static double[] at(double along, double across)
	{
		double angle = Math.toRadians(30.0);
		// Along runs at 30 degrees; across is that direction turned 90 degrees counter-clockwise,
		// adding (-sin, cos) times the distance.
		return new double[] { 1000.0 + along * Math.cos(angle) - across * Math.sin(angle), 2000.0 + along * Math.sin(angle) + across * Math.cos(angle) };
	}

	@Test
	void inlineAngleFollowsTheLineAndGridStartsAtTheMargin() throws Exception
	{
		RefractionProject project = RefractionProject.getInstance();
		double angle = SurveyGeometry.computeInlineAngle(project.shotTable(), project.receiverTable());
		assertEquals(Math.toRadians(30.0), angle, 1e-9);

		Grid3D_Conversion conversion = new Grid3D_Conversion();
		conversion.setBinSize(50.0, 50.0);
		conversion.setInlineAngle(angle);
		// A 100 m margin is two 50 m bins, so a point d metres along falls in bin (100 + d) / 50
		// rounded down; 10 m gives 2.2, bin 2.
		SurveyGeometry.configureGrid(conversion, 100.0);
		// a point 10 m along and 10 m across from the first shot stands the margin (two bins) and 10 m in from the origin
		assertEquals(2, conversion.inlineIndex(at(10.0, 10.0)[0], at(10.0, 10.0)[1]));
		assertEquals(2, conversion.crosslineIndex(at(10.0, 10.0)[0], at(10.0, 10.0)[1]));
		// 410 m along gives (100 + 410) / 50 = 10.2, bin 10; the last shot at 400 m lies inside
		// that bin.
		assertEquals(10, conversion.inlineIndex(at(410.0, 10.0)[0], at(410.0, 10.0)[1]));
	}
}
