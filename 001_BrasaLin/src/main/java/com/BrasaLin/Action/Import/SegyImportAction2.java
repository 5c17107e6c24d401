package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Math.PeakFinder;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SegyImportAction2 extends ActionBase{

	private static final String[] STRINGS;

	static {
		String[] decoded = new String[100];
		int count = decodeChunks("", '\u0006', 125, decoded, 0);
		decodeChunks("", '\u000b', 114, decoded, count);
		STRINGS = decoded;
	}

	// Splits the data into length-prefixed chunks and unscrambles each chunk into the target array.
	private static int decodeChunks(String data, char firstLength, int seed, String[] target, int count){
		int length = data.length();
		char chunkLength = firstLength;
		int position = -1;
		while(true){
			position++;
			if(position + chunkLength > length) return count;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for(int index = 0; index < chars.length; index++){
				chars[index] = (char)(chars[index] ^ (seed ^ keyAt(index % 7)));
			}
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if(position >= length){
				return count;
			}
			chunkLength = data.charAt(position);
		}
	}

	private static int keyAt(int position){
		switch(position){
			case 0:
				return 29;
			case 1:
				return 40;
			case 2:
				return 1;
			case 3:
				return 89;
			case 4:
				return 22;
			case 5:
				return 10;
			default:
				return 65;
		}
	}

	public SegyImportAction2(){
		actionName = STRINGS[70];
		actionFlags = 1024;
	}

	protected String inputDirectory = "";
	protected String subDirectoryName = "";
	protected String outputDirectory = "";
	protected String traceTablePath = "";
	protected ArrayList<String> segyFileNames = null;
	
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	
	protected String gridSizeName = "";
	protected String extraTag = "";
	
	protected long totalTraceCount = 0;
	protected long tracesWritten = 0;
	
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	public Segy_Dictionary externalDictionary = null;
	
	protected Grid3D_Conversion grid3DConversion = new Grid3D_Conversion();

	protected Table_Abstract inlineTable = new Table_Memory();	
	protected TableParser inlineParser = null;
	
	protected Table_Abstract crosslineTable = new Table_Memory();
	protected TableParser crosslineParser = null;
	
	protected Table_Abstract fileTable = new Table_Memory();
	
	protected int fileIdColumn;
	protected int fileNameColumn;
	protected int fileFolderColumn;
	
	protected TraceTable_Huge traceTable;
	
	protected long appendedTraceCount = 0;
	
	protected int maxHeaderValue = Integer.MIN_VALUE;
	protected int minHeaderValue = Integer.MAX_VALUE;
	
	protected int ensembleCounter = 999;
	protected long unusedCounter = 999;
	
	double binSize = 20.0;
	
	protected ProjectCreator projectCreator = null;
	
	protected PeakFinder coordinateTransform = new PeakFinder();
	
	
	@Override
	protected void initialize(){
		return;
	}	
	
	protected boolean setupTables(){
	try{
		String stext = STRINGS[9];
		fileTable.setName(stext);
		
		stext = STRINGS[16];
		fileIdColumn = fileTable.column_append(stext,DataType.Int);
		stext = STRINGS[22];
		fileNameColumn = fileTable.column_append(stext,DataType.Text);
		stext = STRINGS[81];
		fileFolderColumn = fileTable.column_append(stext,DataType.Text);
		
		// Create the trace table
		stext = STRINGS[97];
		traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory,stext);
		
		stext = STRINGS[38];
		crosslineTable.setName(stext);
		crosslineParser = new TableParser(crosslineTable);

		
		stext = STRINGS[72];
		inlineTable.setName(stext);
		inlineParser = new TableParser(inlineTable);

		return true;
		
	} catch (Exception e) { 
		ExceptionMonitor.add(e);
		errorMessage = e.getMessage();
		hasError = true;
		return false;
	}
	} // setupTables
	
	protected boolean checkReady(){
		return true;
	}
	
	protected boolean readGridSize(){
	try{
		String readError = STRINGS[10];
		if(!parameters.string_exists(readError)){
			errorMessage = STRINGS[63];
			hasError = true;
			return false;
		}
		
		readError = STRINGS[83];
		try{ gridSizeName = parameters.string_get(readError); } catch (Exception e) { throw e; }
		if(!gridSizeName.equalsIgnoreCase(STRINGS[30])){		gridSizeName = STRINGS[8]; }
				
		double gridSize = Pecos.gridSize(gridSizeName);
		grid3DConversion.setBinSize(gridSize,gridSize);
		
		return true;
		
	} catch (Exception e) { 
		ExceptionMonitor.add(e);
		errorMessage = e.getMessage();
		hasError = true;
		return false;
	}
	} // readGridSize

	protected boolean loadSegyFiles(){
	String[] __tracker = tracking.ExecutionTracker.state();
		
	try{
		String paramName = STRINGS[80];
		if(!parameters.stringList_exists(paramName)){
			errorMessage = STRINGS[6];
			hasError = true;
			return false;
		}
		try{ segyFileNames = parameters.stringList_get(paramName); } catch (Exception e) { throw e; }
	
		for(String fileName : segyFileNames){
			Segy segy = new Segy();
			try{
				segy.setFileName(fileName);
				boolean fileOK = segy.isFileOK();
				if(__tracker != null) return true;
				if(fileOK){
					segy.setSegyDictionary(segyDictionary);
					segyFiles.add(segy);
					totalTraceCount += segy.traceCount();
				}
			} catch (Exception e) { throw e; }
		}
		
		int comparison = Long.compare(totalTraceCount,1L);
		if(comparison < 0){
			errorMessage = STRINGS[42];
			hasError = true;
			return false;
		}
		return true;
		
	} catch (Exception e) { 
		ExceptionMonitor.add(e);
		errorMessage = e.getMessage();
		hasError = true;
		return false;
	}
	} // loadSegyFiles
	
	protected boolean readInputPaths(){
	try{
		String distinguishedName = STRINGS[41];
		if(!parameters.string_exists(distinguishedName)){
			errorMessage = STRINGS[1];
			hasError = true;
			return false;
		}
		distinguishedName = STRINGS[77];
		inputDirectory = parameters.string_get(distinguishedName);
		
		if(!Tools_FileSystem.exists_path(inputDirectory)){
			errorMessage = STRINGS[50];
			hasError = true;
			return false;
		}
		outputDirectory = inputDirectory + "" + subDirectoryName;
		if(Tools_FileSystem.exists_path(outputDirectory)){
			errorMessage = STRINGS[24];
			hasError = true;
			return false;
		}
		return true;
		
	} catch (Exception e) { 
		ExceptionMonitor.add(e);
		errorMessage = e.getMessage();
		hasError = true;
		return false;
	}
	} // readInputPaths
	
	protected boolean openSegyDictionary(){
	String[] __tracker = tracking.ExecutionTracker.state();
		
	try{
		if(externalDictionary != null){
			segyDictionary = externalDictionary;
			if(__tracker == null) return true;
		}
		
		String paramName = STRINGS[48];
		try{ if(!parameters.string_exists(paramName)){
			errorMessage = STRINGS[66];
			hasError = true;
			return false;
		} } catch (Exception e) { throw e; }
	
		paramName = STRINGS[52];
		String fileName = parameters.string_get(paramName);
		
		segyDictionary.setOpenFileName(fileName);
		
		if(!segyDictionary.isFileNameValid()){
			errorMessage = STRINGS[74];
			hasError = true;
			return false;
		}
		
		return true;
		
	} catch (Exception e) { 
		ExceptionMonitor.add(e);
		errorMessage = e.getMessage();
		hasError = true;
		return false;
	}
	} // openSegyDictionary
	
	protected boolean readSubDirectory(){
		
	try{
		String distinguishedName = STRINGS[35];
		if(!parameters.string_exists(distinguishedName)){
			errorMessage = STRINGS[28];
			hasError = true;
			return false;
		}
		distinguishedName = STRINGS[88];
		subDirectoryName = parameters.string_get(distinguishedName);		
		if(subDirectoryName.length() <= 1){
			errorMessage = STRINGS[46];
			hasError = true;
			return false;
		}
		
		return true;
		
	} catch (Exception e) { 
		ExceptionMonitor.add(e);
		errorMessage = e.getMessage();
		hasError = true;
		return false;
	}
	} // readSubDirectory
	
	@Override
	public boolean execute(IProgressMonitor monitor){
	String[] __tracker = tracking.ExecutionTracker.state();
		
	try{
		String dbdriver = STRINGS[69];
		SharedApplicationData.singleton().setDatabaseDriver(dbdriver);
		
		if(!readGridSize()){
			return false;
		}
		
		if(!checkReady()){
			return false;
		}
		if(!openSegyDictionary()){
			return false;
		}
		
		if(!loadSegyFiles()){
			return false;
		}
		
		if(!readSubDirectory()){
			return false;
		}

		if(!readInputPaths()){
			return false;
		}
		
	    outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(inputDirectory,subDirectoryName);
		if(!setupTables()){
			return false;
		}
		
		// First pass collects the trace positions, then the line through them is fitted.
		scan: {
			for(Segy segy : segyFiles){
				try{
					if(__tracker != null) break scan;
					if(!cancelled) scanSegyBounds(segy, monitor);
				} catch (Exception e) { throw e; }
			}
			coordinateTransform.fitLine();
		}
		
		boolean isCancelled = false;
		append: {
			for(Segy segy : segyFiles){
				try{
					isCancelled = cancelled;
					if(__tracker != null) break append;
					if(!isCancelled) appendSegyTraces(segy, monitor);
				} catch (Exception e) { throw e; }
			}
			if(traceTable != null) traceTable.finishedAppending(null);
			isCancelled = cancelled;
		}
	
		if(isCancelled){
			Tools_FileSystem.deletePathIfExists(outputDirectory);
			errorMessage = STRINGS[91];
			hasError = true;
			return false;
		}

		traceTable = null;
		
		/**
		 * Reopen the trace table
		 */
		String stext = STRINGS[57];
		monitor.setMessage_Level1(stext);
		new TraceTable_Huge_Wrapper(traceTablePath);
		
		// Save the tables into the project database.
		stext = STRINGS[45];
		monitor.setMessage_Level1(stext);
		stext = STRINGS[58];
		String projectDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory,stext);
		stext = STRINGS[95];
		String databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, stext);
		fileTable.saveToPath(outputDirectory);
		
		stext = STRINGS[33];
		String databasePath = databaseDirectory + "" + stext;
		DatabaseConnection dbcon = JdbcHelper.openDefaultDatabase(false, databasePath);
		long elapsedTime = System.currentTimeMillis();
		
		dbcon.createTable(inlineTable);
		dbcon.insertRows(inlineTable, 0);
		dbcon.createTable(crosslineTable);
		dbcon.insertRows(crosslineTable, 0);
	
		dbcon.createTable(fileTable);
		dbcon.insertRows(fileTable, 0);
			
		elapsedTime = System.currentTimeMillis() - elapsedTime;
		stext = STRINGS[78];
		System.out.println(stext + Long.toString(elapsedTime));
	
		// Create the indices.
		dbcon.addColumn(STRINGS[60], STRINGS[0], DataType.Bool);
		dbcon.executeScript(String.format(STRINGS[21], STRINGS[0]));
		
		dbcon.addColumn(STRINGS[31], STRINGS[0], DataType.Bool);
		dbcon.executeScript(String.format(STRINGS[20], STRINGS[0]));
		
		dbcon.addColumn(STRINGS[60], STRINGS[99], DataType.Double);
		dbcon.executeScript(String.format(STRINGS[4], STRINGS[79], STRINGS[89]));
		
		dbcon.addColumn(STRINGS[60], STRINGS[55], DataType.Double);
		dbcon.executeScript(String.format(STRINGS[56], STRINGS[86], STRINGS[49]));
		
		dbcon.addColumn(STRINGS[60], STRINGS[29], DataType.Double);
		dbcon.executeScript(String.format(STRINGS[56], STRINGS[76], STRINGS[61]));
		
		dbcon.addColumn(STRINGS[31], STRINGS[79], DataType.Double);
		dbcon.executeScript(String.format(STRINGS[71], STRINGS[79], STRINGS[43]));
		
		dbcon.addColumn(STRINGS[31], STRINGS[86], DataType.Double);
		dbcon.executeScript(String.format(STRINGS[65], STRINGS[86], STRINGS[14]));
		
		dbcon.addColumn(STRINGS[31], STRINGS[76], DataType.Double);
		dbcon.executeScript(String.format(STRINGS[65], STRINGS[76], STRINGS[19]));
		
		// Dictionary
		String dictionaryFileName = outputDirectory + "" + STRINGS[36] + Segy_Dictionary.FILE_EXTENSION;
		segyDictionary.setFileName(dictionaryFileName);
		
		String gridFileName = outputDirectory + "" + STRINGS[18];
		grid3DConversion.save(gridFileName);
		
		ParameterTree header = new ParameterTree();
		Date today = new Date();
		String dateString = today.toString();
		
		try{
			String rootSec = STRINGS[85];
	    	header.string_put(rootSec, dbdriver);
	    	
	    	rootSec = STRINGS[83];
	    	header.string_put(rootSec, gridSizeName);
	    	
	    	rootSec = STRINGS[64];
	    	header.string_put(rootSec, extraTag);
	    	
	    	rootSec = STRINGS[62];
	    	header.bool_put(rootSec, true);
	    	
	    	rootSec = STRINGS[53];
	    	header.bool_put(rootSec, true);
	    	
	    	rootSec = STRINGS[87];
	    	header.bool_put(rootSec, true);
	    	
	    	rootSec = STRINGS[39];
	    	header.int_put(rootSec, inlineTable.row_count());
	    	
	    	rootSec = STRINGS[23];
	    	header.int_put(rootSec, crosslineTable.row_count());
	    	
	    	rootSec = STRINGS[3];
	    	header.long_put(rootSec, (long)appendedTraceCount);
	    	
		} catch (Exception e) { throw e; }
		
		try{
			String rootSec = STRINGS[11];
	    	stext = STRINGS[73];
	    	header.string_put(rootSec, stext);
	    	
	    	rootSec = STRINGS[52];
	    	header.string_put(rootSec, dictionaryFileName);
	    	
	    	rootSec = STRINGS[34];
	    	header.string_put(rootSec, dateString);
	    	
	    	rootSec = STRINGS[5];
	    	header.string_put(rootSec, dateString);
	    	
	    	rootSec = STRINGS[67];
	    	header.string_put(rootSec, dateString);
	    	
	    	rootSec = STRINGS[54];
	    	header.int_put(rootSec, maxHeaderValue);
	    	
	    	rootSec = STRINGS[32];
	    	header.int_put(rootSec, minHeaderValue);
	    	
	    	String headerFileName = outputDirectory + "" + STRINGS[27];
	    	header.save(headerFileName);
	    	
		} catch (Exception e) { throw e; }
		
		String inlineConflictsFileName = outputDirectory + "" + STRINGS[90];
		inlineParser.saveConflicts(inlineConflictsFileName);
				
		String crosslineConflictsFileName = outputDirectory + "" + STRINGS[37];
		crosslineParser.saveConflicts(crosslineConflictsFileName);
		
		return true;
		
	} catch (Exception e) { 
		ExceptionMonitor.add(e);
		errorMessage = e.getMessage();
		hasError = true;
		return false;
	}
	} // execute
	
	protected void updateHeaderRange(Ensemble ensemble){
	String[] __tracker = tracking.ExecutionTracker.state();
		
	try{
		String stext = STRINGS[68];
		String fieldName = STRINGS[59];
		if(!ensemble.dictionary().containsEntry(stext,fieldName)) return;
		
		fieldName = STRINGS[92];
		int entryIndex = ensemble.dictionary().getEntryIndex(stext,fieldName);
		
		for(int i = 0; i < ensemble.traceCount(); ++i){
			int value = ensemble.trace(i).header().getInt(entryIndex);
			try{
				maxHeaderValue = Math.max(maxHeaderValue,value);
				minHeaderValue = Math.min(minHeaderValue,value);
				if(__tracker != null) break;
			} catch (Exception e) { throw e; }
		}
		
	} catch (Exception e) { 
		ExceptionMonitor.add(e);
	}
	} // updateHeaderRange
	
	protected void appendEnsemble(long firstTraceIndex, Ensemble ensemble) throws Exception{
	try{
		try{
			updateHeaderRange(ensemble);
			String stext = STRINGS[96];
			String stext2 = STRINGS[40];
			Tools_Ensemble.setHeaderValue(ensemble, stext, stext2, 0, 0, 0);				
			
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[68], STRINGS[93], 0, ensembleCounter, 0);

			stext = STRINGS[98];
			Tools_Ensemble.setHeaderLong(ensemble, STRINGS[68], stext, 0, firstTraceIndex, 1L);				
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[68], STRINGS[2], 0, 0, 0);			

			// Handle ensembles.
			inlineParser.handleEnsemble(ensemble);
			crosslineParser.handleEnsemble(ensemble);
			String stext3 = STRINGS[75];
			String stext4 = STRINGS[68];
			if(!segyDictionary.hasEntry(stext4, stext3)){
				String defaultValueString = STRINGS[7];
				Tools_Ensemble.setHeaderValue(ensemble, stext4, defaultValueString, 0, -9999, 0);	
			}
		} catch (Exception e) { throw e; }

		try{
			String defaultValueString = STRINGS[7];
			String stext3 = STRINGS[68];
			
			if(!ensemble.dictionary().containsEntry(stext3,defaultValueString)){			
				Tools_Ensemble.setHeaderValue(ensemble, stext3, defaultValueString, 0, -9999, 0);	
			}
		} catch (Exception e) { throw e; }	

		try{
			int defaultValue = -9999;
			String defaultValueString = STRINGS[94];
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[68], defaultValueString, 0, defaultValue, 0);			
			
			defaultValueString = STRINGS[25];
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[68], defaultValueString, 0, defaultValue, 0);			
			
			defaultValueString = STRINGS[47];
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[68], defaultValueString, 0, defaultValue, 0);			
			
			defaultValueString = STRINGS[15];
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[68], defaultValueString, 0, defaultValue, 0);			
			
			defaultValueString = STRINGS[13];
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[68], defaultValueString, 0, defaultValue, 0);			
			
			defaultValueString = STRINGS[26];
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[68], defaultValueString, 0, defaultValue, 0);			
		
			Tools_Ensemble.computeInlineCrossline(ensemble,grid3DConversion);
		
			if(traceTable == null) traceTable = new TraceTable_Huge(traceTablePath,STRINGS[68],ensemble, 6);
		} catch (Exception e) { throw e; }  
				
		long appended = traceTable.appendEnsemble(ensemble);
		
		appendedTraceCount += appended;
		
	} catch (Exception e) { 
		throw e;
	}
	} // appendEnsemble

	protected void appendSegyTraces(Segy segy, IProgressMonitor monitor) throws Exception{
		String[] __tracker = tracking.ExecutionTracker.state();
		
	try{
		if(cancelled) return;
		
		String projFileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
		File javaFile = new File(projFileName);
		ensembleCounter++;
		int rowIndex = fileTable.row_increment();
		fileTable.putInt(rowIndex, fileIdColumn,ensembleCounter);
		fileTable.putString(rowIndex, fileNameColumn, javaFile.getName());
		fileTable.putString(rowIndex, fileFolderColumn, javaFile.getParent());
		
		Ensemble ensemble = new Ensemble();
		
		segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
		
		ensemble.dictionary().addEntry(STRINGS[68],STRINGS[93],DataType.Int);
		long traceStart = 0;
		int tracesPerIteration = 2000; 
		int bytesPerTrace = segy.bytesPerTrace();
		int bufferLength = bytesPerTrace * tracesPerIteration;
		ByteBuffer buffer = ByteBuffer_Shared.buffer(0,bufferLength);
		buffer.order(segy.binaryHeader().byteOrder);
		RandomAccessFile rafReader = new RandomAccessFile(segy.fileName(),""); 
		
		while(traceStart < segy.traceCount()){
			
			if(cancelled) break;
			
			long traceEnd = traceStart + tracesPerIteration - 1;
			traceEnd = Math.min(traceEnd,segy.traceCount() - 1);
			long traceCount = traceEnd - traceStart + 1;
			
			try{
				if(traceCount > (long)Integer.MAX_VALUE) throw new Exception(STRINGS[51]);
			} catch (Exception e) { throw e; }

			int itraceCount = (int)traceCount;
			
			ensemble.clearTraces(false);
			
			traces: {
				if(itraceCount >= 1){
					// Move the buffer to the appropriate position.
					long bufferOffset = 3600 + traceStart * bytesPerTrace;
					rafReader.seek(bufferOffset);
					
					// Read the next iteration of traces.
					int bytesToRead = itraceCount * segy.bytesPerTrace();
					rafReader.read(buffer.array(),0,bytesToRead);
					
					// Fill the headers.
					for(int i = 0; i < itraceCount; ++i){
						EnsembleTrace trace = ensemble.addTrace();
						int byteOffset = i * segy.bytesPerTrace();
						
						try{
							segyDictionary.fillTraceHeader(buffer,byteOffset,trace.header());
							if(__tracker != null) break;
						} catch (Exception e) { throw e; }
					}
					
					// Snap each trace onto the fitted line in steps of the bin size.
					int inlineIndex = ensemble.dictionary().getEntryIndex(STRINGS[31], STRINGS[14]);
					int crosslineIndex = ensemble.dictionary().getEntryIndex(STRINGS[31], STRINGS[19]);
					int binIndex = ensemble.dictionary().addEntry(STRINGS[31],STRINGS[84],DataType.Int);
					double easting = 0;
					double northing = 0;
					for(int i = 0; i < ensemble.traceCount(); ++i){
						EnsembleTrace trace = ensemble.trace(i);
						easting = trace.header().getDouble(inlineIndex);
						northing = trace.header().getDouble(crosslineIndex);
						coordinateTransform.project(easting,northing);
						int bin = (int)(0.5 + coordinateTransform.distanceAlongLine / binSize);
						double lineDistance = bin * binSize;
						double grid3DEasting = lineDistance / Math.sqrt(1 + coordinateTransform.slope * coordinateTransform.slope);
						double grid3DNorthing = grid3DEasting * coordinateTransform.slope + coordinateTransform.intercept;
						try{
							trace.header().putInt(binIndex, bin);
							trace.header().putDouble(inlineIndex, grid3DEasting);
							trace.header().putDouble(crosslineIndex, grid3DNorthing);
							if(__tracker != null) break;
						} catch (Exception e) { throw e; }
					}
					
					inlineIndex = ensemble.dictionary().getEntryIndex(STRINGS[60], STRINGS[14]);
					crosslineIndex = ensemble.dictionary().getEntryIndex(STRINGS[60], STRINGS[19]);
					for(int i = 0; i < ensemble.traceCount(); ++i){
						EnsembleTrace trace = ensemble.trace(i);
						easting = trace.header().getDouble(inlineIndex);
						northing = trace.header().getDouble(crosslineIndex);
						try{ 
							coordinateTransform.project(easting,northing);
							trace.header().putDouble(inlineIndex, coordinateTransform.projectedX);
							trace.header().putDouble(crosslineIndex, coordinateTransform.projectedY);
							if(__tracker != null) break traces;
						} catch (Exception e) { throw e; }
					}
					
					appendEnsemble(traceStart, ensemble);
				}
				tracesWritten += ensemble.traceCount();
			}
			
			String stext2 = STRINGS[17];
			String message = String.format(stext2, tracesWritten, inlineTable.row_count(), crosslineTable.row_count());
			monitor.setMessage_Level1(message);
			
			stext2 = STRINGS[82];
			message = String.format(stext2,inlineParser.totalConflicts(),crosslineParser.totalConflicts());
			monitor.setMessage_Level2(message);
			
			double percentDone = tracesWritten * 100.0 / totalTraceCount;
			monitor.setPercentDone(percentDone);
			
			traceStart += tracesPerIteration;
			if(__tracker != null) break;
		}
		rafReader.close();
		String message = String.format(STRINGS[44],tracesWritten,inlineTable.row_count(), crosslineTable.row_count());
		System.out.println(message);
		
		System.gc();
		
	} catch (Exception e) {
		throw e;
	}
	} // appendSegyTraces
	
	
	protected void scanSegyBounds(Segy segy, IProgressMonitor monitor) throws Exception{
		String[] __tracker = tracking.ExecutionTracker.state();
	
	try{
		if(cancelled) return;
		
		String projFileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
		new File(projFileName);
		
		Ensemble ensemble = new Ensemble();
		segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
		long traceStart = 0;
		int tracesPerIteration = 2000; 
		int bytesPerTrace = segy.bytesPerTrace();
		int bufferLength = bytesPerTrace * tracesPerIteration;
		ByteBuffer buffer = ByteBuffer_Shared.buffer(0,bufferLength);
		buffer.order(segy.binaryHeader().byteOrder);
		RandomAccessFile rafReader = new RandomAccessFile(segy.fileName(),""); 
		
		reading: while(traceStart < segy.traceCount()){
			
			if(cancelled) break;
			
			long traceEnd = traceStart + tracesPerIteration - 1;
			traceEnd = Math.min(traceEnd,segy.traceCount() - 1);
			long traceCount = traceEnd - traceStart + 1;
			
			try{
				if(traceCount > (long)Integer.MAX_VALUE) throw new Exception(STRINGS[12]);
			} catch (Exception e) { throw e; }
			
			int itraceCount = (int)traceCount;
			
			ensemble.clearTraces(false);
						
			if(itraceCount >= 1){
				// Move the buffer to the appropriate position.
				long bufferOffset = 3600 + traceStart * bytesPerTrace;
				rafReader.seek(bufferOffset);
				
				// Read the next iteration of traces.
				int bytesToRead = itraceCount * segy.bytesPerTrace();
				rafReader.read(buffer.array(),0,bytesToRead);
				
				// Fill the headers.
				for(int i = 0; i < itraceCount; ++i){
					EnsembleTrace trace = ensemble.addTrace();
					int byteOffset = i * segy.bytesPerTrace();
					
					try{
						segyDictionary.fillTraceHeader(buffer,byteOffset,trace.header());
						if(__tracker != null) break reading;
					} catch (Exception e) { throw e; }
				}
				
				// Collect the trace positions for the line fit.
				int inlineIndex = ensemble.dictionary().getEntryIndex(STRINGS[60], STRINGS[14]);
				int crosslineIndex = ensemble.dictionary().getEntryIndex(STRINGS[60], STRINGS[19]);
				
				for(int i = 0; i < ensemble.traceCount(); ++i){
					EnsembleTrace trace = ensemble.trace(i);
					double easting = trace.header().getDouble(inlineIndex);
					double northing = trace.header().getDouble(crosslineIndex);
					try{ coordinateTransform.addPoint(easting,northing); if(__tracker != null) break reading;} catch (Exception e) { throw e; }
				}
			}						
			traceStart += tracesPerIteration;
			if(__tracker != null) break;
		} // while
		rafReader.close();
		
		
	} catch (Exception e) {
		throw e;
	}
	} // scanSegyBounds

}
