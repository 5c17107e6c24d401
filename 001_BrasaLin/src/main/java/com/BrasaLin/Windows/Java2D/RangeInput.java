/*
 * A combo box that lists every Java2D_PointSymbol value in enum order; setSymbol selects one and
 * getSymbol reads it back.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import javax.swing.JComboBox;

/// \brief A drop-down list of the point symbols a plot draws with (the symbol of a chart series or a style widget)
public class RangeInput extends JComboBox<Java2D_PointSymbol>
{
	public RangeInput()
	{
		super(Java2D_PointSymbol.values());
	}

	public void setSymbol(Java2D_PointSymbol symbol)
	{
		setSelectedItem(symbol);
	}

	/// \return the symbol chosen; X when none is
	public Java2D_PointSymbol getSymbol()
	{
		Object item = getSelectedItem();
		// getSelectedItem gives null when nothing is selected, and instanceof is false for null,
		// so X comes back then.
		return item instanceof Java2D_PointSymbol ? (Java2D_PointSymbol) item : Java2D_PointSymbol.X;
	}
}
