/*
 * Tests the model trace table and two exports on a scratch project rebuilt before every test. The
 * before-hook records the open project, switches to a folder named after the test, resets the
 * session and deletes the folder. It then sets a line of three sources and five receivers and runs
 * AddTraceTableAction through the session, failing with the action's own message if it errors. The
 * exports write into a JUnit temporary folder, and the after-hook resets the session and restores
 * the previous project.
 */
package com.BrasaLin.Action.TraceTable;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.Export.ExportBinaryAction;
import com.BrasaLin.Action.Export.ExportDirectoryAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;

/// The picking menu's model creation (setModelSize, then AddTraceTableAction) and its binary and directory exports,
/// run as the menu runs them: through RefractionSession.execute, on a project the test opens
class ModelTraceTableTest
{
	String projectName;

	@TempDir
	Path out;

	@BeforeEach
	void makeModel() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("ModelTraceTableTest");
		session.resetProject();
		Tools_FileSystem.deletePathIfExists(session.projectPath());
		session.setModelSize(3, 100.0, 5);
		AddTraceTableAction action = new AddTraceTableAction();
		session.execute(action);
		assertFalse(action.hasError, action.errorMessage);
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	/// Three sources on a 100 m line, each recorded by five receivers spread along it: 15 traces, offsets from positions
	@Test
	void modelLineGivesTheProjectItsTraceTable() throws Exception
	{
		ITraceTable table = RefractionSession.getInstance().traceTable();
		assertEquals(15, table.rowCount());
		int sx = table.column_indexOfColumn("Source", "X"), rx = table.column_indexOfColumn("Receiver", "X");
		int offset = table.column_indexOfColumn("Trace", "Offset");
		// Row 5 is the second source's first trace: source at x 50, receiver at 0, offset 50.
		assertEquals(50.0, table.getDouble(5, sx));
		assertEquals(0.0, table.getDouble(5, rx));
		assertEquals(50.0, table.getDouble(5, offset));
		// Row 13 pairs the third source at 100 with its fourth receiver at 75, 25 m apart.
		assertEquals(25.0, table.getDouble(13, offset));
	}

	/// Each column becomes a file of little-endian floats, a value per trace
	@Test
	void binaryExportWritesAFilePerColumn() throws Exception
	{
		ExportBinaryAction action = new ExportBinaryAction();
		action.directory = out.toString();
		RefractionSession.getInstance().execute(action);
		File offsets = out.resolve("Offset.bin").toFile();
		// Four bytes per float and one float per trace: 60 bytes for 15 traces.
		assertEquals(15 * 4, offsets.length());
		try (DataInputStream in = new DataInputStream(new FileInputStream(offsets)))
		{
			// Skips trace 0 and reads trace 1's offset, 25; the bytes are reversed because
			// DataInputStream reads big-endian.
			in.skipBytes(4);
			assertEquals(25.0f, Float.intBitsToFloat(Integer.reverseBytes(in.readInt())));
		}
	}

	/// A file per source; with the selection in use, only the sources inside the polygon
	@Test
	void directoryExportWritesTheSelectedSources() throws Exception
	{
		ExportDirectoryAction action = new ExportDirectoryAction();
		action.directory = out.toString();
		action.selection = new DataSeriesPaintable2();
		// A thin polygon around y 0, from x -10 to 60, takes the sources at 0 and 50 but not the
		// one at 100, hence two files.
		action.selection.x = new double[] { -10, 60, 60, -10 };
		action.selection.y = new double[] { -1, -1, 1, 1 };
		action.useSelection = true;
		RefractionSession.getInstance().execute(action);
		assertEquals(2, out.toFile().list().length);
		// The chosen source's file holds one line per receiver, five in all.
		assertEquals(5, java.nio.file.Files.readAllLines(out.resolve("shot_2.txt")).size());
	}
}
