/*
 * Imports a list of SEG-Y files into a new output folder as one data set. execute first runs the
 * checks in a fixed order: dictionary, files, project name, then output directory. It then creates
 * the folder and the tables, and reads each file in batches of 2000 traces. Each batch is stamped
 * with file and trace ids, mapped into the geometry table, added to per-offset time statistics and
 * appended to a trace table. At the end the geometry and files tables are saved and loaded into a
 * database, followed by a parameter tree and two statistics files. The methods share their state
 * through fields, so the order of calls matters.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Geometry.EnsembleTableMapper;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * <p>
 * Imports the SEG-Y files listed in the action parameters into a new data set folder.
 * The data set holds a files table, a geometry table, a {@link TraceTable_Huge} with the
 * trace headers and trace data, a database with both tables, the {@link Segy_Dictionary},
 * a {@link ParameterTree} describing the data set and two statistics files with the
 * first valid sample times per offset bin.
 * @see Segy_Dictionary
 *
 */
public class SegyImport2 extends com.BrasaLin.Action.ActionBase
{
  /**
   * Read from the parameters by resolveOutputDirectory; the project folder is created under it.
   */
  protected String inputDirectory;
  
	protected String projectName;
	protected String outputPath;
	protected String traceTableDirectory;
	protected ArrayList<String> fileNames;
  /**
   * Only files that passed isFileOK in loadSegyFiles are kept here.
   */
  protected ArrayList<Segy> segyFiles;
  /**
   * Sum of traceCount over the accepted files; it is the denominator of the progress percentage.
   */
  protected long totalTraceCount;
  /**
   * Running total across all files, so the percentage keeps rising from file to file instead of
   * restarting.
   */
  protected long tracesProcessed;
  protected Segy_Dictionary segyDictionary;
  protected boolean validateHeaders;
  protected Table_Abstract geometryTable;
  protected EnsembleTableMapper geometryMapper;
  protected Table_Abstract filesTable;
  /**
   * The column indexes returned by column_append in initTables, used when each file's row is
   * filled in.
   */
  protected int fileIdColumn;
  protected int fileNameColumn;
  protected int filePathColumn;
  /**
   * Created lazily from the first non-empty ensemble, so it stays null if no trace is ever
   * appended.
   */
  protected TraceTable_Huge traceTable;
  /**
   * Sum of the counts returned by traceTable.appendEnsemble; it is stored in the parameter tree.
   */
  protected long appendedTraceCount;
  /**
   * Incremented before each file is imported, so the first file gets id 1000, the second 1001 and
   * so on.
   */
  protected int currentFileId;
  protected long reservedId;
  /**
   * Offset width of one statistics bin; an offset of 60 falls in bin 60 / 25 = 2.4, truncated to
   * 2.
   */
  protected double binSize;
  protected ArrayList<Bin> offsetBins;
  protected ArrayList<Bin> timeBins;
  
  public SegyImport2()
  {
    inputDirectory = "";
    projectName = "";
    outputPath = "";
    traceTableDirectory = "";
    fileNames = null;
    
    segyFiles = new ArrayList();
    totalTraceCount = 0L;
    tracesProcessed = 0L;
    
    segyDictionary = new Segy_Dictionary();
    validateHeaders = true;
    geometryTable = new Table_Memory();
    
    filesTable = new Table_Memory();
    
    // Starting one below the first id handed out, since importSegyFile increments before use.
    currentFileId = 999;
    reservedId = 999L;
    binSize = 25.0D;
    offsetBins = new ArrayList();
    timeBins = new ArrayList();
    
    actionName = strings[0];
    actionFlags = 1024;
  }
  
