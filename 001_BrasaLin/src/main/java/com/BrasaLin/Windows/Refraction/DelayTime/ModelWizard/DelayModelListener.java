package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/// \brief Hears of the changes of a delay model (DelayModel): its layers or their values changed
public interface DelayModelListener
{
	/// \brief The model changed: show all its layers anew
	/// \param source : the model
	/// \param text : the model's name
	void expandAllRows(Object source, String text);
}
