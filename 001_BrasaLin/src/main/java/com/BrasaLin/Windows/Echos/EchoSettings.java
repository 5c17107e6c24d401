/*
 * Holds the descriptive fields of one echo entry, with index and sequence starting at -1, text
 * fields starting empty, and package-visible links to the neighbouring series.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoSeries;
import com.BrasaLin.Echos.XtParadigmSurvey;

public class EchoSettings
{	public String						title				= "";
	public String						description			= "";
	public int							index				= -1;
	public XtParadigmSurvey				survey;
	public int							sequence			= -1;
	public String						comment				= "";
	EchoSeries							previousSeries;
	EchoSeries							nextSeries;
	private static String[]				strings;

	/**
	 * At class initialization strings is still null, so this block leaves it null; getStrings
	 * returns null until setStrings is called.
	 */
	static
	{	if (getStrings() != null)
		{	setStrings(new String[2]);
		}
	}

	public static void setStrings(String[] strings)
	{	EchoSettings.strings = strings;
	}

	public static String[] getStrings()
	{	return strings;
	}
}
