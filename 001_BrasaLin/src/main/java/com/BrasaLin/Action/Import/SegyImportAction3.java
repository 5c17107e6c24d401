package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.ProjectGeometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Import SEG-Y file into the project.
 */
public class SegyImportAction3 extends ActionBase {
	
	// Output Fields.
	protected String baseDirectory = "";	// Main Data Directory.
	protected String subDirectoryName = "";	// User requested Sub-Directory Name.
	protected String outputDirectory = "";	// Confirmed folder for saving imported data.
	protected String stagingDirectory = "";	// Sub-Directory created inside the output directory.
	protected String stackMode;
	protected boolean postStack;
	
	// SEG-Y File
	protected String segyFileName;
	protected Segy segyFile;
	protected long totalTraces;			// count of the traces in the file.
	protected long tracesProcessed;		// count of the traces processed.
	protected Segy_Dictionary segyDictionary;

	// Values for Geometry Analysis.
	protected ProjectGeometry geometry;
	
	// Values used for database insertion.
	protected long recordCount;		// count of records added to the database.
	protected String databaseDirectory;	// Sub-Directory for saved data Sets.
	protected String databasePath;		// Path to the Project Database.
	protected DatabaseConnection database;
	protected Table_Abstract table;		// local data buffer.
	protected long traceSequence;	// Counter for sequence number generation.
	
	/**
	 * Default Constructor for data sets.
	 */
	public SegyImportAction3() {
		this.stackMode = strings[25];
		this.postStack = true;
		this.segyFile = new Segy();
		this.totalTraces = 0;
		this.tracesProcessed = 0;
		this.segyDictionary = new Segy_Dictionary();
		this.geometry = new ProjectGeometry();
		this.recordCount = 0;
		this.traceSequence = 1;
		
		// ActionBase Init.
		this.actionName = strings[39];
		this.actionFlags = 1024;
	}

	@Override
	protected void initialize() {
	}
	
	/**
	 * Create the sub-directory inside the output directory.
	 * @return If the folder was created successfully.
	 */
	protected boolean createOutputDirectory() {
		
		try {
			// Confirm Sub Directory exists.
			this.stagingDirectory = Tools_FileSystem.confirmSubDirectoryExists( this.outputDirectory, strings[24] );
			return true;
			
		} catch ( Exception e ) {
			ExceptionMonitor.add( e );
			String detailed = e.getMessage();
			this.errorMessage = detailed;
			this.hasError = true;
			return false;
		}
	}
	

	
	/**
	 * Validate user provided SEG-Y file path.
	 * @return If SEG-Y File is valid.
	 */
	protected boolean validateSegyFile() {
		
		try {
			// Confirm String Exists.
			if (this.parameters.string_exists( strings[37])==false ) {
				this.errorMessage = strings[7];
				this.hasError = true;
				return false;
			}
			
			// Get the input SEG-Y File Path.
			this.segyFileName = this.parameters.string_get( strings[29] );
			this.segyFile.setFileName( this.segyFileName );
			
			// Confirm it is a valid SEG-Y File.
			if ( this.segyFile.isFileOK()==false ) {
				this.errorMessage = strings[42];
				this.hasError = true;
				return false;
			}
			
			// Record Total Trace Count.
			this.totalTraces = this.segyFile.traceCount();
			
			return true;
			
		} catch ( Exception e ) {
			ExceptionMonitor.add( e );
			String detailed = e.getMessage();
			this.errorMessage = detailed;
			this.hasError = true;
			return false;
		}
	}
	

	
	/**
	 * Validate the input parameters including:
	 * + Data Path
	 * + Output directory does not exist yet
	 */
	protected boolean validateInputPath() {
		
		try {
			// Get the input data directory path.
			if (this.parameters.string_exists( strings[30])==false ) {
				this.errorMessage = strings[5];
				this.hasError = true;
				return false;
			}
			
			// Retrieve the String and confirm it is a valid Path.
			this.baseDirectory = this.parameters.string_get( strings[16] );
			if ( Tools_FileSystem.exists_path( this.baseDirectory )==false ) {
				this.errorMessage = strings[32];
				this.hasError = true;
				return false;
			}
			
			// Confirm the output directory does not already exist.
			this.outputDirectory = this.baseDirectory + "" + this.subDirectoryName;
			if ( Tools_FileSystem.exists_path( this.outputDirectory)==true ) {
				this.errorMessage = strings[20];
				this.hasError = true;
				return false;
			}
			
			// Input Data Path is OK.
			return true;
			
		} catch ( Exception e ) {
			ExceptionMonitor.add( e );
			String detailed = e.getMessage();
			this.errorMessage = detailed;
			this.hasError = true;
			return false;
		}
	}
	
