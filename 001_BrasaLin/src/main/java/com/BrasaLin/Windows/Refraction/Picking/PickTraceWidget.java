/*
 * Builds a vertical widget with a three-option ChoiceGroupWidget above two headed panels. The
 * choice texts and headings come from a string table built at class load. It uses the same
 * length-prefixed, two-block XOR scheme as the options widget, but with its own lengths, seeds and
 * key cycle. Callers ask for the selected option through isFirstChoice and isSecondChoice.
 * setTrace only records the trace.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PickTraceWidget  extends LinearLayoutWidget
{
	protected class ContainerPanel extends JPanel
	{
	}

	///////////////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////////////
	private final static String[] labels;

	// Builds the string table from two encoded blocks of length-prefixed segments
	static
	{
		// Six entries, one for each label constant below.
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first block starts with a segment length of 19 and seed 113; the second restarts
		// with 29 and seed 45.
		int segmentLength = 19;
		int offset = -1;
		int seed = 113;
		boolean secondBlock = false;
		while(true)
		{
			offset++;
			// Stops reading a block when fewer characters remain than the current segment length.
			if (offset + segmentLength > data.length()) break;
			decoded[count++] = decode(data.substring(offset, offset + segmentLength), seed);
			offset += segmentLength;
			if(offset < dataLength)
			{
				// The character after each segment gives, by its numeric value, the length of the
				// next segment.
				segmentLength = data.charAt(offset);
				continue;
			}
			if(secondBlock)
				break;
			secondBlock = true;
			data = "";
			dataLength = data.length();
			segmentLength = 29;
			offset = -1;
			seed = 45;
		}
		labels = decoded;
	}

	/**
	 * Reversible per-character XOR with seed ^ key, with the key repeating every 7 positions. For
	 * example, position 3 uses key 119, so with seed 113 the mask is 113 ^ 119 = 6.
	 */
	private static String decode(String segment, int seed)
	{
		char[] chars = segment.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			switch(i % 7)
			{
				case 0: key = 125; break;
				case 1: key = 7; break;
				case 2: key = 40; break;
				case 3: key = 119; break;
				case 4: key = 64; break;
				case 5: key = 45; break;
				default: key = 13; break;
			}
			chars[i] = (char)(chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}

    /**
     * The option constants are handed to ChoiceGroupWidget in the order first, second, third, and
     * that order fixes which index each option gets.
     */
    private final static String STR_CHOICE_LABEL = labels[0];
    private final static String STR_FIRST_PANEL_STR = labels[1];
    private final static String STR_SECOND_PANEL_STR = labels[2];
    private final static String STR_THIRD_OPTION_STR = labels[3];
    private final static String STR_FIRST_OPTION_STR = labels[4];
    private final static String STR_SECOND_OPTION_STR = labels[5];
	
	///////////////////////////////////////////////////////
	// Member Variables
	///////////////////////////////////////////////////////
	protected ContainerPanel firstPanel;
	protected ContainerPanel secondPanel;
	protected ChoiceGroupWidget inputWidget;
	protected EnsembleTrace trace;
	
	public boolean isFirstChoice()
	{
	    // True only when index 1 is selected; with index 0 both this and isSecondChoice return
	    // false.
	    return inputWidget.getSelectedIndex() == 1;
	}
	
    public boolean isSecondChoice()
    {
        return inputWidget.getSelectedIndex() == 2;
    }
    
	public void setTrace(EnsembleTrace trace)
	{
		try
		{
			// Only keeps the reference; the panels are not rebuilt here.
			this.trace = trace;
		}
		catch(Exception c) { ExceptionMonitor.add(c); }
	}
	
	public PickTraceWidget()
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		
		// The panels are created before the try block so the fields are set even if building the
		// layout throws.
		firstPanel = new ContainerPanel();
		secondPanel = new ContainerPanel();
		
		try
		{
			inputWidget = new ChoiceGroupWidget(LinearLayoutWidget.Direction.Vertical, STR_CHOICE_LABEL, STR_FIRST_OPTION_STR, STR_SECOND_OPTION_STR, STR_THIRD_OPTION_STR);
			addComponent(inputWidget, 0);
		
			
			JLabel l = new JLabel(STR_FIRST_PANEL_STR);
			// Each heading is three font steps larger and drawn in blue, above the panel that
			// follows it.
			Tools_FontChanger.changeSizeOfFont(l, 3);
			l.setForeground(Color.blue);
			addComponent(l, 0);
			addComponent(firstPanel, 10);
			
			l = new JLabel(STR_SECOND_PANEL_STR);
			Tools_FontChanger.changeSizeOfFont(l, 3);
			l.setForeground(Color.blue);
			addComponent(l, 0);
			addComponent(secondPanel, 10);
		}
		catch(Exception x) { ExceptionMonitor.add(x); }
	}
}
