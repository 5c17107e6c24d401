/*
 * Rejects an empty or blank study or survey name before any call to the host, checking the study
 * first.
 */
package com.BrasaLin.Echos;

/// \brief Checks the names of an Echos survey before the host is asked to open it
public class SurveyChecker
{
	/// \throws Exception when the study or the survey name is missing or blank
	public static void check(String studyName, String surveyName) throws Exception
	{
		// Trimming makes a name of only spaces count as missing; the message quotes the other name
		// as given, which may be null.
		if (studyName == null || studyName.trim().isEmpty())
			throw new Exception("No Echos study named for survey " + surveyName);
		if (surveyName == null || surveyName.trim().isEmpty())
			throw new Exception("No Echos survey named in study " + studyName);
	}
}
