/*
 * A wizard step built on DataSourceStep that keeps the name of the column receiving the Echos ids
 * and shows that name as a left-aligned label above a stretch.
 */
package com.BrasaLin.Windows.Echos;

/// \brief The setting step of the comparison wizard under a title, naming the column that receives the Echos ids
public class ResultsPage extends DataSourceStep
{
	protected final String columnName;

	public ResultsPage(String title, EchoSettings settings, DataSource source, String columnName)
	{
		super(title, settings, source);
		this.columnName = columnName;
		createLabel(columnName, javax.swing.SwingConstants.LEFT, 0);
		addStretch(1);
	}
}
