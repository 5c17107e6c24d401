package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * Imports tables and trace records from a tokenized text input file.
 */
public class TraceImport extends ActionBase
{
	protected String basePath = "";

	protected String runName = "";

	protected String outputPath = "";

	protected String traceDirectory = "";

	protected String inputFilePath = null;

	protected String gridSize = "";

	protected String outputMode = "";

	protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();

	protected Table_Abstract nodeTable = new Table_Memory();

	protected int nodeIndex, nodeRow, nodeCol, nodeValue, nodeFlag;

	protected Table_Abstract lineTable = new Table_Memory();

	protected int lineIndex, lineRow, lineCol, lineValue, lineFlag, lineLabel;

	protected Table_Abstract routeTable = new Table_Memory();

	protected int routeId, routeStartRow, routeEndRow, routeStartCol, routeScale;

	protected Table_Abstract corridorTable = new Table_Memory();

	protected int corridorId, corridorStartRow, corridorEndRow, corridorStartCol, corridorScale;

	protected Table_Abstract vertexTable = new Table_Memory();

	protected HashMap_Integer vertexIndexMap = new HashMap_Integer();

	protected HashMap_Integers<Integer> vertexPairLookup = new HashMap_Integers<Integer>();

	protected int vertexId, vertexRow, vertexGroup, vertexFlag, vertexX, vertexY, vertexZ;

	protected Table_Abstract pointTable = new Table_Memory();

	protected HashMap_Integer pointIndexMap = new HashMap_Integer();

	protected HashMap_Integers<Integer> pointPairLookup = new HashMap_Integers<Integer>();

	protected int pointId, pointRow, pointGroup, pointFlag, pointX, pointY, pointZ;

	protected Table_Abstract traceBuffer = new Table_Memory();

	protected int recordId, recordRow, recordCol, recordGridX, recordGridY, recordValue;

	protected int recordsWritten = 0;

	protected int nextRecordId = 999;

	protected TraceTable_Huge traceWriter;

	public TraceImport()
	{
		actionName = lookupStrings[49];

		actionFlags = 1024;
	}

	@Override
	protected void initialize()
	{
	}

