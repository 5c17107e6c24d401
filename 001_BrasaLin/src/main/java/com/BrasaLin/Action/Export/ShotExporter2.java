/*
 * Exports refraction shot gathers to NumPy data. execute walks the session's shot table, and for
 * each row whose boolean flag column is false it calls exportShot. exportShot loads that shot into
 * the shared ensemble field, sorts it, and streams its good traces to the NumPyExporter in groups
 * of neighbouring traces that share one header value, each group opened by prep and closed by
 * finish. exportShotToFile, marked deprecated, instead builds a whole .npy file in memory and
 * writes it in one go, and printFileHeader reads back the leading header bytes of such a file.
 * Header keys and printed labels come from the strings table built in the static initializer.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.NumPy.NumPyExporter;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class ShotExporter2 extends ActionBase {

	/**
	 * Must be set before execute, which passes it to a new NumPyExporter.
	 */
	public String outputPath;

	/**
	 * Taken once from the session singleton when the action is constructed; execute and exportShot
	 * both read this table.
	 */
	protected Table_Abstract shotTable = RefractionSession.getInstance().shotTable();
	/**
	 * Reused for every shot, since exportShot reloads it through ensemble_Shot instead of
	 * allocating a new one.
	 */
	protected com.SoldeBex.Ensemble.Ensemble ensemble = new com.SoldeBex.Ensemble.Ensemble();

	/**
	 * Replaced on each execute call and then shared by every exportShot call of that run.
	 */
	protected NumPyExporter exporter;

	@Override
	public boolean execute(IProgressMonitor iProgressMonitor) {
		try {

			iProgressMonitor.setMessage_Level1(strings[15]);

			// Create the exporter for the output path.
			exporter = new NumPyExporter(outputPath);

			// Column whose boolean value, when true, makes the loop skip the row.
			int shotNumber_column = shotTable.column_indexOfColumn(strings[8]);

			// Loop over shots
			for (int shotTableRow = 0; shotTableRow < shotTable.row_count(); shotTableRow++) {
				// Progress only advances on exported rows; e.g. with 4 rows, finishing index 1
				// reports 50%.
				if (!shotTable.getBool(shotTableRow, shotNumber_column)) {
					exportShot(shotTableRow);
					iProgressMonitor.setPercentDone((100. * (shotTableRow + 1)) / shotTable.row_count());
				}
			}

			// exportShot catches its own exceptions, so a failing shot is recorded but neither
			// stops the loop nor makes this return false.
			return true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return false;
	}

	/**
	 * Exports the good traces of one shot through the NumPy exporter.
	 * 
	 * @param ensemble_row row of the shot in the shot table
	 */
	protected void exportShot(int ensemble_row) {
		try {

			// Get shot info
			int shotNumber = shotTable.getInt(ensemble_row, shotTable.column_indexOfColumn(strings[11]));

			// Load the shot ensemble
			RefractionSession.getInstance().ensemble_Shot(ensemble, shotNumber, true);
			// Sorting by four header keys puts traces with equal grouping values next to each
			// other, which the grouping loop below relies on.
			ensemble.sortInt(0, strings[30], strings[24], strings[2], strings[28]);
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);

			// Count good traces
			int goodTraces = 0;
			for (int j = 0; j < ensemble.traceCount(); j++) {
				EnsembleTrace trace = ensemble.trace(j);
				if (trace.hasData() && trace.traceOkay()) {
					goodTraces++;
				}
			}
			// If there are no good traces, bail
			if (goodTraces == 0) {
				System.out.println(strings[6] + shotNumber + strings[0] + shotNumber);
				return;
			}

			EnsembleHeaderDictionary dict = ensemble.dictionary();
			int sampleInterval = dict.getEntryIndex(strings[5], strings[32]);
			int traceNo = ensemble.dictionary().getEntryIndex(strings[22], strings[12]);
			int enum_index = ensemble.dictionary().getEntryIndex(strings[2], strings[10]);
			int offset_index = ensemble.dictionary().getEntryIndex(strings[22], strings[13]);
			int currentEnsemble = 0;
			boolean endEnsemble = false;
			boolean nextEnsemble = true;
			// Taken from trace 0's data even when that trace is skipped as bad; each exported
			// header interval is divided by it, e.g. 2.0 over 4.0 gives 0.5.
			float nyquist = ensemble.trace(0).data().getSampleInterval();
			for (int j = 0; j < ensemble.traceCount(); j++) {
				float[] normData;
				EnsembleTrace trace = ensemble.trace(j);
				if (!trace.hasData() || !trace.traceOkay()) {
					continue;
				}
				// Header value that decides grouping; a change between neighbouring traces starts
				// a new prep/finish group.
				int traceEnum = trace.header().getInt(enum_index);

				// The first good trace of a group opens it with the shot number, the group value
				// and this trace's sample count.
				if (nextEnsemble) {
					currentEnsemble = traceEnum;
					exporter.prep(shotNumber, currentEnsemble, trace.data().length());
					nextEnsemble = false;
					endEnsemble = false;

				}

				if (traceEnum == currentEnsemble) {
					int traceNo_ = trace.header().getInt(traceNo);
					float offset_ = trace.header().getFloat(offset_index);
					float sampleInterval_ = trace.header().getFloat(sampleInterval);
					sampleInterval_ = sampleInterval_ / nyquist;
					normData = trace.normalize();
					exporter.add(traceNo_, sampleInterval_, offset_, normData);
				}
				// The ensemble ends at the last trace or where the next trace starts another one
				if (j == ensemble.traceCount() - 1) {
					endEnsemble = true;
				}
				else {
					// Looks at trace j+1 whatever its quality, so the group closes before any
					// following trace with a different value.
					if (ensemble.trace(j + 1).header().getInt(enum_index) != traceEnum) {
						endEnsemble = true;
					}
				}
				if (endEnsemble) {
					// finish closes the group opened by prep, and nextEnsemble makes the next good
					// trace open a new one.
					exporter.finish();
					nextEnsemble = true;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes one shot as a single NPY version 1.0 file: a padded text header, then one
	 * little-endian float row per good trace holding trace number, source, offset and y followed
	 * by the normalized samples.
	 */
	@Deprecated
	protected void exportShotToFile(int ensemble_row, String filename) {
		try {
			Table_Abstract shotTable = RefractionSession.getInstance().shotTable();
			int shotNumber = shotTable.getInt(ensemble_row, shotTable.column_indexOfColumn(strings[21]));

			// Load the shot ensemble
			Ensemble ensemble = new Ensemble();
			RefractionSession.getInstance().ensemble_Shot(ensemble, shotNumber, true);
			ensemble.sortInt(0, strings[2], strings[10], strings[2], strings[1]);
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);

			// Values per row: four header values followed by the samples
			int rowLength = 4 + ensemble.trace(0).data().length();

			// Header entry indices used for the body data
			int offset = ensemble.dictionary().getEntryIndex(strings[22], strings[14]);
			int sourceNum = ensemble.dictionary().getEntryIndex(strings[22], strings[3]);
			int traceNo = ensemble.dictionary().getEntryIndex(strings[2], strings[10]);
			int y = ensemble.dictionary().getEntryIndex(strings[22], strings[9]);

			// Count good traces
			int goodTraces = 0;
			for (int j = 0; j < ensemble.traceCount(); j++) {
				EnsembleTrace trace = ensemble.trace(j);
				if (trace.hasData() && trace.traceOkay()) {
					goodTraces++;
				}
			}

			// If there are no good traces, bail
			if (goodTraces == 0) {
				System.out.println(strings[20]);
				return;
			}

			// Delete an existing file
			File file = new File(filename);
			// An existing file that cannot be deleted aborts the export through the exception
			// handler.
			if (file.exists()) {
				if (!file.delete()) {
					throw new Exception(strings[4] + filename);
				}
			}

			// Create the output stream and channel
			FileOutputStream outputStream = new FileOutputStream(file);
			FileChannel outputChannel = outputStream.getChannel();

			// --------------------------------------------------------------
			// --------------------------------------------------------------
			// HEADER DATA
			// --------------------------------------------------------------
			// --------------------------------------------------------------
			String first0x93 = strings[23];
			byte majorVersion = 0x01;
			byte minorVersion = 0x00;
			String labelString = strings[27];
			String wordType = strings[25];
			String shapeString = strings[7] + goodTraces + "" + rowLength + strings[31];

			// Each string is encoded as UTF-8, which may take more bytes than
			// it has characters. The newline is counted as bytes too.
			byte[] first0x93_utf8 = first0x93.getBytes(StandardCharsets.UTF_8);
			byte[] labelString_utf8 = labelString.getBytes(StandardCharsets.UTF_8);
			byte[] wordType_utf8 = wordType.getBytes(StandardCharsets.UTF_8);
			byte[] shapeString_utf8 = shapeString.getBytes(StandardCharsets.UTF_8);
			String newline = "\n";
			byte[] newline_utf8 = newline.getBytes(StandardCharsets.UTF_8);
			// Byte count of the header without padding: the 0x93 byte, the magic, 4 bytes of
			// version and length, the three header strings and the newline.
			int header_length_bytes = 1 + first0x93_utf8.length + 4 + labelString_utf8.length + wordType_utf8.length + shapeString_utf8.length + newline_utf8.length;

			// Compute the length of padding needed to block header size
			int padding = 0;
			// Pads so the whole header is a multiple of 16 bytes; e.g. 70 bytes gives 70 % 16 = 6
			// and padding 10, for 80 in total.
			if (header_length_bytes % 16 != 0) {
				padding = 16 - header_length_bytes % 16;
			}

			byte[] totalHeaderLength = new byte[2];
			// The stored length leaves out the 10-byte prefix of 0x93, magic, version and length
			// field; in the 80-byte example it is 70.
			short totalHeaderLength_js = (short) (header_length_bytes + padding - 10);
			// Written byte by byte, low byte first, because put(byte[]) ignores the buffer's byte
			// order.
			totalHeaderLength[0] = (byte) totalHeaderLength_js;
			totalHeaderLength[1] = (byte) (totalHeaderLength_js >> 8);
			// Four bytes per float; e.g. 3 good traces of 1000 samples make rows of 1004 floats
			// and 12048 body bytes. The size assumes every good trace has as many samples as trace
			// 0.
			int arraySize_description = header_length_bytes + padding + 4 * goodTraces * rowLength;
			ByteBuffer arrayBuffer = ByteBuffer.allocate(arraySize_description);
			// Affects only the putFloat calls of the body; the header bytes are put as raw arrays.
			arrayBuffer.order(ByteOrder.LITTLE_ENDIAN);
			arrayBuffer.put((byte) 0x93);
			arrayBuffer.put(first0x93_utf8);
			arrayBuffer.put(majorVersion);
			arrayBuffer.put(minorVersion);
			arrayBuffer.put(totalHeaderLength);
			arrayBuffer.put(labelString_utf8);
			arrayBuffer.put(wordType_utf8);
			arrayBuffer.put(shapeString_utf8);

			// Add spaces for requested block size. Add newline regardless.
			if (padding > 0) {
				byte[] buffer = new byte[padding];
				for (int j = 0; j < padding; j++) {
					buffer[j] = 0x20;
				}
				arrayBuffer.put(buffer);
			}
			arrayBuffer.put(newline_utf8);

			// --------------------------------------------------------------
			// --------------------------------------------------------------
			// BODY DATA
			// --------------------------------------------------------------
			// --------------------------------------------------------------
			for (int j = 0; j < ensemble.traceCount(); j++) {
				float[] normData;
				EnsembleTrace trace = ensemble.trace(j);
				if (!trace.hasData() || !trace.traceOkay()) {
					continue;
				}
				// Integer headers are widened to float so every row element has the same type.
				float traceNo_ = trace.header().getInt(traceNo);
				float source_ = trace.header().getInt(sourceNum);
				float y_ = trace.header().getFloat(y);
				float offset_ = trace.header().getFloat(offset);
				arrayBuffer.putFloat(traceNo_);
				arrayBuffer.putFloat(source_);
				// Offset is written before y, which is the order of the row layout.
				arrayBuffer.putFloat(offset_);
				arrayBuffer.putFloat(y_);
				normData = trace.normalize();
				for (int k = 0; k < trace.data().length(); k++) {
					arrayBuffer.putFloat(normData[k]);
				}
			}

			// Flip and write byte buffer
			arrayBuffer.flip();
			outputChannel.write(arrayBuffer);

			// CLOSE FILE CHANNEL AND OUTPUTSTREAM
			outputChannel.close();
			outputStream.flush();
			outputStream.close();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Prints the leading bytes of a file: the first byte, the next five as text, two single bytes,
	 * a little-endian short, and then that many bytes of header text.
	 */
	public void printFileHeader(String filename) {
		try {

			RandomAccessFile myFile = new RandomAccessFile(filename, "");
			long fileLength = myFile.length();
			ByteBuffer fileBuffer = ByteBuffer.allocate((int) fileLength);
			myFile.read(fileBuffer.array());
			// Order is set before getShort so the length is read low byte first, as
			// exportShotToFile writes it.
			fileBuffer.order(ByteOrder.LITTLE_ENDIAN);

			// MAGIC NUM / VERSION
			int versionMajor = fileBuffer.get() & 0xFF;
			byte[] magic_utf8 = new byte[5];
			for (int j = 0; j < magic_utf8.length; j++) {
				magic_utf8[j] = fileBuffer.get();
			}
			String magic_randomChar = new String(magic_utf8);

			// VERSION MINOR
			int versionMinor = fileBuffer.get() & 0xFF;
			int byteAfterVersion = fileBuffer.get() & 0xFF;

			// HEADER LENGTH
			short headerLengthShort = fileBuffer.getShort();

			// PRINT VERSION HEADER
			System.out.println(strings[26] + versionMajor);
			System.out.println(strings[29] + magic_randomChar);
			System.out.println(strings[19] + versionMinor);
			System.out.println(strings[17] + byteAfterVersion);
			System.out.println(strings[16] + headerLengthShort);

			// PRINT FILE HEADER
			byte[] fileHeader = new byte[headerLengthShort];
			fileBuffer.get(fileHeader);
			String fileHeaderStr = new String(fileHeader);
			fileHeaderStr.toCharArray();
			System.out.println(strings[18] + fileHeaderStr);

			// CLOSE FILE
			myFile.close();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Table of 33 strings used for header keys, column names and printed labels across the class,
	 * filled once by the static initializer.
	 */
	private static final String[] strings;
	static {
		String[] decoded = new String[33];
		int count = 0;
		// Two encoded blocks of length-prefixed chunks, each block with its own key
		String block = "";
		int blockLength = "".length();
		// Length of the first chunk; later lengths are read from the character that follows each
		// chunk.
		int chunkLength = '\'';
		int key = 30;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			// Stops when the next chunk would run past the end of the current block.
			if (pos + chunkLength > blockLength) break;
			char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 20;
						break;
					case 1:
						mask = 92;
						break;
					case 2:
						mask = 93;
						break;
					case 3:
						mask = 48;
						break;
					case 4:
						mask = 50;
						break;
					case 5:
						mask = 68;
						break;
					default:
						mask = 72;
						break;
				}
				// Each character is XORed with the block key combined with a mask chosen by its
				// position modulo 7.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// A character left in the block gives the next chunk's length, and the increment at
			// the top of the loop steps past it.
			if (pos < blockLength) {
				chunkLength = block.charAt(pos);
				continue;
			}
			// After the second block the loop ends; after the first it switches to the second
			// block with key 13 and a first chunk length of 4.
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			block = "";
			blockLength = "".length();
			chunkLength = 4;
			key = 13;
			pos = -1;
		}
		strings = decoded;
	}
}
