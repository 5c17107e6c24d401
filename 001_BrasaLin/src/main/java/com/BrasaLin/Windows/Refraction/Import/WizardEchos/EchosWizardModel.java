/*
 * Plain holder of everything the Echos import wizard gathers, shared by reference among its pages.
 * Its public fields are written directly by each page's saveSettings and read back by
 * loadSettings; for example, EchosPositionPage writes layout entries and adds range mappings to
 * columns. The numeric fields start at their defaults and keep them unless a page overwrites them.
 * The mode switch is static, so it is shared by every model in the process and outlives any one
 * wizard.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.BrasaLin.Echos.TraceRef;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Seismic.Echos.TraceReadOptions;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings.ColumnMapping;

import java.util.ArrayList;

/// \brief What the pages of the Echos import wizard gather, and what the import of the new project is then given
public class EchosWizardModel
{
	/// \brief The echo that the import reads
	public static class Selection
	{
		protected final int index;

		/**
		 * Stores the index unchecked; a negative value is kept as given.
		 */
		public Selection(int index)
		{
			this.index = index;
		}

		/// \return the echo's id: the index of its trace-file record in the survey
		public int getIndex()
		{
			return index;
		}
	}

	/// The Echos account entered on the key page
	public String userName = "";
	public String key = "";
	public int year = 0;

	/// The survey opened for the account; null until it opens
	public XtParadigmSurvey survey;

	/// Ids of the echoes chosen on the selection page; null until chosen
	public int[] selectedIds;

	/// The trace XML of each chosen echo, and the trace file of the last one checked
	public ArrayList<String> traceXmls;
	public TraceRef traceRef;

	/// Study and survey names of the survey that the import reads, and the echo it reads
	public String surveyPath = "";
	public String surveyName = "";
	/**
	 * Null until a page sets it, as Java leaves unassigned object fields.
	 */
	public Selection selection;

	/// Which Echos headers fill which entries of the project's trace headers, kept in a file
	public TraceReadOptions layout = new TraceReadOptions("", false);

	/// Name and units of the new project
	public String title = "";
	public String xUnits = "";
	public String yUnits = "";

	/// The inputs of the import: the trace XMLs of the chosen echoes
	public ArrayList<String> options = new ArrayList<String>();

	/// Ranges of header values that the imported traces are limited to
	public ArrayList<ColumnMapping> columns = new ArrayList<ColumnMapping>();

	/// Settings of the import, as in the SEG-Y import
	public boolean autoDetect = false;
	public int passes = 2;
	public boolean autoPick = false;
	public float maxOffset = 2000.0f;
	public float spacing = 4.0f;
	public boolean showGrid = false;
	public float maxDistance = 5000.0f;
	public float minDistance = 200.0f;
	public boolean useTimeWindow = false;
	public float windowStart = 100.0f;
	public float tolerance = 10.0f;
	public boolean skipEmpty = false;
	public float offset = 0.0f;
	public float maxTime = 50000.0f;
	public boolean clipped = false;
	public float gain = 25.0f;
	public int startIndex = 0;
	public int endIndex = 0;

	/// The selection page's mode switch, the code's own: it holds what is set and starts as ""
	protected static String mode = "";

	/**
	 * Static, so the value set by one wizard is still returned in the next one.
	 */
	public static String getMode()
	{
		return mode;
	}

	/**
	 * Accepts any value, null included, and getMode returns it unchanged.
	 */
	public static void setMode(String value)
	{
		mode = value;
	}
}
