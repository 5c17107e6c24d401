/*
 * Checks ImportSettings on binary record files the test writes: receiver and shot station records
 * and pick records. withTables gives the action's tables known columns and the trace table a
 * TraceTable_Huge in a folder of the test's own, then readInputFiles lists the input folder and
 * loadFile turns each file into file, point, node and trace rows. The trace rows are read back
 * from the huge table's data file as plain doubles, which depends on the trace-table column order
 * set in withTables. The second test covers the error paths: no directory key, a missing folder,
 * and a folder with no pick file.
 */
package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

/**
 * Both tests make their own ImportSettings; nothing is shared between them.
 */
class ImportSettingsTest
{
    /// A station record as the synthetic geometry export writes it
    static void station(ByteBuffer buffer, int id, int station, int line, double x, double y, double z)
    {
        // Six ints (marker, id, station, two zeros, line) and then six doubles; the fixed 2.5 and
        // 0.25 show up in a shot's second and third value columns.
        buffer.putInt(ImportSettings.STATION_MARKER).putInt(id).putInt(station).putInt(0).putInt(0).putInt(line);
        buffer.putDouble(x).putDouble(y).putDouble(z).putDouble(2.5).putDouble(0.25).putDouble(0.0);
    }

    static ByteBuffer records(int count, int size)
    {
        // Sized to exactly count records and little-endian, so array() is the whole file with low
        // bytes first.
        return ByteBuffer.allocate(count * size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /// Gives the action the tables that createTables makes, with names of the test's own (createTables' are hidden)
    static ImportSettings withTables(Path traceDir) throws Exception
    {
        ImportSettings action = new ImportSettings();
        action.fileIndexColumn = action.fileTable.column_append("Index", DataType.Int);
        action.fileNameColumn = action.fileTable.column_append("Name", DataType.Text);
        action.fileParentColumn = action.fileTable.column_append("Parent", DataType.Text);

        // These eight columns, in this order, are the eight doubles of each trace row in the data
        // file: zero, sequence, file, shot, receiver, grid x, grid y, pick.
        action.traceZeroColumn = action.traceTable.column_append("Zero", DataType.Int);
        action.traceSeqColumn = action.traceTable.column_append("Seq", DataType.Int);
        action.traceFileIndexColumn = action.traceTable.column_append("File", DataType.Int);
        action.tracePointIdColumn = action.traceTable.column_append("Shot", DataType.Int);
        action.traceRegionColumn = action.traceTable.column_append("Receiver", DataType.Int);
        action.traceGridXColumn = action.traceTable.column_append("GridX", DataType.Int);
        action.traceGridYColumn = action.traceTable.column_append("GridY", DataType.Int);
        action.traceValueColumn = action.traceTable.column_append("Pick", DataType.Float);
        action.traceTableHuge = new TraceTable_Huge(traceDir.toString(), "Traces", action.traceTable, 1);

        action.nodeIdColumn = action.nodeTable.column_append("Id", DataType.Int);
        action.nodeCodeColumn = action.nodeTable.column_append("Code", DataType.Int);
        action.nodeTypeColumn = action.nodeTable.column_append("Type", DataType.Int);
        action.nodeFlagColumn = action.nodeTable.column_append("Flag", DataType.Int);
        action.nodeValue1Column = action.nodeTable.column_append("X", DataType.Double);
        action.nodeValue2Column = action.nodeTable.column_append("Y", DataType.Double);
        action.nodeValue3Column = action.nodeTable.column_append("Z", DataType.Double);

        action.pointIdColumn = action.pointTable.column_append("Id", DataType.Int);
        action.pointRegionColumn = action.pointTable.column_append("Region", DataType.Int);
        action.pointFileIndexColumn = action.pointTable.column_append("File", DataType.Int);
        action.pointTypeColumn = action.pointTable.column_append("Type", DataType.Int);
        action.pointXColumn = action.pointTable.column_append("X", DataType.Double);
        action.pointYColumn = action.pointTable.column_append("Y", DataType.Double);
        action.pointValue1Column = action.pointTable.column_append("Z", DataType.Double);
        action.pointValue2Column = action.pointTable.column_append("V2", DataType.Double);
        action.pointValue3Column = action.pointTable.column_append("V3", DataType.Double);
        return action;
    }

    @Test
    void shotsReceiversAndPicksBecomePointsNodesAndTraces(@TempDir Path dir) throws Exception
    {
        Path input = Files.createDirectory(dir.resolve("picks"));
        Path traces = Files.createDirectory(dir.resolve("traces"));

        // the receivers' file sorts first: the shots are told apart by the first pick's shot id
        ByteBuffer receivers = records(3, ImportSettings.STATION_RECORD_SIZE);
        station(receivers, 1001, 11, 3, 100.0, 0.0, 5.0);
        station(receivers, 1002, 12, 3, 120.0, 0.0, 6.0);
        station(receivers, 1003, 13, 3, 140.0, 40.0, 7.0);
        Files.write(input.resolve("a_receivers.bin"), receivers.array());

        ByteBuffer shots = records(2, ImportSettings.STATION_RECORD_SIZE);
        station(shots, 1, 1, 9, 0.0, 0.0, 1.0);
        station(shots, 2, 2, 9, 60.0, 20.0, 2.0);
        Files.write(input.resolve("b_shots.bin"), shots.array());

        ByteBuffer picks = records(4, ImportSettings.PICK_RECORD_SIZE);
        // Each pick record is shot id, receiver id and time, 12 bytes; the last one names receiver
        // 9999, which is in no file.
        picks.putInt(1).putInt(1001).putFloat(10.5f);
        picks.putInt(1).putInt(1002).putFloat(20.25f);
        picks.putInt(2).putInt(1003).putFloat(30.0f);
        picks.putInt(2).putInt(9999).putFloat(40.0f);
        Files.write(input.resolve("c_picks.bin"), picks.array());
        // Not a .bin file, and it is missing from inputFiles: only the three record files are
        // listed, sorted by name.
        Files.writeString(input.resolve("notes.txt"), "not a record file");

        ImportSettings action = withTables(traces);
        action.parameters.string_put(ImportSettings.INPUT_DIRECTORY, input.toString());
        // 10 m bins: the midpoint of shot 2 at (60, 20) and receiver 1003 at (140, 40) is (100,
        // 30), cell (10, 3).
        action.gridConverter.setBinSize(10.0, 10.0);

        assertTrue(action.readInputFiles());
        assertEquals(List.of("a_receivers.bin", "b_shots.bin", "c_picks.bin"),
                action.inputFiles.stream().map(p -> Path.of(p).getFileName().toString()).toList());

        // Indices start at 1000, so the receivers file is 1000, the shots 1001 and the picks 1002,
        // the values checked below.
        int fileIndex = 1000;
        for (String path : action.inputFiles)
            action.loadFile(fileIndex++, path, null);
        // Finishes the huge table so its data file can be read.
        action.traceTableHuge.finishedAppending(null);

        assertEquals(3, action.fileTable.row_count());
        assertEquals("b_shots.bin", action.fileTable.getString(1, action.fileNameColumn));

        // Row 1 is shot 2: id 2, region 9 from its line, file 1001, and its coordinates and values
        // as written.
        assertEquals(2, action.pointTable.row_count());
        assertEquals(2, action.pointTable.getInt(1, action.pointIdColumn));
        assertEquals(9, action.pointTable.getInt(1, action.pointRegionColumn));
        assertEquals(1001, action.pointTable.getInt(1, action.pointFileIndexColumn));
        assertEquals(60.0, action.pointTable.getDouble(1, action.pointXColumn));
        assertEquals(20.0, action.pointTable.getDouble(1, action.pointYColumn));
        assertEquals(2.0, action.pointTable.getDouble(1, action.pointValue1Column));
        assertEquals(2.5, action.pointTable.getDouble(1, action.pointValue2Column));
        assertEquals(0.25, action.pointTable.getDouble(1, action.pointValue3Column));

        // Row 2 is receiver 1003, with its x, y and z.
        assertEquals(3, action.nodeTable.row_count());
        assertEquals(1003, action.nodeTable.getInt(2, action.nodeIdColumn));
        assertEquals(140.0, action.nodeTable.getDouble(2, action.nodeValue1Column));
        assertEquals(40.0, action.nodeTable.getDouble(2, action.nodeValue2Column));
        assertEquals(7.0, action.nodeTable.getDouble(2, action.nodeValue3Column));

        // the pick of the unknown receiver is left out
        assertEquals(3, action.recordCount);
        double[][] rows = new double[3][8];
        // DataInputStream reads big-endian doubles, eight per row; read() returning -1 shows there
        // are exactly three rows.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(traces.resolve(TraceTable_Huge.DATA_FILE).toFile()))))
        {
            for (double[] row : rows)
                for (int c = 0; c < row.length; c++)
                    row[c] = in.readDouble();
            assertEquals(-1, in.read());
        }
        // shot, receiver, grid cell of the midpoint in 10 m bins, pick time
        assertArrayEquals(new double[] { 0, 1000, 1002, 1, 1001, 5, 0, 10.5 }, rows[0]);
        assertArrayEquals(new double[] { 0, 1001, 1002, 1, 1002, 6, 0, 20.25 }, rows[1]);
        assertArrayEquals(new double[] { 0, 1002, 1002, 2, 1003, 10, 3, 30.0 }, rows[2]);
    }

    @Test
    void theInputMustBeADirectoryWithAPickFile(@TempDir Path dir) throws Exception
    {
        ImportSettings action = new ImportSettings();
        // what the dialog stores reaches the action under the hidden (null) keys: the directory is not found
        action.parameters.string_put(null, dir.toString());
        assertFalse(action.execute(new TraceImportActionTest.Monitor()));
        assertEquals("No input directory", action.errorMessage);

        action = new ImportSettings();
        action.parameters.string_put(ImportSettings.INPUT_DIRECTORY, dir.resolve("missing").toString());
        assertFalse(action.readInputFiles());
        assertTrue(action.hasError);

        // The only .bin file holds five bytes, and readInputFiles finds no pick file among the
        // files.
        Files.writeString(dir.resolve("odd.bin"), "12345");
        action = new ImportSettings();
        action.parameters.string_put(ImportSettings.INPUT_DIRECTORY, dir.toString());
        assertFalse(action.readInputFiles());
        assertTrue(action.errorMessage.startsWith("No binary pick file"));
    }
}
