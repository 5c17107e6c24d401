package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.PanelDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Controller for importing SEG-Y files into the current session.
 */
public class SegyImport extends ActionBase {

	public SegyImport() {
		persistent = true;
		actionName = STRINGS[60];
		optional = false;
		actionFlags = 512;
		runInBackground = true;
		modal = false;
	}

	/** Imports the selected SEG-Y files into the current session,
	 * using processSegy for each individual file. */
	@Override
	public boolean execute(IProgressMonitor monitor) {
		try {
            boolean dictionaryOk = checkDictionary();
            if( !dictionaryOk ) {
                //error set in method;
                return false;
            }
            boolean segfilesOk = loadSegyFiles();
            if( !segfilesOk ) {
                //error set in method;
                return false;
            }
            
            //check whether traces are appended to an existing import
            {
                appendMode = RefractionSession.getInstance().getParameters().bool_get( STRINGS[56], false );
                if( appendMode != false ) {
                    long traceCount = RefractionSession.getInstance().getTraceSource().traceTable().rowCount();
                    savedTraceTotal = traceCount;
                }
            }
            
            RefractionSession session = RefractionSession.getInstance();
            dataPath = session.dataPath;
            
            //load or create the needed tables 
            boolean tablesOk = loadTables();
            if( !tablesOk ) {
                //error set in method;
                return false;
            }
            
            //loop through files, calling processSegy() for each file.
            Iterator<com.SoldeBex.Seismic.Segy.Segy> it = segyFiles.iterator();
            while( it.hasNext() ) {
                Segy segy = it.next();
                if( !cancelled ) {
                    processSegy( segy, monitor );
                }
            }
            traceTable.finishedAppending( null );
            RefractionSession.getInstance().refresh();
            RefractionSession.getInstance().getTraceSource().refresh();
            if( cancelled ) {
            	errorMessage = STRINGS[69];
    			hasError = true;
    			return false;
            }
            
            {
                // save the file tables
                headerTable.saveToPath(RefractionSession.getInstance().projectPath());
                
                segyFileTable.saveToPath(RefractionSession.getInstance().projectPath());

                //fill any undefined field data for shot fields.
                fillDefaults( shotTable );

                //fill any undefined field data for receiver fields.
                fillDefaults( receiverTable );

                //write the shot and receiver tables to database
                saveTablesToDatabase();

                //update parameters;
                saveParameters();


            }// end create table etc

            RefractionSession.getInstance().setModified(false);
            
            session.refresh();
            
            if( session.gridRequired() ) {
                session.computeGridParameters();
                
                RotatedGrid grid = new RotatedGrid();
                grid.setRotation( session.gridRotation );
                grid.setSpacing( session.gridSpacing );
                grid.setOrigin( session.gridOriginX, session.gridOriginY );
                session.setGrid(grid);
            }
            
            PanelDialog pd = new PanelDialog( false, true );

		} catch( Exception e ) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			return false;
		}

