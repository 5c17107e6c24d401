package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleFieldSelector;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * EnsembleSortingWidget - All the widgets used for sorting an ensemble.
 * 
 * This class is used to set the sorting criteria within an ensemble.  It offers a default
 * sorting with field selectors and a custom sorting with its own field selector.
 */
public class EnsembleSortingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
	
	//	Settings binding.
	protected SettingsStore				settingsBinder = new SettingsStore();
	
	//	Ensemble information.
	protected PickPlaneEnum				pickPlane = PickPlaneEnum.Shot;
	protected EnsembleGroupManager		groupManager = new EnsembleGroupManager();
	
	//	Listeners.
	protected GenericObjectListener		listener = new GenericObjectListener();
	public EnsembleGroupManager		getGroupManager()		{ return groupManager; }
	public GenericObjectListener	getListener()			{ return listener; }
	
	//	Controls.
	protected JRadioButton				shotButton, receiverButton;
	protected ButtonGroup				buttonGroup = new ButtonGroup();
	protected EnsembleFieldSelector		shotWidget, receiverWidget, customWidget;
	
	/**
	 * Constructor.  Create the radio buttons and the field selectors.
	 */
	public EnsembleSortingWidget() {
		super(Direction.Vertical, 4, null);
		
		try {
			//	The choice of using custom or default sorting.
			shotButton = new JRadioButton(labels[5]);
			receiverButton = new JRadioButton(labels[8]);
			shotButton.addActionListener(this);
			receiverButton.addActionListener(this);
			buttonGroup.add(shotButton);
			buttonGroup.add(receiverButton);
			shotButton.setSelected(true);
			
			//	Create the sort field selectors.
			customWidget = new EnsembleFieldSelector(3, labels[0]);
			shotWidget = new EnsembleFieldSelector(3, labels[1]);
			shotWidget.setDefaultFields(PickPlaneEnum.Shot, labels[2], labels[3]);
			shotWidget.setDefaultFields(PickPlaneEnum.Receiver, labels[12], labels[10]);
			receiverWidget = new EnsembleFieldSelector(3, labels[20]);
			receiverWidget.setDefaultFields(PickPlaneEnum.Shot, labels[18], labels[7]);
			receiverWidget.setDefaultFields(PickPlaneEnum.Receiver, labels[11], labels[17]);
			
			//	Listen for changes.
			shotWidget.getListener().addListener(this);
			receiverWidget.getListener().addListener(this);
			customWidget.getListener().addListener(this);
			
			//	Add controls to this layout widget.
			addComponent(shotButton, 0);
			addComponent(shotWidget, 0);
			addComponent(receiverWidget, 0);
			createGapLabel(15);
			addComponent(receiverButton, 0);
			addComponent(customWidget, 0);
			createGapLabel(15);
			addStretch(12);
			
			//	Adjust fonts.
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			//	Bind settings.
			settingsBinder.bindInteger(labels[19], 0);
			settingsBinder.bindRadioButton(labels[6], shotButton);
			settingsBinder.bindRadioButton(labels[6], receiverButton);
			settingsBinder.bindFieldSelector(labels[13], customWidget, labels[15], labels[21]);
			settingsBinder.bindFieldSelector(labels[9], shotWidget, labels[18], labels[10]);
			settingsBinder.bindFieldSelector(labels[16], receiverWidget, labels[18], labels[17]);
		} catch (Exception e) { ExceptionMonitor.add(e); }
		
	}
	
	/**
	 * Programmatically enter the custom sort criteria.  This method will also select the custom
	 * button.
	 * @param first  The first value of the custom sort criteria.
	 * @param second  The second value of the custom sort criteria.
	 */
	public void applyCustomValues(String first, String second) {
		try {
			customWidget.setSelection(first, second);
			receiverButton.setSelected(true);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * This method returns the first value of the custom sort criteria.
	 * @return The first value of the custom sort criteria.
	 */
	public String getFirstValue() {
		return customWidget.getFirstField();
	}
	
	/**
	 * This method returns the second value of the custom sort criteria.
	 * @return The second value of the custom sort criteria.
	 */
	public String getSecondValue() {
		return customWidget.getSecondField();
	}
	
	/**
	 * @return Returns true if sort by shot is selected.
	 */
	public boolean isShotSelected() {
		return shotButton.isSelected();
	}
	
	/**
	 * This routine sorts the given ensemble based on the sort criteria selected in the GUI.
	 * @param ensemble  The ensemble to sort.
	 */
	public void sortEnsemble(Ensemble ensemble) {
		
		//	Current selection of the pick control.
		int[]		selection = PickControl.getFlags();
		
		//	Verify arguments.
		try {
			if (ensemble == null) {
				return;
			}
		
			//	The custom sorting sorts by its own field selector.
			if (receiverButton.isSelected()) {
				ensemble.sortDouble(0, customWidget.getFirstField(), customWidget.getSecondField());
				return;
			}
			
			//	Check if the sort field is an integer field.
			boolean		isInteger = false;
			String		field = shotWidget.getSecondField();
			if (field.equalsIgnoreCase(labels[10]) ||
				field.equalsIgnoreCase(labels[17]) ||
				field.equalsIgnoreCase(labels[14])) {
				isInteger = true;
			}
			
			//	Sort the ensemble (without a selection the double sort follows the integer sort).
			if (isInteger) {
				ensemble.sortInt(0, shotWidget.getFirstField(), shotWidget.getSecondField(), receiverWidget.getFirstField(), receiverWidget.getSecondField());
				if (selection != null) {
					return;
				}
			}
			ensemble.sortDouble(0, shotWidget.getFirstField(), shotWidget.getSecondField());
		} catch (Exception e) { ExceptionMonitor.add(e); }
		
	}
	
	/**
	 * Set the header dictionary.  The header dictionary is needed to initialize the fields in
	 * the various field selectors.
	 * @param dictionary  The dictionary to use.
	 */
	public void setHeaderDictionary(EnsembleHeaderDictionary dictionary) {
		try {
			shotWidget.setHeaderDictionary(dictionary);
			receiverWidget.setHeaderDictionary(dictionary);
			customWidget.setHeaderDictionary(dictionary);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * @see ParameterTree
	 * This function populates the controls with the contents of the specified parameter tree.
	 * @param parameters  The parameter tree to load.
	 */
	public void loadParameters(ParameterTree parameters) {
		
		try {
			//	Load the settings.
			ParameterTree		subtree = parameters.ParameterTree_get(labels[4]);
			settingsBinder.loadFrom(subtree);
		} catch (Exception e) { ExceptionMonitor.add(e); }
		
	}
	
	/**
	 * This function resets the widget to its initial state (because this widget uses the SettingsStore).
	 * @see SettingsStore
	 */
	public void resetSettings() {
		try {
			settingsBinder.resetToDefaults();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * @param plane  Set the current pick plane.
	 * 
	 * This method passes the pick plane on to the field selectors.
	 */
	public void setPickPlane(PickPlaneEnum plane) {
		try {
			pickPlane = plane;
			shotWidget.setPickPlane(plane);
			receiverWidget.setPickPlane(plane);
			customWidget.setPickPlane(plane);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 * 
	 * This method catches action events (e.g. when either radio button is selected).
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		//	Pass on the action event.
		try {
			listener.broadcast(this, null);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		
	}
	/* (non-Javadoc)
	 * @see com.SoldeBex.Shared.GenericObjectListener.Listener#handleGenericObjectListener(java.lang.Object, java.lang.Object)
	 * 
	 * This function handles data changes in any of the field selectors.
	 */
	@Override
	public void handleGenericObjectListener(Object data1, Object data2) {
		
		//	Pass on the change.
		try {
			listener.broadcast(this, null);
		} catch (Exception e) { ExceptionMonitor.add(e); }
		
	}
	
	/**
	 * Control texts and settings keys.
	 */
	private static final String[]		labels;
	
	//	Decode the control texts and settings keys.
	static {
		String[]	decoded = new String[22];
		int			count = 0;
		String		encoded = "";
		int			length = encoded.length();
		char		chunkLength = '\u000b';
		int			position = -1;
		int			key = 5;
		boolean		lastBlock = false;
		while (true) {
			position++;
			if (position + chunkLength > encoded.length()) break;
			char[]		chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int		mask;
				switch (index % 7) {
					case 0:
						mask = 99;
						break;
					case 1:
						mask = 39;
						break;
					case 2:
						mask = 14;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 56;
						break;
					case 5:
						mask = 88;
						break;
					default:
						mask = 21;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			
			//	Switch to the second block.
			encoded = "";
			length = encoded.length();
			chunkLength = '\u0015';
			position = -1;
			key = 104;
			lastBlock = true;
		}
		labels = decoded;
	}
	
}
