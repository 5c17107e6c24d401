/*
 * Opens a frame holding a RefractionPanel, built compact only when the shared application data
 * reports the compact window layout. It sizes the frame to 1200 by 800, shows it at once, and
 * disposes of it on close.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/// \brief The picking menu's gather window: a RefractionPanel, compact when the program's windows are laid out compact
public class RefractionPanelWindow extends JFrame
{
	protected final RefractionPanel panel;

	public RefractionPanelWindow()
	{
		panel = new RefractionPanel(SharedApplicationData.singleton().windowLayout() == SharedApplicationData.layoutCompact);
		getContentPane().add(panel, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(1200, 800);
		setVisible(true);
	}
}
