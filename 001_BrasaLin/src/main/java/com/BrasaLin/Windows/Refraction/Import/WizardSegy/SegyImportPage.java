/*
 * Builds a three-section Swing wizard page for SEG-Y import options and copies the values the user
 * enters into a shared SegyWizardSettings object. The header section holds a master enable
 * checkbox, numeric fields, and a small grid of per-row column mappings; the secondary and
 * tertiary sections hold a checkbox each plus a pair of range fields. Every checkbox registers
 * this page as its ActionListener, so any toggle runs updateEnabledStates, which recomputes which
 * controls are enabled from the checkbox states and the settings' y-units. The wizard calls
 * saveSettings to read every widget back into the settings. loadSettings does nothing, so widgets
 * always start from their initial texts.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {

  /**
   * Shared settings object received from the wizard; saveSettings writes into it and
   * updateEnabledStates reads its yUnits, so it must be non-null before either runs.
   */
  protected SegyWizardSettings                settings;

  /**
   * Master switch: it gates the mapping rows, the first two header fields, the range fields and
   * both lower sections, and saveSettings stores its state as autoPick.
   */
  protected JCheckBox                         enableCheck     = new JCheckBox(stringTable[11]);
  protected JTextField                        sampleRateField = new JTextField(stringTable[4]);
  protected JTextField                        scaleField      = new JTextField("");

  protected JCheckBox                         rangeCheck      = new JCheckBox(stringTable[24]);
  protected JTextField                        rangeMinField   = new JTextField("");
  protected JTextField                        rangeMaxField   = new JTextField(stringTable[30]);

  protected JCheckBox                         headerCheck     = new JCheckBox(stringTable[9]);
  protected JTextField                        headerField     = new JTextField("");

  protected JCheckBox                         secondaryCheck    = new JCheckBox(stringTable[33]);
  protected JTextField                        secondaryMinField = new JTextField(stringTable[14]);
  protected JTextField                        secondaryMaxField = new JTextField(stringTable[32]);
  protected JCheckBox                         tertiaryCheck     = new JCheckBox(stringTable[3]);
  protected JTextField                        tertiaryMinField  = new JTextField(stringTable[28]);
  protected JTextField                        tertiaryMaxField  = new JTextField(stringTable[18]);

  /**
   * Parallel arrays indexed by mapping row, each of length rowCount, built together in
   * buildHeaderPanel; a given index refers to the same visual row in every array.
   */
  protected JCheckBox[]                       rowChecks;
  protected JComboBox[]                       rowCombos;
  protected JTextField[]                      rowFieldsA;
  protected JTextField[]                      rowFieldsB;
  protected JTextField[]                      rowFieldsC;

  protected GridLayoutWidget                  rowGrid;
  /**
   * Number of mapping rows; the arrays and grid are sized from this when buildHeaderPanel runs, so
   * changing it afterwards would leave loops indexing past their ends.
   */
  protected int                               rowCount = 3;

  /**
   * Lays out the three sections top to bottom and then adds a stretch so they stay packed at the
   * top; any exception during construction goes to ExceptionMonitor and leaves a partly built
   * page.
   */
  public SegyImportPage(SegyWizardSettings settings) {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    try {

      this.settings = settings;
      addComponent(buildHeaderPanel(), 0);
      addComponent(buildSecondaryPanel(), 0);
      addComponent(buildTertiaryPanel(), 0);
      addStretch(10);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public boolean isPageComplete() {
    return true;
  }

  @Override
  public GenericObjectListener getGenericObjectListener() {
    return null;
  }

  @Override
  public void saveSettings() {
    try {

      try {
        // Cleared first so that saving more than once rebuilds the list rather than appending
        // duplicates; when enableCheck is off the list stays empty.
        settings.columns.clear();

        if (enableCheck.isSelected()) {
          for (int idx = 0; idx < rowCount; idx++) {
            if (rowChecks[idx].isSelected()) {
              // One mapping per ticked row, in row order; unticked rows are skipped, so list
              // positions need not match row indices.
              SegyWizardSettings.ColumnMapping mapping = new SegyWizardSettings.ColumnMapping();
              // Stores the combo's position (0 or 1 for its two items), not its text.
              mapping.receiverIndex = rowCombos[idx].getSelectedIndex();
              mapping.headerIndex = Tools_Widget.extractInteger(rowFieldsA[idx], 1, 1, 237);
              mapping.offsetIndex = Tools_Widget.extractInteger(rowFieldsB[idx], 1, -999999999, 999999999);
              mapping.sourceIndex = Tools_Widget.extractInteger(rowFieldsC[idx], 1, -999999999, 999999999);
              settings.columns.add(mapping);
            }
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }

      settings.autoDetect = headerCheck.isSelected();
      // The numbers after each widget are passed unchanged to the Tools_Widget extract helpers; in
      // each call the first number lies inside the range given by the next two, for example 2000
      // within 200 to 10000 below.
      settings.passes = Tools_Widget.extractInteger(headerField, 2, 2, 50);
      settings.autoPick = enableCheck.isSelected();
      settings.maxOffset = (float) Tools_Widget.extractDouble(sampleRateField, 2000.0, 200.0, 10000.0);
      settings.spacing = (float) Tools_Widget.extractDouble(scaleField, 4.0, 2.0, 8.0);
      settings.skipEmpty = rangeCheck.isSelected();
      settings.offset = (float) Tools_Widget.extractDouble(rangeMinField, 0.0, 0.0, 50000.0);
      settings.maxTime = (float) Tools_Widget.extractDouble(rangeMaxField, 20000.0, 0.0, 510000.0);
      settings.showGrid = secondaryCheck.isSelected();
      // The stored value is half the parsed entry, so an entry of 200 yields a minDistance of 100.
      settings.minDistance = 0.5f * (float) Tools_Widget.extractDouble(secondaryMaxField, 200.0, 40.0, 1000.0);
      settings.maxDistance = (float) Tools_Widget.extractDouble(secondaryMinField, 5000.0, 800.0, 10000.0);
      settings.useTimeWindow = tertiaryCheck.isSelected();
      settings.windowStart = (float) Tools_Widget.extractDouble(tertiaryMinField, 100.0, 40.0, 1000.0);
      settings.tolerance = (float) Tools_Widget.extractDouble(tertiaryMaxField, 10.0, 1.0, 99.0);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void loadSettings() {}

  /**
   * Builds the header section and allocates the row widget arrays; enable states set here are only
   * the starting ones, and updateEnabledStates takes over once a checkbox fires.
   */
  protected JComponent buildHeaderPanel() {
    int hookState = SegyWizardSettings.getHookState();
    try {

      LinearLayoutWidget panel = LinearLayoutWidget.vert(3, stringTable[16]);
      panel.addComponent(new JLabel(stringTable[6]), 0);
      panel.addComponent(enableCheck, 0);
      GridLayoutWidget grid = panel.createGridLayoutWidget(0, 0);
      
      int colIdx = 0;
      grid.addSimple(colIdx++, new JLabel(stringTable[8]), sampleRateField);
      grid.addSimple(colIdx++, new JLabel(stringTable[0]), scaleField);
      grid.addSimple(colIdx++, new JLabel(" "), rangeCheck);
      grid.addSimple(colIdx++, new JLabel(stringTable[29]), rangeMinField);
      grid.addSimple(colIdx++, new JLabel(stringTable[12]), rangeMaxField);
      grid.addSimple(colIdx++, new JLabel(" "), headerCheck);
      grid.addSimple(colIdx++, new JLabel(stringTable[21]), headerField);

      // The count field follows its own checkbox from the start, matching the rule that
      // updateEnabledStates applies later.
      headerField.setEnabled(headerCheck.isSelected());

      // These four start disabled because enableCheck starts unticked; updateEnabledStates turns
      // them on only when it is ticked.
      sampleRateField.setEnabled(false);
      scaleField.setEnabled(false);
      rangeMinField.setEnabled(false);
      rangeMaxField.setEnabled(false);

      // Only these three header checkboxes get the listener; the row checkboxes do not, since
      // toggling a row changes nothing that needs re-enabling.
      headerCheck.addActionListener(this);
      enableCheck.addActionListener(this);
      rangeCheck.addActionListener(this);

      rowChecks = new JCheckBox[rowCount];
      rowCombos = new JComboBox[rowCount];
      rowFieldsA = new JTextField[rowCount];
      rowFieldsB = new JTextField[rowCount];
      rowFieldsC = new JTextField[rowCount];

      // Grid column 0 is the label row for the mapping grid, and the loop below places rows at
      // columns 1 through rowCount by continuing colIdx.
      rowGrid = panel.createGridLayoutWidget(0, stringTable[19], 0);
      colIdx = 0;
      rowGrid.addSimple(colIdx++, new JLabel(""), new JLabel(stringTable[13]), new JLabel(stringTable[26]), new JLabel(stringTable[27]), new JLabel(stringTable[34]), 0, 1, 2, 2, 2);

      for (int idx = 0; idx < rowCount; idx++) {
        rowChecks[idx] = new JCheckBox(stringTable[31]);
        rowCombos[idx] = new JComboBox();
        // Each combo gets the same two items, and saveSettings keeps the selected index, so their
        // order defines the stored receiverIndex values.
        rowCombos[idx].addItem(stringTable[35]);
        rowCombos[idx].addItem(stringTable[5]);
        rowFieldsA[idx] = new JTextField("");
        rowFieldsB[idx] = new JTextField("");
        rowFieldsC[idx] = new JTextField("");
        rowGrid.addSimple(colIdx++, rowChecks[idx], rowFieldsA[idx], rowCombos[idx], rowFieldsB[idx], rowFieldsC[idx], 0, 1, 2, 2, 2);

        if (hookState != 0)
          break;
        if (hookState == 0)
          continue;
      }
      
      // Row widgets take the master checkbox's state, which at build time is unticked, so every
      // row starts disabled.
      for (int idx = 0; idx < rowCount; idx++) {
        rowChecks[idx].setEnabled(enableCheck.isSelected());
        rowCombos[idx].setEnabled(enableCheck.isSelected());
        rowFieldsA[idx].setEnabled(enableCheck.isSelected());
        rowFieldsB[idx].setEnabled(enableCheck.isSelected());
        if (hookState != 0)
          return this;
        rowFieldsC[idx].setEnabled(enableCheck.isSelected());
      }

      return panel;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  /**
   * Builds the secondary section; its checkbox and both fields start disabled and become usable
   * only through updateEnabledStates when the y-units match and enableCheck is ticked.
   */
  protected JComponent buildSecondaryPanel() {
    try {

      JLabel titleLabel = new JLabel(stringTable[17]);
      titleLabel.setForeground(Color.red);

      LinearLayoutWidget panel = LinearLayoutWidget.vert(3, stringTable[15]);

      String text = stringTable[1];
      panel.addComponent(titleLabel, 0);
      panel.addComponent(new JLabel(text), 0);
      panel.addComponent(secondaryCheck, 0);
      panel.addHorzPair(new JLabel(stringTable[10]), 0, secondaryMinField, 10);
      panel.addHorzPair(new JLabel(stringTable[20]), 0, secondaryMaxField, 10);

      secondaryMinField.setEnabled(false);
      secondaryMaxField.setEnabled(false);

      secondaryCheck.addActionListener(this);
      secondaryCheck.setEnabled(false);

      return panel;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  /**
   * Builds the tertiary section; its checkbox starts disabled and updateEnabledStates enables it
   * whenever enableCheck is ticked.
   */
  protected JComponent buildTertiaryPanel() {
    try {

      JLabel titleLabel = new JLabel(stringTable[7]);
      titleLabel.setForeground(Color.red);

      LinearLayoutWidget panel = LinearLayoutWidget.vert(3, stringTable[23]);

      panel.addComponent(titleLabel, 0);
      panel.addComponent(tertiaryCheck, 0);
      panel.addHorzPair(new JLabel(stringTable[22]), 0, tertiaryMinField, 10);
      panel.addHorzPair(new JLabel(stringTable[2]), 0, tertiaryMaxField, 10);

      tertiaryMinField.setEnabled(false);
      tertiaryMaxField.setEnabled(false);

      tertiaryCheck.addActionListener(this);
      tertiaryCheck.setEnabled(false);

      return panel;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  @Override
  public void refreshVisibility() {
    try {
      updateEnabledStates();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Derives every control's enabled state from the current checkbox selections and
   * settings.yUnits; it is idempotent, so it can run after any toggle or page refresh.
   */
  protected void updateEnabledStates() {
    int hookState = SegyWizardSettings.getHookState();
    try {

      // Case-insensitive match of the settings' y-units against a table entry; a null yUnits
      // throws here and is reported through the catch below without changing any controls.
      boolean isMeters = settings.yUnits.equalsIgnoreCase(stringTable[25]);

      boolean enableEnabled = enableCheck.isSelected();
      for (int idx = 0; idx < rowCount; idx++) {
        rowChecks[idx].setEnabled(enableCheck.isSelected());
        rowCombos[idx].setEnabled(enableCheck.isSelected());
        rowFieldsA[idx].setEnabled(enableCheck.isSelected());
        rowFieldsB[idx].setEnabled(enableCheck.isSelected());
        rowFieldsC[idx].setEnabled(enableCheck.isSelected());
        if (hookState != 0)
          break;
      }

      sampleRateField.setEnabled(enableCheck.isSelected());
      scaleField.setEnabled(enableCheck.isSelected());

      headerField.setEnabled(headerCheck.isSelected());

      // Range fields require both their own checkbox and the master switch, so unticking
      // enableCheck disables them even while rangeCheck stays ticked.
      rangeMinField.setEnabled(rangeCheck.isSelected() && enableCheck.isSelected());
      rangeMaxField.setEnabled(rangeCheck.isSelected() && enableCheck.isSelected());

      // When the units do not match or the master switch is off, the secondary checkbox is
      // forcibly cleared, so its stale selection cannot enable the fields below or reach
      // saveSettings as showGrid.
      if (!(isMeters && enableEnabled)) {
        secondaryCheck.setSelected(false);
        secondaryCheck.setEnabled(false);
        if (hookState != 0)
          secondaryCheck.setEnabled(true);
      }
      else {
        secondaryCheck.setEnabled(true);
      }
      
      // Evaluated after the selection may have been cleared above, so in the same pass the fields
      // turn off as soon as the checkbox is cleared.
      secondaryMinField.setEnabled(isMeters && secondaryCheck.isSelected());
      secondaryMaxField.setEnabled(isMeters && secondaryCheck.isSelected());

      tertiaryCheck.setEnabled(enableEnabled);
      // Clearing tertiary with the master switch keeps useTimeWindow from being saved as true
      // while its section is unreachable.
      if (!enableEnabled)
        tertiaryCheck.setSelected(false);

      tertiaryMaxField.setEnabled(tertiaryCheck.isSelected());
      tertiaryMinField.setEnabled(tertiaryCheck.isSelected());

      ArrayList<float[]> lines = new ArrayList<float[]>();
      for (int idx = 0; idx < lines.size(); idx++) {
        float[] entry = lines.get(idx);
        if (hookState != 0)
          return;
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent ent) {
    try {

      handleGenericObjectListener(null, null);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Same recompute entry point, usable as a generic object callback; both arguments are ignored.
   */
  public void handleGenericObjectListener(Object src, Object data) {
    try {
      updateEnabledStates();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Holds the 36 texts used as labels, checkbox captions and initial field values, indexed by the
   * widget code above; it is assigned in the static block, which runs before any instance field
   * initializer reads it.
   */
  private static final String[] stringTable;

  // Decodes the packed string table: first block with key 59 and length prefixes, then a second block with key 83.
  static {
    String[] stringTable_Out = new String[36];
    int stringTableIdx = 0;
    String stringTable_In = "";
    int stringTable_Len = stringTable_In.length();
    int stringTable_Blk = 15;
    int stringTable_Pos = -1;
    outer:
    while (true) {
      int stringTable_TSB = 59;
      stringTable_Pos++;
      if (stringTable_Pos + stringTable_Blk > stringTable_Len) { stringTable = stringTable_Out; break outer; }
      String stringTable_Sub = stringTable_In.substring(stringTable_Pos, stringTable_Pos + stringTable_Blk);
      int stringTable_Code = -1;
      while (true) {
        char[] stringTable_Arr = stringTable_Sub.toCharArray();
        int stringTable_Tmp = stringTable_Arr.length;
        for (int stringTable_Idx = 0; stringTable_Tmp > stringTable_Idx; stringTable_Idx++) {
          stringTable_Arr[stringTable_Idx] ^= stringTable_TSB ^ (stringTable_Idx % 7 == 0 ? 13 : stringTable_Idx % 7 == 1 ? 100
              : stringTable_Idx % 7 == 2 ? 124 : stringTable_Idx % 7 == 3 ? 94 : stringTable_Idx % 7 == 4 ? 96
                  : stringTable_Idx % 7 == 5 ? 28 : 125);
        }
        String stringTable_Str = new String(stringTable_Arr).intern();
        switch (stringTable_Code) {
        case 0:
          stringTable_Out[stringTableIdx++] = stringTable_Str;
          if ((stringTable_Pos += stringTable_Blk) < stringTable_Len) {
            stringTable_Blk = stringTable_In.charAt(stringTable_Pos);
            break;
          }
          stringTable = stringTable_Out;
          break outer;
        default:
          stringTable_Out[stringTableIdx++] = stringTable_Str;
          if ((stringTable_Pos += stringTable_Blk) < stringTable_Len) {
            stringTable_Blk = stringTable_In.charAt(stringTable_Pos);
            continue outer;
          }
          stringTable_In = "";
          stringTable_Len = "".length();
          stringTable_Blk = 7;
          stringTable_Pos = -1;
          break;
        }
        stringTable_TSB = 83;
        stringTable_Pos++;
        stringTable_Sub = stringTable_In.substring(stringTable_Pos, stringTable_Pos + stringTable_Blk);
        stringTable_Code = 0;
      }
    }
  }
}
