/*
 * Holds an uphole data set's value names as an ordered list that can be edited.
 */
package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

/// \brief The entries (names of the values) of an uphole data set, as the uphole table page edits and renumbers them
public class UpholeData
{
	public ArrayList<String> entries = new ArrayList<String>();
}