	protected boolean validateDictionaryConfig() {
		
		try {
			// Check for stack mode.
			if ( this.parameters.string_exists( strings[40] )==false ) {
				this.errorMessage = strings[11];
				this.hasError = true;
				return false;
			}
			// Update local post stack boolean.
			this.stackMode = this.parameters.string_get( strings[47]);
			this.postStack = this.stackMode.equalsIgnoreCase( strings[45]);
			
			// Confirm we have a valid path to a dictionary.
			if ( this.parameters.string_exists( strings[52]+"")==false) {
				this.errorMessage = strings[27];
				this.hasError = true;
				return false;
			}
			// Get the dictionary path.
			String dictionaryPath = this.parameters.string_get( strings[18]);
			this.segyDictionary.setOpenFileName( dictionaryPath );
			if ( this.segyDictionary.isFileNameValid()==false ) {
				this.errorMessage = strings[41];
				this.hasError = true;
				return false;
			}
			
			// Check if the dictionary is valid for this data set.
			if ( this.segyDictionary.isValidPostStack(this.postStack)==false ) {
				this.errorMessage = strings[48];
				this.hasError = true;
				return false;
			}
			
			return true;
			
		} catch ( Exception e ) {
			ExceptionMonitor.add( e );
			String detailed = e.getMessage();
			this.errorMessage = detailed;
			this.hasError = true;
			return false;
		}
		
	}
	
	
	
	/**
	 * Validate the input parameters including:
	 * + Sub-Directory Name
	 */
	protected boolean validateSubDirectoryName() {
		try {
			// Get the input Sub-Directory Name.
			if (this.parameters.string_exists( strings[51] )==false ) {
				this.errorMessage = strings[34];
				this.hasError = true;
				return false;
			}
			
			// Retrieve the String - Length should be > 1.
			this.subDirectoryName = this.parameters.string_get( strings[28] );
			if ( this.subDirectoryName.length()<=1 ) {
				this.errorMessage = strings[14];
				this.hasError = true;
				return false;
			}
			
			// Sub Directory Path is OK.
			return true;
			
		} catch ( Exception e ) {
			ExceptionMonitor.add( e );
			String detailed = e.getMessage();
			this.errorMessage = detailed;
			this.hasError = true;
			return false;
		}
	}
	
	/**
	 * Execute the import.
	 */
	@Override
	public boolean execute( IProgressMonitor monitor) {
		
		try {
			
			// Validate the Dictionary.
			if ( this.validateDictionaryConfig()==false ) {
				return false;
			}
			
			// Validate Input SEG-Y File.
			if ( this.validateSegyFile()==false ) {
				return false;
			}
			
			// Validate SubDirectoryName.
			if ( this.validateSubDirectoryName()==false ) {
				return false;
			}
			
			// Validate User provided Input Parameters.
			if ( this.validateInputPath()==false ) {
				return false;
			}
			
			// Confirm that the "Output" Sub-Directory exists.
			this.outputDirectory = Tools_FileSystem.confirmSubDirectoryExists( this.baseDirectory, this.subDirectoryName );
			
			// Create the sub directory inside the output directory.
			if ( this.createOutputDirectory()==false ) {
				return false;
			}
			
			// Analyze Trace Count to be Processed.
			try {
				this.geometry.setTraceCount( this.totalTraces );
				this.processSegy( this.segyFile, monitor );
				if ( this.postStack==true ) {
					this.geometry.build();
				}
			} catch ( Exception e ) {
				throw e;
			}
			
			// Cancelled by User?
			if ( this.cancelled==true ) {
				Tools_FileSystem.deletePathIfExists( this.outputDirectory );
				this.errorMessage = strings[0];
				this.hasError = true;
				return false;
			}
			
			// Update Progress Message.
			monitor.setMessage_Level1( strings[6] );
			
			if ( this.postStack==true ) {
				// Save the geometry.
				String cbtSetPath = this.outputDirectory + "" + strings[3];
				this.geometry.save( cbtSetPath );
			}
			
			// Save the Parameter Tree.
			// Set dictionary path.
			String dictionaryPath = this.outputDirectory +"" + strings[22] + Segy_Dictionary.FILE_EXTENSION ;
			this.segyDictionary.setFileName( dictionaryPath );
			
			// Update Tree
			ParameterTree t = new ParameterTree();
			
			Date mydate = new Date();
			String whatime = mydate.toString();

			t.long_put( strings[44], this.recordCount );
			t.string_put( strings[26], strings[29] );
			t.string_put( strings[18], dictionaryPath );
			t.string_put( strings[13], whatime );
			t.string_put( strings[47], this.stackMode );
			t.string_put( strings[29], this.segyFileName );
			t.int_put( strings[49], this.segyFile.samplesPerTrace() );
			t.double_put( strings[4], this.segyFile.sampleInterval() );
				
			// Save the Tree.
			String treePath = this.outputDirectory + "" + strings[10];
			t.save( treePath );
			
			return true;
			
		} catch ( Exception e ) {
			ExceptionMonitor.add( e );

			this.errorMessage = e.getMessage();
			this.hasError = true;
			return false;
		}
	}
	
