package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/**
 * 
 * This class helps access resources that may be common to various projects that are used in a particular environment. 
 * An instance of this class can be accessed by  calling SharedApplicationData.singleton().
 *
 */
public class SharedApplicationData
{
	//static for SHARED data 

	/** Limit (default value) for the number of data entries, default 1000 */
	public static int maxEntries;
	
	/** Global logging level, default 1  */
	public static int defaultLevel;
	
	/** Global verbose mode flag. */
	public static boolean verboseMode;
	
	/** Global test mode flag. */
	public static boolean testMode;
	
	/** Global quiet mode flag. */
	public static boolean quietMode;
	
	/** Global batch mode flag. */
	public static boolean batchMode;

	/** Global flag for enabling sql, default true. */
	public static boolean sqlEnabled;

	/** Global debug mode flag. */
	public static boolean debugMode;
	
	/** Global strict mode flag. */
	public static boolean strictMode;

	/** Number of processors the program may use, at least 1. */
	public static int processorCount;

	/** Set once a SEI 2D line has been imported. */
	public static boolean importedSei2D;
	
	// non-static data 

	/** Common userData is provided to be allocated and used as needed. */
	public Object userData = null;
	
	/** Common integer value to be used as needed. */
	public int userValue;
	
	/** Position of the application window on the screen, read from the preferences, default -2 */
	public int screenPosition = -2;
	
	/** Common file name. */
	public String selectedFile = null;
	
	/** Generic hash map for data, with String entries. */
	public HashMap<String,String> settings = null;
	
	/* Enumeration of layout modes */
	/** Window layout mode default. */
	public static int layoutDefault;
	
	/** Full window layout mode. */
	public static int layoutFull;
	
	/** Compact window layout mode. */
	public static int layoutCompact;
	
	/** Flags for which layout to be using. */
	protected int layoutMode = layoutDefault;

	/** Flag to control gravity use, see gravityOkay(). */
	protected boolean gravityEnabled = true;
	
	/** Parameters stored in the home path. */
	protected ParameterTree parameters = new ParameterTree();
	
	/** File for the parameters in the home path. */
	protected String parameterFile = "";
	
	/** Common echos file name. */
	public String echosFile;
	
	/** Home file for gui parameters. */
	protected String guiParameterFile;

	/** Parameters for gui defaults. */
	protected ParameterTree guiParameters = new ParameterTree();

	/** File for SQL statements. */
	protected String sqlFile;

	/** Secondary File for SQL statements. */
	protected String secondarySqlFile;

	/** ArrayList of SQL statements. */
	protected ArrayList<String> sqlStatements = new ArrayList<>();
	
	/** Secondary ArrayList of SQL statements. */
	protected ArrayList<String> secondarySqlStatements = new ArrayList<>();
	
	/** Tricon flag, set when the home path is set. */
	protected boolean tricon = false;

	protected int toolBarSize = 15;

	public int toolBarHeight()
	{
		return toolBarSize;
	}
	
	/** Sets the tool bar height, at least 15. */
	public void setToolBarHeight(int height)
	{
		toolBarSize = Math.max(height,15);
	}
	
	/**
	 * Returns what the layout mode is currently set as.
	 * @return my layout scheme
	 */
	public int windowLayout()
	{
		return layoutMode;
	}
	
	/**
	 * Returns whether gravity use is allowed.
	 * @return true if gravity use is allowed
	 */
	public boolean gravityOkay()
	{
		return gravityEnabled;
	}

