package com.BrasaLin.Echos;

/// \brief The four counts of matching one Echos series against a project table
public class EchoComparisonResult
{
	/// Records in the series
	public int recordCount;
	/// Records that lie on the chosen line
	public int labelCount;
	/// Records of the line whose id the project table holds
	public int matchCount;
	/// Records of the line whose id the project table lacks
	public int missingCount;
}
