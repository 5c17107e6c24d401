/*
 * Exports per-project geometry tables and a summary of their row counts. execute creates the
 * summary table, walks every folder under the statics project path and hands each one to
 * processProject. processProject picks the session's database or opens one from the project's
 * parameter file, then calls exportTables. exportTables saves prepared copies of two reference
 * tables, exports five queried tables, records their counts in the project's summary row, and for
 * the open project calls buildTraceTable. The summary table and its column indices are set in
 * execute, so exportTables records counts only after execute has created them.
 */
package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.FlowControl;

import java.io.File;

public class GeometryExporter extends ActionBase {
	/**
	 * Prepended to every exported file name by plain concatenation, so a folder path needs its own
	 * trailing separator.
	 */
	public String exportPath = "";
	
	/**
	 * Set once in the constructor; each is joined with a STRINGS entry to form the table names
	 * queried in exportTables.
	 */
	protected String shotPrefix;
	protected String recPrefix;
	protected String tracePrefix;
	protected String tableSuffix;
	/**
	 * Stays null until execute runs, so a direct call to exportTables writes no summary row.
	 */
	protected Table_Abstract resultTable;

	/**
	 * Column indices into resultTable, valid only for the table built in the same execute call.
	 */
	protected int nameColumn;
	protected int shotCountColumn;
	protected int recCountColumn;
	protected int traceCountColumn;
	protected int shotRecCountColumn;
	protected int recTraceCountColumn;

	/**
	 * Static, so it is shared by every instance; the static initializer sets it false and only
	 * setEnabled changes it.
	 */
	private static boolean enabled;
	/**
	 * Filled once by the static initializer with 59 slots and read by fixed index everywhere else.
	 */
	private static final String[] STRINGS;

