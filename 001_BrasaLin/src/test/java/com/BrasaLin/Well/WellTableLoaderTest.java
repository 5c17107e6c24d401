/*
 * Checks that WellTableLoader reads a table from the project database through the volume project's
 * static instance. The test builds an embedded database in a temporary folder and fills a wells
 * table. It then installs a TestProject as the current instance so that the loader finds that
 * database. A null in x, y or depth drops the row, but a null in the unlisted name column keeps
 * it. A missing column or a missing table yields null.
 */
package com.BrasaLin.Well;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.DefaultDatabase;
import com.BrasaLin.Volume.VolumeProject;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// \brief The point tables of the volume project's database: only the rows that hold the three values
class WellTableLoaderTest
{
	@TempDir
	Path dir;

	DatabaseConnection database;

	/// The volume project, on a database the test opens
	static class TestProject extends VolumeProject
	{
		TestProject(DatabaseConnection database)
		{
			this.database = database;
			// Sets the static instance that the loader reads, so this project must be built after
			// the table is filled and before loadTable is called.
			instance = this;
		}

		static void forget()
		{
			instance = null;
		}
	}

	@AfterEach
	void close()
	{
		// Clears the instance before the database closes, so no later test finds a project
		// standing on a closed connection.
		TestProject.forget();
		database.close();
	}

	@Test
	void loadsTheRowsHoldingTheThreeValues() throws Exception
	{
		database = new DefaultDatabase(dir.resolve("volume").toString());
		database.executeUpdate("CREATE TABLE wells (x DOUBLE, y DOUBLE, depth DOUBLE, name VARCHAR(20))");
		// Row b has a null y and is dropped, and the third row has a null name but is kept, which
		// gives the count of 2 with depth 50 in row 1.
		database.executeUpdate("INSERT INTO wells VALUES (1, 2, 30, 'a'), (3, NULL, 40, 'b'), (5, 6, 50, NULL)");
		new TestProject(database);

		Table_Abstract table = WellTableLoader.loadTable("wells", "x", "y", "depth");

		assertEquals(2, table.row_count());
		int depth = table.column_indexOfColumn("depth");
		assertEquals(30.0, table.getDouble(0, depth));
		assertEquals(50.0, table.getDouble(1, depth));
		assertNull(WellTableLoader.loadTable("wells", "x", "y", "missing"));
		assertNull(WellTableLoader.loadTable("missing", "x", "y", "depth"));
	}
}
