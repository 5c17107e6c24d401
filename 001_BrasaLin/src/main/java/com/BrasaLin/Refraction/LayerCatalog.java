/*
 * Keeps one shared DataSeriesPaintable per name in a static map; find creates a layer on the first
 * request and returns that same instance afterwards, and it is synchronized so that concurrent
 * first requests get one layer.
 */
package com.BrasaLin.Refraction;

import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;

import java.util.HashMap;

/// \brief The named map layers of the program (shots, receivers, basemap...), one paintable a name, shared by the map views
/// A name asked for the first time gets an empty layer, which its owner fills with setTable.
public class LayerCatalog
{
	protected static final HashMap<String, DataSeriesPaintable> layers = new HashMap<>();

	/// \return the layer of that name
	public static synchronized DataSeriesPaintable find(String name)
	{
		return layers.computeIfAbsent(name, key -> new DataSeriesPaintable());
	}
}
