package com.BrasaLin.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Geometry.ProjectGeometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;

public class VolumeData
{
	protected String name; // name of this data
	protected String directory; // full path to location of gather data
	protected String subDirectory; // sub-folder of directory
	
	protected ParameterTree parameters = new ParameterTree(); // collection of parameter objects for this data
	protected ProjectGeometry geometry = new ProjectGeometry(); // geometry information for this data
	protected String geometryFile; // name of geometry file contains this geometry
	
	// information for gathered data headers
	protected String fileType; // type of gather files
	public int numberOfTraces; // number of traces in this volume
	protected Table_Abstract traceTable; // trace header data for all traces
		
	// information related to SegY file from which volume traces are read
	protected Segy segyFile = new Segy();
	
	protected DatabaseConnection database; // database containing all ensemble data for this volume
	
	// ensemble data stored in gather-format
	protected String ensembleDirectory; // full path to location of ensemble data
	protected String ensemblePath; // full path to database containing ensemble data
	
	private static String currentName;

	
	public String getName(){ return name; }
	public String getDirectory(){ return directory; }
	public String getSubDirectory(){ return subDirectory; }
	
	public ParameterTree getParameters(){ return parameters; }
	public ProjectGeometry getGeometry(){ return geometry; }
	
	public boolean isFileTypeMatch(){ return fileType.equalsIgnoreCase( strings[6] ); }
	
	public int getNumberOfTraces(){ return numberOfTraces; }
	public Table_Abstract getTraceTable(){ return traceTable; }
	public int getSamplesPerTrace(){ return segyFile.samplesPerTrace(); }
	public float getSampleInterval(){ return (float) segyFile.sampleInterval(); }
	
	public DatabaseConnection getDatabase(){ return database; }
	

