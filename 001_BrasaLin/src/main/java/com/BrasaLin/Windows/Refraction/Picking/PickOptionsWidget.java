/*
 * Builds a horizontal options bar with two check boxes and a color button, and applies the choices
 * to an Ensemble. The constructor registers the check boxes with a SettingsStore. loadSettings
 * fills that store from a sub-tree of a ParameterTree, and saveSettings writes it back along with
 * the color. applyToEnsemble copies the current choices onto every trace and onto the ensemble.
 * Toggling a check box, or confirming a new color, is announced through the GenericObjectListener
 * so that listeners can reapply the choices. Exceptions in every method are passed to
 * ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;

public class PickOptionsWidget extends LinearLayoutWidget implements ActionListener
{
	///////////////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////////////
	private static final String[] strings;

	// Builds the string table from two encoded blocks of length-prefixed segments
	static
	{
		// The table holds eleven entries, one for each constant read below.
		String[] decoded = new String[11];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 9;
		// Starting at -1 lets the increment at the top of the loop land on index 0 for the first
		// segment, and on later passes step past the length character read at the end of the
		// previous pass.
		int offset = -1;
		int seed = 76;
		boolean secondBlock = false;
		while(true)
		{
			offset++;
			// Ends the current block when the remaining characters cannot hold a whole segment of
			// the current length.
			if(offset + segmentLength > data.length()) break;
			decoded[count++] = decode(data.substring(offset, offset + segmentLength), seed);
			offset += segmentLength;
			if(offset < dataLength)
			{
				// The character right after a segment is used, by its numeric value, as the length
				// of the next segment.
				segmentLength = data.charAt(offset);
				continue;
			}
			// Once the first block is used up, the loop switches a single time to the second
			// block, which has its own starting length of 6 and seed of 29; after the second block
			// the loop ends.
			if(secondBlock)
				break;
			secondBlock = true;
			data = "";
			dataLength = data.length();
			segmentLength = 6;
			offset = -1;
			seed = 29;
		}
		strings = decoded;
	}

	/**
	 * XORs each character with seed ^ key, where the key cycles with position modulo 7, so
	 * applying it again restores the input. For example, position 8 uses key 7 (8 % 7 = 1), so
	 * with seed 76 the character is XORed with 76 ^ 7 = 75.
	 */
	private static String decode(String segment, int seed)
	{
		char[] chars = segment.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			switch(i % 7)
			{
				case 0: key = 35; break;
				case 1: key = 7; break;
				case 2: key = 32; break;
				case 3: key = 105; break;
				case 4: key = 100; break;
				case 5: key = 94; break;
				default: key = 38; break;
			}
			chars[i] = (char)(chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}

	/**
	 * Each constant takes its text from a fixed index, so reordering the segments changes which
	 * text each constant gets.
	 */
	private static final String STR_COLOR_SETTINGS_PARAM = strings[0];
	private static final String STR_COLOR_BUTTON_STR = strings[1];
	private static final String STR_RECEIVER_ENSEMBLE_STR = strings[2];
	private static final String STR_RECEIVER_PARAM = strings[3];
	private static final String STR_SHOT_ENSEMBLE_STR = strings[4];
	private static final String STR_SETTINGS_PARAM = strings[5];
	private static final String STR_SELECT_TITLE_STR = strings[6];
	private static final String STR_RECEIVER_TITLE_STR = strings[7];
	private static final String STR_COLOR_PARAM = strings[8];
	private static final String STR_SELECT_PARAM = strings[9];
	private static final String STR_COLOR_DIALOG_TITLE_STR = strings[10];


	///////////////////////////////////////////////////////
	// Member Variables
	///////////////////////////////////////////////////////
	protected JCheckBox selectCheckBox;
	protected JCheckBox receiverCheckBox;
	protected JButton colorButton;
	protected Color color;
	protected SettingsStore settings;
	protected GenericObjectListener listener;
	
	
	public PickOptionsWidget(String label)
	{
		super(LinearLayoutWidget.Direction.Horizontal, 0, label);
		selectCheckBox = new JCheckBox(STR_SELECT_TITLE_STR);
		receiverCheckBox = new JCheckBox(STR_RECEIVER_TITLE_STR);
		color = new Color(255, 255, 210);
		settings = new SettingsStore();
		listener = new GenericObjectListener();

		try
		{
			addComponent(selectCheckBox, 1);
			// The widget is itself the action listener for both check boxes and the button, and it
			// tells them apart by source in actionPerformed.
			selectCheckBox.addActionListener(this);
			addComponent(receiverCheckBox, 1);
			receiverCheckBox.addActionListener(this);

			colorButton = createButton(STR_COLOR_BUTTON_STR,
					this, 10);
			// The button's background always shows the current pick color; actionPerformed keeps
			// it in step.
			colorButton.setBackground(color);
			colorButton.setBorderPainted(false);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// Registration ties each box to a parameter key with a default of false, so that
			// loadFrom and storeValues move its checked state.
			settings.registerCheckBox(STR_RECEIVER_PARAM, receiverCheckBox, false);
			settings.registerCheckBox(STR_SELECT_PARAM, selectCheckBox, false);
		}
		catch (Exception x) { ExceptionMonitor.add(x); }
	}
	
	public void loadSettings(ParameterTree tree)
	{
		try
		{
			settings.loadFrom(tree.ParameterTree_get(STR_SETTINGS_PARAM));
			// The color is read after the store is loaded, with (255, 255, 200) passed as the
			// default.
			color = settings.getParameters().color_get(STR_COLOR_PARAM, new Color(255, 255, 200));
		}
		catch (Exception x) { ExceptionMonitor.add(x); }
	}
	
	public void saveSettings()
	{
	    try
	    {
	        // Stores the registered check box states before the color is written.
	        settings.storeValues();
	        // Without an attached parameter set the color is not stored, but the check box values
	        // have already been handled.
	        if(settings.getParameters() == null)return;
	        
	        settings.getParameters().color_put(STR_COLOR_SETTINGS_PARAM, color);
	    }
	    catch (Exception x) { ExceptionMonitor.add(x); }
	}
	
	public void applyToEnsemble(Ensemble en)
	{
		try
		{
			if(en == null)return;

			// Every trace gets the same selected flag from the select check box.
			for(int i=0; i < en.traceCount() ;i++)
				en.trace(i).pickState.selected =
					selectCheckBox.isSelected();

			// A non-negative result counts as a match. A shot ensemble sets autoVisibleReceiver,
			// and a receiver ensemble sets autoVisibleShot.
			boolean autoVisibleReceiver = Tools_Ensemble.isShotEnsemble(en) >= 0;
			boolean autoVisibleShot =
				Tools_Ensemble.isReceiverEnsemble(en) >= 0;

			en.pickColor = (color);
			// Auto-visibility is on only when the ensemble is of either kind and the receiver box
			// is checked.
			en.autoVisible =(autoVisibleShot || autoVisibleReceiver) && receiverCheckBox.isSelected();

			// The text is set even when the box is unchecked. If both tests match, the later
			// assignment wins and leaves STR_SHOT_ENSEMBLE_STR.
			if(autoVisibleShot)
				en.autoVisibleText = STR_RECEIVER_ENSEMBLE_STR;
			if(autoVisibleReceiver)
				en.autoVisibleText = STR_SHOT_ENSEMBLE_STR;
		}
		catch (Exception x) { ExceptionMonitor.add(x); }
	}
	
	public GenericObjectListener getListener() { return listener; }
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == colorButton)
			{
				// A cancelled dialog returns null, which leaves the color unchanged and broadcasts
				// nothing.
				Color c = JColorChooser.showDialog(this, STR_COLOR_DIALOG_TITLE_STR, color);
				if(c != null)
				{
					color = c;
					colorButton.setBackground(color);
					listener.broadcast(this, null);
				}
			}
			// Check box changes broadcast with a null object, so listeners must read the state
			// again, for example through applyToEnsemble.
			if(e.getSource() == receiverCheckBox)
			{
				listener.broadcast(this, null);
			}
			if(e.getSource() == selectCheckBox)
			{
				listener.broadcast(this, null);
			}
		}
		catch (Exception x) { ExceptionMonitor.add(x); }
	}
}
