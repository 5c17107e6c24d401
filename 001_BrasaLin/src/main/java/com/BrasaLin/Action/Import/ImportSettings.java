package com.BrasaLin.Action.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/// \brief Imports a directory of binary pick files into a new statics project, as TraceImportAction imports text files
/// The directory holds the files that the synthetic geometry export writes, little-endian: geometry files of 72-byte station
/// records (marker 90909, id, station, source, offset, line, x, y, z and three more values) for the shots and the receivers,
/// and pick files of 12-byte records (shot id, receiver id, pick time as a float). The shots become the points, the receivers
/// the nodes and the picks the traces of TraceImportAction's tables, which writes the project from them.
public class ImportSettings extends TraceImportAction
{
	/// Parameter: the directory of the files to import
	public static final String INPUT_DIRECTORY = "InputDirectory";

	public static final int STATION_MARKER = 90909;
	public static final int STATION_RECORD_SIZE = 72;
	public static final int PICK_RECORD_SIZE = 12;

	/// The geometry file that holds the shots; the other geometry files hold receivers
	protected String shotFile = null;
	protected final ArrayList<String> geometryFiles = new ArrayList<>();

	/// \brief Take the input files from the directory: the geometry files, then the pick files
	@Override
	protected boolean readInputFiles()
	{
		try
		{
			if (!parameters.string_exists(INPUT_DIRECTORY))
			{
				errorMessage = "No input directory";
				hasError = true;

				return false;
			}

			String directory = parameters.string_get(INPUT_DIRECTORY);

			if (!Tools_FileSystem.exists_path(directory))
			{
				errorMessage = "No directory " + directory;
				hasError = true;

				return false;
			}

			ArrayList<String> pickFiles = new ArrayList<>();
			geometryFiles.clear();

			for (String path : Tools_FileSystem.files(directory, true))
			{
				if (isGeometryFile(path))
					geometryFiles.add(path);
				else if (new File(path).length() > 0 && new File(path).length() % PICK_RECORD_SIZE == 0)
					pickFiles.add(path);
			}

			if (pickFiles.isEmpty())
			{
				errorMessage = "No binary pick file in " + directory;
				hasError = true;

				return false;
			}

			shotFile = findShotFile(pickFiles.get(0));

			inputFiles = new ArrayList<>(geometryFiles);
			inputFiles.addAll(pickFiles);

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);

			errorMessage = e.getMessage();
			hasError = true;

			return false;
		}
	}

	/// \return true when the file is made of whole station records and starts with the marker
	protected static boolean isGeometryFile(String path) throws Exception
	{
		long length = new File(path).length();
		if (length == 0 || length % STATION_RECORD_SIZE != 0)
			return false;

		try (DataInputStream in = new DataInputStream(new FileInputStream(path)))
		{
			return readRecord(in, 4).getInt() == STATION_MARKER;
		}
	}

	/// \return the geometry file that holds the shot of the first pick, null when none does
	protected String findShotFile(String pickFile) throws Exception
	{
		int shotId;
		try (DataInputStream in = new DataInputStream(new FileInputStream(pickFile)))
		{
			shotId = readRecord(in, PICK_RECORD_SIZE).getInt();
		}

		for (String path : geometryFiles)
		{
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path))))
			{
				for (long r = new File(path).length() / STATION_RECORD_SIZE; r > 0; r--)
				{
					ByteBuffer record = readRecord(in, STATION_RECORD_SIZE);
					if (record.getInt(4) == shotId)
						return path;
				}
			}
		}

		return null;
	}

	protected static ByteBuffer readRecord(DataInputStream in, int size) throws Exception
	{
		byte[] bytes = new byte[size];
		in.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/// \brief Read one file: the shots or the receivers of a geometry file, or the picks of a pick file
	@Override
	protected void loadFile(int fileIndex, String filePath, IProgressMonitor progressMonitor) throws Exception
	{
		try
		{
			File file = new File(filePath);

			fileCounter++;

			int row = fileTable.row_increment();

			fileTable.putInt(row, fileIndexColumn, fileCounter);
			fileTable.putString(row, fileNameColumn, file.getName());
			fileTable.putString(row, fileParentColumn, file.getParent());

			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
			{
				if (filePath.equals(shotFile))
					loadShots(in, fileIndex);
				else if (geometryFiles.contains(filePath))
					loadReceivers(in);
				else
					loadPicks(in);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/// \brief Each shot becomes a point: its line the region, x and y, then z and the next two values
	protected void loadShots(DataInputStream in, int fileIndex) throws Exception
	{
		while (!cancelled)
		{
			ByteBuffer record;
			try { record = readRecord(in, STATION_RECORD_SIZE); }
			catch (EOFException end) { break; }

			record.getInt();
			int id = record.getInt();
			record.getInt();
			record.getInt();
			record.getInt();
			int line = record.getInt();

			int row = pointTable.row_increment();

			pointTable.putInt(row, pointIdColumn, id);
			pointTable.putInt(row, pointRegionColumn, line);
			pointTable.putInt(row, pointFileIndexColumn, fileIndex);
			pointTable.putInt(row, pointTypeColumn, 1);

			pointTable.putDouble(row, pointXColumn, record.getDouble());
			pointTable.putDouble(row, pointYColumn, record.getDouble());

			pointTable.putDouble(row, pointValue1Column, record.getDouble());
			pointTable.putDouble(row, pointValue2Column, record.getDouble());
			pointTable.putDouble(row, pointValue3Column, record.getDouble());

			pointIndexMap.put(id, row);
		}
	}

	/// \brief Each receiver becomes a node with its x, y and z
	protected void loadReceivers(DataInputStream in) throws Exception
	{
		while (!cancelled)
		{
			ByteBuffer record;
			try { record = readRecord(in, STATION_RECORD_SIZE); }
			catch (EOFException end) { break; }

			int id = record.getInt(4);

			if (nodeIndexMap.containsKey(id))
				continue;

			int row = nodeTable.row_increment();

			nodeTable.putInt(row, nodeIdColumn, id);
			nodeTable.putInt(row, nodeCodeColumn, id);
			nodeTable.putInt(row, nodeTypeColumn, 1);
			nodeTable.putInt(row, nodeFlagColumn, 1);

			nodeTable.putDouble(row, nodeValue1Column, record.getDouble(24));
			nodeTable.putDouble(row, nodeValue2Column, record.getDouble(32));
			nodeTable.putDouble(row, nodeValue3Column, record.getDouble(40));

			nodeIndexMap.put(id, row);
		}
	}

	/// \brief Each pick becomes a trace in the grid cell of the midpoint between its shot and its receiver;
	/// a pick whose shot or receiver is not in the geometry is left out
	protected void loadPicks(DataInputStream in) throws Exception
	{
		while (!cancelled)
		{
			ByteBuffer record;
			try { record = readRecord(in, PICK_RECORD_SIZE); }
			catch (EOFException end) { break; }

			int shotId = record.getInt();
			int receiverId = record.getInt();
			float pick = record.getFloat();

			Integer shotRow = pointIndexMap.get(shotId);
			Integer receiverRow = nodeIndexMap.get(receiverId);

			if (shotRow == null || receiverRow == null)
				continue;

			double x = 0.5D * (pointTable.getDouble(shotRow, pointXColumn) + nodeTable.getDouble(receiverRow, nodeValue1Column));
			double y = 0.5D * (pointTable.getDouble(shotRow, pointYColumn) + nodeTable.getDouble(receiverRow, nodeValue2Column));

			gridConverter.setWorldLocation(x, y);

			traceCounter += 1;

			int row = traceTable.row_increment();

			traceTable.putInt(row, traceZeroColumn, 0);
			traceTable.putInt(row, traceSeqColumn, traceCounter);
			traceTable.putInt(row, traceFileIndexColumn, fileCounter);

			traceTable.putInt(row, tracePointIdColumn, shotId);
			traceTable.putInt(row, traceRegionColumn, receiverId);

			traceTable.putInt(row, traceGridXColumn, gridConverter.inline);
			traceTable.putInt(row, traceGridYColumn, gridConverter.crossline);

			traceTable.putFloat(row, traceValueColumn, pick);

			if (traceTable.row_count() > 5000)
			{
				traceTableHuge.appendTable(traceTable);
				traceTable.row_clear(false);
			}

			recordCount += 1;
		}

		if (traceTable.row_count() > 0)
		{
			traceTableHuge.appendTable(traceTable);
			traceTable.row_clear(false);
		}
	}
}
