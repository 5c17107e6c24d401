/*
 * Checks two things the statics adjuster depends on: reading the session's shot table into its
 * trace ensemble, and writing a single value back into a database row. The first test works on the
 * RefractionSession singleton. Setup points it at a test project and fills the table, and teardown
 * resets it and returns to the earlier project. The second test builds its own database in a JUnit
 * temp folder and closes it itself.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableSourceDatabase;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Picking.RefractionStaticsAdjuster;

import java.awt.event.ActionEvent;
import java.nio.file.Path;

/// The statics adjuster (a DialogUtils frame) on a project whose shot table holds shots 101 and 102 with a static each
class DialogUtilsTest
{
	String projectName;

	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		// Remembered so teardown can restore the project the session had before.
		projectName = session.getName();
		session.setProjectPath("DialogUtilsTest");
		session.resetProject();
		Table_Abstract shots = session.shotTable();
		int number = shots.column_append("Shot", DataType.Int);
		int statics = shots.column_append("Static", DataType.Double);
		for (int row = 0; row < 2; row++)
		{
			shots.row_increment();
			shots.putInt(row, number, 101 + row);
			// The statics are 4.0 for shot 101 and 8.0 for shot 102.
			shots.putDouble(row, statics, 4.0 * (row + 1));
		}
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	/// The shot button reads the shot table into the frame's ensemble, a station a trace keyed by its number, before
	/// the correction goes on under the frame's hidden header names
	@Test
	void shotButtonReadsTheShotStations()
	{
		RefractionStaticsAdjuster adjuster = new RefractionStaticsAdjuster();
		// The event's source is what picks the shot branch, so the shot button itself is passed as
		// the source.
		adjuster.actionPerformed(new ActionEvent(adjuster.shotButton, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(2, adjuster.ensemble.traceCount());
		assertEquals(101, adjuster.ensemble.trace(0).id);
		assertEquals(102, adjuster.ensemble.trace(1).id);
		// Header entry 1 carries the Static column, so the second trace holds 8.0.
		assertEquals(8.0, adjuster.ensemble.trace(1).header().getDouble(1));
	}

	/// A correction is written to the database row whose first column holds the station's number
	@Test
	void correctionIsWrittenToTheStationsRow(@TempDir Path dir) throws Exception
	{
		DatabaseConnection db = new TableSourceDatabase(false, dir.resolve("project").toString());
		db.executeScript("CREATE TABLE \"shots\" (\"Shot\" INTEGER, \"Static\" DOUBLE)");
		db.executeScript("INSERT INTO \"shots\" VALUES (101, 4.0), (102, 8.0)");
		// The row is found by the value 102 in the first column, Shot, and not by row index, so
		// only the second row changes to 2.5.
		db.updateValue("shots", "Static", 102, 2.5);
		// The rows are sorted by Shot, so row 0 is shot 101 and row 1 is shot 102 whatever order
		// the database stores them in.
		Table_Abstract rows = db.queryTable("q", "SELECT \"Static\" FROM \"shots\" ORDER BY \"Shot\"", 0);
		assertEquals(4.0, rows.getDouble(0, 0));
		assertEquals(2.5, rows.getDouble(1, 0));
		db.close();
	}
}