  /**
   * Adds the three columns of the files table and creates the trace table subdirectory under
   * outputPath. It also builds the geometry mapper, so outputPath and validateHeaders must already
   * be set. On failure it logs the exception, stores its message and returns false.
   */
  protected boolean initTables()
  {
    try
    {
      filesTable.setName(strings[16]);
      fileIdColumn = filesTable.column_append(strings[5], DataType.Int);
      fileNameColumn = filesTable.column_append(strings[33], DataType.Text);
      filePathColumn = filesTable.column_append(strings[54], DataType.Text);
      
      traceTableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputPath, strings[4]);
      
      geometryTable.setName(strings[8]);
      // validateHeaders was read by checkDictionary earlier, so the mapper gets the parameter
      // value, not the constructor default.
      geometryMapper = new EnsembleTableMapper(geometryTable, validateHeaders);
      
      geometryMapper.processAll = true;
      
      return true;
    }
    catch (Exception localException)
    {
      ExceptionMonitor.add(localException);
      
      errorMessage = localException.getMessage();
      hasError = true;
    }
    return false;
  }
  
  @Override
  protected void initialize()
  {
  }
  
  /**
   * Builds a Segy for each listed file name and attaches the shared dictionary to it, which must
   * already be loaded. Files that fail isFileOK are skipped without an error.
   */
  protected boolean loadSegyFiles()
  {
   	try
		{
			if (!parameters.stringList_exists(strings[38])) {
				errorMessage = strings[13];
				hasError = true;
				return false;
			}
			
			fileNames = parameters.stringList_get(strings[16]);
			
			for (Iterator localIterator = fileNames.iterator(); localIterator.hasNext();)
			{
				String str = (String)localIterator.next();
				
				Segy localSegy = new Segy();
				
			  localSegy.setFileName(str);
			  
        if (localSegy.isFileOK())
        {
          localSegy.setSegyDictionary(segyDictionary);
          segyFiles.add(localSegy);
          // Accumulated as a long, so the combined count of many large files does not overflow an
          // int.
          totalTraceCount += localSegy.traceCount();
        }
			}
			// Fails when no accepted file holds any trace, which also covers an empty list or a
			// list where every file was rejected.
			if (totalTraceCount < 1L)
			{
			  errorMessage = strings[11];
			  hasError = true;
				return false;
			}
			return true;
		}
	  catch (Exception localException)
	  {
			ExceptionMonitor.add(localException);
			errorMessage = localException.getMessage();
			hasError = true;
		}
		return false; 
	}

  /**
   * Needs projectName, so readProjectName must run first; only validates paths and creates
   * nothing.
   */
  protected boolean resolveOutputDirectory()
  {
	  try
	  {
			if (!parameters.string_exists(strings[24])) {
				errorMessage = strings[44];
				hasError = true;
				return false;
			}
			inputDirectory = parameters.string_get(strings[10]);
			
			if (!Tools_FileSystem.exists_path(inputDirectory)) {
				errorMessage = strings[21];
				hasError = true;
				return false;
			}
			outputPath = (inputDirectory + "" + projectName);
			// Refuses a path that already exists, so an import never writes into an existing data
			// set.
			if (Tools_FileSystem.exists_path(outputPath))
			{
				errorMessage = strings[60];
				hasError = true;
				return false;
			}
			return true;
	  }
	  catch (Exception localException)
	  {
	  	ExceptionMonitor.add(localException);
	    errorMessage = localException.getMessage();
	    hasError = true;
		}
	  return false;
	}

  /**
   * Reads the validateHeaders flag (default true), loads the dictionary file and checks the
   * required entries. The set of required entries depends on the flag: with true, one entry is
   * required; with false, two other entries are required instead. Every failing check sets its own
   * message and returns false at once.
   */
  protected boolean checkDictionary()
  {
	  try
	  {
			validateHeaders = parameters.bool_get(strings[61], true);
			
			if (!parameters.string_exists(strings[40]))
			{
				errorMessage = strings[26];
				hasError = true;
				return false;
			}
			String str = parameters.string_get(strings[35]);
			segyDictionary.setOpenFileName(str);
			if (!segyDictionary.isFileNameValid())
			{
				errorMessage = strings[52];
				hasError = true;
				return false;
			} 
			if (!segyDictionary.hasEntry(strings[2], strings[37])) {
				errorMessage = strings[23];
				hasError = true;
				return false;
			}
			if (validateHeaders)
			{
				if (!segyDictionary.hasEntry(strings[59], strings[59]))
				{
					errorMessage = strings[39];
					hasError = true;
					return false;
				}
			}
			else
			{
				if (!segyDictionary.hasEntry(strings[59], strings[9]))
				{
					errorMessage = strings[46];
					hasError = true;
					return false;
				}
				if (!segyDictionary.hasEntry(strings[59], strings[43]))
				{
					errorMessage = strings[18];
					hasError = true;
					return false;
				} 
			}
			if (!segyDictionary.hasEntry(strings[59], strings[55]))
			{
				errorMessage = strings[15];
				hasError = true;
				return false;
			}
			if (!segyDictionary.hasEntry(strings[59], strings[12]))
			{
				errorMessage = strings[19];
				hasError = true;
				return false;
			}
			return true;
	  }
	  catch (Exception localException)
	  {
			ExceptionMonitor.add(localException);
			errorMessage = localException.getMessage();
			hasError = true;
		}
	  return false;
	}

  /**
   * Rejects names under two characters; for example a one-letter name fails and a two-letter name
   * passes.
   */
  protected boolean readProjectName() 
	{
		try
		{
			if (!parameters.string_exists(strings[32])) {
				errorMessage = strings[50];
				hasError = true;
				return false;
			}

			projectName = parameters.string_get(strings[1]);

			if (projectName.length() < 2) {
				errorMessage = strings[7];
				hasError = true;
				return false;
			}
			return true;
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);

			errorMessage = localException.getMessage();
			hasError = true;
		}
		return false;
	}

	/**
	 * Runs the checks in order and stops at the first one that fails, since each later step
	 * depends on fields set by earlier ones. The trace table is finished before cancellation is
	 * checked, so a cancelled import deletes the whole output folder.
	 */
	@Override
	public boolean execute(IProgressMonitor progress)
  {
		try
		{
			if (!checkDictionary()) { return false;
			}
			if (!loadSegyFiles()) return false;
			if (!readProjectName()) return false;
			if (!resolveOutputDirectory()) { return false;
		}

			// Creates the project folder; initTables below places the trace table subdirectory
			// inside it.
			outputPath = Tools_FileSystem.confirmSubDirectoryExists(inputDirectory, projectName);

			if (!initTables()) return false;

			// Once cancelled is set, the remaining files are skipped but the loop still runs to
			// the end.
			for (Segy localSegy : segyFiles) {
        if (!cancelled) importSegyFile(localSegy, progress);
			}
			
			if (traceTable != null) traceTable.finishedAppending(null);
			
      if (cancelled)
      {
        Tools_FileSystem.deletePathIfExists(outputPath);

        errorMessage = strings[56];
        hasError = true;
        return false;
      }
			
			// Drops the reference once appending is finished.
			traceTable = null;
			
			progress.setMessage_Level1(strings[53]);
			
			new TraceTable_Huge_Wrapper(traceTableDirectory);

			progress.setMessage_Level1(strings[29]);
			
			geometryTable.saveToPath(outputPath);
			filesTable.saveToPath(outputPath);
			
			//insert geometry table and files table into database
			String databaseFileName = outputPath + "" + strings[3];
			// The database file is placed inside the output folder, next to the saved tables.
			DatabaseConnection databaseConnection = JdbcHelper.openDefaultDatabase(false, databaseFileName);
			
			// Measures table creation and row insertion for both tables, printed in milliseconds.
			long timeA = System.currentTimeMillis();
			databaseConnection.createTable(geometryTable);
			databaseConnection.insertRows(geometryTable, 0);
			databaseConnection.createTable(filesTable);
			databaseConnection.insertRows(filesTable, 0);
			long timeB = System.currentTimeMillis();
			System.out.println(strings[58] + Long.toString(timeB - timeA));
			
			String segyDictionaryFileName = outputPath + "" + strings[45] + Segy_Dictionary.FILE_EXTENSION;
			segyDictionary.setFileName(segyDictionaryFileName);
			
			// Records validateHeaders, the geometry row count, the appended trace count, the
			// dictionary path and the current date as text.
			ParameterTree localParameterTree = new ParameterTree();
			Date localDate = new Date();
			String str1 = localDate.toString();
			
			localParameterTree.bool_put(strings[47], validateHeaders);
			localParameterTree.int_put(strings[57], geometryTable.row_count());
			localParameterTree.long_put(strings[25], appendedTraceCount);
			localParameterTree.string_put(strings[30], strings[36]);
			localParameterTree.string_put(strings[35], segyDictionaryFileName);
			localParameterTree.string_put(strings[22], str1);
			
			String filePath = outputPath + "" + strings[41];
			localParameterTree.save(filePath);
			
			String summaryPath = outputPath + "" + strings[31];
			
			writeStatistics(offsetBins, strings[34]);
			writeStatistics(timeBins, strings[48]);
			
			return true;
		}
		catch (Exception localException)
		{
			ExceptionMonitor.add(localException);
		  
			errorMessage = localException.getMessage();
			hasError = true;
		}
		return false;
	}

  /**
   * Writes a header line with the bin count and binSize, then one line per bin with the average
   * time and the count. For example, sum 300 over count 3 gives 100.0. Errors are logged but not
   * rethrown, so a failed statistics file does not fail the import.
   */
  protected void writeStatistics(ArrayList<Bin> statistics, String name)
  {
  	try
		{
			String filePath = outputPath + "" + name;
			BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
			
			out.write(Integer.toString(statistics.size()));
			out.write(strings[6]);
			out.write(Double.toString(binSize));
			out.newLine();
			
			for (Bin bin : statistics) {
				double avg = bin.sum / bin.count;
				out.write(Double.toString(avg));
				out.write(strings[28]);
				out.write(Double.toString(bin.count));
				out.newLine();
			}
			out.close();
		}
		catch (Exception localException)
		{
			ExceptionMonitor.add(localException);
		}
	}

	/**
	 * Adds the time of each trace's first valid sample to the bin for its offset. Traces are
	 * skipped when the valid flag is not 1, the sample index is 0 or less, or the offset or time
	 * is negative.
	 */
	protected void accumulateBins(Ensemble ensemble) 
  {
		try
		{
			Tools_Ensemble.findFirstValidSample(ensemble);

			// Header indexes are looked up once per ensemble rather than once per trace.
			int i_sampleIndex = ensemble.dictionary().getEntryIndex(strings[49], strings[17]);
			int i_offset = ensemble.dictionary().getEntryIndex(strings[49], strings[20]);
			int i_isValidSample = ensemble.dictionary().getEntryIndex(strings[49], strings[14]);

			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				FloatArrayWrapper data = trace.data();
				
				int sampleIndex = trace.header().getInt(i_sampleIndex);
				// For example, a first sample coordinate of 0, an interval of 2 and an index of 50
				// give a time of 100.
				double time = data.getFirstSampleCoord_WithShifts() + data.getSampleInterval() * sampleIndex;
				double offset = trace.header().getDouble(i_offset);
				int isValidSample = trace.header().getInt(i_isValidSample);

				if ((isValidSample != 1) || (sampleIndex <= 0) || (offset < 0.0D) || (time < 0.0D)) {
					continue;
				}
				int index = (int)(offset / binSize);

				// Both lists are grown to the same length, so index is valid in each of them.
				while (index >= offsetBins.size()) {
					offsetBins.add(new Bin());
				}
				while (index >= timeBins.size()) {
					timeBins.add(new Bin());
				}
				Bin bin_Time = timeBins.get(index);
				Bin bin_Offset = offsetBins.get(index);

				bin_Time.count += 1.0D;
				bin_Time.sum += time;

				bin_Offset.count += 1.0D;
				bin_Offset.sum = bin_Offset.sum + time;
			}
		}

		catch (Exception localException)
		{
			ExceptionMonitor.add(localException);
		}
	}

  /**
   * Stamps the file id and trace-number headers, derived from startingTraceNumber with step 1,
   * before the ensemble is mapped and stored. The geometry mapper, the bins and the trace table
   * therefore all see those values. Exceptions go to the caller, which ends the whole import.
   */
  protected void appendEnsemble(long startingTraceNumber, Ensemble ensemble) throws Exception
  {
		try
		{
			Tools_Ensemble.setHeaderValue(ensemble, strings[49], strings[42], 0, currentFileId, 0);
			Tools_Ensemble.setHeaderLong(ensemble, strings[49], strings[51], 0, startingTraceNumber, 1L);

			geometryMapper.mapEnsemble(ensemble);
			
			accumulateBins(ensemble);
			
			if (traceTable == null) {
				// The first ensemble appended defines the layout of the trace table used for all
				// later files.
				traceTable = new TraceTable_Huge(traceTableDirectory, strings[49], ensemble, 8);
			}
			int i = traceTable.appendEnsemble(ensemble);
			
			appendedTraceCount += i;
		}
		catch (Exception localException)
		{
			throw localException;
		}
	}

  /**
   * Adds one files-table row for the file, even if it yields no traces. It then reads the file in
   * fixed batches until all traces are covered or the import is cancelled.
   */
  protected void importSegyFile(Segy segy, IProgressMonitor progress) throws Exception
  {
		try
		{
			if (cancelled) return;

			String str1 = Tools_FileSystem.convertToUnixFileName(segy.fileName());

			File file = new File(str1);

			int desiredBatchSize = 2000;

			currentFileId += 1;

			int fileTable_rowNumber = filesTable.row_increment();

			filesTable.putInt(fileTable_rowNumber, fileIdColumn, currentFileId);
			filesTable.putString(fileTable_rowNumber, fileNameColumn, file.getName());
			filesTable.putString(fileTable_rowNumber, filePathColumn, file.getParent());

			long[] traceNumbers = new long[desiredBatchSize];
			long startingTraceNumber = 0L;

			Ensemble ensemble = new Ensemble();

			segy.setSegyDictionary(segyDictionary);

			// With 4500 traces the batches start at 0, 2000 and 4000; the last batch requests
			// numbers 4000 to 5999.
			while ((startingTraceNumber < segy.traceCount()) && !cancelled) {
				for (int i = 0; i < desiredBatchSize; i++) {
					traceNumbers[i] = (startingTraceNumber + i);
				}
				// The same Ensemble is reused for every batch, so it is cleared before each fill.
				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble, traceNumbers, desiredBatchSize, true, true);

				if (ensemble.traceCount() > 0) {
					appendEnsemble(startingTraceNumber, ensemble);
				}
				tracesProcessed += ensemble.traceCount();

				String msg = String.format(strings[27], new Object[] { Long.valueOf(tracesProcessed), Integer.valueOf(geometryTable.row_count()) });
				progress.setMessage_Level1(msg);

				// For example, 3000 traces processed out of 12000 gives 25 percent.
				double percentDone = 100.0D * tracesProcessed / totalTraceCount;
				progress.setPercentDone(percentDone);

				startingTraceNumber += desiredBatchSize;
			}
			System.gc();
		}
		catch (Exception localException)
		{
			throw localException;
		}
	}
  
  private static final String[] strings;
  
  // Decodes the string table: length-prefixed chunks in two blocks, each block with its own key
  static
  {
    // Sized for the 62 entries, indexed strings[0] to strings[61], used by this class.
    String[] decoded = new String[62];
    int index = 0;
    String toProcess = "";
    int length = toProcess.length();
    int chunkLength = 36;
    int key = 19;
    int i = -1;
    boolean lastBlock = false;
    
    while (true)
    {
      i++;
      if (i + chunkLength > length) break;
      String string = toProcess.substring(i, i + chunkLength);
      decoded[index++] = new String(strEncipher(string.toCharArray(), key)).intern();
      
      i += chunkLength;
      if (i < length)
      {
        chunkLength = toProcess.charAt(i);
        continue;
      }
      if (lastBlock)
      {
        break;
      }
      
      toProcess = "";
      length = toProcess.length();
      chunkLength = 27;
      i = -1;
      key = 126;
      lastBlock = true;
    }
    
    strings = decoded;
  }
  
  /**
   * XORs each character in place with the key and one of seven constants, chosen by position
   * modulo 7. Applying it twice with the same key gives back the input.
   */
  private static char[] strEncipher(char[] stringToEncrypt, int key)
  {
    int length = stringToEncrypt.length;
    
    for (int i = 0; i < length; i++) 
    {
      switch (i % 7)
      {
      case 0:
        stringToEncrypt[i] = ((char)(stringToEncrypt[i] ^ key ^ 0x41));
        break;
      case 1: 
        stringToEncrypt[i] = ((char)(stringToEncrypt[i] ^ key ^ 0x6E));
        break;
      case 2:  
          stringToEncrypt[i] = ((char)(stringToEncrypt[i] ^ key ^ 0x39));
          break;
      case 3:  
          stringToEncrypt[i] = ((char)(stringToEncrypt[i] ^ key ^ 0x3E));
          break;
      case 4:  
          stringToEncrypt[i] = ((char)(stringToEncrypt[i] ^ key ^ 0x3C));
          break;
      case 5:  
          stringToEncrypt[i] = ((char)(stringToEncrypt[i] ^ key ^ 0x50));
          break;
      case 6:  
          stringToEncrypt[i] = ((char)(stringToEncrypt[i] ^ key ^ 0x4B));
          break;
      }
      
    }
    
    return stringToEncrypt;
  }
  
  /**
   * One statistics bucket: sum holds the total time and count the number of traces added.
   */
  protected class Bin
  {
    /**
     * Starting above zero makes the average of an empty bin 0 / 1E-40 = 0 rather than NaN.
     */
    public double count = 1E-40D;
    public double minimum = 0.0D;
    public double sum = 0.0D;
    public double maximum = 0.0D;
  }
}
