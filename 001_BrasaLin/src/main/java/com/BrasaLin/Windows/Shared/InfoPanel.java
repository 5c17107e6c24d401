/*
 * Declares the callback that an info panel's listeners implement, given the panel and the chosen
 * label.
 */
package com.BrasaLin.Windows.Shared;

import javax.swing.JPanel;

/// \brief A panel of information labels; its listeners are told which label was chosen
public class InfoPanel extends JPanel
{
	/// \brief Told when a label of an info panel is chosen
	public interface Listener
	{
		void handleInfoPanel(InfoPanel pan, String infoLabel);
	}
}
