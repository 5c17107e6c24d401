/*
 * Holds one parameter's values for six pages and turns them into a result through apply. apply
 * picks the page by matching selectedPage against the page names. Only the first three pages
 * change the value; the fourth to sixth hold choices that apply ignores. settings is taken from
 * the session singleton once, when the object is built.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionSession;

/// \brief The values that the delay-time value pages (DelayTimeModelPanel) set for one parameter of a delay-model
/// layer: a constant, a range the value is held within, a velocity, a table column, with the selection polygon's use
/// Pages: first a constant value, second the range (A..B) that the value is clipped to, third a velocity (with an
/// optional table column of it), fourth the option of applying it to all or only the fixed layers, fifth the table
/// the values come from, sixth a frequency band. The page the user shows last is the one applied.
public class DelayResult
{
	/// Names of the pages (the panel's list shows them and its cards go by them)
	public String firstPageName = "1";
	public String secondPageName = "2";
	public String thirdPageName = "3";
	public String fourthPageName = "4";
	public String fifthPageName = "5";
	public String sixthPageName = "6";
	/// Name of the page shown last: it says which value applies
	public String selectedPage = firstPageName;

	/// The session settings (polygon use) that the pages show
	public RefractionSession settings = RefractionSession.getInstance().getSettings();

	/// First page: a constant value, inside or outside the polygon
	public double firstValue = 0.0;
	public PolygonUsage firstPolygonUsage = PolygonUsage.NotUsed;

	/// Second page: the range the value is held within
	public double secondValueA = 0.0;
	public double secondValueB = 0.0;
	public PolygonUsage secondPolygonUsage = PolygonUsage.NotUsed;

	/// Third page: a velocity, or the table column selected (when thirdItemSelected)
	public double thirdValue = 1000.0;
	public PolygonUsage thirdPolygonUsage = PolygonUsage.NotUsed;
	public boolean thirdItemSelected = false;
	/**
	 * Null until a column is chosen.
	 */
	public String thirdSelection;

	/// Fourth page: true for the first option (all layers), false for the second
	public boolean fourthFirstOption = true;

	/// Fifth page: the table selected
	public String fifthSelection;

	/// Sixth page: the frequency band (Hz)
	public double lowFrequency = 1000.0;
	/**
	 * Both ends start at the same value, so the band begins empty.
	 */
	public double highFrequency = 1000.0;

	/// Set when the values were loaded from a stored model; such a model with no source tables (sourceCount 0)
	/// offers the sixth page as well (DelayTimeWizardPage)
	public boolean loaded = false;
	public int sourceCount = 0;

	/// \return the index (0..5) of the page shown last, -1 when none
	public int selectedPageIndex()
	{
		// Names are compared as text, so renaming a page only works if selectedPage is changed to
		// match; when two pages share a name, the earlier one wins.
		String[] names = { firstPageName, secondPageName, thirdPageName, fourthPageName, fifthPageName, sixthPageName };
		for (int i = 0; i < names.length; i++)
			if (names[i] != null && names[i].equals(selectedPage))
				return i;
		return -1;
	}

	/// \return the value that the page shown last makes of the current one: the constant of the first page, the
	/// current value held within the second page's range, the third page's velocity; else the current value
	public double apply(double current)
	{
		switch (selectedPageIndex())
		{
			case 0:
				return firstValue;
			case 1:
				// Clamps current into the range whichever of A and B is larger. For example, A 10,
				// B 4 and current 12 give max(4, min(10, 12)) = 10.
				return Math.max(Math.min(secondValueA, secondValueB), Math.min(Math.max(secondValueA, secondValueB), current));
			case 2:
				return thirdValue;
			default:
				return current;
		}
	}
}
