/*
 * Three-row grid form. The user field starts from EchosLibraryLoader.getUserName, the key field
 * starts empty, and the year spinner starts at the current year. Each getter reads its widget when
 * called.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Echos.EchosLibraryLoader;

import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/// \brief Form for an Echos account: the user, the key and the year
public class EchosAccountForm extends GridLayoutWidget
{
	protected JTextField userField;
	protected JTextField keyField;
	protected JSpinner yearSpinner;

	public EchosAccountForm()
	{
		super(3);
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		userField = new JTextField(EchosLibraryLoader.getUserName());
		keyField = new JTextField("");
		// Limited to 1900 through 9999 in steps of 1. The "#" pattern shows the year as plain
		// digits with no thousands separator.
		yearSpinner = new JSpinner(new SpinnerNumberModel(currentYear, 1900, 9999, 1));
		yearSpinner.setEditor(new JSpinner.NumberEditor(yearSpinner, "#"));
		addSimple(0, new JLabel("User"), userField);
		addSimple(1, new JLabel("Key"), keyField);
		addSimple(2, new JLabel("Year"), yearSpinner);
	}

	/// \return the user as typed, without surrounding blanks
	public String getUserName()
	{
		return userField.getText().trim();
	}

	/// \return the key as typed, without surrounding blanks
	public String getKey()
	{
		return keyField.getText().trim();
	}

	public int getYear()
	{
		// The spinner's value is a Number; intValue works for whichever subclass it is.
		return ((Number) yearSpinner.getValue()).intValue();
	}
}