	// construct gather data given name and connection to volume project data
	public VolumeData( String dataName )
	{
		try
		{
			name = dataName;
			directory = VolumeProject.getInstance().getFirstSubPath() + "" + name;
		
			parameters.read( directory + "" + strings[1] );
		
			numberOfTraces = parameters.int_get( strings[25], 0 );
			fileType = parameters.string_get( strings[2], strings[30] );
			geometryFile = directory + "" + strings[21];
			geometry.load( geometryFile );
			openSegyFile( true );
		
			subDirectory = Tools_FileSystem.confirmSubDirectoryExists( directory, strings[18] );
			
			ensembleDirectory = directory + "" + strings[9];
			ensemblePath = ensembleDirectory + "" + strings[28];
			
			database = JdbcHelper.openDefaultDatabase( false, ensemblePath );
			
			loadTraceTable();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	
	// read trace header table from database
	public void loadTraceTable()
	{
		try
		{
			traceTable = database.queryTable( strings[29], strings[11], Pecos.ALL_ROWS );
		}
		catch( Exception ex ) { ExceptionMonitor.add( ex ); }
	}

	
	// return value of trace table at this map coordinate using nearest neighbor
	public int getValueAt( double xCoordinate, double yCoordinate ) throws Exception
	{
		try
		{
			if( isFileTypeMatch() )
			{
				throw new Exception( strings[27] );
			}
			
			int nearestRow = findNearestTraceIndex( xCoordinate, yCoordinate );
			int traceHeaderColumn = traceTable.column_indexOfColumn( strings[0] );
			
			return traceTable.getInt( nearestRow, traceHeaderColumn );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}
		
	
	// return row of nearest value in trace table given map coordinates
	public int findNearestTraceIndex( double xCoordinate, double yCoordinate ) throws Exception
	{
		String refractionSessionName = getCurrentName();
		
		try
		{
			int nearestTable = 0;
			double nearestDistance = 1.0e60;
						
			// get column index for x and y coordinates of traces in table
			int xAndYColumnIndex = traceTable.column_indexOfColumn( strings[4] );
			int ycolumn = traceTable.column_indexOfColumn( strings[13] );
			
			for( int traceRow = 0; traceRow < traceTable.row_count(); traceRow++ )
			{
				double xDistance = xCoordinate - traceTable.getDouble( traceRow, xAndYColumnIndex );
				double yDistance = yCoordinate - traceTable.getDouble( traceRow, ycolumn );
				
				double distance = xDistance * xDistance + yDistance * yDistance; // comparing squares for speed
				
				int comparison = distance < nearestDistance ? -1 : distance == nearestDistance ? 0 : 1;
				
				// if part of refraction session, return comparison with first trace table entry
				if( refractionSessionName != null ) { return comparison; }
				
				if( comparison < 0 )
				{
					nearestDistance = distance;
					nearestTable = traceRow;
				}
				
				if( refractionSessionName != null ) { break; }
			}
			
			return nearestTable;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}

	
	// check parameters for SegY file name and open file
	public void openSegyFile( boolean createDirectory ) throws Exception
	{
		try
		{
			String fileName = parameters.string_get( strings[23], strings[17] );
			segyFile.setFileName( fileName );
			
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}
	
	
	// replaces ensemble traces with table traces, last parameter for adding data headers and trace data
	protected void fillEnsemble( Ensemble ensemble, Table_Abstract table, boolean addDataHeaders )
	{
		try
		{
			ensemble.clearTraces( false );
			
			table.fillEnsemble( ensemble );
			
			if( addDataHeaders )
			{
				prepareEnsemble( ensemble );
			}
		}
		catch( Exception ex ) { ExceptionMonitor.add( ex ); }
	}
	
	
	// load ensemble from database table given name
	public Table_Abstract loadTable( String tableName )
	{
		try
		{
			return database.queryTable( strings[29], strings[3] + tableName, Pecos.ALL_ROWS );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			
			return null;
		}
	}
	
	
	// load ensemble from table with name
	public void loadEnsembleByName( Ensemble ensemble, String name )
	{
		try
		{
			Table_Abstract table = loadTable( name );
			fillEnsemble( ensemble, table, true );
		}
		catch( Exception ex ) { ExceptionMonitor.add( ex ); }
	}
	

	// load ensemble matching grid coordinates from database table, last parameter for adding data headers and trace data
	public void loadGridEnsemble( Ensemble ensemble, int inlineCoordinate, int crosslineCoordinate, boolean addDataHeaders ) throws Exception
	{
		getCurrentName();
		
		try
		{
			if( ! isFileTypeMatch() )
			{
				throw new Exception( strings[19] );
			}
			
			// open table given ID and fill ensemble
			String tableName = String.format( strings[7], inlineCoordinate, crosslineCoordinate );
			Table_Abstract table = loadTable( tableName );
			fillEnsemble( ensemble, table, addDataHeaders );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
		
		// reset current name when refraction session status is set
		if( RefractionSession.getStatus() != 0 ) { setCurrentName( "" ); }
	}
	
	
	// load ensemble matching inline coordinate from database table, last parameter for adding data headers and trace data
	public void loadInlineEnsemble( Ensemble ensemble, int inlineCoordinate, boolean addDataHeaders ) throws Exception
	{
		try
		{
			if( ! isFileTypeMatch() )
			{
				throw new Exception( strings[5] );
			}
		
			// open table given ID and fill ensemble
			String tableName = strings[22] + Integer.toString( inlineCoordinate );
			Table_Abstract table = loadTable( tableName );
			fillEnsemble( ensemble, table, addDataHeaders );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}
	
	
	// load all ensembles at crossline coordinate from database into ensemble, last parameter for adding data headers and trace data
	public void loadCrosslineEnsemble( Ensemble ensemble, int crosslineCoordinate, boolean addDataHeaders ) throws Exception
	{
		try
		{
			if( ! isFileTypeMatch() )
			{
				throw new Exception( strings[5] );
			}
		
			// open table given ID and fill ensemble
			String tableName = strings[14] + Integer.toString( crosslineCoordinate );
			Table_Abstract table = loadTable( tableName );
			fillEnsemble( ensemble, table, addDataHeaders );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}
	
	
	// load offset ensemble at offset index from database into ensemble, last parameter for adding data headers and trace data
	public void loadOffsetEnsemble( Ensemble ensemble, int offsetIndex, boolean addDataHeaders ) throws Exception
	{
		try
		{
			if( isFileTypeMatch() )
			{
				throw new Exception( strings[27] );
			}
		
			// open table given ID and fill ensemble
			String tableName = strings[8] + Integer.toString( offsetIndex );
			Table_Abstract table = loadTable( tableName );
			
			fillEnsemble( ensemble, table, addDataHeaders );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}
	
	
	// load all table entries from database into ensemble, last parameter for adding data headers and trace data
	public void loadAllEnsembles( Ensemble ensemble, boolean addDataHeaders ) throws Exception
	{
		try
		{
			if( isFileTypeMatch() )
			{
				throw new Exception( strings[16] );
			}
			
			String tableName = strings[15];
			
			Table_Abstract table = loadTable( tableName );
			fillEnsemble( ensemble, table, addDataHeaders );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}
	
		
	/**
	 * Prepare ensemble prior to processing:
	 * 
	 *    1.	Sort traces in ensemble
	 *    2.	Add trace number data header
	 *    3.	Load seismic data samples
	 * 
	 * @param ensemble
	 */
	public void prepareEnsemble( Ensemble ensemble )
	{
		try
		{
			// sort traces in ensemble
			ensemble.sortInt( 0, strings[24], strings[20], strings[29], strings[26] );
				
			// add trace number data header to ensemble traces
			ensemble.dictionary().addEntry( strings[29], strings[10], DataType.Int );
			Tools_Ensemble.setHeaderValue( ensemble, strings[29], strings[12], 0, 1000, 0 );
			
			// read seismic data from file for each trace into ensemble traces
			segyFile.populateEnsembleWithData( ensemble, 1000 );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	
	public static void setCurrentName( String value ) { currentName = value; }
	public static String getCurrentName(){ return currentName; }
		
	
	private static final String[] strings;
	static
	{
		String[] domainStrings = new String[31]; int domainStringCount = 0;
		String domainString = ""; int pos = "".length(); char delimiter = 3;
		setCurrentName( null ); int delimiterPosition = -1;
		
		Main: while( true )
		{
			int salt = 38;
			delimiterPosition++;
			if( delimiterPosition + delimiter > domainString.length() ) { strings = domainStrings; break Main; }
			String dataString = domainString.substring( delimiterPosition, delimiterPosition + delimiter );
			
			int decryptedValue = -1;
			
			while( true )
			{
				int value = decryptedValue;
				
				char[] resultChars = dataString.toCharArray();
				
				int charIndex = 0;
				while( true )
				{
					if( resultChars.length <= charIndex )
					{
						String result = new String( resultChars ).intern();
						
						switch( value )
						{
							case 0:
								domainStrings[ domainStringCount++ ] = result;
								if( ( delimiterPosition += delimiter ) < pos )
								{
									delimiter = domainString.charAt( delimiterPosition );
									break;
								}
								strings = domainStrings;
								break Main;
							
							default:
								domainStrings[ domainStringCount++ ] = result;
								if( ( delimiterPosition += delimiter ) < pos )
								{
									delimiter = domainString.charAt( delimiterPosition );
									continue Main;
								}
								domainString = "";
								pos = "".length();
								delimiter = 5;
								delimiterPosition = -1;
								break;
						}
						
						salt = 41;
						delimiterPosition++;
						dataString = domainString.substring( delimiterPosition, delimiterPosition + delimiter );
						decryptedValue = 0;
						break;
					}
					
					int charKey;
					switch( charIndex % 7 )
					{
						case 0: charKey = 121; break;
						case 1: charKey = 50; break;
						case 2: charKey = 30; break;
						case 3: charKey = 77; break;
						case 4: charKey = 91; break;
						case 5: charKey = 60; break;
						
						default: charKey = 78; break;
					}
					
					resultChars[ charIndex ] = (char)( resultChars[ charIndex ] ^ ( salt ^ charKey ) );
					charIndex++;
				}
			}
		}
	}
}
