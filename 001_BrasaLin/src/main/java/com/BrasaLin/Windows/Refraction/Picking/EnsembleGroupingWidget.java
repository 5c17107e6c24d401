package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleFieldSelector;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class handles the basic functions of grouping ensembles on any available header.
 * Each time the ensemble or pick plane changes you need to call the setEnsemble or
 * setPickPlane functions to update the controls to reflect the ensemble. Connect to the
 * GenericObjectListener to handle user changes to the display. Every time the user changes the
 * grouping, the updateGroups function is called so you can access the EnsembleGroupManager to
 * get the correct group list to display.
 */
public class EnsembleGroupingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

  //	Settings binding.
  protected SettingsStore settingsBinder = new SettingsStore();

  //	Ensemble information.
  protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
  protected String fieldName, secondFieldName;
  protected EnsembleHeaderDictionary headerDictionary = new EnsembleHeaderDictionary();

  protected Ensemble ensemble = null;
  protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
  protected boolean autoApply = true;

  //	Listeners.
  protected GenericObjectListener listener = new GenericObjectListener();

  public EnsembleGroupManager getGroupManager() {
    return groupManager;
  }

  public GenericObjectListener getListener() {
    return listener;
  }

  //	Controls.
  protected JRadioButton noGroupingButton, byValueButton, byCountButton;
  protected ButtonGroup buttonGroup;
  protected EnsembleFieldSelector valueSelector;
  protected JTextField countField;
  protected boolean updating = false;

  /**
   * The constructor sets up the various controls.
   */
  public EnsembleGroupingWidget() {
    super(Direction.Vertical, 4, null);

    //	Create the controls.
    noGroupingButton = new JRadioButton(labels[5]);
    byValueButton = new JRadioButton(labels[14]);
    byCountButton = new JRadioButton(labels[11]);
    buttonGroup = new ButtonGroup();
    countField = new JTextField(labels[2]);

    try {
      //	Listen for action events.
      noGroupingButton.addActionListener(this);
      byValueButton.addActionListener(this);
      byCountButton.addActionListener(this);
      countField.addActionListener(this);

      //	Create the widget.
      valueSelector = new EnsembleFieldSelector(0, labels[9]);
      valueSelector.getListener().addListener(this);
      valueSelector.setDefaultFields(PickPlaneEnum.Shot, labels[7], labels[6]);
      valueSelector.setDefaultFields(PickPlaneEnum.Receiver, labels[15], labels[12]);
      valueSelector.setDefaultFields(PickPlaneEnum.Bin, labels[8], labels[12]);

      //	Layout the controls.
      buttonGroup.add(noGroupingButton);
      buttonGroup.add(byValueButton);
      buttonGroup.add(byCountButton);
      addComponent(noGroupingButton, 0);
      createGapLabel(12);
      addComponent(byValueButton, 0);
      addComponent(valueSelector, 0);
      createGapLabel(12);
      addComponent(byCountButton, 0);
      GridLayoutWidget gridWidget = createGridLayoutWidget(3, 0);
      gridWidget.addSimple(0, new JLabel(labels[0]), countField);

      createGapLabel(12);
      addStretch(10);

      //	Set defaults.
      byValueButton.setSelected(true);
      valueSelector.setEnabled(true);
      countField.setEnabled(false);
      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

      //	Bind settings.
      settingsBinder.registerTextField(labels[4], countField, labels[3]);
      settingsBinder.bindInteger(labels[10], 1);
      settingsBinder.bindRadioButton(labels[1], noGroupingButton);
      settingsBinder.bindRadioButton(labels[1], byValueButton);
      settingsBinder.bindRadioButton(labels[1], byCountButton);
      settingsBinder.bindFieldSelector(labels[16], valueSelector, labels[8], labels[12]);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  /**
   * Select no grouping. When no grouping is selected groups are not used at all.
   */
  public void selectNoGrouping() {
    try {
      noGroupingButton.setSelected(true);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * @return Returns True of no grouping is selected.
   */
  public boolean isNoGroupingSelected() {
    return noGroupingButton.isSelected();
  }

  /**
   * Set the ensemble. Whenever the ensemble selection changes setEnsemble
   * or setPickPlane has to be called to update the controls.
   *
   * @param ensemble
   *          The selected ensemble.
   */
  public void setEnsemble(Ensemble ensemble) {
    try {

      //	Verify arguments.
      if (ensemble == null) {
        return;
      }

      //	Update controls.
      this.ensemble = ensemble;
      valueSelector.setHeaderDictionary(ensemble.dictionary());

      //	Update groups.
      updateGroups();

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  /**
   * @see ParameterTree
   * This function populates the controls with the contents of the specified parameter tree.
   * @param parameters  The parameter tree to load.
   */
  public void loadParameters(ParameterTree parameters) {

    try {

      //	Load the settings.
      ParameterTree subtree = parameters.ParameterTree_get(labels[13]);
      settingsBinder.loadFrom(subtree);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  /**
   * This function resets the widget to its initial state (because this widget uses the SettingsStore)
   * @see SettingsStore
   */
  public void resetSettings() {
    try {
      settingsBinder.resetToDefaults();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Set the current pick plane. When the current pick plane changes a call
   * to setPickPlane needs to be made to update the controls.
   *
   * @param plane
   *          The new pick plane.
   */
  public void setPickPlane(PickPlaneEnum plane) {
    try {
      pickPlane = plane;
      valueSelector.setPickPlane(plane);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Check the radio buttons and update the current groups in the
   * EnsembleGroupManager.
   */
  public void updateGroups() {

    try {
      groupManager.setParentEnsemble(ensemble);

      //	Check the type of grouping selected.
      if (noGroupingButton.isSelected()) {
        groupManager.prepareNoGrouping();
      } else if (byCountButton.isSelected()) {

        //	The grouping is by count, read the count.
        int count = Tools_Widget.extractInteger(countField, 100, 10, 1000);

        //	Ask the group manager to prepare groups.
        groupManager.prepareGroupsBasedOnCount(count);
      } else {

        //	The grouping is by value, get the selection.
        String first = valueSelector.getFirstField();
        String second = valueSelector.getSecondField();

        //	Ask the group manager to prepare groups.
        groupManager.prepareGroupsBasedOnInteger(first, second);

      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * This function selects the no grouping option while the updating flag is set.
   */
  public void selectNoGroupingQuietly() {
    try {
      updating = true;
      noGroupingButton.setSelected(true);
      updating = false;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    updating = false;
  }

  /**
   * This function selects the by value option while the updating flag is set.
   */
  public void selectByValueQuietly() {
    try {
      updating = true;
      byValueButton.setSelected(true);
      updating = false;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    updating = false;
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
   * )
   */
  @Override
  public void actionPerformed(ActionEvent e) {

    try {
      //	Enable and disable controls based on selection.
      valueSelector.setEnabled(byValueButton.isSelected());
      countField.setEnabled(byCountButton.isSelected());

      //	Update the current groups.
      updateGroups();

      //	Broadcast the event.
      listener.broadcast(this, null);

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

  }

  /*
   * (non-Javadoc)
   *
   * @see com.SoldeBex.Shared.GenericObjectListener.Listener#
   * handleGenericObjectListener(java.lang.Object, java.lang.Object)
   */
  @Override
  public void handleGenericObjectListener(Object data1, Object data2) {

    try {

      //	Act based on which control referenced us.
      if (data1 == valueSelector) {

        //	Update the current groups.
        updateGroups();

        //	Broadcast the event to subscribers.
        listener.broadcast(this, null);
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  /**
   * Control texts and settings keys.
   */
  private static final String[] labels;

  //	Decode the control texts and settings keys.
  static {
    String[] decoded = new String[17];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    char chunkLength = '\u0006';
    int position = -1;
    int key = 89;
    boolean lastBlock = false;
    while (true) {
      position++;
      if (position + chunkLength > encoded.length()) break;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 60;
            break;
          case 1:
            mask = 85;
            break;
          case 2:
            mask = 19;
            break;
          case 3:
            mask = 69;
            break;
          case 4:
            mask = 126;
            break;
          case 5:
            mask = 51;
            break;
          default:
            mask = 48;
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
      chunkLength = '\u0004';
      position = -1;
      key = 43;
      lastBlock = true;
    }
    labels = decoded;
  }

}