	protected boolean createTables()
	{
		try
		{
			lineTable.setName(lookupStrings[83]);

			lineIndex = lineTable.column_append(lookupStrings[55], DataType.Int);

			lineRow = lineTable.column_append(lookupStrings[11], DataType.Int);

			lineCol = lineTable.column_append(lookupStrings[87], DataType.Int);

			lineValue = lineTable.column_append(lookupStrings[8], DataType.Float);

			lineFlag = lineTable.column_append(lookupStrings[85], DataType.Int);

			lineLabel = lineTable.column_append(lookupStrings[45], DataType.Text);

			nodeTable.setName(lookupStrings[42]);

			nodeIndex = nodeTable.column_append(lookupStrings[19], DataType.Int);

			nodeRow = nodeTable.column_append(lookupStrings[32], DataType.Int);

			nodeCol = nodeTable.column_append(lookupStrings[22], DataType.Int);

			nodeValue = nodeTable.column_append(lookupStrings[67], DataType.Float);

			nodeFlag = nodeTable.column_append(lookupStrings[24], DataType.Int);

			routeTable.setName(lookupStrings[47]);

			routeId = routeTable.column_append(lookupStrings[74], DataType.Int);

			routeStartRow = routeTable.column_append(lookupStrings[19], DataType.Int);

			routeEndRow = routeTable.column_append(lookupStrings[32], DataType.Int);

			routeStartCol = routeTable.column_append(lookupStrings[22], DataType.Int);

			routeScale = routeTable.column_append(lookupStrings[67], DataType.Float);

			corridorTable.setName(lookupStrings[43]);

			corridorId = corridorTable.column_append(lookupStrings[74], DataType.Int);

			corridorStartRow = corridorTable.column_append(lookupStrings[19], DataType.Int);

			corridorEndRow = corridorTable.column_append(lookupStrings[32], DataType.Int);

			corridorStartCol = corridorTable.column_append(lookupStrings[22], DataType.Int);

			corridorScale = corridorTable.column_append(lookupStrings[67], DataType.Float);

			traceBuffer.setName(lookupStrings[3]);

			recordId = traceBuffer.column_append(lookupStrings[25], DataType.Int);

			recordRow = traceBuffer.column_append(lookupStrings[31], DataType.Int);

			recordCol = traceBuffer.column_append(lookupStrings[2], DataType.Int);

			recordGridX = traceBuffer.column_append(lookupStrings[69], DataType.Int);

			recordGridY = traceBuffer.column_append(lookupStrings[20], DataType.Int);

			recordValue = traceBuffer.column_append(lookupStrings[88], DataType.Float);

			traceDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputPath, lookupStrings[26]);

			traceWriter = new TraceTable_Huge(traceDirectory, lookupStrings[76], traceBuffer, 8);

			pointTable.setName(lookupStrings[64]);

			pointId = pointTable.column_append(lookupStrings[52], DataType.Int);

			pointRow = pointTable.column_append(lookupStrings[0], DataType.Int);

			pointGroup = pointTable.column_append(lookupStrings[60], DataType.Int);

			pointFlag = pointTable.column_append(lookupStrings[65], DataType.Int);

			pointX = pointTable.column_append(lookupStrings[27], DataType.Double);

			pointY = pointTable.column_append(lookupStrings[71], DataType.Double);

			pointZ = pointTable.column_append(lookupStrings[30], DataType.Double);

			vertexTable.setName(lookupStrings[33]);

			vertexId = vertexTable.column_append(lookupStrings[72], DataType.Int);

			vertexRow = vertexTable.column_append(lookupStrings[37], DataType.Int);

			vertexGroup = vertexTable.column_append(lookupStrings[61], DataType.Int);

			vertexFlag = vertexTable.column_append(lookupStrings[75], DataType.Int);

			vertexX = vertexTable.column_append(lookupStrings[86], DataType.Double);

			vertexY = vertexTable.column_append(lookupStrings[38], DataType.Double);

			vertexZ = vertexTable.column_append(lookupStrings[50], DataType.Double);

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);

			errorMessage = ex.getMessage();

			hasError = true;

