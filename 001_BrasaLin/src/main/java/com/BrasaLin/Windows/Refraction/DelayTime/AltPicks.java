/*
 * Holds one chosen trace-table column per alternative-pick source for the whole program, in a
 * static map. AltPicksWindow writes to it and other code reads it through getColumn.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.util.EnumMap;

/// \brief The alternative picks of the delay-time analysis: for each source of them (the picks, the traces) the
/// trace-table column that AltPicksWindow chose to take them from
public class AltPicks
{
	/// \brief Where alternative picks are taken from
	public enum Source
	{
		Picks,
		Traces
	}

	/**
	 * Shared by every caller; a later setColumn for a source replaces the earlier choice.
	 */
	protected static final EnumMap<Source, String> columns = new EnumMap<>(Source.class);

	/// \return the column chosen for the source, null while none is
	public static String getColumn(Source source)
	{
		return columns.get(source);
	}

	public static void setColumn(Source source, String column)
	{
		columns.put(source, column);
	}
}
