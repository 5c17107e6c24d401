/*
 * Presents a modal two-tab Swing dialog for delay-time settings and lets callers read the entered
 * values back through typed getters. The three-argument constructor gets the delay-time model from
 * the session singleton, builds both tabs and the button row, and routes the radio buttons and
 * OK/Cancel to actionPerformed. showDialog loads the session's current method and range into the
 * widgets, then blocks on the modal setVisible until OK or Cancel disposes the dialog. On OK, only
 * the method choice and the range go back to the session and accepted is set. Every other value
 * stays in the widgets for the caller to query afterwards.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	//text resources
	private static final String[] STRINGS;
	
	/**
	 * Fills STRINGS once, at class load, in two passes. The first pass returns how many entries it
	 * wrote, and the second pass starts writing at that index, so its strings follow the first
	 * block instead of overwriting it.
	 */
	static
	{
		String[] strings = new String[48];
		int count = decodeStrings("", 2, 97, strings, 0);
		decodeStrings("", 6, 109, strings, count);
		STRINGS = strings;
	}
	
	//each chunk after the first is prefixed by a character holding its length
	private static int decodeStrings(String data, int length, int key, String[] target, int count)
	{
		// The first chunk uses the length passed in. Each character is XORed with key combined
		// with keyAt of its position modulo 7, and the interned result is stored at target[count].
		// The loop returns the updated count when the next chunk would run past the end, so a
		// short tail is dropped, or when no characters remain. Example: with length 2 and five
		// characters of data, characters 0–1 form the first string and character 2 gives the next
		// length. If that length is 2, characters 3–4 form the second string.
		int position = 0;
		while(true)
		{
			if(position + length > data.length()) return count;
			char[] chars = data.substring(position, position + length).toCharArray();
			for(int i = 0; i < chars.length; ++i)
				chars[i] = (char)(chars[i] ^ (key ^ keyAt(i % 7)));
			target[count++] = new String(chars).intern();
			position += length;
			if(position >= data.length())
				return count;
			length = data.charAt(position++);
		}
	}
	
	/**
	 * Supplies the position-dependent part of the XOR mask. It repeats every seven characters
	 * because decodeStrings passes i % 7, and index 6 falls to the default branch.
	 */
	private static int keyAt(int index)
	{
		switch(index)
		{
			case 0: return 126;
			case 1: return 82;
			case 2: return 49;
			case 3: return 100;
			case 4: return 37;
			case 5: return 53;
			default: return 52;
		}
	}
	
	//models
	protected RefractionSession refraction;
	/**
	 * Taken from the session in the constructor; the dialog holds the references but does not
	 * write to them itself.
	 */
	protected DelayTimeModel delayTimeModel;
	protected DelayTimeFile delayTimeSettings;
	
	//first tab
	protected JTextField maxDelayField = new JTextField(STRINGS[11]);		
	protected JTextField toleranceField = new JTextField(STRINGS[6]);
	/**
	 * Sets how many channel rows the constructor builds and where the channel getters clamp. The
	 * three lists below gain one entry per row only once the constructor's loop runs.
	 */
	protected int channelCount = 6;
	protected ArrayList<JCheckBox> channelChecks = new ArrayList<JCheckBox>();
	protected ArrayList<JTextField> channelDelays = new ArrayList<JTextField>();
	protected ArrayList<JTextField> channelTimes = new ArrayList<JTextField>();
	protected JCheckBox upholeCheck = new JCheckBox(STRINGS[42]);
	protected JTextField staticField = new JTextField(STRINGS[25]);
	protected JTextField velocityField = new JTextField(STRINGS[17]);
	protected JTextField spacingField = new JTextField(STRINGS[31]);
	protected JCheckBox autoCheck = new JCheckBox(STRINGS[47]);
	
	//second tab
	protected JCheckBox fillCheck = new JCheckBox(STRINGS[22]);
	protected JTextField rangeField = new JTextField("");
	protected JCheckBox cutoffCheck = new JCheckBox(STRINGS[44]);
	protected JTextField windowField = new JTextField(STRINGS[0]);
	protected ChoiceGroupWidget methodSelector;
	protected ChoiceGroupWidget upholeSelector;
	
	protected JRadioButton fixedRadio = new JRadioButton(STRINGS[32]);
	protected JRadioButton autoRadio = new JRadioButton(STRINGS[19]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JTextField intervalField = new JTextField(STRINGS[8]);
	protected JCheckBox shotCheck = new JCheckBox(STRINGS[33]);
	protected JCheckBox receiverCheck = new JCheckBox(STRINGS[41]);
	protected JCheckBox geometryCheck = new JCheckBox(STRINGS[34]);
	
	//buttons
	protected JButton okButton = new JButton(STRINGS[13]);
	protected JButton cancelButton = new JButton(STRINGS[5]);
	/**
	 * Set only by the OK path in actionPerformed and reset by showDialog, so it is false after
	 * Cancel or after the window is closed.
	 */
	public boolean accepted = false;
	
	public boolean isAutoEnabled(){return autoCheck.isSelected();}
	public double getSpacing(){return Tools_Widget.extractDouble(spacingField, 2, 1, 100);}
	
	/**
	 * Channel numbers are 1-based and clamped to the built rows rather than rejected. Example:
	 * channel 0 gives index -1, raised to 0; channel 9 gives index 8, lowered to channelCount-1 =
	 * 5.
	 */
	public boolean isChannelEnabled(int channelNumber)
	{
		int index = channelNumber -1;
		index = Math.max(0, index);
		index = Math.min(channelCount-1, index);
		return channelChecks.get(index).isSelected();
	}
	
	public double getChannelDelay(int channelNumber)
	{
		int index = channelNumber -1;
		index = Math.max(0, index);
		index = Math.min(channelCount-1, index);
		// Delay and time fields are read with the same bounds arguments, so both getters treat
		// their text alike.
		return Tools_Widget.extractDouble(channelDelays.get(index), 1000, 10, 30000);
	}
	
	public double getChannelTime(int channelNumber)
	{
		int index = channelNumber -1;
		index = Math.max(0, index);
		index = Math.min(channelCount-1, index);
		return Tools_Widget.extractDouble(channelTimes.get(index), 1000, 10, 30000);
	}

	/**
	 * Keys are channel numbers 1..channelCount, matching the 1-based numbering of the
	 * single-channel getters.
	 */
	public Hashtable<Integer, Boolean> getChannelEnabledMap()
	{
		Hashtable<Integer, Boolean> map = new Hashtable<Integer, Boolean>();
		
		for(int i = 0; i < channelCount; ++i)		
			map.put(i+1, channelChecks.get(i).isSelected());
		
		return map;
	}
	
	public Hashtable<Integer, Double> getChannelDelayMap()
	{
		Hashtable<Integer, Double> map = new Hashtable<Integer, Double>();
		
		for(int i = 0; i < channelCount; ++i)		
			map.put(i+1, getChannelDelay(i+1));
		
		return map;
	}
	
	public Hashtable<Integer, Double> getChannelTimeMap()
	{
		Hashtable<Integer, Double> map = new Hashtable<Integer, Double>();
		
		for(int i = 0; i < channelCount; ++i)		
			map.put(i+1, getChannelTime(i+1));
		
		return map;
	}
		
	public boolean isShotEnabled(){return shotCheck.isSelected();}
	public boolean isGeometryEnabled(){return geometryCheck.isSelected();}
	public boolean isReceiverEnabled(){return receiverCheck.isSelected();}
	public boolean isFixedEnabled(){return fixedRadio.isSelected();}
	public double getInterval(){return Tools_Widget.extractDouble(intervalField, 20, 1, 1000);}
	public boolean isCutoffEnabled(){return cutoffCheck.isSelected();}
	public double getWindow(){return Tools_Widget.extractDouble(windowField, 30, 5, 1000);}
	public boolean isFillEnabled(){return fillCheck.isSelected();}	
	public double getMaxDelay(){return Tools_Widget.extractDouble(maxDelayField, 1000, 1, 20000);}
	public double getTolerance(){return Tools_Widget.extractDouble(toleranceField, 30, 1, 100);}
	public double getVelocity(){return Tools_Widget.extractDouble(velocityField, 1000, 100, 8000);}
	public double getStaticOffset(){return Tools_Widget.extractDouble(staticField, 0, 0, 500);}
	
	
	
	public boolean isUpholeEnabled(){return upholeCheck.isSelected();}
	/**
	 * Maps by fixed selector position: 1 and 2 give specific options, and position 0 or any other
	 * index falls back to SoftwareDeterminesBest.
	 */
	public DelayTimeMethod.Option getDelayMethod()
	{
		if(methodSelector.getSelectedIndex() == 1)
			return DelayTimeMethod.Option.JustUseUpholeTime;
		if(methodSelector.getSelectedIndex() == 2)
			return DelayTimeMethod.Option.None;
		return DelayTimeMethod.Option.SoftwareDeterminesBest;
		
	}
	public boolean isUpholeSelected()
	{
		// Any exception thrown while reading the selector, for example if construction stopped
		// before upholeSelector was assigned, is reported to ExceptionMonitor, and the method
		// returns false.
		try{return upholeSelector.getSelectedIndex() == 1;}
		catch(Exception ex){ExceptionMonitor.add(ex);}
		return false;
	}
	
	
	
	
	/// \brief Show the dialog for a kind of delay-time input: for the picks, with the method choice
	public DelayTimeDialog(DelayTimeSelector.Kind kind, boolean showFixedInterval)
	{
		// Shows the method choice only for the Picks kind, never enables delay-by-offset, and
		// opens the dialog immediately after it is built.
		this(kind == DelayTimeSelector.Kind.Picks, showFixedInterval, false);
		showDialog();
	}

	public DelayTimeDialog(boolean showMethod, boolean showFixedInterval, boolean showDelayByOffset)
	{
		try
		{
			JTabbedPane tabs = new JTabbedPane();
			
			// Must run before any tab is built, because showDialog and the OK handler later use
			// refraction.
			refraction = RefractionSession.getInstance();
			delayTimeModel = refraction.getDelayTimeModel();
			delayTimeSettings = delayTimeModel.getDelayTimeFile();
	
			getContentPane().setLayout(new BorderLayout());
		
			{
				LinearLayoutWidget topPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				GridLayoutWidget simpleGrid = topPanel.createGridLayoutWidget(0, STRINGS[16], 0);
				int row = 0;
				simpleGrid.addSimple(row++, new JLabel(STRINGS[37]), maxDelayField);
				simpleGrid.addSimple(row++, new JLabel(STRINGS[23]), toleranceField);
				simpleGrid.addSimple(row++, new JLabel(""), autoCheck);
				simpleGrid.addSimple(row++, new JLabel(STRINGS[7]), spacingField);
								
				
				simpleGrid = topPanel.createGridLayoutWidget(0, STRINGS[14], 0);
				row = 0;				
				// Row 0 holds only column headers over the delay and time columns; channel rows
				// therefore start at row 1, which is why row is advanced first.
				simpleGrid.createLabel(STRINGS[3], 0, 1);
				simpleGrid.createLabel(STRINGS[39], 0, 2);
				++row;
				// Each pass creates one checkbox and two fields and appends them to the lists in
				// the same order. List index i therefore always refers to channel i+1 and lies in
				// the same grid row.
				for(int i = 0; i < channelCount; ++i)
				{
					String name = STRINGS[21] + String.valueOf(i + 1);					
					JCheckBox channelCheck = new JCheckBox(name);
					JTextField delayField = new JTextField(STRINGS[17]);
					JTextField timeField = new JTextField(STRINGS[28]);
					channelChecks.add(channelCheck);
					channelDelays.add(delayField);
					channelTimes.add(timeField);
					int col = 0;
					simpleGrid.addComponent(channelCheck, row, col++);
					simpleGrid.addComponent(delayField, row, col++);
					simpleGrid.addComponent(timeField, row, col++);
					row++;					
				}
				
				topPanel.addStretch(10);				
				tabs.addTab(STRINGS[15], topPanel);
			}
			
			{
				LinearLayoutWidget datumTab = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			
				LinearLayoutWidget shotGroup = datumTab.createVertical(0, STRINGS[10], 0);
				shotGroup.addComponent(shotCheck, 0);
				shotGroup.addComponent(receiverCheck, 0);
				shotGroup.addComponent(geometryCheck, 0);
				
				// All three datum corrections start on for every new dialog; nothing later in this
				// code sets them again.
				shotCheck.setSelected(true);
				receiverCheck.setSelected(true);
				geometryCheck.setSelected(true);
				
								
				GridLayoutWidget upholeGroup = datumTab.createGridLayoutWidget(0, STRINGS[9], 0);				
				int row = 0;
				upholeGroup.addSimple(row++, new JLabel(""), upholeCheck);
				upholeGroup.addSimple(row++, new JLabel(STRINGS[4]), staticField);
				upholeGroup.addSimple(row++, new JLabel(STRINGS[30]), velocityField);
				
				datumTab.addComponent(fillCheck, 0);
				

				
				fillCheck.setSelected(true);

				
				
				
				// The selector lists the first three Option values in declaration order; the OK
				// handler converts the chosen index back through DelayTimeMethod.fromButtonIndex.
				methodSelector = new ChoiceGroupWidget(LinearLayoutWidget.Direction.Vertical, STRINGS[1],
						DelayTimeMethod.Option.values()[0].Description,
						DelayTimeMethod.Option.values()[1].Description,
						DelayTimeMethod.Option.values()[2].Description);				
								
				datumTab.addComponent(methodSelector, 0);
				
				upholeSelector = new ChoiceGroupWidget(LinearLayoutWidget.Direction.Vertical, STRINGS[29], STRINGS[20], STRINGS[40]);
				datumTab.addComponent(upholeSelector, 0);
				
				JLabel label = new JLabel(STRINGS[12]);
				LinearLayoutWidget cutoffGroup = datumTab.createVertical(0, STRINGS[24], 0);
				

				cutoffGroup.addComponent(label, 0);			
				cutoffGroup.addHorzPair(new JLabel(STRINGS[26]), 0, rangeField, 8);			

				

				label = new JLabel(STRINGS[36]);
				cutoffGroup = datumTab.createVertical(0, STRINGS[38], 0);
				cutoffGroup.addComponent(cutoffCheck, 0);
				cutoffGroup.addComponent(label, 0);			
				cutoffGroup.addHorzPair(new JLabel(STRINGS[43]), 0, windowField, 8);			
				
				LinearLayoutWidget sessionGroup = datumTab.createVertical(0, STRINGS[27], 0);
				sessionGroup.addComponent(autoRadio, 0);
				sessionGroup.addComponent(fixedRadio, 0);				
				sessionGroup.addHorzPair(new JLabel(STRINGS[18]), 0, intervalField, 5);
				
				// The group makes the two radios mutually exclusive, so isFixedEnabled being false
				// means the auto radio is selected.
				radioGroup.add(fixedRadio);
				radioGroup.add(autoRadio);				
				autoRadio.setSelected(true);
				
				autoRadio.addActionListener(this);
				fixedRadio.addActionListener(this);
				// Auto is selected at this point, so the interval field starts disabled;
				// actionPerformed keeps it in step after every radio click.
				intervalField.setEnabled(fixedRadio.isSelected());
				
				
				
				
				datumTab.addStretch(10);
				
				tabs.addTab(STRINGS[45], datumTab);
			}
			
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addComponent(okButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
			
			buttonPanel.addStretch(10);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
				

			// The second argument is the BorderLayout constraint that picks the region for each
			// component.
			getContentPane().add(tabs, STRINGS[46]);			
			getContentPane().add(buttonPanel, STRINGS[2]);
			
			
			
			// Application modality makes setVisible(true) in showDialog block until the dialog is
			// hidden or disposed. Closing the window only hides it, leaving accepted false.
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);			
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			this.pack();
	
		    this.setTitle(STRINGS[35]);
		    this.setLocationRelativeTo(null);
		  }
		  catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	public void showDialog()
	{		
		try
		{									
			// Cleared on every show so a reused dialog does not report an earlier OK.
			accepted = false;
			DelayTimeMethod.Option option = refraction.getDelayTimeMethod();
			int buttonIndex = DelayTimeMethod.toButtonIndex(option);
			methodSelector.setSelectedIndex(buttonIndex);			
			// The range field has no initial text of its own; it shows the session's value each
			// time the dialog opens.
			rangeField.setText(Integer.toString(refraction.getRange()));
			
			
			this.setVisible(true);
			this.requestFocus();
		  }
		  catch(Exception ex){ExceptionMonitor.add(ex);}				
	}

	@Override
	public void handleGenericObjectListener(Object source, Object tag)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Runs for every action source, including the radios, so the interval field is
			// editable only while the fixed radio is selected.
			intervalField.setEnabled(fixedRadio.isSelected());			
			
			if(e.getSource() == okButton)			
			{
				// The session is updated only here; the two writes happen before dispose, so a
				// caller returning from showDialog already sees the new method and range.
				int methodButtonValue = methodSelector.getSelectedIndex();
				DelayTimeMethod.Option method = DelayTimeMethod.fromButtonIndex(methodButtonValue);
				refraction.setDelayTimeMethod(method);
				int range = Tools_Widget.extractInteger(rangeField, 4, 1, 11);
				refraction.setRange(range);
				
			
				accepted = true;
				dispose();
			}
			
			// The OK branch also reaches this check; its source is not the cancel button, so it
			// returns here without a second dispose.
			if(e.getSource() != cancelButton)
				return;
			
			dispose();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
}
