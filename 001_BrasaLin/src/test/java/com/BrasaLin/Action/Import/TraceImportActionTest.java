package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

class TraceImportActionTest
{
    static class Monitor implements IProgressMonitor
    {
        final List<String> messages = new ArrayList<>();
        public void setPercentDone(double percent) {}
        public void setMessage_Level1(String message) { messages.add(message); }
        public void setMessage_Level2(String message) { messages.add(message); }
    }

    static List<Path> files(Path dir) throws Exception
    {
        try (var walk = Files.walk(dir))
        {
            return walk.filter(Files::isRegularFile).toList();
        }
    }

    @Test
    void withoutParametersItStopsAtTheGridSize(@TempDir Path dir) throws Exception
    {
        TraceImportAction action = new TraceImportAction();
        assertEquals(1024, action.actionFlags);

        assertFalse(action.execute(new Monitor()));
        assertTrue(action.hasError);
        assertTrue(files(dir).isEmpty());
    }

    /// Every parameter key is a hidden string, null at run time, so one string stands for the grid size, the mode,
    /// the run name and the base folder. The import makes the run folder and opens its trace table, but the tables' column
    /// names are hidden too, so each table keeps one column and the file row (its name in the index column) fails:
    /// the import stops there with the failure, before it reopens the trace table or builds the database.
    @Test
    void withItsKeysNullItStopsAtTheFailedFileRow(@TempDir Path dir) throws Exception
    {
        Path input = dir.resolve("line1.txt");
        Files.writeString(input, "P 7 100.0 200.0 1.0 2.0 3.0\nN 1001 110.0 210.0 5.0 12.5\n");
        Path base = Files.createDirectory(dir.resolve("projects"));

        TraceImportAction action = new TraceImportAction();
        action.parameters.string_put(null, base.toString());
        action.parameters.stringList_put(null, new ArrayList<>(List.of(input.toString())));
        Monitor monitor = new Monitor();

        assertFalse(action.execute(monitor));
        assertTrue(action.hasError);
        assertEquals(0, action.recordCount);
        assertEquals(0, action.pointTable.row_count());
        assertEquals(1, action.traceTable.column_count());

        List<Path> written = files(base);
        assertTrue(written.stream().noneMatch(p -> p.endsWith(TraceTable_Huge.DEFINITION_FILE)));
        assertTrue(written.stream().noneMatch(p -> p.toString().endsWith(".mv.db")));
        // neither the reopening nor the database step was reached
        assertEquals(0, monitor.messages.size());
    }

    /// The tags that mark point and node lines are hidden, so a file only gets its row in the file table
    @Test
    void loadFileRegistersTheFileButFindsNoTaggedLine(@TempDir Path dir) throws Exception
    {
        Path input = dir.resolve("line2.txt");
        Files.writeString(input, "P 7 100.0 200.0 1.0 2.0 3.0\nN 1001 110.0 210.0 5.0 12.5\n");

        TraceImportAction action = new TraceImportAction();
        action.fileIndexColumn = action.fileTable.column_append("Index", DataType.Int);
        action.fileNameColumn = action.fileTable.column_append("Name", DataType.Text);
        action.fileParentColumn = action.fileTable.column_append("Parent", DataType.Text);

        action.loadFile(1000, input.toString(), new Monitor());
        action.loadFile(1001, dir.resolve("missing.txt").toString(), new Monitor());

        assertEquals(1, action.fileTable.row_count());
        assertEquals(1000, action.fileTable.getInt(0, action.fileIndexColumn));
        assertEquals("line2.txt", action.fileTable.getString(0, action.fileNameColumn));
        assertEquals(dir.toFile().getPath(), new File(action.fileTable.getString(0, action.fileParentColumn)).getPath());
        assertEquals(0, action.pointTable.row_count());
        assertEquals(0, action.nodeTable.row_count());
        assertEquals(0, action.recordCount);
    }
}
