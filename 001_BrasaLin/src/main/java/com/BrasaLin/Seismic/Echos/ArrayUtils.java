/*
 * Holds the ordered list of specs that map Echos trace headers to dictionary entries, each keyed
 * by group and entry. putSpec adds, replaces or removes a spec under that key. bindDictionary then
 * records each spec's dictionary index, so it must run again after specs are added.
 */
package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.BrasaLin.Echos.DataType2;

import java.util.ArrayList;
import java.util.Objects;

/// \brief The header layout of an Echos import: which Echos trace header fills which entry of the ensembles' header dictionary
public class ArrayUtils
{
	/// \brief One header of the layout
	public static class ColumnSpec
	{
		/// Group and name of the dictionary entry that the header fills
		public String group;
		public String entry;
		/// Name of the Echos trace header
		public String name;
		/// Index of the entry in the bound dictionary; set by bindDictionary
		public int column = -1;
		/// Index of the header in the bound gather (-1 where the gather lacks it) and its type; set by EchosXml.bindGatherHeaders
		public int gatherIndex = -1;
		public DataType2 dataType;
		public boolean present = false;
		/// Value of the entry for traces whose gather lacks the header
		public double defaultValue = 0.0;
	}

	protected final ArrayList<ColumnSpec> specs = new ArrayList<ColumnSpec>();

	public int getSpecCount()
	{
		return specs.size();
	}

	public ColumnSpec getSpec(int index)
	{
		return specs.get(index);
	}

	/// \return the spec that fills the entry, or null
	public ColumnSpec findSpec(String group, String entry)
	{
		// Objects.equals lets a null group or entry match a spec with the same null. putSpec never
		// adds a second spec under a key that is already held, so the first match is the only one.
		for (ColumnSpec spec : specs)
			if (Objects.equals(spec.group, group) && Objects.equals(spec.entry, entry))
				return spec;
		return null;
	}

	/// \brief Let the Echos header of this name fill the entry, in place of the one set before;
	/// a blank name takes the entry out of the layout
	public void putSpec(String group, String entry, String name, double defaultValue)
	{
		ColumnSpec spec = findSpec(group, entry);
		if (name == null || name.trim().isEmpty())
		{
			// When no spec matches, spec is null and remove finds nothing to take out, since the
			// list never holds null.
			specs.remove(spec);
			return;
		}
		// An existing spec keeps its place in the list and its bound column; a new one goes at the
		// end with column -1 until bindDictionary runs.
		if (spec == null)
		{
			spec = new ColumnSpec();
			spec.group = group;
			spec.entry = entry;
			specs.add(spec);
		}
		spec.name = name.trim();
		spec.defaultValue = defaultValue;
	}

	/// \brief Take out every spec
	public void clearSpecs()
	{
		specs.clear();
	}

	/// \brief Add the entries of the layout to the dictionary (as Double where new) and keep each entry's index in its spec
	public void bindDictionary(EnsembleHeaderDictionary dictionary)
	{
		for (ColumnSpec spec : specs)
			spec.column = dictionary.addEntry(spec.group, spec.entry, DataType.Double);
	}
}
