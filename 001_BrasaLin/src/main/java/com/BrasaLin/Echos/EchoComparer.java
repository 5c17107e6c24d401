/*
 * Matches each record of an Echos series that lies on the chosen line against the project table by
 * its trimmed id, and appends one row per match to the setting's table. compare looks up the
 * series' id column in the project first, so it fails before anything is written. It then makes or
 * reuses the five output columns through column, and scans the project with findRow for each
 * record on the line. The counts go into a fresh EchoComparisonResult, where matchCount plus
 * missingCount always equals labelCount, and labelCount never exceeds recordCount.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

/// \brief Matches the records of an Echos survey line against a project table (shots or receivers)
/// Each record of the line whose id the project table holds in the series' column is written to the setting's table
/// with the project row it matched, the line, the survey and the study.
public class EchoComparer
{
	/**
	 * These are the output column names in the setting's table; column reuses an existing column
	 * of the same name whatever its type.
	 */
	public static final String ID_COLUMN = "EchosId";
	public static final String ROW_COLUMN = "ProjectRow";
	public static final String LINE_COLUMN = "Line";
	public static final String SURVEY_COLUMN = "Survey";
	public static final String STUDY_COLUMN = "Study";

	/// \param project : the project's shot or receiver table
	/// \param setting : the setting's table that receives the matched records
	/// \param series : the Echos records, and the project column that holds their ids
	/// \param surveyName : the Echos survey the records come from
	/// \param line : value of the chosen survey line; records of other lines are skipped
	/// \param studyPath : the Echos study the survey belongs to
	/// \throws Exception when the project table has no column of the series' name
	public static EchoComparisonResult compare(Table_Abstract project, Table_Abstract setting, EchoSeries series,
			String surveyName, String line, String studyPath) throws Exception
	{
		int idColumn = project.column_indexOfColumn(series.getColumn());
		if (idColumn < 0)
			throw new Exception("The project table has no column " + series.getColumn());
		// All five columns are made before the loop, so they exist even when no record matches.
		int outId = column(setting, ID_COLUMN, DataType.Text);
		int outRow = column(setting, ROW_COLUMN, DataType.Int);
		int outLine = column(setting, LINE_COLUMN, DataType.Text);
		int outSurvey = column(setting, SURVEY_COLUMN, DataType.Text);
		int outStudy = column(setting, STUDY_COLUMN, DataType.Text);

		EchoComparisonResult result = new EchoComparisonResult();
		for (EchoRecord record : series.getRecords())
		{
			// Every record is counted here, before the line filter.
			result.recordCount++;
			// A null line matches no record, so only recordCount grows.
			if (line == null || !line.equals(record.getLine()))
				continue;
			result.labelCount++;
			int match = findRow(project, idColumn, record.getId());
			if (match < 0)
			{
				result.missingCount++;
				continue;
			}
			result.matchCount++;
			// Each match gets a new row, so an id listed twice in the series is written twice.
			int row = setting.row_increment();
			setting.putString(row, outId, record.getId());
			// The stored value is the zero-based project row index that findRow returned.
			setting.putInt(row, outRow, match);
			setting.putString(row, outLine, line);
			setting.putString(row, outSurvey, surveyName);
			setting.putString(row, outStudy, studyPath);
		}
		return result;
	}

	/// \return the first row whose value in the column reads as the id, or -1
	static int findRow(Table_Abstract table, int column, String id) throws Exception
	{
		// Both sides are trimmed, so " R101 " matches "R101". The scan is linear and returns the
		// first of duplicate ids, so compare costs records times rows.
		String wanted = id.trim();
		for (int row = 0; row < table.row_count(); row++)
		{
			String value = table.getString(row, column);
			if (value != null && value.trim().equals(wanted))
				return row;
		}
		return -1;
	}

	/**
	 * An existing column of the name is reused whatever its type; otherwise a column of the given
	 * type is appended and its index returned.
	 */
	static int column(Table_Abstract table, String name, DataType type) throws Exception
	{
		if (table.column_exists(name))
			return table.column_indexOfColumn(name);
		return table.column_append(name, type);
	}
}
