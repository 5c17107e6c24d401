/*
 * Points the application data at a temporary projects folder, makes two project folders and a
 * loose file in it, opens LineB and runs the geometry export over every project through the batch
 * and progress dialog. useProjectsFolder swaps the override with reflection and saves the old
 * value; restore undoes the session and the override, so other tests see the real folders. The
 * test expects a Done status with no error and a single empty summary file.
 */
package com.BrasaLin.Action.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Shared.IAppDataOverride;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Gui;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.Diagnostics;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.ProgressDialog;

/// The geometry export over every statics project, run as the program runs an action, on a projects folder the test
/// makes: two projects, one of them open. The open project's database is the session's, another's is opened from its
/// parameter file; both file names and the tables' queries are hidden texts, null at run time, so no project's table
/// is exported; the summary's column names are hidden too, so the summary file is made but left empty.
class GeometryExporterTest
{
	@TempDir
	Path root;

	@TempDir
	Path exports;

	Field overrideField;
	Object savedOverride;
	String projectName;

	@BeforeEach
	void useProjectsFolder() throws Exception
	{
		SharedApplicationData data = SharedApplicationData.singleton();
		// The override field is private, so it is reached by reflection; the value saved here is
		// set back in restore.
		overrideField = SharedApplicationData.class.getDeclaredField("overrideData");
		overrideField.setAccessible(true);
		savedOverride = overrideField.get(data);
		// Ends with a separator, so project names can be added directly to the path.
		IAppDataOverride override = () -> root.toString() + File.separator;
		overrideField.set(data, override);
		Files.createDirectories(root.resolve("LineA"));
		Files.createDirectories(root.resolve("LineB"));
		// A plain file beside the project folders, which the export has to pass over without
		// failing.
		Files.writeString(root.resolve("notes.txt"), "not a project");
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		// Reset before the path is set, so LineB is opened from scratch.
		session.resetProject();
		session.setProjectPath("LineB");
	}

	@AfterEach
	void restore() throws Exception
	{
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
		overrideField.set(SharedApplicationData.singleton(), savedOverride);
	}

	@Test
	void exportVisitsEveryProjectAndWritesAnEmptySummary() throws Exception
	{
		GeometryExporter exporter = new GeometryExporter();
		// Given with a trailing separator, like the projects folder.
		exporter.exportPath = exports.toString() + File.separator;
		ActionBatch batch = new ActionBatch();
		batch.add(exporter);
		ProgressDialog dialog = new ProgressDialog(batch, exporter.actionName);
		Diagnostics worker = Gui.field(dialog, "worker");
		assertTrue(worker.isFinished());
		assertEquals(Diagnostics.Status.Done, worker.getTableModel().getValueAt(0, worker.statusColumn));
		assertFalse(exporter.hasError);

		// The summary is the only file written, and it is empty.
		File[] written = exports.toFile().listFiles();
		assertEquals(1, written.length);
		assertEquals(0, written[0].length());
		// no project's database is opened: the driver name that JdbcHelper.openDatabase compares is hidden too
		assertFalse(Files.list(root.resolve("LineB")).anyMatch(p -> p.toString().endsWith(".mv.db")));
	}
}
