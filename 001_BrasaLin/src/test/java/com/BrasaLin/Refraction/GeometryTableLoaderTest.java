package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

/// A station file read into a table's column
class GeometryTableLoaderTest
{
	@Test
	void eachLoadLetsTheFileGo() throws Exception
	{
		File file = File.createTempFile("GeometryTableLoaderTest", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "            00000001     0000012.50\n");
		Table_Memory table = new Table_Memory("receivers");
		// The key column's name is hidden: it is the column with no name
		table.column_append(null, DataType.Int);
		table.row_increment();
		table.putInt(0, 0, 1);
		int open = new File("/proc/self/fd").list().length;
		for (int load = 0; load < 20; load++)
			GeometryTableLoader.loadFileIntoColumn(file.getPath(), table);
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	/// A blank line and an ID field padded with spaces are read past: every station of the file gets its value
	@Test
	void blankLinesAndSpacePaddedIdsDoNotStopTheLoad() throws Exception
	{
		File file = File.createTempFile("GeometryTableLoaderTest", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "\n                   1          12.00\n            00000002     0000034.00\n");
		Table_Memory table = new Table_Memory("receivers");
		// The key column's name is hidden, and so is the value column's: the values are put in the key column, of whole numbers
		table.column_append(null, DataType.Int);
		for (int id = 1; id <= 2; id++)
			table.putInt(table.row_increment(), 0, id);
		GeometryTableLoader.loadFileIntoColumn(file.getPath(), table);
		assertEquals(12.0, table.getDouble(0, 0));
		assertEquals(34.0, table.getDouble(1, 0));
	}
}