			return false;
		}
	}

	protected boolean validateOutputDirectory()
	{
		try
		{
			if ( ! parameters.string_exists(lookupStrings[10]))
			{
				errorMessage = lookupStrings[70];

				hasError = true;

				return false;
			}

			basePath = parameters.string_get(lookupStrings[35]);

			if ( ! Tools_FileSystem.exists_path(basePath))
			{
				errorMessage = lookupStrings[54];

				hasError = true;

				return false;
			}

			outputPath = basePath + "" + runName;

			//	The output directory must not exist yet
			if (Tools_FileSystem.exists_path(outputPath))
			{
				errorMessage = lookupStrings[13];

				hasError = true;

				return false;
			}

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);

			errorMessage = ex.getMessage();

			hasError = true;

			return false;
		}
	}

	protected boolean readOutputMode()
	{
		try
		{
			if ( ! parameters.string_exists(lookupStrings[40]))
			{
				errorMessage = lookupStrings[6];

				hasError = true;

				return false;
			}

			outputMode = parameters.string_get(lookupStrings[81]);

			if ( ! outputMode.equalsIgnoreCase(lookupStrings[80]))
			{
				outputMode = lookupStrings[41];
			}

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);

			errorMessage = ex.getMessage();

			hasError = true;

			return false;
		}
	}

	protected boolean readGridSize()
	{
		try
		{
			if ( ! parameters.string_exists(lookupStrings[53]))
			{
				errorMessage = lookupStrings[23];

				hasError = true;

				return false;
			}

			gridSize = parameters.string_get(lookupStrings[56]);

			if ( ! gridSize.equalsIgnoreCase(lookupStrings[90]))
			{
				gridSize = lookupStrings[17];
			}

			double binSize = Pecos.gridSize(gridSize);

			gridConverter.setBinSize(binSize, binSize);

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);

			errorMessage = ex.getMessage();

			hasError = true;

			return false;
		}
	}

	protected boolean readInputPath()
	{
		try
		{
			if ( ! parameters.string_exists(lookupStrings[89]))
			{
				errorMessage = lookupStrings[4];

				hasError = true;

				return false;
			}

			inputFilePath = parameters.string_get(lookupStrings[15]);

			if ( ! Tools_FileSystem.exists_file(inputFilePath))
			{
				errorMessage = lookupStrings[68];

				hasError = true;

				return false;
			}

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);

			errorMessage = ex.getMessage();

			hasError = true;

			return false;
		}
	}

	protected boolean readRunName()
	{
		try
		{
			if ( ! parameters.string_exists(lookupStrings[16]))
			{
				errorMessage = lookupStrings[39];

				hasError = true;

				return false;
			}

			runName = parameters.string_get(lookupStrings[62]);

			if (runName.length() > 1)
			{
				return true;
			}
			else
			{
				errorMessage = lookupStrings[59];

				hasError = true;

				return false;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);

			errorMessage = ex.getMessage();

			hasError = true;

			return false;
		}
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			if ( ! readGridSize())
			{
				return false;
			}

			if ( ! readOutputMode())
			{
				return false;
			}

			if ( ! readInputPath())
			{
				return false;
			}

			if ( ! readRunName())
			{
				return false;
			}

			if ( ! validateOutputDirectory())
			{
				return false;
			}

			if ( ! createTables())
			{
				return false;
			}

			parseInputFile(monitor);

			String tracesDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputPath, lookupStrings[34]);

			String tableDirectory = Tools_FileSystem.confirmSubDirectoryExists(tracesDirectory, lookupStrings[44]);

			corridorTable.saveToPath(outputPath);

			routeTable.saveToPath(outputPath);

			nodeTable.saveToPath(outputPath);

			lineTable.saveToPath(outputPath);

			vertexTable.saveToPath(tableDirectory);

			pointTable.saveToPath(tableDirectory);

			String databasePath = outputPath + "" + lookupStrings[46];

			DatabaseConnection dbc = JdbcHelper.openDefaultDatabase(false, databasePath);

			dbc.createTable(corridorTable);

			dbc.insertRows(corridorTable, 0);

			dbc.createTable(routeTable);

			dbc.insertRows(routeTable, 0);

			dbc.createTable(nodeTable);

			dbc.insertRows(nodeTable, 0);

			dbc.createTable(lineTable);

			dbc.insertRows(lineTable, 0);

			databasePath = tableDirectory + "" + lookupStrings[63];

			dbc = JdbcHelper.openDefaultDatabase(false, databasePath);

			long t1 = System.currentTimeMillis();

			dbc.createTable(vertexTable);

			dbc.insertRows(vertexTable, 0);

			dbc.createTable(pointTable);

			dbc.insertRows(pointTable, 0);

			long t2 = System.currentTimeMillis();

			System.out.println(lookupStrings[28]  + Long.toString(t2 - t1));

			buildTraceTable(monitor);

			String gridPath = outputPath + "" + lookupStrings[14];

			gridConverter.save(gridPath);

			ParameterTree settings = new ParameterTree();

			Date now = new Date();

			String nowText = now.toString();

			settings.string_put(lookupStrings[56], gridSize);

			settings.string_put(lookupStrings[81], outputMode);

			settings.bool_put(lookupStrings[73], false);

			settings.bool_put(lookupStrings[77], true);

			settings.bool_put(lookupStrings[29], true);

			settings.int_put(lookupStrings[84], vertexTable.row_count());

			settings.int_put(lookupStrings[48], pointTable.row_count());

			settings.int_put(lookupStrings[78], recordsWritten);

			settings.string_put(lookupStrings[57], lookupStrings[58]);

			settings.string_put(lookupStrings[7], nowText);

			String settingsPath = outputPath + "" + lookupStrings[79];

			settings.save(settingsPath);

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);

			errorMessage = ex.getMessage();

			hasError = true;

			return false;
		}
	}

	protected void writeRecord(int row1, int col1, int row2, int col2)
	{
		try
		{
			if ( ! vertexPairLookup.containsKey(row1, col1))
			{
				return;
			}

			if ( ! pointPairLookup.containsKey(row2, col2))
			{
				return;
			}

			int vertexIndex = vertexPairLookup.get(row1, col1);

			int pointIndex = pointPairLookup.get(row2, col2);

			int V_Id = vertexTable.getInt(vertexIndex, vertexId);

			int R_Id = pointTable.getInt(pointIndex, pointId);

			double vx = vertexTable.getDouble(vertexIndex, vertexX);

			double vy = vertexTable.getDouble(vertexIndex, vertexY);

			double rx = pointTable.getDouble(pointIndex, pointX);

			double ry = pointTable.getDouble(pointIndex, pointY);

			//	Midpoint between vertex and point
			double x = 0.5 * (vx + rx);

			double y = 0.5 * (vy + ry);

			gridConverter.setWorldLocation(x, y);

			int P = gridConverter.inline;

			int Q = gridConverter.crossline;

			nextRecordId++;

			recordsWritten++;

			int row = traceBuffer.row_increment();

			try
			{
				traceBuffer.putInt(row, recordId, nextRecordId);

				traceBuffer.putInt(row, recordRow, V_Id);

				traceBuffer.putInt(row, recordCol, R_Id);

				traceBuffer.putInt(row, recordGridX, P);

				traceBuffer.putInt(row, recordGridY, Q);

				traceBuffer.putFloat(row, recordValue, -9999.0F);

				//	Flush the buffer to the trace writer once it grows large
				if (traceBuffer.row_count() > 5000)
				{
					traceWriter.appendTable(traceBuffer);

					traceBuffer.row_clear(false);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void buildTraceTable(IProgressMonitor monitor)
	{
		String[] flags = runtime.ExecutionTracker.getFlags();

		try
		{
			monitor.setMessage_Level1(lookupStrings[36]);

			nextRecordId = 999;

			recordsWritten = 0;

			int row = 0;

			vertexLookups:
			{
				while (row < vertexTable.row_count())
				{
					int internalVertexId = vertexTable.getInt(row, vertexGroup);

					int externalVertexId = vertexTable.getInt(row, vertexRow);

					try
					{
						vertexPairLookup.put(new Integer(row), internalVertexId, externalVertexId);

						row++;

						if (flags != null)
						{
							break vertexLookups;
						}
					}
					catch (Exception ex)
					{
						throw ex;
					}
				}

				row = 0;
			}

			pointLookups:
			{
				while (row < pointTable.row_count())
				{
					int internalPointId = pointTable.getInt(row, pointGroup);

					int externalPointId = pointTable.getInt(row, pointRow);

					try
					{
						pointPairLookup.put(new Integer(row), internalPointId, externalPointId);

						row++;

						if (flags != null)
						{
							break pointLookups;
						}
					}
					catch (Exception ex)
					{
						throw ex;
					}
				}

				row = 0;
			}

			int pendingRows = 0;

			corridors:
			{
				for (; row < corridorTable.row_count(); row++)
				{
					double percentDone = 100.0 * row / corridorTable.row_count();

					monitor.setPercentDone(percentDone);

					int corridorId = corridorTable.getInt(row, this.corridorId);

					int vGroup = corridorTable.getInt(row, corridorStartRow);

					int vStart = corridorTable.getInt(row, corridorEndRow);

					int vEnd = corridorTable.getInt(row, corridorStartCol);

					float dd = corridorTable.getFloat(row, corridorScale);

					int vStep = Math.round(dd);

					vStep = Math.max(vStep, 1);

					if (flags != null)
					{
						break corridors;
					}

					for (int p = 0; p < routeTable.row_count(); p++)
					{
						int routeId = routeTable.getInt(p, this.routeId);

						if (routeId == corridorId)
						{
							int rGroup = routeTable.getInt(p, routeStartRow);

							int rStart = routeTable.getInt(p, routeEndRow);

							int rEnd = routeTable.getInt(p, routeStartCol);

							float ff = routeTable.getFloat(p, routeScale);

							int rStep = Math.round(ff);

							rStep = Math.max(rStep, 1);

							//	Write a record for every vertex/point pair of the matching corridor and route
							for (int v = vStart; v <= vEnd; v += vStep)
							{
								for (int r = rStart; r <= rEnd; r += rStep)
								{
									writeRecord(vGroup, v, rGroup, r);
								}
							}
						}
					}

					String status;

					status = String.format(lookupStrings[5], nextRecordId + 1 - 1000);

					System.out.println(status);

					monitor.setMessage_Level2(status);
				}

				pendingRows = traceBuffer.row_count();
			}

			boolean flush = (pendingRows > 0);

			try
			{
				if (flush)
				{
					traceWriter.appendTable(traceBuffer);

					traceBuffer.row_clear(false);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			traceWriter.finishedAppending(null);

			traceWriter = null;

			monitor.setMessage_Level1(lookupStrings[1]);

			new TraceTable_Huge_Wrapper(traceDirectory);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void parseInputFile(IProgressMonitor monitor) throws Exception
	{
		String[] flags = runtime.ExecutionTracker.getFlags();

		try
		{
			String line;

			BufferedReader br = new BufferedReader(new FileReader(inputFilePath));

			ArrayList<String> tokens;

			line = br.readLine();

			int lastLinePath = -9999;

			int lastCurvePath = -9999;

			int maxNodeIndex = 999;

			int maxPointIndex = 999;

			while ((line != null) && !cancelled)
			{
				tokens = Tools_Strings.tokenizer(line);

				records:
				{
					try
					{
						do
						{
							if (tokens.size() < 6)
							{
								break;
							}

							if ( ! tokens.get(0).equalsIgnoreCase(lookupStrings[18]))
							{
								break;
							}

							int index = Integer.parseInt(tokens.get(1));

							int row = Integer.parseInt(tokens.get(2));

							int col = Integer.parseInt(tokens.get(3));

							float value = Float.parseFloat(tokens.get(4));

							int flag = Integer.parseInt(tokens.get(5));

							int nodeRow = nodeTable.row_increment();

							nodeTable.putInt(nodeRow, this.nodeIndex, index);

							nodeTable.putInt(nodeRow, this.nodeRow, row);

							nodeTable.putInt(nodeRow, this.nodeCol, col);

							nodeTable.putFloat(nodeRow, this.nodeValue, value);

							nodeTable.putInt(nodeRow, this.nodeFlag, flag);
						}
						while (false);

						do
						{
							if (tokens.size() < 7)
							{
								break;
							}

							if ( ! tokens.get(0).equalsIgnoreCase(lookupStrings[9]))
							{
								break;
							}

							int index = Integer.parseInt(tokens.get(1));

							int row = Integer.parseInt(tokens.get(2));

							int col = Integer.parseInt(tokens.get(3));

							float value = Float.parseFloat(tokens.get(4));

							int flag = Integer.parseInt(tokens.get(5));

							String label = tokens.get(6);

							int lineRow = lineTable.row_increment();

							lineTable.putInt(lineRow, this.lineIndex, index);

							lineTable.putInt(lineRow, this.lineRow, row);

							lineTable.putInt(lineRow, this.lineCol, col);

							lineTable.putFloat(lineRow, this.lineValue, value);

							lineTable.putInt(lineRow, this.lineFlag, flag);

							lineTable.putString(lineRow, this.lineLabel, label);
						}
						while (false);

						do
						{
							if (tokens.size() < 2)
							{
								break;
							}

							if ( ! tokens.get(0).equalsIgnoreCase(lookupStrings[51]))
							{
								break;
							}

							lastLinePath = Integer.parseInt(tokens.get(1));
						}
						while (false);

						do
						{
							if (tokens.size() < 5)
							{
								break;
							}

							if ( ! tokens.get(0).equalsIgnoreCase(lookupStrings[21]))
							{
								break;
							}

							int startRow = Integer.parseInt(tokens.get(1));

							int endRow = Integer.parseInt(tokens.get(2));

							int col = Integer.parseInt(tokens.get(3));

							float scale = Float.parseFloat(tokens.get(4));

							int charRow = corridorTable.row_increment();

							corridorTable.putInt(charRow, this.corridorId, lastLinePath);

							corridorTable.putInt(charRow, this.corridorStartRow, startRow);

							corridorTable.putInt(charRow, this.corridorEndRow, endRow);

							corridorTable.putInt(charRow, this.corridorStartCol, col);

							corridorTable.putFloat(charRow, this.corridorScale, scale);
						}
						while (false);

						do
						{
							if (tokens.size() < 2)
							{
								break;
							}

							if ( ! tokens.get(0).equalsIgnoreCase(lookupStrings[74]))
							{
								break;
							}

							lastCurvePath = Integer.parseInt(tokens.get(1));
						}
						while (false);

						do
						{
							if (tokens.size() < 5)
							{
								break;
							}

							if ( ! tokens.get(0).equalsIgnoreCase(lookupStrings[82]))
							{
								break;
							}

							int startRow = Integer.parseInt(tokens.get(1));

							int endRow = Integer.parseInt(tokens.get(2));

							int col = Integer.parseInt(tokens.get(3));

							float scale = Float.parseFloat(tokens.get(4));

							int charRow = routeTable.row_increment();

							routeTable.putInt(charRow, this.routeId, lastCurvePath);

							routeTable.putInt(charRow, this.routeStartRow, startRow);

							routeTable.putInt(charRow, this.routeEndRow, endRow);

							routeTable.putInt(charRow, this.routeStartCol, col);

							routeTable.putFloat(charRow, this.routeScale, scale);
						}
						while (false);

						do
						{
							if (tokens.size() < 10)
							{
								break;
							}

							if ( ! tokens.get(0).equalsIgnoreCase(lookupStrings[66]))
							{
								break;
							}

							int group = Integer.parseInt(tokens.get(1));

							int startRow = Integer.parseInt(tokens.get(2));

							int endRow = Integer.parseInt(tokens.get(3));

							float dd = Float.parseFloat(tokens.get(4));

							int step = Math.round(dd);

							step = Math.max(step, 1);

							double startX = Double.parseDouble(tokens.get(5));

							double startY = Double.parseDouble(tokens.get(6));

							double endX = Double.parseDouble(tokens.get(7));

							double endY = Double.parseDouble(tokens.get(8));

							double Z = Double.parseDouble(tokens.get(9));

							double dx = 0;

							double dy = 0;

							if (endRow > startRow)
							{
								dx = (endX - startX) / (endRow - startRow);

								dy = (endY - startY) / (endRow - startRow);
							}

							int count = 1 + (endRow - startRow) / step;

							for (int k = 0; k < count; k++)
							{
								maxPointIndex++;

								int row = startRow + k * step; //Not k - step!

								double x, y;

								x = startX + dx * (row - startRow);

								y = startY + dy * (row - startRow);

								int pointsRow = pointTable.row_increment();

								try
								{
									pointTable.putInt(pointsRow, pointId, maxPointIndex);

									pointTable.putInt(pointsRow, pointRow, row);

									pointTable.putInt(pointsRow, pointGroup, group);

									pointTable.putInt(pointsRow, pointFlag, 1);

									pointTable.putDouble(pointsRow, pointX, x);

									pointTable.putDouble(pointsRow, pointY, y);

									pointTable.putDouble(pointsRow, pointZ, Z);

									if (flags != null)
									{
										break records;
									}
								}
								catch (Exception ex)
								{
									throw ex;
								}
							}
						}
						while (false);

						do
						{
							if (tokens.size() < 10)
							{
								break;
							}

							if ( ! tokens.get(0).equalsIgnoreCase(lookupStrings[12]))
							{
								break;
							}

							int group = Integer.parseInt(tokens.get(1));

							int startRow = Integer.parseInt(tokens.get(2));

							int endRow = Integer.parseInt(tokens.get(3));

							float dd = Float.parseFloat(tokens.get(4));

							int step = Math.round(dd);

							step = Math.max(step, 1);

							double startX = Double.parseDouble(tokens.get(5));

							double startY = Double.parseDouble(tokens.get(6));

							double endX = Double.parseDouble(tokens.get(7));

							double endY = Double.parseDouble(tokens.get(8));

							double Z = Double.parseDouble(tokens.get(9));

							double dx = 0;

							double dy = 0;

							if (endRow > startRow)
							{
								dx = (endX - startX) / (endRow - startRow);

								dy = (endY - startY) / (endRow - startRow);
							}

							int count = 1 + (endRow - startRow) / step;

							for (int k = 0; k < count; k++)
							{
								maxNodeIndex++;

								int row = startRow + k * step; //Not k - step!

								double x, y;

								x = startX + dx * (row - startRow);

								y = startY + dy * (row - startRow);

								int verticesRow = vertexTable.row_increment();

								try
								{
									vertexTable.putInt(verticesRow, vertexId, maxNodeIndex);

									vertexTable.putInt(verticesRow, vertexRow, row);

									vertexTable.putInt(verticesRow, vertexGroup, group);

									vertexTable.putInt(verticesRow, vertexFlag, 1);

									vertexTable.putDouble(verticesRow, vertexX, x);

									vertexTable.putDouble(verticesRow, vertexY, y);

									vertexTable.putDouble(verticesRow, vertexZ, Z);

									if (flags != null)
									{
										break records;
									}
								}
								catch (Exception ex)
								{
									throw ex;
								}
							}
						}
						while (false);
					}
					catch (Exception ex)
					{
						throw ex;
					}

					line = br.readLine();
				}

				if (flags != null)
				{
					break;
				}
			}

			br.close();
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	private static final String[] lookupStrings;

	//	Decodes the string table when the class is loaded
	static
	{
		String[] decoded = new String[91];

		int count = 0;

		String source = "";

		int sourceLength = source.length();

		char chunkLength = '\u000b';

		int position = -1;

		outer:
		while (true)
		{
			int seed = 53;

			position++;

			if (position + chunkLength > sourceLength) { lookupStrings = decoded; break outer; }
			String chunk = source.substring(position, position + chunkLength);

			int stage = -1;

			while (true)
			{
				char[] chars = chunk.toCharArray();

				for (int index = 0; index < chars.length; index++)
				{
					int mask;

					switch (index % 7)
					{
						case 0:
							mask = 51;
							break;

						case 1:
							mask = 9;
							break;

						case 2:
							mask = 115;
							break;

						case 3:
							mask = 12;
							break;

						case 4:
							mask = 110;
							break;

						case 5:
							mask = 8;
							break;

						default:
							mask = 9;
							break;
					}

					chars[index] = (char) (chars[index] ^ (seed ^ mask));
				}

				String value = new String(chars).intern();

				switch (stage)
				{
					case 0:
					{
						decoded[count++] = value;

						position += chunkLength;

						if (position < sourceLength)
						{
							chunkLength = source.charAt(position);

							break;
						}

						lookupStrings = decoded;

						break outer;
					}

					default:
					{
						decoded[count++] = value;

						position += chunkLength;

						if (position < sourceLength)
						{
							chunkLength = source.charAt(position);

							continue outer;
						}

						source = "";

						sourceLength = source.length();

						chunkLength = '\b';

						position = -1;
					}
					break;
				}

				seed = 33;

				position++;

				chunk = source.substring(position, position + chunkLength);

				stage = 0;
			}
		}
	}
}
