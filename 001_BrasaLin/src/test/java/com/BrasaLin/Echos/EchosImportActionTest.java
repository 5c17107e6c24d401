/*
 * Checks that the Echos import refuses to run before it reaches the host: a missing projects
 * folder, a blank title, an existing project folder and a missing layout file each make execute
 * return false with hasError set. Parameters are put under the action's key constants. The
 * refusals leave the disk as they found it: an existing project keeps its files, and no project
 * folder is made when the layout is missing.
 */
package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.Import.EchosImportAction;

/// The Echos import checks its project and layout before it asks the host for the survey.
class EchosImportActionTest
{
    /**
     * A monitor that ignores all progress, since the tests only look at the action's result.
     */
    static final IProgressMonitor monitor = new IProgressMonitor()
    {
        @Override
        public void setPercentDone(double percent)
        {
        }

        @Override
        public void setMessage_Level1(String message)
        {
        }

        @Override
        public void setMessage_Level2(String message)
        {
        }
    };

    @Test
    void importWithoutProjectsFolderFails()
    {
        EchosImportAction action = new EchosImportAction("study", "north", 0);

        // No projects path was set, so the import fails and gives a message.
        assertFalse(action.execute(monitor));
        assertTrue(action.hasError);
        assertFalse(action.errorMessage.isEmpty());
    }

    @Test
    void importRefusesANamelessProject(@TempDir Path dir)
    {
        EchosImportAction action = new EchosImportAction("study", "north", 0);
        action.parameters.string_put(EchosImportAction.KEY_PROJECTS_PATH, dir.toString());
        // A title made only of spaces counts as no name.
        action.parameters.string_put(EchosImportAction.KEY_TITLE, "  ");

        assertFalse(action.execute(monitor));
        assertTrue(action.hasError);
    }

    @Test
    void importRefusesAnExistingProjectAndLeavesIt(@TempDir Path dir) throws Exception
    {
        File project = dir.resolve("North").toFile();
        assertTrue(project.mkdir());
        File kept = new File(project, "kept.txt");
        assertTrue(kept.createNewFile());
        EchosImportAction action = new EchosImportAction("study", "north", 0);
        action.parameters.string_put(EchosImportAction.KEY_PROJECTS_PATH, dir.toString());
        action.parameters.string_put(EchosImportAction.KEY_TITLE, "North");

        assertFalse(action.execute(monitor));
        assertTrue(action.hasError);
        // The error message names the folder that already exists, and that folder's contents are
        // left alone.
        assertTrue(action.errorMessage.contains(project.getPath()));
        assertTrue(kept.exists());
    }

    @Test
    void importWithoutLayoutFileFailsAndCreatesNoProject(@TempDir Path dir)
    {
        EchosImportAction action = new EchosImportAction("study", "north", -1);
        action.parameters.string_put(EchosImportAction.KEY_PROJECTS_PATH, dir.toString());
        action.parameters.string_put(EchosImportAction.KEY_TITLE, "North");
        action.parameters.string_put(EchosImportAction.KEY_LAYOUT, dir.resolve("missing.layout").toString());

        assertFalse(action.execute(monitor));
        assertTrue(action.hasError);
        // The layout is checked before the project folder is made, so the failure leaves no folder
        // behind.
        assertFalse(dir.resolve("North").toFile().exists());
    }
}
