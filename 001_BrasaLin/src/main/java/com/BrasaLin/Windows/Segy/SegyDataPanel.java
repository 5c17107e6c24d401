/*
 * Shows a SEG-Y file in two tabs. The constructor first gives the Segy object its header
 * dictionary, then builds the trace-header widget and the text-header panel over that same object,
 * so both read through that dictionary.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import javax.swing.JTabbedPane;

/// \brief The SEG-Y viewer's page of the named file's contents: its trace headers and samples (SegyHeaderWidget) and
/// its text header (SegyHeaderPanel); both follow the file as it is named
public class SegyDataPanel extends JTabbedPane
{
	protected SegyHeaderWidget headerWidget;
	protected SegyHeaderPanel textPanel;

	public SegyDataPanel(Segy segy, Segy_Dictionary dictionary)
	{
		segy.setSegyDictionary(dictionary);
		headerWidget = new SegyHeaderWidget(segy);
		textPanel = new SegyHeaderPanel(segy);
		addTab("Trace headers", headerWidget);
		addTab("Text header", textPanel);
	}
}
