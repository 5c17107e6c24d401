package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.ProgressDialog;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;

import java.awt.Color;

public class VolumeProject
{
	protected String projectName = null;
	
	// locations of main files used by project
	protected String volumePath; // full path of volume project
	protected String firstSubPath; // first sub directory of volume path
	protected String secondSubPath; // second sub directory of volume path
	
	protected DatabaseConnection database; // connection to database file
	protected DataSeriesPaintable2 polygonPaintable = new DataSeriesPaintable2();
	protected String polygonName = ""; // name applied to polygon paintable
	
	public String displayName;
	
	protected static VolumeProject instance;
	
	protected ActionBatch actionManager = new ActionBatch(); // batch of actions for this volume project
	
	
	public DatabaseConnection getDatabase(){ return database; }
	
	public DataSeriesPaintable2 getPaintable(){ return polygonPaintable; }
	
	
	// apply polygon name to paintable and notify listeners of the change
	public void updatePolygon()
	{
		try
		{
			polygonPaintable.setName( polygonName );
			Messenger.broadcast( Messenger.Message.ProjectPolygonModified, this, polygonPaintable );
		}
		catch( Exception ex ){ ExceptionMonitor.add( ex ); }
	}
	
	
	protected VolumeProject()
	{
		try
		{
			polygonPaintable.color = new Color( 0, 0, 0, 128 ); // color of displayed polygon object
		}
		catch( Exception ex ){ ExceptionMonitor.add( ex ); }
	}
	
	
	// return singleton instance of volume project class, create if first reference
	public static VolumeProject getInstance()
	{
		try
		{
			if( instance == null )
			{
				instance = new VolumeProject();
			}
			
			return instance;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return null;
		}
	}
	
	
	// return batch of actions for this volume project
	public ActionBatch getActionManager(){ return actionManager; }
	
	
	// open progress dialog for the actions of this volume project
	public void initActions()
	{
		try
		{
			new ProgressDialog( actionManager );
		}
		catch( Exception ex )
		{ 
			ExceptionMonitor.add( ex );
		}
	}
	
	// empty action manager and reset with new action
	public void setAction( ActionBase action )
	{
		try
		{
			actionManager.clear();
			actionManager.add( action );
			
			initActions();
		}
		catch( Exception ex ){ ExceptionMonitor.add( ex ); }
	}

	
	public String getVolumePath(){ return volumePath; }
	
	public String getFirstSubPath(){ return firstSubPath; }
	
	
	// access database and confirm volume path
	protected void initialize() throws Exception
	{
		String refractionSessionName = VolumeData.getCurrentName();
		
		try
		{
			// confirm volume path exists
			if( ! Tools_FileSystem.exists_path( volumePath ) )
			{
				throw new Exception( strings[2] );
			}
			
			firstSubPath = Tools_FileSystem.confirmSubDirectoryExists( volumePath, strings[3] );
			secondSubPath = Tools_FileSystem.confirmSubDirectoryExists( volumePath, strings[4] );
			
			String databaseFilePathName = secondSubPath + "" + strings[1];
			database = JdbcHelper.openDefaultDatabase( false, databaseFilePathName );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
		
		// if during refraction session, increment refraction counter
		if( refractionSessionName != null )
		{
			RefractionSession.setCounter( RefractionSession.getCounter() + 1 );
		}
	}
	
	// open existing volume project given path
	public void open( String name, String volPath ) throws Exception
	{
		try
		{
			projectName = name;
			volumePath = volPath;
			
			initialize();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}
	
	
	// create new volume project with given name in default data directory
	public void create( String name ) throws Exception
	{
		try
		{
			// only if project doesn't exist already
			if( projectName != null )
			{
				throw new Exception( strings[0] );
			}
			
			SharedApplicationData.singleton();
			String defaultFilePath = SharedApplicationData.volumeProjectPath();
			Tools_FileSystem.confirmSubDirectoryExists( defaultFilePath, name );
			volumePath = defaultFilePath + "" + name;
		
			initialize();
			projectName = name;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}
	
	
	private static final String[] strings;
	static
	{
		String[] domainStrings = new String[5]; int domainStringCount = 0;
		String domainString = ""; int pos = "".length(); char delimiter = 16;
		int delimiterPosition = -1;
		
		Main: while( true )
		{
			int salt = 101;
			delimiterPosition++;
			if( delimiterPosition + delimiter > domainString.length() ) { strings = domainStrings; instance = null; break Main; }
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
								instance = null;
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
								delimiter = 6;
								delimiterPosition = -1;
								break;
						}
						
						salt = 54;
						delimiterPosition++;
						dataString = domainString.substring( delimiterPosition, delimiterPosition + delimiter );
						decryptedValue = 0;
						break;
					}
					
					int charKey;
					switch( charIndex % 7 )
					{
						case 0: charKey = 37; break;
						case 1: charKey = 124; break;
						case 2: charKey = 103; break;
						case 3: charKey = 24; break;
						case 4: charKey = 65; break;
						case 5: charKey = 49; break;
						
						default: charKey = 114; break;
					}
					
					resultChars[ charIndex ] = (char)( resultChars[ charIndex ] ^ ( salt ^ charKey ) );
					charIndex++;
				}
			}
		}
	}
}
