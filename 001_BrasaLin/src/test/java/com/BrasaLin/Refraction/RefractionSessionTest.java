/*
 * Checks that RefractionSession keeps per-project parameters in a file under the project path and
 * reloads them when the project is opened again. It also checks that resetting the picks keeps the
 * shot and receiver tables the session holds. The session is a shared singleton, so the test
 * records its project name when the test object is built. After each test it resets the project
 * and reopens that name.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Tools.Tools_FileSystem;

/// The session's hold on its open project: its settings across a reopening, its tables across a reset of the picks
class RefractionSessionTest
{
    RefractionSession session = RefractionSession.getInstance();
    /**
     * Captured when the test instance is built, before any test switches projects, so the cleanup
     * can return to it.
     */
    String projectName = session.getName();

    @AfterEach
    void closeProject() throws Exception
    {
        session.resetProject();
        session.setProjectPath(projectName);
    }

    @Test
    void aReopenedProjectHasTheSettingsSavedInIt() throws Exception
    {
        session.setProjectPath("RefractionSessionTestA");
        // Deleting the saved parameters and reopening makes the test start from none, whatever an
        // earlier run saved.
        Tools_FileSystem.deletePathIfExists(session.projectPath() + RefractionSession.PARAMETERS_FILE);
        session.setProjectPath("RefractionSessionTestA");
        assertFalse(session.getParameters().double_exists("spacing"));
        session.getParameters().double_put("spacing", 12.5);
        // Saved to the file, so reopening A after B has replaced the parameters in memory reads
        // 12.5 back.
        session.saveParameters();

        session.setProjectPath("RefractionSessionTestB");
        assertFalse(session.getParameters().double_exists("spacing"));
        session.setProjectPath("RefractionSessionTestA");
        assertEquals(12.5, session.getParameters().double_get("spacing"));
    }

    /// The picking menu's reset: the shot and receiver tables that the session holds in memory keep their rows and columns
    @Test
    void resettingThePicksKeepsTheShotAndReceiverTables() throws Exception
    {
        session.setProjectPath("RefractionSessionTestA");
        Table_Abstract shots = session.shotTable();
        int pick = shots.column_append("Pick", DataType.Float);
        for (int row = 0; row < 2; row++)
            shots.putFloat(shots.row_increment(), pick, 10f * row);
        session.receiverTable().column_append("Station", DataType.Int);

        session.resetPicks();
        // resetPicks must keep the same table object, its two rows and the value 10 in row 1.
        assertSame(shots, session.shotTable());
        assertEquals(2, session.shotTable().row_count());
        assertEquals(10f, session.shotTable().getFloat(1, pick));
        assertEquals(1, session.receiverTable().column_count());
    }
}
