/*
 * Builds a map layer from the session's shot or receiver table, chosen by table name. Each row is
 * plotted at its X and Y columns as a black plus symbol, coloured by the given value column, with
 * no lines between points.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;

import java.awt.Color;

/// \brief Map markers of the project's stations: the shots or the receivers at their X and Y, coloured by a column
public class RefractionMarkers
{
	/// \return a marker layer of the session's shot or receiver table, whichever is named so (case ignored), coloured
	/// by its values in the column; null when neither table has that name
	public static DataSeriesPaintable createMarker(String tableName, String valueColumn) throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		Table_Abstract table = null;
		// Both tables are tested and a later match overwrites an earlier one, so if both had the
		// same name the receiver table would be used. The session makes each table on first
		// request, so neither element here is null.
		for (Table_Abstract t : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
			if (t.name() != null && t.name().equalsIgnoreCase(tableName))
				table = t;
		if (table == null)
			return null;
		DataSeriesPaintable marker = new DataSeriesPaintable();
		marker.setTable(table);
		marker.setXColumn(Tools_Ensemble.NAME_X);
		marker.setYColumn(Tools_Ensemble.NAME_Y);
		marker.setKeyColumn(valueColumn);
		marker.colorByKey = true;
		marker.drawLines = false;
		marker.symbol = Java2D_PointSymbol.Plus;
		marker.symbolColor = Color.BLACK;
		return marker;
	}
}
