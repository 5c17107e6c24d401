package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.Launcher;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EchosLibraryLoader{
	
	static UnsatisfiedLinkError linkError;
	static boolean loaded;
	static boolean available;
	public static XtParadigmEnvironment environment;
	
	static String userName;
	
	static Exception loadError;
	
	public static UnsatisfiedLinkError getLinkError() {
		return linkError;
		
	}
	
	// check if library was loaded successfully.
	public static boolean isLoaded() {
		
		return loaded;
		
	}
	
	// check if library is functional.
	public static boolean isAvailable() {
		
		return available;
		
	}
	
	public static String getUserName() {
		
		return userName;
		
	}
	
	public static XtStudyInfoList getStudyInfo() {
		
		if(environment == null) {
			return null;
		}
		
		XtStudyInfoList studyInfo = environment.getStudyInfoList();
		
		return studyInfo;
		
	}
	
	
	/**
	 * This method will open a survey and return the XtParadigmSurvey object for that survey.
	 */
	public static XtParadigmSurvey openSurvey(String studyName, String surveyName, int openMode) throws Exception {
		
		if (openMode == 1) {
			int count = 0;
			count++;
		}
		
		// open survey 
		
		String surveyID = studyName+""+surveyName;
		
		SurveyChecker.check(studyName, surveyName);
		
		XtParadigmSurvey mySurvey = new XtParadigmSurvey(surveyID, openMode);
		
		boolean opened = mySurvey.isOpen();
		
		String message = mySurvey.getMessage();
		
		if (!opened) {
			throw new Exception(
					messages[33] + studyName + " " + surveyName + messages[4] + message);
		}

		if(!opened) {
			System.out.println(messages[33] + studyName + " " + surveyName);
		}
		
		int numLines = mySurvey.getLineCount();
		
		for (int l1 = 0 ; l1 < numLines ; l1++) {
			
			XtLineInfo thisLine = mySurvey.getLine(l1);
			
			String lineName = thisLine.getName();
			
			long lineNumber = thisLine.getLineNumber();
				
		}

		return mySurvey;

	}
	
	
	/**
	 * Returns the lines of a survey, or null if no environment is open.
	 */
	public static List<XtLineInfo> getLines(String studyName, String surveyName, int openMode) throws Exception {
			
		if(environment == null) {
			return null;
			}
			
			// get list of lines in survey.
			
			String surveyID = studyName+""+surveyName;
			
			SurveyChecker.check(studyName, surveyName);
			
			XtParadigmSurvey mySurvey = new XtParadigmSurvey(surveyID, openMode);
			
			boolean opened = mySurvey.isOpen();
			
			String message = mySurvey.getMessage();
			
			if (!opened) {
				throw new Exception(
						messages[32] + studyName + " " + surveyName + messages[21] + message);
			}

			List<XtLineInfo> lineList = new ArrayList<XtLineInfo>();
			
			int numLines = mySurvey.getLineCount();
			
			for (int l1 = 0 ; l1 < numLines ; l1++) {
				
				XtLineInfo thisLine = mySurvey.getLine(l1);
				
				String lineName = thisLine.getName();
				
				lineList.add(thisLine);				
					
			}

			return lineList;
		
	}
	
	public static XtParadigmFileRecList listFileRecords(String studyName, String surveyName, int openMode) throws Exception {
		
		if(environment == null) {
			return null;
			}
			
			// open survey
			
			String surveyID = studyName+""+surveyName;
			
			SurveyChecker.check(studyName, surveyName);
			
			XtParadigmSurvey mySurvey = new XtParadigmSurvey(surveyID, openMode);
			
			boolean opened = mySurvey.isOpen();
			
			String message = mySurvey.getMessage();
			
			if (!opened) {
				throw new Exception(
						messages[33] + studyName + " " + surveyName + messages[4] + message);
			}
			
			int numLines = mySurvey.getLineCount();
			
			for (int l1 = 0 ; l1 < numLines ; l1++) {
				
				XtLineInfo thisLine = mySurvey.getLine(l1);
				
				String lineName = thisLine.getName();
				
				long lineLength = thisLine.getLineNumber();
				
				System.out.println(lineName);
				
				System.out.println(lineLength);
					
			}
			
			XtParadigmFileRecList trackRecList = mySurvey.getFileRecList();
			
			int numRecs = trackRecList.size();
			
			System.out.println(messages[26] + numRecs);

			return trackRecList;
		
	}
	
	
	EchosLibraryLoader(String fileName) {

		userName = fileName;

	}
	
	/**
	 * check if we have a valid XtParadigmEnvironment instance
	 * @return true if environment is not "null", false otherwise
	 */
	
	public static boolean hasEnvironment() {
		if(environment == null) {
			return false;
		}
		
		return true;
	}
	

	/**
	 * initialize Echos interaction by checking environment variables, loading libraries,
	 * and displaying error messages.
	 */
	public static boolean initialize() {

		// check for environment variables first
		boolean hasEnv = EnvironmentChecker.checkEnvVar(messages[1]);

		if (!hasEnv) {
			return false;
		}

		// load native libraries
		boolean libraryLoaded = loadNativeLibrary();

		if (!libraryLoaded) {

			Exception e = getLoadError();
			
			boolean isAvailable = isAvailable();
			
			boolean isLoaded = isLoaded();
			
			String message = messages[7];
			
			if(!isLoaded) {
				message = messages[15];
			}

			if(!isAvailable) {
				message = messages[13];
			}

			String exceptionDetails = "";

			if (e != null) {
				exceptionDetails = e.getMessage();
			}
			
			JOptionPane.showMessageDialog(null, message, exceptionDetails, JOptionPane.ERROR_MESSAGE);

			return false;

		}

		return libraryLoaded;

	}


	/**
	 * 	Loads the native library and opens the XtParadigmEnvironment.
	 */
	public static boolean loadNativeLibrary(){
		
		try {
			
			
			if (loadError != null) {
				return false;
			}
			
			if(environment != null) {
				return true;
			}
			
			String echosUser = SharedApplicationData.singleton().getEchosUser();
			
			if (echosUser.equals("")) {

				EchosUserDialog.promptEchosUser();

			}
			
			echosUser = SharedApplicationData.singleton().getEchosUser();

			if (echosUser.equals("")) {
				
				String error = messages[24];
				String title = messages[23];
				
				JOptionPane.showMessageDialog(null, error, title, JOptionPane.ERROR_MESSAGE);
				
				return false;

			}


			String envName = messages[28];
			String envVar = System.getenv(envName);

			if (envVar == null) {

				StringBuilder error = new StringBuilder();
				error.append(messages[34]);
				error.append(messages[35]);
				error.append(messages[27]);
				error.append(messages[29]);
				String errorString = error.toString();
				String errorTitle = messages[12];
				JOptionPane.showMessageDialog(null, errorString, errorTitle, JOptionPane.ERROR_MESSAGE);
				return false;

			}

			else {

				boolean envVarChecked = false;

				if (envVar.equals(messages[11]) || envVar.equals(messages[17]) || envVar.equals(messages[30]) || envVar.equals(messages[25]) || envVar.equals(messages[8])) {
					envVarChecked = true;
				}

				if (!envVarChecked) {
					StringBuilder errorString = new StringBuilder();
					StringBuilder append = new StringBuilder().append(messages[31]);
					append.append(envVar);
					append.append(messages[10]);
					errorString.append(append.toString());
					String errorTitle = messages[12];
					JOptionPane.showMessageDialog(null, errorString.toString(), errorTitle, JOptionPane.ERROR_MESSAGE);
					return false;
				}				

			}

			String libFileDLL = new StringBuilder().append(messages[9]).append(envVar).append(messages[0]).toString();
			String appPath = Launcher.getCurrentPath();

			String libPath = appPath + messages[20] + libFileDLL;

			if (envVar.equals(messages[22])) {
				libPath = appPath + messages[5];
			}

			// an installed copy of the library takes precedence
			String libPath2 = new StringBuilder().append(messages[2]).append(libFileDLL).toString();

			if (envVar.equals(messages[22])) {
				libPath2 = messages[14] + libFileDLL;
			} else if (envVar.equals(messages[16])) {
				libPath2 = messages[3] + libFileDLL;
			}

			File f = new File(libPath2);

			if(f.exists()){
				libPath = f.getAbsolutePath();
			}
			
			try {
				
				File libFile = new File(libPath);
				
				if(!libFile.exists()) {
					throw new Exception(messages[19]+libPath);
				}

				System.load(libPath);
			}

			catch (UnsatisfiedLinkError e) {

				linkError = e;

				throw new Exception(messages[18] + e.getMessage());

			}

			loaded = true;
			userName = echosUser;

			
			
			environment = new XtParadigmEnvironment();
			
			XtStringList myStringList = new XtStringList();
			myStringList.add("");
			myStringList.add("");
			myStringList.add("");
	        myStringList.add("");			

			Result openEnvResult = environment.openEnvironment(myStringList);

			if (openEnvResult.getCode() != 0) {
				environment = null;
				throw new Exception(messages[6] + openEnvResult.getMessage());
			}
			
			EchosSettings.store(userName);

		} catch (Exception e) {

			loadError = e;
			return false;
		}

		return true;	// if no exception is thrown, the library has loaded

	}


	public static Exception getLoadError() {

		return loadError;
	}

	/**
	 * Retrieve the value of the survey line with the given line number
	 * @param lineNumber
	 * @return lineName
	 */
	public static String getLineValue(int lineNumber, XtParadigmSurvey survey) throws Exception{
		
		String lineName = "";
		
		int numLines = survey.getLineCount();
		
		for (int i = 0; i < numLines; i++) {
			XtLineInfo thisLineInfo = survey.getLine(i);
			if (thisLineInfo.getLineNumber() == lineNumber) {
				lineName = thisLineInfo.getValue();
				break;
			}
		}
		
		return lineName;
	}

	private static final String[] messages;

	// decodes the message table
	static {
		String[] decoded = new String[36];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0003';
		int pos = -1;
		outer:
		while (true) {
			int key = 54;
			pos++;
			if (pos + chunkLength > encodedLength) { messages = decoded; break outer; }
			String chunk = encoded.substring(pos, pos + chunkLength);
			int segment = -1;
			while (true) {
				int currentSegment = segment;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int chunkKey = key;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentSegment) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(pos);
									break;
								}
								messages = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(pos);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = 'D';
								pos = -1;
								break;
						}
						key = 36;
						pos++;
						chunk = encoded.substring(pos, pos + chunkLength);
						segment = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 117;
							break;
						case 1:
							mask = 82;
							break;
						case 2:
							mask = 7;
							break;
						case 3:
							mask = 50;
							break;
						case 4:
							mask = 37;
							break;
						case 5:
							mask = 2;
							break;
						default:
							mask = 57;
							break;
					}
					chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
					index++;
				}
			}
		}
	}
}