	/**
	 * Appends SQL command to existing collected SQL. 
	 * The command is upper-cased, added to the list selected by key and the whole list is written out to the matching file.
	 * @param key
	 * @param sqlStatement
	 */
	public void appendSQL(String key, String sqlStatement)
	{
		try
		{
			String fileName = null;
			ArrayList<String> arrayList = null;
			sqlStatement=sqlStatement.toUpperCase();
			if (key.equalsIgnoreCase(stringTable[9]))
			{
				fileName = this.sqlFile;
				arrayList = this.sqlStatements;	
			}
			if (key.equalsIgnoreCase(stringTable[34]))
			{
				sqlStatement=sqlStatement.replaceAll(stringTable[27], stringTable[13]);
				sqlStatement=sqlStatement.replaceAll(stringTable[43], stringTable[19]);
				fileName = this.secondarySqlFile;
				arrayList = this.secondarySqlStatements;	
			}
			if (arrayList == null) return;
			
			// append the current statement provided
			arrayList.add(sqlStatement);
			
			//  rewrite out to appropriate file
   			BufferedWriter buf=new BufferedWriter(new FileWriter(fileName));
			for (String aStatement : arrayList)
			{
				buf.write(aStatement);
				buf.newLine();
			}
   			buf.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/** 
	 * Returns ArrayList of processed SQL.
	 * @param key
	 * @return array list based on key
	 */
	public ArrayList<String> getListSQL(String key)
	{
		try
			{	   
			if (key.equalsIgnoreCase(stringTable[37]))
				return sqlStatements;
						
			if (key.equalsIgnoreCase(stringTable[8]))
				return secondarySqlStatements;
			return null;
			}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/** Name of the database driver. */
	protected String driverName = stringTable[30];
	
	/**
	 * Returns String of driver name.
	 * @return driver name current
	 */
	public String databaseDriver()
	{
		return driverName;
	}
	
	/**
	 * Routine to set the database driver name.
	 * A name that is not one of the accepted ones is replaced by the default.
	 * @param driver
	 */
	public void setDatabaseDriver(String driver)
	{
		try
		{
			if( driver == null ) return;
			driverName = driver;
			boolean driverSet = (driverName.equalsIgnoreCase(stringTable[29]) || driverName.equalsIgnoreCase(stringTable[16]));
			if( !driverSet ) driverName = stringTable[29];
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		driverName = stringTable[29];
	}
	
	protected String osName = "";
	/**
	 * Returns String of OS as reported by the JVM.
	 * @return OS name
	 */
	public String getOS()
	{
		return osName;
	}
	/**
	 * True if the OS name denotes Windows.
	 * @return
	 */
	public boolean isWindows()
	{
		try{
			return osName.toLowerCase().startsWith(stringTable[26]);
		}catch(Exception e){e.printStackTrace(); return false;}
	}
	
	/**
	 * The information is set when the home directory changes.
	 * @return true if Tricon, false if not or undetermined
	 */
	public boolean isTricon()
	{
		return tricon;
	}

	protected IAppDataOverride overrideData = null;
	protected SharedApplicationData(IAppDataOverride theOverrideData)
	{
		try
		{
			overrideData = theOverrideData;	
			osName = System.getProperty(stringTable[21],stringTable[0]);
					
			// -2 is used when no window position was saved
	 		Preferences prefs = Preferences.userRoot();
	 		screenPosition = prefs.getInt(stringTable[14],-2);
	 		layoutMode = prefs.getInt(stringTable[24], layoutDefault);

			Map<String, String> map = System.getenv();
				
			String trialHome = null;
			//------------------- Check the home path saved in the user preferences -------------------
			trialHome = prefs.get(stringTable[6], "");

			//-------  Check the system properties for the home path ------------
			if (!checkHomePath(trialHome))
			{
				try{
					Properties pr = System.getProperties();
					if (pr.containsKey(stringTable[7]))
					{
						String parentPath = pr.getProperty(stringTable[38]);
						trialHome = Tools_FileSystem.confirmSubDirectoryExists(parentPath,stringTable[4]);
					}
				}catch(Exception e)  {e.printStackTrace(); trialHome = "";}
			}

			//--------Check the environment variables for the home path -----------------------------------------------
			if ((!checkHomePath(trialHome)) && map.containsKey(stringTable[31]))
			{
				trialHome = map.get(stringTable[2]);
			}

			//-------------------INTERACTIVE until a usable home path is chosen
			while (!checkHomePath(trialHome))
			{
				trialHome = Tools_Chooser.getDirectory(stringTable[35]);
			}
			setHomePath(trialHome);
				
			try
			{
				Class.forName(stringTable[11]);
			}
			catch(Exception e)
			{
				e.printStackTrace();  
			}

			try
			{
				Class.forName(stringTable[5]);
			}
			catch(Exception e)
			{
				e.printStackTrace();  
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}	
	
	protected boolean checkHomePath(String newHome)
	{
		try{
	        if( newHome == null ) return false;
	        
	        // existence checks	        
	        if (!Tools_FileSystem.exists_path(newHome)) return false;
	        
	        File home = new File(newHome);
	        if (!home.canWrite()) return false;
	        if(!home.canRead()) return false;

	        Tools_FileSystem.confirmSubDirectoryExists(newHome, stringTable[36]);
			return true;
		} catch(Exception e){e.printStackTrace();}
		return false;
	}
	
	/**
	 * Test mode validation: true if the marker file exists in the home directory.
	 * @return true if the code is in Test Mode
	 */
	public static boolean allowTestCode()
	{
		try{
			String path = singleton().homeDirectory();
			path = path + "" + stringTable[40];
			if (Tools_FileSystem.exists_file(path)) return true;
		} catch(Exception e) {e.printStackTrace();}
		return false;
	}
	
	public String getEchosUser()
	{
		String result = "";
		try{
			Preferences prefs = Preferences.userRoot();
			result = prefs.get(stringTable[32], "");
		}catch(Exception e) { ExceptionMonitor.add(e); }
		return result;
	}
	public void setEchosUser(String echo)
	{
		try{
			Preferences prefs = Preferences.userRoot();
			prefs.put(stringTable[45], echo);
			prefs.flush();
		}catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void setHomePath(String newHome)
	{
		try{
			// must do this in case the user types in a home path without going thru setting it properly 
			if( !checkHomePath( newHome ) ) return;
			
	        homePath = newHome;
 	 		Preferences prefs = Preferences.userRoot();
	        prefs.put(stringTable[3],homePath);
	        prefs.flush();
	        guiDirectory = homeSubDirectory(stringTable[28]);

	        // ------------------------------------- Parameter stuff
	        parameterFile = homePath + "" + stringTable[10];
			if (Tools_FileSystem.exists_file(parameterFile))
			{
				parameters.read(parameterFile);
			} 
			else
			{
				parameters.save(parameterFile);
			}
			
	        tricon = Tools_FileSystem.exists_path(homePath + "" + stringTable[46]);
			
	        // ------------------------------------- GUI parameter defaults
			guiParameterFile = homePath + "" + stringTable[17];
			if (Tools_FileSystem.exists_file(guiParameterFile))
			{
				guiParameters.read(guiParameterFile);
			}  

	        // ------------------------------------- SQL statements
			sqlFile = homePath + "" + stringTable[33];
			secondarySqlFile = homePath + "" + stringTable[15];

			if (Tools_FileSystem.exists_file(sqlFile))
			{
				BufferedReader readBuffer=new BufferedReader(new FileReader(sqlFile));
				String textLine = readBuffer.readLine();
				//read each SQL statement and store it 
				while (textLine != null)
				{
					sqlStatements.add(textLine);
					textLine = readBuffer.readLine();
				}
				readBuffer.close();
			}

			if (Tools_FileSystem.exists_file(secondarySqlFile))
			{
				BufferedReader readBuffer=new BufferedReader(new FileReader(secondarySqlFile));
				String textLine = readBuffer.readLine();				
				//read each SQL statement and store it 
				while (textLine != null)
				{
					secondarySqlStatements.add(textLine);
					textLine = readBuffer.readLine();
				}
				readBuffer.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
 	/** Parameters: General Parameter Tree for all parameters to be saved persistently in the home directory */
	public ParameterTree getParameterTree()
	{
		return parameters;
	}
	
	/**
	 * Saves the general parameter tree to its file.
	 */
	public void saveParameterTree()
	{
		try
		{
			parameters.save(parameterFile);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/** Default directory for gui load and save, derived from the home path. */
	protected String guiDirectory = "";
	/** Returns the default gui directory. */
	public String defaultGuiDirectory()
	{
		return guiDirectory;
	}

	/**
	 * Local HOME path.
 	 */
	protected String homePath = "";

	protected IComponentManager componentManager;
	/**Set the Component Manager */
	public void setComponentManager(IComponentManager cm)
	{
		componentManager = cm;
	}
	/**Get the Component Manager */
	public IComponentManager getComponentManager()
	{
		return componentManager;
	}

	/** Main application frame. */
	protected JFrame applicationFrame = null;

	/**main app frame */
	public JFrame appFrame()
	{
		return applicationFrame;
	}
	
	/* main app frame */
	public void setAppFrame(JFrame frame) 
	{
		applicationFrame = frame;
	}
	
	/** Use to launch another application window; does nothing. */
	public void startAnotherApplication(String className, int newWindowPosition)
	{
	}
	

	/** Use to launch a batch process on this computer, memory clamped to 64..4096 MB. */
	public void launchBatch(int memoryInMb)
	{
		try{
			memoryInMb = Math.max(memoryInMb,64);
			memoryInMb = Math.min(memoryInMb,4096);

			String args = String.format(stringTable[44], memoryInMb,memoryInMb);
			System.out.println (stringTable[25] + args);

	        Runtime.getRuntime ().exec (args);
		} catch(Exception e)	{e.printStackTrace();}
	}

	/** Use to set a user preference string. */
	public void saveUserPreference(String key, String value) 
	{ 
		try{
			Preferences prefs = Preferences.userRoot();
			prefs.put(key,value);
			prefs.flush();
		}catch(Exception e)	{e.printStackTrace();}
	}

	/**
	 *  Use to get an environment variable value from the Operating System, the name is matched ignoring case.
	 *  (This is invoked as SharedApplicationData.singleton().getEnvironmentVariable();).  
	 */
	public String getEnvironmentVariable(String variableName)
	{
		try{
			Map<String, String> map = System.getenv();
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				if (key.equalsIgnoreCase(variableName)) return map.get(key);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public String homeSubDirectory(String subName)
	{
		try{
			return Tools_FileSystem.confirmSubDirectoryExists(homePath, subName);
		}catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}
	
	//-------------------------------------------------  project sub-directories of the home path
	public static String coordinateInterpolationProjectsPath()
	{
		return singleton().homeSubDirectory(stringTable[39]);
	}

	public static String avoProjectPath()
	{
		return singleton().homeSubDirectory(stringTable[41]);
	}

	public static String staticsProjectPath()
	{
		String path = null;
		if (singleton().overrideData == null)
		{
			path = singleton().homeSubDirectory(stringTable[42]);
		}
		else
		{
			path = singleton().overrideData.overrideProjectsPath();
		}
		return path;
	}

	public static String volumeProjectPath()
	{
		return singleton().homeSubDirectory(stringTable[20]);
	}

	public static String velocityProjectPath()
	{
		return singleton().homeSubDirectory(stringTable[12]);
	}

	public static String geometryProjectPath()
	{
		return singleton().homeSubDirectory(stringTable[22]);
	}

	public static String residualProjectPath()
	{
		String path = null;
		if (singleton().overrideData == null)
		{
			path = singleton().homeSubDirectory(stringTable[23]);
		}
		else
		{
			path = singleton().overrideData.overrideProjectsPath();
		}
		return path;
	}

	/**
	 * Returns the directory in which archived data is located.
	 * @return path to the data directory
	 */
	public static String residualDataPath()
	{
		return singleton().homeSubDirectory(stringTable[18]);
	}
	/**
	 * Returns the "temporary" directory in which scratch, or extraction data might be staged in or out.
	 * @return path to the scratch directory
	 */
	public static String residualScratch()
	{
		return singleton().homeSubDirectory(stringTable[1]);
	}
	
	/** Returns the local home path, where the sub-directories are found and managed. */
	public String homeDirectory()
	{
		return homePath;
	}
	   
	//--------------- singleton construction
	protected static SharedApplicationData instance = null;

	
	public static SharedApplicationData singleton(IAppDataOverride theOverrideData)
	{
		try{
			if( instance == null ) instance = new SharedApplicationData(theOverrideData);
			else if ((theOverrideData != null) && (instance.appDataOverride() == null))
				instance.overrideData = theOverrideData;
		}catch(Exception e) { e.printStackTrace(); return null; }
		return instance;
	}
	
	public static SharedApplicationData singleton()
	{
		try{
			return singleton(null);
		}catch(Exception e) { e.printStackTrace(); }
		return null;
	}

	public IAppDataOverride appDataOverride()
	{
		return overrideData;
	}
	
	/** The length of the line numbers used in the text panels, default 3. */
	protected int lineNumberWidth = 3;
	/** Sets how wide the line number display must be. */
	public void setLineNumberLength(int chars)
	{
		lineNumberWidth = chars;
	}
	/** Retrieves how wide the line number display is. */
	public int lineNumberLength()
	{
		return lineNumberWidth;
	}

	private static final String stringTable[];

	// decodes the string table, then sets the static defaults
	static
	{
		String[] table = new String[47];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		decode: while (true)
		{
			int key = 76;
			position++;
			if (position + chunkLength > encodedLength) { stringTable = table; maxEntries = 1000; defaultLevel = 1; sqlEnabled = true; layoutFull = 1; layoutCompact = 2; break decode; }
			String chunk = encoded.substring(position, position + chunkLength);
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
						mask = 117;
						break;
					case 1:
						mask = 72;
						break;
					case 2:
						mask = 66;
						break;
					case 3:
						mask = 73;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 75;
						break;
					default:
						mask = 93;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (stage)
				{
				case 0:
					table[count++] = decoded;
					if ((position += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(position);
						break;
					}
					stringTable = table;

					maxEntries = 1000;
					defaultLevel = 1;
					verboseMode = false;
					testMode = false;
					quietMode = false;
					batchMode = false;
					sqlEnabled = true;
					debugMode = false;
					strictMode = false;
					instance = null;
					layoutDefault = 0;
					layoutFull = 1;
					layoutCompact = 2;
					break decode;
				default:
					table[count++] = decoded;
					if ((position += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(position);
						continue decode;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\t';
					position = -1;
					break;
				}
				key = 37;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