	/**
	 * Writes the populated Ensemble object to the database and, for post-stack
	 * data, adds its trace locations to the geometry.
	 * @param firstTrace The sequential 0-offset first trace number.
	 * @param junkYard A fully populated Ensemble using provided mapping table.
	 */
	protected void writeEnsemble( long firstTrace, Ensemble junkYard) throws Exception {

		try {
			
			// Insert the first trace number.
			Tools_Ensemble.setHeaderLong( junkYard, strings[38], strings[19], 0, firstTrace, 1);
			// Insert the trace sequence number.
			Tools_Ensemble.setHeaderLong( junkYard, strings[38], strings[31], 0, this.traceSequence, 1 );
			// Update Sequence Number.
			this.traceSequence += junkYard.traceCount();
			
			
			// Create the database table on first use.
			if ( this.database==null ) {
				this.table = Tools_Ensemble.createEmptyTable( junkYard, strings[38]);
				
				// Local Data Set Folder.
				this.databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists( this.outputDirectory, strings[12] );
				
				// Create database.
				this.databasePath = this.databaseDirectory +"" + strings[15];
				
				// Open the Database.
				try {
					this.database = JdbcHelper.openDefaultDatabase( false, this.databasePath);
					
					// Table Creation.
					this.database.createTable( this.table );
					
					if ( this.postStack==true ) {
						try {
							// Create indices for post-stack data.
							this.database.createIndex(strings[38], strings[33]);
							this.database.createIndex(strings[38], strings[35]);
						} catch ( Exception e2) {
							throw e2;
						}
					} else {
						try {
							// Create index for pre-stack data.
							this.database.createIndex( strings[38], strings[1]);
						} catch ( Exception e2) {
							throw e2;
						}
					}
					
				} catch ( Exception e ) {
					throw e;
				}
				
			} // END OF database==null
			
			// Populate file header list from ensemble.
			this.table.populateFromEnsemble( junkYard );
			
			// Insert into database. NOTE: Pass 0 row ID to indicate a sequential insert
			// of unique row ID will be used.
			this.database.insertRows( this.table, 0);

			// Update Geometry from the Ensemble Here for Post-Stack SEGY Files.
			if ( this.postStack==true ) {
				// Read the column indices from the ensemble dictionary.
				int indexX = junkYard.dictionary().getEntryIndex( strings[38], strings[23]);
				int indexY = junkYard.dictionary().getEntryIndex( strings[38], strings[46]);
				int indexDataIx1 = junkYard.dictionary().getEntryIndex( strings[38], strings[2]);
				int indexDataIx2 = junkYard.dictionary().getEntryIndex( strings[38], strings[36]);
				
				double cdpX, cdpY;
				for (int iii=0; iii<junkYard.traceCount();iii++) {
					Column_Abstract c = junkYard.trace(iii).header();
					
					cdpX = c.getDouble( indexX );
					cdpY = c.getDouble( indexY );
					int ix1 = c.getInt( indexDataIx1 );
					int ix2 = c.getInt( indexDataIx2 );
					try {
						this.geometry.addPoint( ix1, ix2, cdpX, cdpY );
					} catch ( Exception e ) {
						throw e;
					}
				}
				
			}
			
			// Update Record Count.
			this.recordCount += junkYard.traceCount();
			
		} catch ( Exception e ) {
			
			throw e;
		}
	}
	
