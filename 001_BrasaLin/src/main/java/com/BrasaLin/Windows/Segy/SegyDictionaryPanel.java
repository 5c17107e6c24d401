/*
 * Lets the user name a SEG-Y file and the header dictionary that reads it, sharing one Segy object
 * and one dictionary with the viewer's other pages. Both file widgets call
 * handleGenericObjectListener on every edit of their paths. Each call reads the SEG-Y file again
 * through setFileName and refreshes the summary of traces, samples and interval. A dictionary with
 * no valid file gets the default entries, and the button replaces all entries with them before
 * reading again. Failures go to the exception monitor instead of escaping the Swing handlers.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/// \brief The SEG-Y viewer's page that names the SEG-Y file and the header dictionary that maps its trace headers
/// Naming a file reads its headers (Segy.setFileName), which tells the viewer's other pages; naming a dictionary file
/// reads its entries; the button puts the standard entries in the dictionary.
public class SegyDictionaryPanel extends LinearLayoutWidget implements GenericObjectListener.Listener, ActionListener
{
	protected Segy segy;
	protected Segy_Dictionary dictionary;
	protected FileSelectWidget segyFileWidget;
	protected FileSelectWidget dictionaryFileWidget;
	protected JButton standardButton;
	protected JLabel summaryLabel = new JLabel(" ");

	public SegyDictionaryPanel(Segy segy, Segy_Dictionary dictionary)
	{
		super(Direction.Vertical, 3, null);
		this.segy = segy;
		this.dictionary = dictionary;
		try
		{
			// The dictionary must have entries before the Segy object uses it, so a dictionary
			// without a valid file starts with the defaults.
			if (!dictionary.isFileNameValid())
				dictionary.addDefaultEntries();
			segy.setSegyDictionary(dictionary);
			segyFileWidget = new FileSelectWidget(false, 3, "SEG-Y file", this);
			dictionaryFileWidget = new FileSelectWidget(false, 3, "Header dictionary", this);
			addComponent(segyFileWidget, 0);
			addComponent(dictionaryFileWidget, 0);
			LinearLayoutWidget line = createHorizontal(3, null, 0);
			standardButton = line.createButton("Standard entries", this, 0);
			line.addComponent(summaryLabel, 10);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \brief Read a newly named SEG-Y or dictionary file
	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			if (source == dictionaryFileWidget)
			{
				// Any edit of the dictionary path loads it and reads the SEG-Y file again, so the
				// traces follow the dictionary now in force.
				dictionary.setOpenFileName(dictionaryFileWidget.getPath());
				if (!dictionary.isFileNameValid())
					dictionary.addDefaultEntries();
				segy.setFileName(segyFileWidget.getPath());
			}
			if (source == segyFileWidget)
				segy.setFileName(segyFileWidget.getPath());
			// Gives text such as "240 traces of 1001 samples, 0.5 ms", or a single space when the
			// file is not OK.
			summaryLabel.setText(segy.isFileOK() ? segy.traceCount() + " traces of " + segy.samplesPerTrace() + " samples, "
					+ segy.sampleInterval() + " ms" : " ");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \brief Put the standard entries in the dictionary and read the file's traces again with them
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() != standardButton)
				return;
			// Clearing first keeps the defaults from being added on top of entries read from a
			// dictionary file.
			dictionary.removeAll();
			dictionary.addDefaultEntries();
			segy.setFileName(segyFileWidget.getPath());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