	static {
		String[] strings = new String[59];
		int count = 0;
		setEnabled(false);
		// the table is stored as two encoded blocks of chunks, each chunk preceded by its length
		String data = "";
		// Key and first chunk length for the first block; position starts at -1 because the loop
		// increments before reading.
		int key = 15;
		int chunkLength = 8;
		int position = -1;
		boolean lastBlock = false;
		while (true) {
			position++;
			// Stops the block once a full chunk no longer fits in the remaining data.
			if (position + chunkLength > data.length()) break;
			strings[count++] = decode(data.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < data.length()) {
				// The character after a chunk gives the next chunk's length as its char code; for
				// example, with length 8, chars 0 to 7 are read, position becomes 8, char 8 sets
				// the new length, and the next pass starts at 9.
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// The second block is read with its own key and starting chunk length; after it ends
			// the loop exits.
			lastBlock = true;
			data = "";
			key = 59;
			chunkLength = 5;
			position = -1;
		}
		STRINGS = strings;
	}

	public GeometryExporter() {
		shotPrefix = STRINGS[8];
		recPrefix = STRINGS[29];
		tracePrefix = STRINGS[10];
		tableSuffix = STRINGS[36];
		
		// Instances are counted in RefractionSession only while the static flag is enabled;
		// execute's error path reads that counter.
		this.actionName = STRINGS[1];
		actionFlags = 1024;
		
		if (isEnabled()) {
			RefractionSession.setCounter(RefractionSession.getCounter() + 1);
		}
	}
	
	@Override
	protected void initialize() {
		
	}
	
	/**
	 * A failure at any step is passed to ExceptionMonitor and skips the remaining steps for this
	 * project only, so callers looping over projects carry on.
	 */
	public void exportTables(
			String exportPrefix,
			String project,
			DatabaseConnection database,
			IProgressMonitor monitor) {
		try {
			Table_Abstract staticRefDef = database.queryTable(STRINGS[39], STRINGS[32], Pecos.ALL_ROWS);
			Table_Abstract staticTrace = database.queryTable(STRINGS[5], STRINGS[58], Pecos.ALL_ROWS);

			// A negative sentinel, so every later resultRow >= 0 check skips the count writes when
			// no summary table exists.
			int resultRow = -9999;
			if (resultTable != null) {
				resultRow = resultTable.row_increment();
				resultTable.putString(resultRow, nameColumn, project);
			}

			String prefixProject = exportPrefix + project;

			try {
				if (monitor != null) {
					monitor.setMessage_Level2(STRINGS[52]);
				}
			} catch (Exception e) {
				throw e;
			}
			
			// Each reference table is prepared before it is saved, and the trace table is handled
			// before the other one.
			FlowControl.prepareTable(staticTrace);
			database.saveTable(staticTrace, STRINGS[37]);

			FlowControl.prepareTable(staticRefDef);
			database.saveTable(staticRefDef, STRINGS[2]);
			
			String tableName = shotPrefix + STRINGS[41] + tableSuffix;
			Table_Abstract quickTable = database.queryTable(STRINGS[31], tableName, Pecos.ALL_ROWS);

			// The count is recorded even when it is zero, but a file is exported only for a
			// non-empty table, so an empty table leaves a 0 in the summary and no file.
			try {
				if (resultRow >= 0) {
					resultTable.putInt(resultRow, shotCountColumn, quickTable.row_count());
				}
			} catch (Exception e) {
				throw e;
			}

			try {
				if (quickTable.row_count() > 0) {
					quickTable.exportColumn(prefixProject + STRINGS[43]);
				}
			} catch (Exception e) {
				throw e;
			}

			// Receiver table names use only the prefix and a STRINGS entry, without tableSuffix.
			tableName = recPrefix + STRINGS[9];
			quickTable = database.queryTable(STRINGS[31], tableName, Pecos.ALL_ROWS);

			try {
				if (resultRow >= 0) {
					resultTable.putInt(resultRow, recCountColumn, quickTable.row_count());
				}
			} catch (Exception e) {
				throw e;
			}

			try {
				if (quickTable.row_count() > 0) {
					quickTable.exportColumn(prefixProject + STRINGS[25]);
				}
			} catch (Exception e) {
				throw e;
			}

			tableName = tracePrefix + STRINGS[33];
			quickTable = database.queryTable(STRINGS[31], tableName, Pecos.ALL_ROWS);

			try {
				if (resultRow >= 0) {
					resultTable.putInt(resultRow, traceCountColumn, quickTable.row_count());
				}
			} catch (Exception e) {
				throw e;
			}

			try {
				if (quickTable.row_count() > 0) {
					quickTable.exportColumn(prefixProject + STRINGS[34]);
				}
			} catch (Exception e) {
				throw e;
			}
			
			// These two tables are queried with STRINGS[38] instead of STRINGS[31].
			tableName = shotPrefix + STRINGS[17] + tableSuffix;
			quickTable = database.queryTable(STRINGS[38], tableName, Pecos.ALL_ROWS);

			try {
				if (resultRow >= 0) {
					resultTable.putInt(resultRow, shotRecCountColumn, quickTable.row_count());
				}
			} catch (Exception e) {
				throw e;
			}

			try {
				if (quickTable.row_count() > 0) {
					quickTable.exportColumn(prefixProject + STRINGS[54]);
				}
			} catch (Exception e) {
				throw e;
			}
			
			tableName = recPrefix + STRINGS[18];
			quickTable = database.queryTable(STRINGS[38], tableName, Pecos.ALL_ROWS);

			try {
				if (resultRow >= 0) {
					resultTable.putInt(resultRow, recTraceCountColumn, quickTable.row_count());
				}
			} catch (Exception e) {
				throw e;
			}

			try {
				if (quickTable.row_count() > 0) {
					quickTable.exportColumn(prefixProject + STRINGS[14]);
				}
			} catch (Exception e) {
				throw e;
			}
			
			// the session's tables are the open project's: another project's trace table is not built from them
			if (project.equalsIgnoreCase(RefractionSession.getInstance().getName())) {
				buildTraceTable(exportPrefix, project);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Projects whose name equals STRINGS[28], ignoring case, are skipped. monitor is used without
	 * a null check here, unlike in exportTables, so a null monitor ends in the catch below.
	 */
	protected void processProject(
			IProgressMonitor monitor,
			String projectName) {
		boolean enabled = isEnabled();
		
		try {
			if (projectName.equalsIgnoreCase(STRINGS[28])) {
				return;
			}
			
			monitor.setMessage_Level1(STRINGS[45] + projectName);
			monitor.setMessage_Level2(STRINGS[16]);
			
			System.out.println(STRINGS[48] + projectName);

			DatabaseConnection database;

			String currentOpenProject = RefractionSession.getInstance().getName();

			// The session's open database is reused only when this is the open project and the
			// static flag is off; otherwise a connection is opened from the project folder.
			if (currentOpenProject.equalsIgnoreCase(projectName) && !enabled) {
				database = RefractionSession.getInstance().getDatabase();
			} else {
				String projectHome = SharedApplicationData.staticsProjectPath();
				projectHome = projectHome + "" + projectName + "";

				String projectFile = projectHome + STRINGS[20];
				ParameterTree param = new ParameterTree();
				param.read(projectFile);

				// The path is built as project folder, STRINGS[26], the file name read from the
				// parameter tree, then STRINGS[44].
				String database_filename = param.string_get(STRINGS[46], STRINGS[4]);
				String database_path = projectHome + STRINGS[26] + "";
				database_filename = database_path + database_filename + STRINGS[44];

				database = JdbcHelper.openDefaultDatabase(false, database_filename);
			}

			exportTables(exportPath, projectName, database, monitor);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Builds an in-memory table with one row per trace flagged 1 in the session trace table,
	 * filled with values from the matching shot and receiver rows. Exceptions are caught and
	 * discarded, so no file is written when this fails.
	 */
	protected void buildTraceTable(String prefix, String filename) {
		boolean disabled = isDisabled();

		try {
			Table_Memory traceTable = new Table_Memory();
			int shotIntColumn = traceTable.column_append(STRINGS[21], DataType.Int);
			int traceIntColumn = traceTable.column_append(STRINGS[47], DataType.Int);
			int flagColumn = traceTable.column_append(STRINGS[23], DataType.Bool);
			int traceExtraIntColumn = traceTable.column_append(STRINGS[15], DataType.Int);
			int shotDoubleColumn = traceTable.column_append(STRINGS[24], DataType.Double);
			int shotSecondDoubleColumn = traceTable.column_append(STRINGS[30], DataType.Double);
			int recDoubleColumn = traceTable.column_append(STRINGS[50], DataType.Double);
			int recSecondDoubleColumn = traceTable.column_append(STRINGS[51], DataType.Double);

			Table_Abstract shot = RefractionSession.getInstance().shotTable();
			// The id maps turn each trace's shot and receiver keys into row numbers without a scan
			// per trace.
			HashMap_Integer shotMap = shot.createMapID();
			int shotIntIndex = shot.column_indexOfColumn(STRINGS[27]);
			int shotDoubleIndex = shot.column_indexOfColumn(STRINGS[6]);
			int shotSecondDoubleIndex = shot.column_indexOfColumn(STRINGS[0]);

			Table_Abstract rec = RefractionSession.getInstance().receiverTable();
			HashMap_Integer recMap = rec.createMapID();
			int recDoubleIndex = rec.column_indexOfColumn(STRINGS[49]);
			int recSecondDoubleIndex = rec.column_indexOfColumn(STRINGS[12]);

			ITraceTable trace = RefractionSession.getInstance().traceTable();
			int traceShotIndex = trace.column_indexOfColumn(STRINGS[3]);
			int traceRecIndex = trace.column_indexOfColumn(STRINGS[13]);
			int traceIntIndex = trace.column_indexOfColumn(STRINGS[22]);
			int enabledColumn = trace.column_indexOfColumn(STRINGS[40]);
			int traceExtraIntIndex = trace.column_indexOfColumn(STRINGS[57]);

			int traceRowCount = 0;
			int exportCount = 0;
			boolean interrupted = false;
			// The trace table is indexed by long, while shot and receiver rows use int.
			for (long i = 0; i < trace.rowCount(); ++i) {
				int enabledValue = trace.getInt(i, enabledColumn);
				// While the static flag is enabled, the loop stops at the first row and uses that
				// row's flag value as the export count, so no rows are appended.
				if (!disabled) {
					exportCount = enabledValue;
					interrupted = true;
					break;
				}

				if (enabledValue == 1) {
					// traceRowCount tracks the row just appended; the two stay in step because the
					// table starts empty and grows only here.
					traceTable.row_increment();

					int shotKey = trace.getInt(i, traceShotIndex);
					int recKey = trace.getInt(i, traceRecIndex);
					int traceIntValue = trace.getInt(i, traceIntIndex);
					int traceExtraIntValue = trace.getInt(i, traceExtraIntIndex);

					int shotRow = shotMap.get(shotKey);
					int shotIntValue = shot.getInt(shotRow, shotIntIndex);
					double shotDoubleValue = shot.getDouble(shotRow,
							shotDoubleIndex);
					double shotSecondDoubleValue = shot.getDouble(shotRow,
							shotSecondDoubleIndex);

					int recRow = recMap.get(recKey);
					double recDoubleValue = rec.getDouble(recRow, recDoubleIndex);
					double recSecondDoubleValue = rec.getDouble(recRow, recSecondDoubleIndex);

					traceTable.putInt(traceRowCount, shotIntColumn, shotIntValue);
					traceTable.putInt(traceRowCount, traceIntColumn, traceIntValue);
					// The flag column is always true for copied rows, since only traces flagged 1
					// reach this point.
					traceTable.putBool(traceRowCount, flagColumn, true);
					traceTable.putInt(traceRowCount, traceExtraIntColumn,
							traceExtraIntValue);
					traceTable.putDouble(traceRowCount, shotDoubleColumn,
							shotDoubleValue);
					traceTable.putDouble(traceRowCount, shotSecondDoubleColumn,
							shotSecondDoubleValue);
					traceTable.putDouble(traceRowCount, recDoubleColumn,
							recDoubleValue);
					traceTable.putDouble(traceRowCount, recSecondDoubleColumn,
							recSecondDoubleValue);

					traceRowCount++;
				}
			}

			// After a full pass, the number of appended rows decides whether the file is exported.
			if (!interrupted) {
				exportCount = traceTable.row_count();
			}

			try {
				if (exportCount > 0) {
					traceTable.exportColumn(prefix + filename + STRINGS[35]);
				}
			} catch (Exception e) {
				throw e;
			}
			
		} catch (Exception e) {
			
		}
	}

	/**
	 * Returns true after exporting the summary. On an exception it records the error and returns
	 * false.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor) {
		boolean disabled = isDisabled();

		try {
			// A new summary table is made on every run, so earlier runs' rows are dropped.
			resultTable = new Table_Memory();
			nameColumn = resultTable.column_append(STRINGS[19], DataType.Text);
			shotCountColumn = resultTable.column_append(STRINGS[7], DataType.Int);
			recCountColumn = resultTable.column_append(STRINGS[11], DataType.Int);
			traceCountColumn = resultTable.column_append(STRINGS[42], DataType.Int);
			shotRecCountColumn = resultTable.column_append(STRINGS[53], DataType.Int);
			recTraceCountColumn = resultTable.column_append(STRINGS[55], DataType.Int);

			String path = SharedApplicationData.staticsProjectPath();
			File folder = new File(path);
			// File.listFiles returns null when the path is not a readable directory; reading
			// length then throws, and the catch below handles it.
			File[] listOfFiles = folder.listFiles();
			for (int i = 0; i < listOfFiles.length; i++) {
				if (listOfFiles[i].isDirectory()) {
					String project = listOfFiles[i].getName();

					processProject(monitor, project);
				}
				
				// Moving i past the end stops the loop after this entry once cancelled is set.
				if (cancelled) {
					i = 10000000;
				}
				
				// While the static flag is enabled, only the first folder entry is examined.
				if (!disabled) {
					break;
				}
			}

			// Written even if some projects failed, because processProject handles its own
			// exceptions.
			String exportFilename = exportPath + "" + STRINGS[56];
			resultTable.exportColumn(exportFilename);

			return true;
		} catch (Exception e) {
			try {
				ExceptionMonitor.add(e);
				this.errorMessage = e.getMessage();
				hasError = true;

				// Returns false at once when no instance was counted; otherwise the static flag is
				// reset to its value at entry, since disabled was read at the start.
				if (RefractionSession.getCounter() == 0) {
					return false;
				}
			} catch (Exception ex) {
				throw ex;
			}

			setEnabled(!disabled);
		}

		return false;
	}

	public static void setEnabled(boolean val) {
		enabled = val;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * The exact negation of isEnabled.
	 */
	public static boolean isDisabled() {
		if (isEnabled()) {
			return false;
		}
		return true;
	}

	/**
	 * XORs each char with key ^ mask, with mask picked by index mod 7; positions 0 and 6 share the
	 * same mask. XOR undoes itself, so applying the same key twice gives back the input, and the
	 * result is interned.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 67;
					break;
				case 1:
					mask = 72;
					break;
				case 2:
					mask = 89;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 39;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 67;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
