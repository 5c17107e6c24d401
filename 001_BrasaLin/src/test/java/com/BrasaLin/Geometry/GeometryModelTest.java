/*
 * Tests that geometries survive storage and that receiver and point lookups give the right rows.
 * The static temporary home is set once on the shared application data before any test, so every
 * geometry folder and file lands under it. Because the folder is shared, each test uses its own
 * geometry name (Survey1, Pair1, Pair2) so saved state does not mix. The storage tests write
 * through one object and read back through a fresh object of the same name. The lookup tests build
 * in-memory tables by hand and check the rows and values found.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/// The stored geometries (created and imported), the receiver side of a created geometry and the point table
class GeometryModelTest
{
    @TempDir
    static Path home;

    @BeforeAll
    static void homeFolder()
    {
        // This must run before any geometry is constructed, because geometryProjectPath and the
        // geometry objects resolve their folders from this home path.
        SharedApplicationData.singleton().setHomePath(home.toString());
    }

    @Test
    void createdGeometryKeepsItsDefinitionAndFormats() throws Exception
    {
        GeometryIndex created = new GeometryIndex("Survey1");
        // Constructing the index is enough to create its folder under the geometry project path.
        assertTrue(Files.isDirectory(Path.of(SharedApplicationData.geometryProjectPath(), "Survey1")));
        created.getParameters().int_put("scale", 2);
        AsciiFormat format = created.getFormat(ExecutionGuard.primaryTableName);
        format.addColumn("Point", DataType.Int, 17).receiverScaled = true;
        format.addColumn("Easting", DataType.Float, 73);
        // The parameter and the two format columns reach disk only here; the reopened index below
        // reads nothing that was not saved.
        created.saveParameters();

        GeometryIndex reopened = new GeometryIndex("Survey1");
        assertTrue(reopened.isLoaded());
        assertEquals(2, reopened.getParameters().int_get("scale", 0));
        ArrayList<AsciiFormat.AsciiColumn> columns = reopened.getFormat(ExecutionGuard.primaryTableName).getColumns();
        assertEquals(2, columns.size());
        assertEquals("Point", columns.get(0).name);
        assertEquals(17, columns.get(0).position);
        assertTrue(columns.get(0).receiverScaled);
        assertEquals(DataType.Float, columns.get(1).dataType);
        // The row table's format was never given columns, so it reloads with a count of 0 rather
        // than taking the primary table's columns.
        assertEquals(0, reopened.getFormat(ExecutionGuard.rowTableName).getColumnCount());
    }

    @Test
    void importedGeometryCopiesItsFilesIntoItsFolder() throws Exception
    {
        Path input = home.resolve("shots.txt");
        Files.write(input, List.of("S 10 101", "S 10 102"));
        // The output path sits under a "missing" folder that the test never creates.
        Path output = home.resolve("missing").resolve("out.txt");

        Geometry geometry = new Geometry("Pair1");
        geometry.setFileName(GeometryFileKind.INPUT, input.toString());
        geometry.setFileName(GeometryFileKind.OUTPUT, output.toString());
        // Processing fails while the input and output files are still unprepared; the same call
        // succeeds once both prepare calls have run.
        assertFalse(geometry.process());
        geometry.getFile(GeometryFileKind.INPUT).prepareInput();
        geometry.getFile(GeometryFileKind.OUTPUT).prepareOutput();
        assertTrue(geometry.process());
        geometry.saveParameters();

        // A new GeometryData of the same name reads what saveParameters stored for Pair1.
        GeometryData data = new GeometryData("Pair1");
        Path left = Path.of(data.getPath(ExecutionGuard.LEFT));
        assertEquals(Path.of(data.getDirectory()), left.getParent());
        // The LEFT file lies in the data's own directory and holds the input's lines unchanged, so
        // it is a copy rather than the original path.
        assertEquals(List.of("S 10 101", "S 10 102"), Files.readAllLines(left));
        assertEquals(0, Files.readAllLines(Path.of(data.getPath(ExecutionGuard.RIGHT))).size());
        assertEquals(left.getFileName().toString(), data.getLabel(ExecutionGuard.LEFT));
    }

    @Test
    void importedGeometryRefusesAMissingInput()
    {
        Geometry geometry = new Geometry("Pair2");
        geometry.setFileName(GeometryFileKind.INPUT, home.resolve("none.txt").toString());
        // The input file was never written, so preparing it throws instead of failing later in
        // process.
        assertThrows(Exception.class, () -> geometry.getFile(GeometryFileKind.INPUT).prepareInput());
    }

    /// receivers: line 10 points 100..110, line 20 points 200..210; record rows: channels 1-6 on line 10 points
    /// 101-106, channels 7-12 on line 20 points 200-210 every second point
    static ReceiverGeometry receivers(Table_Abstract relation, ArrayList<Integer> rows) throws Exception
    {
        Table_Abstract receiver = new Table_Memory();
        int line = receiver.column_append(ReceiverGeometry.LINE, DataType.Int);
        int point = receiver.column_append(ReceiverGeometry.POINT, DataType.Int);
        for (int l : new int[] {10, 20})
            for (int p = 0; p <= 10; p++)
            {
                int r = receiver.row_increment();
                receiver.putInt(r, line, l);
                receiver.putInt(r, point, l * 10 + p);
            }
        String[] names = {ReceiverGeometry.RECEIVER_LINE, ReceiverGeometry.FROM_CHANNEL, ReceiverGeometry.TO_CHANNEL,
                ReceiverGeometry.CHANNEL_INCREMENT, ReceiverGeometry.FROM_RECEIVER, ReceiverGeometry.TO_RECEIVER};
        for (String name : names)
            relation.column_append(name, DataType.Int);
        for (int[] values : new int[][] {{10, 1, 6, 1, 101, 106}, {20, 7, 12, 1, 200, 210}})
        {
            int r = relation.row_increment();
            for (int c = 0; c < values.length; c++)
                relation.putInt(r, c, values[c]);
            rows.add(r);
        }
        // An empty file-name map is passed because this helper's receiver table has no file
        // column.
        return new ReceiverGeometry(receiver, relation, new HashMap_Integers<>());
    }

    @Test
    void receiverOfAChannelIsFoundAlongItsRecordsRange() throws Exception
    {
        ArrayList<Integer> rows = new ArrayList<>();
        ReceiverGeometry geometry = receivers(new Table_Memory(), rows);
        assertTrue(geometry.isLoaded());
        assertEquals(3, geometry.findRow(rows, 3));        // line 10 point 103: row 3
        assertEquals(11 + 4, geometry.findRow(rows, 9));   // line 20 point 204: row 11 + 4
        assertEquals(11 + 10, geometry.findRow(rows, 12)); // line 20 point 210
        assertEquals(-1, geometry.findRow(rows, 13));
        assertEquals(-1, geometry.findRow(new ArrayList<>(List.of(rows.get(1))), 3));
        // Every line and point pair occurs once here, so nothing is logged as repeated.
        assertEquals(0, geometry.getResultTable().row_count());
    }

    @Test
    void repeatedReceiverPointsAreLoggedWithTheirFiles() throws Exception
    {
        Table_Abstract receiver = new Table_Memory();
        int line = receiver.column_append(ReceiverGeometry.LINE, DataType.Int);
        int point = receiver.column_append(ReceiverGeometry.POINT, DataType.Int);
        int file = receiver.column_append(ReceiverGeometry.FILE_ID, DataType.Int);
        int[][] values = {{10, 101, 1}, {10, 102, 1}, {10, 101, 2}};
        for (int[] v : values)
        {
            int r = receiver.row_increment();
            receiver.putInt(r, line, v[0]);
            receiver.putInt(r, point, v[1]);
            receiver.putInt(r, file, v[2]);
        }
        HashMap_Integers<String> names = new HashMap_Integers<>();
        names.put("a.r", 1);
        names.put("b.r", 2);
        Table_Abstract relation = new Table_Memory();
        // Only the relation columns and rows the helper fills are used; the helper's own receiver
        // table is dropped.
        receivers(relation, new ArrayList<>());

        ReceiverGeometry geometry = new ReceiverGeometry(receiver, relation, names);
        assertTrue(geometry.isLoaded());
        Table_Abstract repeated = geometry.getResultTable();
        assertEquals(1, repeated.row_count());
        assertEquals(101, repeated.getInt(0, 1));
        // The later occurrence's file name (file 2) comes first in column 2 and the earlier one's
        // (file 1) in column 3, both looked up through the map.
        assertEquals("b.r", repeated.getString(0, 2));
        assertEquals("a.r", repeated.getString(0, 3));

        // An empty relation table leaves the geometry unloaded, with a non-empty error message.
        ReceiverGeometry noRelation = new ReceiverGeometry(receiver, new Table_Memory(), names);
        assertFalse(noRelation.isLoaded());
        assertFalse(noRelation.getErrorMessage().isEmpty());
    }

    @Test
    void pointTableLoadsRowsByIndexIdAndKeepsOrdersIncreasing() throws Exception
    {
        PointTable table = new PointTable(3);
        int[] ids = {5, 7, 9};
        for (int i = 0; i < 3; i++)
        {
            table.setIndexAt(i, ids[i]);
            table.setCoordXAt(i, i);
            table.setCoordYAt(i, 2 * i);
        }
        float[][] b = {{0, 9, 1}, {0, 5, 5.5f}, {0, 7, 7}};    // rows of ids 9, 5, 7
        float[][] zero = new float[3][3];
        // The rows arrive in id order 9, 5, 7 and are placed by id, not by position, as the
        // sampled rows below show.
        table.loadRows(2, new int[] {9, 5, 7}, zero, b, zero, zero, zero, zero);
        float[][] sampled = new float[3][3];
        table.sampleValuesB(2, ids, sampled, new double[] {0, 1, 2}, new double[] {0, 2, 4});
        assertArrayEquals(new float[] {0, 5, 5.5f}, sampled[0]);
        assertArrayEquals(new float[] {0, 9, 1}, sampled[2]);
        assertEquals(9, table.getValueBAt(2, 1));                 // point 2 (id 9), order 1
        assertEquals(5.5f, table.evaluate(0, 2, 0, false, false));  // point 0 (id 5), order 2

        // The first call changes values and returns true; the second finds nothing left to raise
        // and returns false.
        assertTrue(table.enforceIncreasing());
        assertFalse(table.enforceIncreasing());
        table.sampleValuesB(2, ids, sampled, new double[] {0, 1, 2}, new double[] {0, 2, 4});
        // Each order must be at least the order before it plus 1. For id 5, order 1 (5) already
        // exceeds 0 + 1, but order 2 (5.5) is below 5 + 1 and becomes 6. For ids 7 and 9 it
        // becomes 8 and 10.
        assertArrayEquals(new float[] {0, 5, 6}, sampled[0]);     // id 5: order 2 raised to order 1 + 1
        assertArrayEquals(new float[] {0, 7, 8}, sampled[1]);     // id 7
        assertArrayEquals(new float[] {0, 9, 10}, sampled[2]);    // id 9
        // Only the third point's x changes, from its stored 2 to 9, and sampling then throws.
        assertThrows(Exception.class,
                () -> table.sampleValuesB(2, ids, sampled, new double[] {0, 1, 9}, new double[] {0, 2, 4}));
    }

    @Test
    void freshPointTableLoadsRowsOfOrderZero() throws Exception
    {
        PointTable table = new PointTable(1);
        table.setIndexAt(0, 4);
        float[][] zero = {{0}};
        // A table with one point loads order 0, the first value array (3), for id 4.
        table.loadRows(0, new int[] {4}, new float[][] {{3}}, zero, zero, zero, zero, zero);
        assertEquals(3, table.getValueAAt(0, 0));
    }

    /// The point table's column names are hidden text (null at run time): one unnamed column feeds every optional one
    @Test
    void pointTableReadsTheFlagColumn() throws Exception
    {
        Table_Memory points = new Table_Memory("P");
        points.column_append("P" + null, DataType.Int);    // the index column: the table's name and a hidden suffix
        int value = points.column_append(null, DataType.Double);
        // The value 1 goes into row 0 of the unnamed column, and the point table reads it back as
        // a set flag.
        points.putDouble(points.row_increment(), value, 1);
        assertTrue(new PointTable(points).getFlagAt(0));
    }
}
