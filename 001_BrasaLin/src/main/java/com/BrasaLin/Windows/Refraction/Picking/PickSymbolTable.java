/*
 * Shows a PickSymbolTableModel in a JTable inside a scroll pane, with Color cells drawn and edited
 * by custom renderer and editor classes. The table subscribes to the model's listener and passes
 * model changes on through its own GenericObjectListener, so outside code only needs to listen to
 * the table. setEnsemble hands the ensemble straight to the model.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PickSymbolTable extends JScrollPane implements GenericObjectListener.Listener
{
	///////////////////////////////////////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////////////////////////////////////
	protected JTable table;
	protected GenericObjectListener listener;
	protected PickSymbolTableModel model;
	protected JComboBox<String> symbolCombo;
	
	public GenericObjectListener getListener(){ return listener; }

	public PickSymbolTable()
	{
		model = PickSymbolTableModel.getInstance();
		table = new JTable();
		listener = new GenericObjectListener();
		symbolCombo = new JComboBox<String>();
		
		try
		{
			setViewportView(table);
			
			// Subscribing here makes handleGenericObjectListener run on every model broadcast.
			model.getListener().addListener(this);
			
			table.setModel(model);
			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);
			table.setDefaultRenderer(Color.class, new com.BrasaLin.Windows.Shared.ColorCellRenderer(true));
			table.setDefaultEditor(Color.class, new com.BrasaLin.Windows.Shared.ColorCellEditor());
			
			// Fills the combo with the toString of each Java2D_PointSymbol value, in declaration
			// order.
			for(Java2D_PointSymbol s : Java2D_PointSymbol.values())symbolCombo.addItem(s.toString());
			
			// These widths assume the model has at least four columns: the first stays at least 90
			// pixels wide, and the next three are capped at 30.
			table.getColumnModel().getColumn(0).setMinWidth(90);
			table.getColumnModel().getColumn(1).setMaxWidth(30);
			table.getColumnModel().getColumn(2).setMaxWidth(30);
			table.getColumnModel().getColumn(3).setMaxWidth(30);
		}
		catch (Exception x) { ExceptionMonitor.add(x); }
	}

	@Override
	public void handleGenericObjectListener(Object source, Object changedObject)
	{
		try
		{
			// Only events from this model are forwarded, and the changed object is replaced by
			// null.
			if(source == model)
				listener.broadcast(this, null);
		}
		catch (Exception x) { ExceptionMonitor.add(x); }
	}
	
	public void setEnsemble(Ensemble ensemble)
	{
		try
		{
			model.setEnsemble(ensemble);
		}
		catch (Exception x) { ExceptionMonitor.add(x); }
	}
}
