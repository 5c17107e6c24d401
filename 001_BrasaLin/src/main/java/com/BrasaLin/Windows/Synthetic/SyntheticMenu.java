/*
 * Adds a Synthetic menu with one item to the given menu bar, and opens a new MainFrame each time
 * that item is chosen.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/// \brief The synthetic-data menu that a window adds to its menu bar: its item opens the synthetic data window
public class SyntheticMenu implements ActionListener
{
	protected JMenu syntheticMenu = new JMenu("Synthetic");
	protected JMenuItem openItem = new JMenuItem("Synthetic data...");

	public SyntheticMenu(JMenuBar menuBar)
	{
		syntheticMenu.add(openItem);
		openItem.addActionListener(this);
		menuBar.add(syntheticMenu);
	}

	/// \brief Open the synthetic data window; closing it leaves the window that opened it running
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Events from any other source are ignored.
			if (e.getSource() != openItem)
				return;
			// Every choice builds a new frame; frames opened earlier stay open.
			MainFrame frame = new MainFrame();
			// DISPOSE_ON_CLOSE releases only this frame, instead of ending the application.
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setVisible(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
