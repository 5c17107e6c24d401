/*
 * Checks ProjectCreator in a temporary folder. A creator is made first, then fed ensembles through
 * mergeEnsemble and closed with done(). The project folder it leaves must then open again. The
 * constructor's refusals are checked through valid(), errorReasons() or a thrown exception.
 */
package com.SoldeBex.Project;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;

class ProjectCreatorTest
{
    @TempDir
    Path dir;

    static Ensemble ensemble(int traces)
    {
        // The header names that the creator asks for are hidden strings: one entry stands for all of them
        Ensemble ensemble = new Ensemble();
        // With no group and no name, this single Double entry takes index 0, and the loop below
        // writes 10 + t there.
        ensemble.dictionary().addEntry(null, null, DataType.Double);
        for (int t = 0; t < traces; t++)
            ensemble.addTrace().header().putDouble(0, 10 + t);
        return ensemble;
    }

    ProjectCreator creator(String name) throws Exception
    {
        // ensemble(0) contributes only its dictionary, which has that one entry and no traces;
        // every other setting is the same in every test.
        return new ProjectCreator(Logger.getLogger("test"), dir.toString(), name, "source", false, 2000f, 100, 4f,
                ensemble(0).dictionary(), false, false, false, 4f);
    }

    @Test
    void projectFolderHoldsTheMergedTraces() throws Exception
    {
        ProjectCreator creator = creator("line1");
        assertTrue(creator.valid());
        creator.mergeEnsemble(ensemble(3));
        creator.mergeEnsemble(ensemble(2));
        creator.done();
        Path project;
        try (var list = Files.list(dir))
        {
            // The temporary folder holds nothing else, so the first directory found is the
            // project.
            project = list.filter(Files::isDirectory).findFirst().orElseThrow();
        }
        assertTrue(project.getFileName().toString().startsWith("line1"));
        // 3 + 2 merged traces, each with one 8-byte double, give 40 bytes.
        assertEquals(5 * 8, Files.size(project.resolve(TraceTable_Huge.DATA_FILE)));
        // Opening the finished folder must not throw.
        new TraceTable_Huge_Wrapper(project.toString());
    }

    @Test
    void refusesShortNameMissingBaseAndExistingProject() throws Exception
    {
        assertFalse(creator("x").valid());
        // A base folder that does not exist makes the creator invalid.
        assertFalse(new ProjectCreator(Logger.getLogger("test"), dir.resolve("none").toString(), "line1", "s", false,
                2000f, 100, 4f, ensemble(0).dictionary(), false, false, false, 4f).valid());
        Files.createDirectory(dir.resolve("line2"));
        // An existing folder with the project's name makes the constructor itself throw, rather
        // than leaving an invalid creator.
        assertThrows(Exception.class, () -> creator("line2"));
    }

    @Test
    void missingHeaderMakesNoProject() throws Exception
    {
        ProjectCreator creator = new ProjectCreator(Logger.getLogger("test"), dir.toString(), "line3", "s", false,
                2000f, 100, 4f, new Ensemble().dictionary(), false, false, false, 4f);
        assertFalse(creator.valid());
        // A fresh Ensemble's dictionary lacks the header the creator asks for, which gives exactly
        // one reason.
        assertEquals(1, creator.errorReasons().size());
    }
}