	/**
	 * Reads the SEG-Y file in blocks of traces and writes each block
	 * to the database.
	 * @param segy SEG-Y file to read.
	 * @param monitor Progress Monitor.
	 */
	protected void processSegy( Segy segy, IProgressMonitor monitor) throws Exception {

		try {
			
			// Number of traces to read during each call to populate ensemble.
			final int traceLoadBlockSize = 2000;
			
			// Ensemble Object used to buffer the SEG-Y data.
			Ensemble junkYard;
			
			// If user cancelled the operation exit.
			if ( this.cancelled==true ) {
				return;
			}
			
			// Attach the dictionary to the SEG-Y file.
			this.segyFile.setSegyDictionary( this.segyDictionary );
			
			junkYard = new Ensemble();
			
			this.segyDictionary.prepareSeismicHeaderDictionary( junkYard.dictionary() );
			
			// Add an extra integer header entry to the dictionary.
			junkYard.dictionary().addEntry( strings[9], strings[21], DataType.Int );
			
			// Create Buffer for Trace Index Keys.
			int firstTraceNumber = 0;
			long traceIndices[] = new long[ traceLoadBlockSize ];
			
			// Allocate a trace buffer.
			ByteBuffer buffer;
			int bytesPerTrace = segy.bytesPerTrace();
			int bytesPerLoad = bytesPerTrace * traceLoadBlockSize;
			buffer = ByteBuffer_Shared.buffer(0, bytesPerLoad);
			buffer.order( segy.binaryHeader().byteOrder );
			
			// STEP 1. Open an input stream.
			RandomAccessFile stream = new RandomAccessFile( segy.fileName(), "");
			
			// Step 1. Populate the ensemble object.
			while ( firstTraceNumber < segy.traceCount() ) {
				
				if ( this.cancelled==true ) {
					break;
				}
				
				// STEP 1. Update TraceIndices[] with desired list.
				for (int jjj=0; jjj<traceLoadBlockSize;jjj++) {
					traceIndices[jjj] = (long)(firstTraceNumber + jjj);
				}
				
				// STEP 2. Clear Data Buffer
				junkYard.clearTraces( false );
				
				// STEP 3. Load Trace Data.
				segy.populateEnsemble( junkYard, traceIndices, traceLoadBlockSize, true, true);
				
				// STEP 4. Compute amplitude metrics.
				Tools_Ensemble.computeMaximumAmplitude( junkYard, strings[8]);
				Tools_Ensemble.computeAverageAmplitude( junkYard, strings[17]);
				
				// STEP 5. Write the chunk to the database.
				this.writeEnsemble( firstTraceNumber, junkYard);
				
				// Update Progress.
				this.tracesProcessed += junkYard.traceCount();
				
				// Update Status.
				String message = String.format( strings[43], this.tracesProcessed );
				monitor.setMessage_Level1( message );
				
				// This displays progress from [0.0 to 100.0]
				monitor.setPercentDone( 100.0 * (this.tracesProcessed)/(this.totalTraces) );
				
				// Update Pointer
				firstTraceNumber += traceLoadBlockSize;
			}
			
			// Close Stream.
			stream.close();
			
			System.out.println( String.format( strings[50], this.tracesProcessed ) );
			
			// Perform garbage collection.
			System.gc();
			
		} catch ( Exception e ) {
			
			throw e;
		}
	}
	
	private static final String[] strings;
	static {
		final int n=53;
		String[] s=new String[n];
		int m=0;
		// Two packed segments, each entry prefixed by its length and
		// decoded with the segment's own base key.
		String[] segments={ "", "" };
		int[] firstLengths={ 13, 9 };
		int[] baseKeys={ 65, 70 };
		for (int seg=0; seg<segments.length; seg++) {
			String x=segments[seg];
			int L=x.length();
			int J=firstLengths[seg];
			int j=-1;
			while (true) {
				j++;
				if (j+J>L) break;
				char[] a=x.substring(j,j+J).toCharArray();
				for (int i=0;i<a.length;i++) {
					int mask;
					switch (i%7) {
					case 0: mask=121; break;
					case 1: mask=13; break;
					case 2: mask=4; break;
					case 3: mask=85; break;
					case 4: mask=116; break;
					case 5: mask=2; break;
					default: mask=103; break;
					}
					a[i]^=baseKeys[seg]^mask;
				}
				s[m++]=new String(a).intern();
				if ((j+=J)<L)
					J=x.charAt(j);
				else
					break;
			}
		}
		strings=s;
	}
}
