package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Linear layout widget for editing a set of settings stored in a parameter tree. */
public class EnsembleSettingsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
	public GenericObjectListener getListener(){return listener;}		//To react to changes
	protected GenericObjectListener listener = new GenericObjectListener();
	
	protected JTextField firstValueField = new JTextField(""), secondValueField = new JTextField("");
	protected ComboStringListWrapper sourceCombo = new ComboStringListWrapper(labels[14]);
	protected ComboStringListWrapper nameCombo = new ComboStringListWrapper(labels[2]);
	protected JButton actionButton = new JButton(labels[19]);
	protected JCheckBox enabledCheckBox;
	protected ParameterTree parameters;				//The current settings
	static private final String labels[];

	static {
		String[] decoded = new String[25];
		int count = decodeStrings("", 5, 19, decoded, 0);
		decodeStrings("", 8, 123, decoded, count);
		labels = decoded;
	}

	/** Decodes length-prefixed, XOR-masked strings into the given array and returns the new count */
	private static int decodeStrings(String encoded, int length, int mask, String[] out, int count) {
		int pos = 0;
		while (true) {
			if (pos + length > encoded.length()) return count;
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			for (int index = 0; index < chars.length; index++)
				chars[index] = (char) (chars[index] ^ (mask ^ keyAt(index)));
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= encoded.length())
				return count;
			length = encoded.charAt(pos);
			pos++;
		}
	}

	/** Returns the cyclic XOR key value for the given character position */
	private static int keyAt(int index) {
		switch (index % 7) {
			case 0: return 54;
			case 1: return 120;
			case 2: return 114;
			case 3: return 38;
			case 4: return 40;
			case 5: return 80;
			default: return 102;
		}
	}

	/**
	 * Constructor
	 * 
	 * @param columns - the number of columns for the widget
	 * @param title - the title of the widget
	 * @param parameters - the initial settings for the widget
	 */
	public EnsembleSettingsWidget(int columns, String title, ParameterTree parameters) {
		super(Direction.Vertical, columns, title);
		String[] flags = EnsembleSupport.getFlags();
		
		//Try to construct the settings widget
	    try {
	    	//Current session
	    	RefractionSession session = RefractionSession.getInstance();

	    	//Set the parameters
	    	this.parameters = parameters;

	    	//Create the checkbox
	    	enabledCheckBox = new JCheckBox(labels[1]);
	    	addComponent(enabledCheckBox, 0);

	    	//Create the sub-section
	    	GridLayoutWidget subSection = createGridLayoutWidget(columns, 0);
	    	int col = 0;

	    	//Create the source selection
	    	JLabel sourceLabel = new JLabel(labels[6]);
	    	subSection.addSimple(col++, sourceLabel, sourceCombo);
	    	
	    	//Create the primary value selection
	    	JLabel valueLabel = new JLabel(labels[12]);
	    	subSection.addSimple(col++, valueLabel, nameCombo);

			//Create the value number fields
	    	JLabel keyLabel = new JLabel(labels[16]);
	    	subSection.addSimple(col++, keyLabel, firstValueField);
	    	JLabel secondKeyLabel = new JLabel(labels[9]);
	    	subSection.addSimple(col++, secondKeyLabel, secondValueField);
	    	
	    	//Create the action button
	    	JLabel actionLabel = new JLabel(" ");
	    	subSection.addSimple(col++, actionLabel, actionButton);

			//Change the size to smaller fonts
	    	Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
	    	
	    	//Add listeners
	    	this.sourceCombo.listener().addListener(this);
	    	this.nameCombo.listener().addListener(this);
	    	this.firstValueField.addActionListener(this);
	    	this.secondValueField.addActionListener(this);
	    	this.enabledCheckBox.addActionListener(this);
	    	
	    	//Source combo strings
	    	ArrayList<String> sourceStringArray = new ArrayList<>();
	    	sourceStringArray.add(labels[7]);
	    	sourceStringArray.add(labels[23]);
	    	sourceStringArray.add(labels[0]);
	    	sourceCombo.setStringArray(sourceStringArray);

	    	//Source combo default
	    	sourceCombo.setPreferredSelected(this.parameters.string_get(labels[17], labels[24]));

			//Name combo strings
	    	ArrayList<String> nameStringArray = null;
	    	String selectedString = this.sourceCombo.getSelectedString();
	    	if(selectedString.equalsIgnoreCase(labels[0])) {
	    		nameStringArray = session.getTraceSource().traceTable().columns();
	    		if(flags != null)
	    			nameStringArray = session.getColumnCatalog().getColumns(selectedString);
	    	}
	    	else
	    		nameStringArray = session.getColumnCatalog().getColumns(selectedString);
	    	nameCombo.setStringArray(nameStringArray);

	    	//Name combo default
	    	nameCombo.setPreferredSelected(this.parameters.string_get(labels[10], labels[21]));	

	    	firstValueField.setText(this.parameters.string_get(labels[22], ""));
	    	secondValueField.setText(this.parameters.string_get(labels[18], labels[4]));	
	    	enabledCheckBox.setSelected(parameters.bool_get(labels[11], false));
	    } catch(Exception e) {ExceptionMonitor.add(e);}
	}

	/** Sets the enabled checkbox and stores its value */
	public void setChecked(boolean checked) {
		try {
			enabledCheckBox.setSelected(checked);
			parameters.bool_put(labels[13], enabledCheckBox.isSelected());
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}

	/** Saves the current tree parameters */
	public void saveParameters() {
		try {
			parameters.string_put(labels[20], sourceCombo.getSelectedString());
			parameters.string_put(labels[15], nameCombo.getSelectedString());
			parameters.double_put(labels[3], Tools_Widget.extractDouble(firstValueField, 0.0, -1e20, 1e20));
			parameters.double_put(labels[8], Tools_Widget.extractDouble(secondValueField, 0.0, -1e20, 1e20));
			parameters.bool_put(labels[13], enabledCheckBox.isSelected());
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}

	/** Saves the parameters and notifies listeners */
	protected void saveAndNotify(){
		try {
			saveParameters();
			listener.broadcast(this, null);
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}

	/**
	 * Handles action events from the fields and the checkbox
	 * 
	 * @param event - the action event
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			saveAndNotify();
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}

	/**
	 * Combo box event
	 * 
	 * @param source - the source of the event
	 * @param data - the data associated with the event
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object data) {
		String[] flags = EnsembleSupport.getFlags();
		
		//Source changed
		try {
	    	//Current session
	    	RefractionSession session = RefractionSession.getInstance();

			//Changing source?
			if(source == sourceCombo) {
				//Name combo strings
				ArrayList<String> nameStringArray = null;
				String selectedString = sourceCombo.getSelectedString();
				if(selectedString.equalsIgnoreCase(labels[5])){
					nameStringArray = session.getTraceSource().traceTable().columns();
					if(flags != null)
						nameStringArray = session.getColumnCatalog().getColumns(selectedString);
				}
				else
					nameStringArray = session.getColumnCatalog().getColumns(selectedString);
				nameCombo.setStringArray(nameStringArray);
			}	//if(source == sourceCombo) 
     	
			saveAndNotify();
		} catch(Exception e) {ExceptionMonitor.add(e);}
	}

}
