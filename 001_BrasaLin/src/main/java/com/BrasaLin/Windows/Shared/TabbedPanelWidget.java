/*
 * A card layout holds the panels under a row of toggle buttons, and a button group keeps exactly
 * one button pressed. Each button's action shows the card registered under that button's key, so
 * the button row and the cards stay paired by insertion order.
 */
package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Tools.ButtonType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/// \brief Panels shown one at a time, chosen by a row of toggle buttons over them, a button a panel
public class TabbedPanelWidget extends JPanel
{
	protected final JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	protected final CardLayout cards = new CardLayout();
	protected final JPanel panels = new JPanel(cards);
	protected final ButtonGroup group = new ButtonGroup();

	public TabbedPanelWidget()
	{
		super(new BorderLayout());
		add(buttonRow, BorderLayout.NORTH);
		add(panels, BorderLayout.CENTER);
	}

	/// \brief Add a panel with its button, named by the button's kind, with the tooltip; the first panel added is shown
	public void addPanel(ButtonType type, JComponent panel, String tooltip)
	{
		// Appending the current panel count makes the keys unique, so two panels of one type get
		// separate cards, e.g. Refresh#0 and Refresh#1.
		String key = type.name() + "#" + panels.getComponentCount();
		JToggleButton button = new JToggleButton(type.name());
		button.setToolTipText(tooltip);
		button.addActionListener(e -> cards.show(panels, key));
		group.add(button);
		buttonRow.add(button);
		// A null panel is replaced by an empty one so every button still has a card to show.
		panels.add(panel == null ? new JPanel() : panel, key);
		// CardLayout already shows the first card added, so only the first button is pressed, to
		// match it.
		if (group.getButtonCount() == 1)
			button.setSelected(true);
	}
}
