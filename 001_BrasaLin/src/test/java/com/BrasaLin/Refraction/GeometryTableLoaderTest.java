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
}
