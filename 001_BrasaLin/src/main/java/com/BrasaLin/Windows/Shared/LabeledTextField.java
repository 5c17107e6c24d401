/*
 * Puts a label and a text field in one row of a given grid and watches the field's document. Every
 * insertion, removal or attribute change recolours the field, pink when it holds only white space.
 * It then tells the listeners, with this object as source. The constructor colours the field at
 * once, so an empty field starts pink.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/// \brief A row of a grid holding a label and a text field that must not be blank; it tells its listener of each edit
public class LabeledTextField implements DocumentListener
{
	protected GenericObjectListener listeners = new GenericObjectListener();
	protected Color invalidColor = new Color(255, 200, 200);
	public JLabel label = new JLabel();
	public JTextField field = new JTextField();

	/// \param grid : the grid that gets the row
	/// \param row : the row of the grid
	/// \param labelText : the label's text
	/// \param listener : told of each edit
	public LabeledTextField(GridLayoutWidget grid, int row, String labelText, GenericObjectListener.Listener listener)
	{
		try
		{
			label.setText(labelText);
			grid.addSimple(row, label, field);
			field.getDocument().addDocumentListener(this);
			listeners.addListener(listener);
			updateBackground();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return true when the field holds more than white space
	public boolean isValid()
	{
		return !field.getText().trim().isEmpty();
	}

	protected void updateBackground()
	{
		field.setBackground(isValid() ? Color.white : invalidColor);
	}

	protected void changed()
	{
		try
		{
			updateBackground();
			// Listeners are told of every edit, valid or not, and can call isValid to tell which.
			listeners.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		changed();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		changed();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		changed();
	}
}
