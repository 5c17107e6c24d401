package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/// \brief Edits a true/false cell of the model tables with a check box
public class CheckBoxEditor extends DefaultCellEditor
{
	public CheckBoxEditor(JCheckBox checkBox)
	{
		super(checkBox);
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
	}
}