		return true;
	}

	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	//// Protected Segy Import Data

	/** Whether traces are appended after an existing import. */
	public boolean appendMode  =  false;

	//instance members

	/** The shot record table. */
	protected Table_Abstract shotTable;

	/** The receiver table. */
	protected Table_Abstract receiverTable;

	/** The shot table parser. */
	protected TableParser shotParser;

	/** The receiver table parser. */
	protected TableParser receiverParser;

	/** The wrapper for the trace table. */
	protected TraceTable_Huge_Wrapper traceTableWrapper;

	/** The trace table. */
	protected TraceTable_Huge traceTable;

	/** The data path. */
	protected String dataPath;

	/** The segy file names. */
	protected ArrayList<String> segyFileNames;

	/** The segy files. */
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();

	/** The header table. */
	protected Table_Abstract headerTable;

	/** The table related to segy files. */
	protected Table_Abstract segyFileTable;

	/** The header sequence column. */
	protected int headerSequenceColumn = -1;

	/** The header name column. */
	protected int headerNameColumn = -1;

	/** The header file folder column. */
	protected int headerFolderColumn = -1;

	/** The file table name column. */
	protected int fileTableNameColumn = -1;

	/** The file table folder column. */
	protected int fileTableFolderColumn = -1;

	/** The sequence counter. */
	protected int sequenceCounter;

	/** The segy dictionary. */
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

	/** The grid conversion. */
	protected Grid3D_Conversion gridConversion;

	//total tracker for a single import
	/** The total trace count processed. */
	protected long totalTraceCount = 0L;

	/** The processed trace count. */
	protected long processedTraceCount = 0L;

	/** The appended trace count. */
	protected long appendedTraceCount = 0L;

	/** The max header value. */
	protected int maxHeaderValue = Integer.MIN_VALUE;

	/** The min header value. */
	protected int minHeaderValue = Integer.MAX_VALUE;

	/** The trace buffer. */
	protected float floatArr[];

	/** The interpolated buffer. */
	protected float interpolatedBuffer[];

	//needed to track compression requirements
	/** The input sample count. */
	protected int inputSampleCount;

	/** The input sample interval. */
	protected float inputSampleInterval;

	/** The sample count. */
	protected int sampleCount;

	/** The sample interval. */
	protected float sampleInterval;

	/** The trace duration. */
	protected float traceDuration;

	/** The buffer size. */
	protected int bufferSize;

	/** The padded sample count. */
	protected int paddedSampleCount;

	/** The group size. */
	protected int groupSize = 10;

	/** The group count. */
	protected int groupCount;

	/** The header padding. */
	protected int headerPadding;

	/** The bytes per compressed trace. */
	protected int bytesPerGroup;

	/** The saved trace total. */
	protected long savedTraceTotal;

	//services
	/** The amplitude worker. */
	protected AmplitudeWorker amplitudeWorker = new AmplitudeWorker();

	/** The interpolator. */
	protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	//// Protected Segy Implementation Methods

	/** Prepares the output tables to receive data from segy files.
	 * @return true, if successful */
	protected boolean loadTables() {
		try {
			String filePath = RefractionSession.getInstance().projectPath() + "";

			//read in the file header info
			{
				try {
					headerTable = Table_Memory.readTable(filePath, STRINGS[47]);
				} catch ( Exception e ) {
					throw wrap(e);
				} 

				if( headerTable == null ) {
					throw new Exception( STRINGS[39] );
				}

                //determine the current sequence counter value for seismic input files
                sequenceCounter = 999 + headerTable.row_count();

                headerSequenceColumn = headerTable.column_indexOfColumn( STRINGS[79] );
                headerNameColumn = headerTable.column_indexOfColumn( STRINGS[74] );
                headerFolderColumn = headerTable.column_indexOfColumn( STRINGS[52] );

                if( headerSequenceColumn < 0 || headerNameColumn < 0 || headerFolderColumn < 0 ) {
                    throw new Exception( STRINGS[59] );
                }

            }
            
            //check that the required project file exists
            {
                String requiredFileName = STRINGS[38];
                String requiredFilePath = RefractionSession.getInstance().projectPath() + "" + requiredFileName;
                boolean exists;
                try {
                    exists = Tools_FileSystem.exists_file( requiredFilePath );
                } catch ( Exception e ) {
                    throw wrap(e);
                }
                if( !exists ) {
                    throw new Exception( STRINGS[80] );
                }
            }
            
            //read in the input file name table
            {
                String fileTableBase = STRINGS[66];
                segyFileTable = Table_Memory.readTable(filePath, fileTableBase);
                fileTableNameColumn = segyFileTable.column_indexOfColumn( STRINGS[74] );
                fileTableFolderColumn = segyFileTable.column_indexOfColumn( STRINGS[64] );
            }
            
            //read in the shot and receiver tables
			{
				shotTable = RefractionSession.getInstance().shotTable();
				receiverTable = RefractionSession.getInstance().receiverTable();

				//get the table parsers
				shotParser = new TableParser( shotTable, false );
				receiverParser = new TableParser( receiverTable, false );
            }

			{
				String parameterPath = RefractionSession.getInstance().projectPath() + "" + STRINGS[61];
				ParameterTree session_parameters = new ParameterTree();
				session_parameters.read(parameterPath);

				maxHeaderValue = session_parameters.int_get( STRINGS[34], maxHeaderValue );
				minHeaderValue = session_parameters.int_get( STRINGS[22], minHeaderValue );
			}

			gridConversion = RefractionSession.getInstance().position();

			{
				String traceTableName = "";
				traceTableName = RefractionSession.getInstance().projectPath() + "" + STRINGS[32];

				traceTable = new TraceTable_Huge(traceTableName, STRINGS[78] );

				traceTable.createAppender();
				traceTable.seekToEnd();
            }
            
        } catch ( Exception e ) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}

		return true;
	}

	/** Loads the names of the Segy files to process.
	 * @return true, if successful */
	protected boolean loadSegyFiles() {
		try {
			if( !parameters.stringList_exists(STRINGS[49]) ) {
				errorMessage = STRINGS[8];
				hasError = true;
				return false;
			}

			segyFileNames = parameters.stringList_get(STRINGS[47]);

			segyFiles.clear();

			if( segyFileNames.size() < 1 ) {
				errorMessage = STRINGS[45];
				hasError = true;
				return false;
			}

			//build the output array
			Iterator<String> it = segyFileNames.iterator();
			while( it.hasNext() ) {
				String file = it.next();

				boolean exists = false;
				//check whether the file name is already in the file table
				{
					String candidateName = file.substring(file.lastIndexOf("") + 1, file.length());
					{
						if( candidateName.length() < 1 ) {
							candidateName = file.substring(0, file.length() - 1);
							candidateName = candidateName.substring(file.lastIndexOf(""), candidateName.length());
						}
					}

					String ConnectionString = RefractionSession.getInstance().projectPath() + "";

					Table_Abstract table;
					try {
						table = Table_Memory.readTable(ConnectionString, STRINGS[87]);
					} catch ( Exception e ) {
						throw wrap(e);
					}

					int column = table.column_indexOfColumn(STRINGS[29]);

					for( int i = 0; i < table.row_count(); i++ ) {
						String testName = table.getString(i, column);
						exists = testName.equalsIgnoreCase(candidateName);
						if( exists ) {
							exists = true;
							break;
						}
					}
				}

				Segy newFile = new Segy();
				newFile.setFileName(file);
				//skip unreadable files and files that are already in the table
				if( newFile.isFileOK() && !exists ) {
					newFile.setSegyDictionary(segyDictionary);
					segyFiles.add(newFile);
					totalTraceCount += newFile.traceCount();
				}
			}

			if( segyFiles.size() < 1 ) {
				errorMessage = STRINGS[37];
				hasError = true;
				return false;
			}

			if( totalTraceCount < 1 ) {
				errorMessage = STRINGS[18];
				hasError = true;
				return false;
			}
		} catch ( Exception e ) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}

		return true;
	}

	/** Check that the dictionary has been set up correctly.
	 * @return true, if successful */
	protected boolean checkDictionary() {

		//check for key parameters
		try {
			if( !parameters.string_exists(STRINGS[35]) ) {
				errorMessage = STRINGS[27];
				hasError = true;
				return false;
			}

			String dictionaryFileName = parameters.string_get(STRINGS[20]);
			segyDictionary.setOpenFileName(dictionaryFileName);
			if( !segyDictionary.isFileNameValid() ) {
				errorMessage = STRINGS[30];
				hasError = true;
				return false;
			}

			if( !segyDictionary.isValidPreStack() ) {
				errorMessage = STRINGS[90];
				hasError = true;
				return false;
			}
		} catch ( Exception e ) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}

		return true;
	}

	/** Read a single segy file.
	 * @param segy the segy file
	 * @param monitor the monitor */
	protected void processSegy( Segy segy, IProgressMonitor monitor ) {
		try {
			if( cancelled ) return;
			//the project's traces of this file follow the rows that the trace table holds
			RefractionSession.getInstance().dataEntries().add(new RefractionSession.DataEntry(segy, traceTable.rowCount()));

			
			File file = new File( com.SoldeBex.Tools.Tools_FileSystem.convertToUnixFileName( segy.fileName() ) );
			//update file names table
			{
				sequenceCounter++;
				if( !appendMode ) {
					int row = headerTable.row_increment();
					headerTable.putInt( row, headerSequenceColumn, sequenceCounter );
					headerTable.putString( row, headerNameColumn, file.getName() );
					headerTable.putString( row, headerFolderColumn, file.getParent() );
				}
				
				int fileRow = segyFileTable.row_increment();
				segyFileTable.putString( fileRow, fileTableNameColumn, file.getName() );
				segyFileTable.putString( fileRow, fileTableFolderColumn, file.getParent() );
			}

			//process segy into output table
			{
				segy.setSegyDictionary(segyDictionary);
					
				//create a few objects upfront
				Ensemble ensemble = new Ensemble();

				///////////////////////////////////////////////////////////////////
				//Trace Loop								
				long appendedTotal = 0L;
				
				int count = 2000;
				long indeces [] = new long[count];
				for( int j = 0; j < segy.traceCount(); j +=indeces.length  ) {
					if( cancelled ) {
						break;
					}
					
					//fill the trace indices of this block
					int check = 0;
					for(int i = 0; i < indeces.length; i++ ) {
						indeces[i] = i + j;
						
						if( indeces[i] < segy.traceCount() ) {
							check++;
						}
					}
					
					
					//clear the ensemble.
					ensemble.clearTraces(false);
					segy.populateEnsemble(ensemble, indeces, check, true, appendMode );
					
					//amplitude correction
					amplitudeWorker.performWork(ensemble);
					ensemble = amplitudeWorker.output(0);
					
					if( ensemble.traceCount() > 0 ) {
						appendEnsemble(j, ensemble );	
					}				

					processedTraceCount += (long)ensemble.traceCount();
					appendedTotal += (long)ensemble.traceCount();
					
					String message;
					message = String.format( STRINGS[89], processedTraceCount, shotTable.row_count(), receiverTable.row_count() );
					monitor.setMessage_Level1( message );
				
					message = String.format( STRINGS[73], shotParser.totalConflicts(), receiverParser.totalConflicts() );
					monitor.setMessage_Level2( message );
					monitor.setPercentDone( (100.0 * processedTraceCount) / totalTraceCount );
				}// end trace loop
				
				//update any total counts
				if( appendMode ) {
					savedTraceTotal += appendedTotal;
				}
				
			}// end
		} catch ( Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	/** Append a single ensemble to the trace table.
	 * 
	 * @param traceOffset The index of the block's first trace in the file.
	 * @param ensemble The ensemble to append
	 * 
	 */
	protected void appendEnsemble( long traceOffset, Ensemble ensemble ) {
		try {
			
			updateHeaderRange( ensemble );				

			//store that these traces come from this input file.
			{
				Tools_Ensemble.setHeaderValue( ensemble, STRINGS[41], STRINGS[62], 0, 0, 0 );
				if( appendMode ) {
					Tools_Ensemble.setHeaderValue( ensemble, STRINGS[41], STRINGS[2], 0, 1000, 0 );
				} else {
					Tools_Ensemble.setHeaderValue( ensemble, STRINGS[41], STRINGS[2], 0, sequenceCounter, 0 );
				}
				if( appendMode ) {
					long savedTotal = savedTraceTotal + traceOffset;			
					Tools_Ensemble.setHeaderLong(ensemble, STRINGS[41], STRINGS[83], 0, savedTotal, 1L);
				} else {
					Tools_Ensemble.setHeaderLong(ensemble, STRINGS[41], STRINGS[53], 0, traceOffset, 1L);
				}
            	Tools_Ensemble.setHeaderValue( ensemble, STRINGS[41], STRINGS[23], 0, 0, 0 );
			}

			//set the shot and receiver indeces
			shotParser.handleEnsemble(ensemble );
			receiverParser.handleEnsemble( ensemble );

			//default a header value that the dictionary or ensemble lacks
			if( !segyDictionary.hasEntry( STRINGS[41], STRINGS[5] ) ) {
				Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[41], STRINGS[13], -9999.0f );
			}
			if( !ensemble.dictionary().containsEntry( STRINGS[41], STRINGS[13] ) ) {
				Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[41], STRINGS[13], -9999.0f );
			}
			//reset further header values to -9999
			Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[41], STRINGS[75], -9999.0f );
			Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[41], STRINGS[17], -9999.0f );
			Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[41], STRINGS[43], -9999.0f );
			Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[41], STRINGS[48], -9999.0f );
			Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[41], STRINGS[81], -9999.0f );
			Tools_Ensemble.setHeaderFloat( ensemble, STRINGS[41], STRINGS[6], -9999.0f );

			///////////////////////////////////////////
			///Create Inline Crosslines			

			Tools_Ensemble.computeInlineCrossline( ensemble, gridConversion );

			///////////////////////////////////////////
			/// All Other Headers

			//append default value trace table
			int r = traceTable.appendEnsemble(ensemble);

			if( appendMode ) {
				initCompression( ensemble );
				writeCompressedTraces( ensemble );
			}

			//update counters
			appendedTraceCount += r;

			
		} catch ( Exception e ) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	/** Track the range of a trace header value over the traces of the ensemble.
	 * @param ensemble the ensemble
	 */
	protected void updateHeaderRange( Ensemble ensemble ) {
		try {

			boolean hasHeader = ensemble.dictionary().containsEntry(STRINGS[41],STRINGS[65]);
			if( !hasHeader ) {
				return;
			}
			int index = ensemble.dictionary().getEntryIndex(STRINGS[41],STRINGS[10]);

			for( int i = 0; i < ensemble.traceCount(); i++ ) {						
				EnsembleTrace trace = ensemble.trace(i);
				int value = trace.header().getInt(index);
				maxHeaderValue = Math.max(maxHeaderValue, value);
				minHeaderValue = Math.min(minHeaderValue, value);
			}//end loop over traces in ensemble
		} catch ( Exception e ) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	/** Save session parameters.
	 */
	protected void saveParameters() {
		try {
			ParameterTree p = RefractionSession.getInstance().getParameters();
			Date now = new Date();
			String age = now.toString();


			long savedTraceCount = p.long_get( STRINGS[84] );
			long compressedTraceCount = savedTraceCount + appendedTraceCount;

			p.string_put(STRINGS[51], age);

			p.int_put(STRINGS[63], shotTable.row_count() );
			p.int_put(STRINGS[85], receiverTable.row_count() );
			p.long_put(STRINGS[9], compressedTraceCount );

			p.int_put(STRINGS[40], maxHeaderValue );
			p.int_put(STRINGS[82], minHeaderValue );

			//session property
			{
				String parameter_file = RefractionSession.getInstance().projectPath() + "" + STRINGS[11];
				p.save(parameter_file);
			}
		} catch ( Exception e ) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	/** Save the shot, receiver and file tables to database.
	 */
	protected void saveTablesToDatabase() {
		try {
			DatabaseConnection conn = RefractionSession.getInstance().getDatabase();

			long total_time = 0L;
			long start_time = 0L;

			start_time = System.currentTimeMillis();


			conn.selectTable(STRINGS[28]);

			conn.createTable(shotTable);
			conn.insertRows(shotTable, 0 );

			conn.selectTable(STRINGS[68]);
			conn.createTable(receiverTable);
			conn.insertRows(receiverTable, 0 );

			conn.selectTable(STRINGS[47] );
			conn.createTable(headerTable);
			conn.insertRows(headerTable, 0 );

			conn.selectTable(STRINGS[66] );
			conn.createTable(segyFileTable);
			conn.insertRows(segyFileTable, 0 );

			long end_time = System.currentTimeMillis();
			total_time = (end_time - start_time);


			System.out.println(STRINGS[1] + Long.toString( total_time ));
		} catch ( Exception e ) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	/** Fill in any field data that is empty but may be used in an
	 * analysis with a default value. */
	protected void fillDefaults(Table_Abstract table) {
		try {
			int tfColumn = table.column_indexOfColumn(STRINGS[0]);
			int teColumn = table.column_indexOfColumn(STRINGS[57]);
			int mfColumn = table.column_indexOfColumn(STRINGS[24]);
			int meColumn = table.column_indexOfColumn(STRINGS[31]);
			table.column_indexOfColumn(STRINGS[7]);

			int riColumn = -1;
			int ilColumn = -1;
			int isColumn = -1;
			int irColumn = -1;
			int ssColumn = -1;
			int sstaColumn = -1;
			int ssdColumn = -1;
			int ssfColumn = -1;
			int rssColumn = -1;
			int rssfColumn = -1;

			if( table.column_exists( STRINGS[25] ) ) {
				riColumn = table.column_indexOfColumn(STRINGS[71]);
			}
			if( table.column_exists( STRINGS[26] ) ) {
				ilColumn = table.column_indexOfColumn(STRINGS[36]);
			}
			if( table.column_exists( STRINGS[14] ) ) {
				isColumn = table.column_indexOfColumn(STRINGS[42]);
			}
			if( table.column_exists( STRINGS[76] ) ) {
				irColumn = table.column_indexOfColumn(STRINGS[58]);
			}
			if( table.column_exists( STRINGS[19] ) ) {
				ssColumn = table.column_indexOfColumn(STRINGS[15]);
			}
			if( table.column_exists( STRINGS[77] ) ) {
				sstaColumn = table.column_indexOfColumn(STRINGS[44]);
			}
			if( table.column_exists( STRINGS[54] ) ) {
				ssdColumn = table.column_indexOfColumn(STRINGS[72]);
			}
			if( table.column_exists( STRINGS[21] ) ) {
				ssfColumn = table.column_indexOfColumn(STRINGS[88]);
			}
			if( table.column_exists( STRINGS[70] ) ) {
				rssColumn = table.column_indexOfColumn(STRINGS[12]);
			}
			if( table.column_exists( STRINGS[67] ) ) {
				rssfColumn = table.column_indexOfColumn(STRINGS[33]);
			}

			//values below -900000 mark undefined data
			for( int i = 0; i < table.row_count(); i++ ) {
				double tf = table.getDouble(i, tfColumn );
				double te = table.getDouble(i, teColumn );

				if( tf < -900000.0 ) {
					double dataFile = table.getDouble(i, mfColumn );
					table.putDouble(i, tfColumn, dataFile );
				}
				if( te < -900000.0 ) {
					double dataFile = table.getDouble(i, meColumn );
					table.putDouble(i, teColumn, dataFile );
				}

				if( table.column_exists( STRINGS[71] ) ) {
					double value = table.getDouble( i, riColumn );
					if( value < -900000.0 ) {
						table.putDouble( i, riColumn, 1.0 );
					}
				}

				if( table.column_exists( STRINGS[36] ) ) {
					double value = table.getDouble( i, ilColumn );
					if( value < -900000.0 ) {
						table.putDouble( i, ilColumn, 0.0 );
					}
				}

				if( table.column_exists( STRINGS[42] ) ) {
					int indexValue = table.getInt( i, isColumn );
					if( indexValue < -900000 ) {
						table.putInt( i, isColumn, 0 );
					}
				}

				if( table.column_exists( STRINGS[58] ) ) {
					int indexValue = table.getInt( i, irColumn );
					if( indexValue < -900000 ) {
						table.putInt( i, irColumn, 0 );
					}
				}

				if( table.column_exists( STRINGS[15] ) ) {
					double indexValue = table.getDouble( i, ssColumn );
					if( indexValue < -900000.0 ) {
						table.putDouble( i, ssColumn, 0.0 );
					}
				}

				if( table.column_exists( STRINGS[44] ) ) {
					double indexValue = table.getDouble( i, sstaColumn );
					if( indexValue < -900000.0 ) {
						table.putDouble( i, sstaColumn, 0.0 );
					}
				}

				if( table.column_exists( STRINGS[72] ) ) {
					double indexValue = table.getDouble( i, ssdColumn );
					if( indexValue < -900000.0 ) {
						table.putDouble( i, ssdColumn, 0.0 );
					}
				}

				if( table.column_exists( STRINGS[88] ) ) {
					double indexValue = table.getDouble( i, ssfColumn );
					if( indexValue < -900000.0 ) {
						table.putDouble( i, ssfColumn, 0.0 );
					}
				}

				if( table.column_exists( STRINGS[12] ) ) {
					double indexValue = table.getDouble( i, rssColumn );
					if( indexValue < -900000.0 ) {
						table.putDouble( i, rssColumn, 0.0 );
					}
				}

				if( table.column_exists( STRINGS[33] ) ) {
					double indexValue = table.getDouble( i, rssfColumn );
					if( indexValue < -900000.0 ) {
						table.putDouble( i, rssfColumn, 0.0 );
					}
				}
			}//next row
		} catch ( Exception e ) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	/** Write the traces in compressed form to the compressed trace file.
	 * @param ensemble the ensemble
	 */
	protected void writeCompressedTraces( Ensemble ensemble ) {
		try {
			if( ensemble.traceCount() < 1 ) {
				return;
			}

			//write the compressed floats to buffer
			int bufferSize = ensemble.traceCount() * bytesPerGroup;

			ByteBuffer buffer = ByteBuffer_Shared.buffer(1, bufferSize);

			byte arr[] = buffer.array();
			{
				for( int i = 0; i < ensemble.traceCount(); i++ ) {

					EnsembleTrace trace = ensemble.trace(i);
					FloatArrayWrapper t = trace.data();

					try {
						if( this.floatArr.length < t.length() ) {
							this.floatArr = new float[t.length()];
						}
					} catch( Exception e ) {
						throw wrap(e);
					}

					t.copyToArray(this.floatArr);

					this.interpolator.prepareInput(floatArr, 0.0f, inputSampleInterval);
					this.interpolator.interpolate(this.interpolatedBuffer, 0.0f, sampleInterval );

					//each trace: a leading float, then per group a float scale and one byte per sample
					int offset = i * bytesPerGroup;

					float normalizing = 0.0f;
					buffer.putFloat(offset, normalizing);
					offset += 4;

					for( int j = 0; j < groupCount; j++ ) {
						float group_max = 1e-20f;
						for( int m = 0; m < groupSize; m++ ) {
							float value = this.interpolatedBuffer[m + (j * groupSize)];
							group_max = Math.max(group_max, Math.abs(value));
						}

						normalizing = 125.0f / group_max;
						
						buffer.putFloat(offset, normalizing);
						offset += 4;

						//java can not handle unsigned byte!
						for( int m = 0; m < groupSize; m++ ) {
							float value = this.interpolatedBuffer[m + (j * groupSize)];
							try {
								arr[offset++] = (byte)(value * normalizing);
							} catch ( Exception e ) {
								throw wrap(e);
							}
						}
					}
				}
			}
			
			{
				String compressedFileName = RefractionSession.getInstance().projectPath();
				compressedFileName += "";
				compressedFileName += STRINGS[55];
				compressedFileName += "";
				compressedFileName += RefractionSession.getInstance().getName();
				compressedFileName += STRINGS[46];
				compressedFileName += STRINGS[3];

				//add the buffer to the current file
				RandomAccessFile ra = new RandomAccessFile( compressedFileName, STRINGS[50] );
				long fp = ra.length();
				ra.seek(fp);
				ra.write(buffer.array(), 0, bufferSize);
				ra.close();
			}
		} catch(Exception e ) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e );
		}
	}

	/** Initialize the compression of the data.
	 * 
	 * @param ensemble the ensemble
	 */
	public void initCompression( Ensemble ensemble ) {
		try {
			int inputSampleCount = ensemble.trace(0).data().length();
			float inputSampleInterval = ensemble.trace(0).data().getSampleInterval();

			try {
				this.inputSampleCount = inputSampleCount; 
				this.inputSampleInterval = inputSampleInterval;

				//enforce a minimum input sample interval of 0.1
				this.floatArr = new float[bufferSize];
				if( this.inputSampleInterval < 0.1f ) {
					this.inputSampleInterval = 0.1f;
				}
			} catch ( Exception e ) {
				throw wrap(e);
			}

			CompressedSeismicFile compressedFile = new CompressedSeismicFile();
			{
				String compressedFileName = RefractionSession.getInstance().projectPath();
				compressedFileName += "";
				compressedFileName += STRINGS[16];
				compressedFileName += "";
				compressedFileName += RefractionSession.getInstance().getName();
				compressedFileName += STRINGS[4];
				compressedFileName += STRINGS[86];

				try {
					compressedFile.setFileName(compressedFileName);
					this.sampleCount = compressedFile.samplesPerTrace();
					this.sampleInterval = compressedFile.sampleInterval();

					this.traceDuration = this.sampleCount * this.sampleInterval;

					if( this.traceDuration < 0.0f ) {
						this.traceDuration = 0.0f;
					}
				} catch ( Exception e ) {
					throw wrap(e);
				}
			}

			//desired sample count
			this.paddedSampleCount = (int)(0.5 + this.traceDuration / this.sampleInterval);

			//determine sample group
			groupCount = (paddedSampleCount / groupSize );
			groupCount = Math.max( groupCount, 1 );
			paddedSampleCount = groupSize * groupCount;

			this.interpolatedBuffer = new float[paddedSampleCount];

			this.headerPadding = 4 + groupSize;
			this.bytesPerGroup = 4 + (headerPadding * groupCount);
		} catch(Exception e ) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e );
		}
		return;
	}

	private static Exception wrap(Exception e) {
		return e;
	}





    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    ///////////Strings

	private static final String[] STRINGS;

	static {
		String[] table = new String[91];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000e';
		int position = -1;
		//first block, each chunk is prefixed by its length
		while( true ) {
			position++;
			if( position + chunkLength > packedLength ) break;
			table[count++] = decodeString( packed.substring(position, position + chunkLength), 95 );
			if( (position += chunkLength) >= packedLength ) {
				break;
			}
			chunkLength = packed.charAt(position);
		}
		packed = "";
		packedLength = packed.length();
		chunkLength = '!';
		position = -1;
		//second block
		while( true ) {
			position++;
			if( position + chunkLength > packedLength ) break;
			table[count++] = decodeString( packed.substring(position, position + chunkLength), 127 );
			if( (position += chunkLength) >= packedLength ) {
				break;
			}
			chunkLength = packed.charAt(position);
		}
		STRINGS = table;
	}

	private static String decodeString( String chunk, int key ) {
		char[] chars = chunk.toCharArray();
		for( int i = 0; i < chars.length; i++ ) {
			int mask;
			switch( i % 7 ) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 63;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 49;
					break;
				case 4:
					mask = 20;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 119;
					break;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
