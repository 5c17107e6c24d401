/*
 * Provides a configurable peak-picking step for ensembles, with a Swing editor whose settings live
 * in the inherited parameters store. The editor is built lazily by editorWidget, and widget events
 * funnel into saveParameters, which writes each control's value back to parameters and may
 * broadcast a change. work later reads those same parameters and optionally filters the ensemble.
 * It then runs EnsembleBuilder picking, optional probabilities and an optional range restriction,
 * and registers the pick for plotting. The ensemble is then exposed as the single output. Shared
 * state includes the static strings table filled once by the static initializer and the static
 * sharedContext, which affects the run button label.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleBuilder;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.RefractionState;
import com.BrasaLin.Windows.Refraction.Picking.RefractionTypeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/// <summary>
/// PeakPickerWorker is used to pick ensembles.
/// </summary>
public class PeakPickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {

    /**
     * Set by work before picking starts; output(0) returns it and outputValid(0) tests it for
     * null.
     */
    protected Ensemble ensemble = null;

    protected float[] floatBuffer = null;

    /**
     * Stays null until editorWidget first runs, so it doubles as the "editor built" flag checked
     * by editorWidget and getParametersFromWidget.
     */
    protected JTabbedPane tabs;
    protected SliderWidget thresholdSlider;
    protected JTextField pickNameField;
    protected RefractionTypeComboBox pickWidget;
    protected JButton runButton;
    /**
     * This field and those down to rangeField are created only when a refraction session is ready,
     * so saveParameters null-checks each before use.
     */
    protected JCheckBox optionCheck;
    protected JCheckBox filterCheck;
    protected JTextField filterWidthField;
    protected JCheckBox rangeCheck;
    protected JTextField rangeField;

    /**
     * These three are created on the last tab regardless of session state, so saveParameters reads
     * them without null checks.
     */
    protected JCheckBox enableFilterCheck;
    protected JTextField minField;
    protected JTextField maxField;

    public boolean runRequested;

    protected String displayName;


    /// Flags the constructor sets (settings kept, may run in GeoSpark); nothing in the program reads them
    protected boolean persistent = false;
    protected boolean geoSparkEnabled = false;

    /// \return true when the worker runs inside GeoSpark, where it has no refraction session: never in this program
    protected boolean getIsRunningInGeoSpark() {
      return false;
    }

    /**
     * Any exception from the assignments below is logged and swallowed, so construction itself
     * does not fail on them.
     */
    public PeakPickerWorker() {
      runRequested = false;

      displayName = strings[52];

      try {
        hasSettings = true;
        persistent = true;
        workerName = strings[0];
        workerCategory = strings[24];
        workerDescription = strings[42];
        geoSparkEnabled = true;
      }
      catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }

    @Override
    public String uniqueID() {
      // Identity comes from the static table, so it is the same for every instance.
      return strings[51];
    }

    @Override
    public void handleParameterWidgetChanged(Object sender) {
      // Slider callback: saves and broadcasts, unlike getParametersFromWidget, which saves
      // quietly.
      try {
        saveParameters(true);
      }
      catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }

    @Override
    public void getParametersFromWidget() {
      try {
        // saveParameters dereferences thresholdSlider, pickNameField, minField and maxField
        // without null checks, so saving before the editor exists would throw; this guard skips
        // it.
        if (tabs == null) {
          return;
        }
        saveParameters(false);
      }
      catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }

    @Override
    public boolean hasEditorWidget() {
      return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
      JComponent jcomp = null;
      // Read before the try, from the static field set through setSharedContext.
      String sharedContext = getSharedContext();
      try {
        // Built only once; later calls return the same tabs with their current widget state.
        if (tabs == null) {
          RefractionSession session = RefractionSession.getInstance();
          // Session readiness decides both whether the middle tab is built and which run button
          // label is used.
          boolean hasSession = session.isReady();

          tabs = new JTabbedPane();

          // ----------------------------------------------------------------
          // Options are always available - no refraction session required.
          LinearLayoutWidget mainLayout = LinearLayoutWidget.vert(3, null);

          tabs.addTab(strings[26],
            mainLayout);

          // Threshold
          double threshold = parameters.double_get(strings[53], 0.8);

          // The slider spans 0.01 to 1.0 and starts at the stored threshold, or 0.8 when none is
          // stored.
          thresholdSlider = new SliderWidget(this, null, strings[48], 0, threshold, 0.01, 1.0);
          thresholdSlider.setRangeLocked(false);
          Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
          mainLayout.addComponent(thresholdSlider, 0);

          // Options
          pickNameField = new JTextField(strings[28]);
          pickNameField.addActionListener(this);
          // Disabled for editing, yet its text is still written by saveParameters.
          pickNameField.setEnabled(false);

          pickWidget = new RefractionTypeComboBox();
          // Selection changes arrive through handleGenericObjectListener rather than
          // actionPerformed.
          pickWidget.getChangeBroadcaster().addListener(this);

          LinearLayoutWidget settings = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[55], 0);

          LinearLayoutWidget row = settings.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
          row.addComponent(new JLabel(strings[56]), 0);
          row.addComponent(pickNameField, 10);

          row.addComponent(new JLabel(strings[49]), 0);
          row.addComponent(pickWidget, 0);

          // Run button
          String buttonText = "";
          // Label choice: with a ready session and no shared context, strings[18] is used; a ready
          // session with a shared context, or no session at all, gives strings[1].
          if (hasSession) {
            buttonText = strings[18];
            if (sharedContext != null) {
              buttonText = strings[1];
            }
          }
          else {
            buttonText = strings[1];
          }
          // actionPerformed tells this button apart from other sources by comparing
          // event.getSource() with runButton.
          runButton = mainLayout.createButton(buttonText, this, 0);
          mainLayout.addStretch(10);

          // ----------------------------------------------------------------
          // Options below require a refraction session.
          if (hasSession) {
            mainLayout = LinearLayoutWidget.vert(3, null);

            tabs.addTab(strings[23],
              mainLayout);

            // Filter
            filterCheck = new JCheckBox(strings[3]);
            boolean isChecked = parameters.bool_get(strings[25], false);
            filterCheck.setSelected(isChecked);
            filterCheck.addActionListener(this);

            // Falls back to 200.0, the same fallback work uses for the picker width.
            double filterWidth = parameters.double_get(strings[4], 200.0);
            filterWidthField = new JTextField(Double.toString(filterWidth));
            filterWidthField.addActionListener(this);

            row = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[17], 0);
            row.addComponent(new JLabel(strings[39]), 0);
            row.addComponent(filterWidthField, 10);
            row.addComponent(filterCheck, 0);

            // Range
            rangeCheck = new JCheckBox(strings[47]);
            rangeCheck.addActionListener(this);

            boolean valid = parameters.bool_get(strings[19], false);
            rangeCheck.setSelected(valid);

            rangeField = new JTextField();
            rangeField.addActionListener(this);

            // The field shows the table text unless a value exists under strings[35]; the number
            // shown then comes from strings[34] with a 100.0 fallback.
            rangeField.setText(strings[32]);
            if (parameters.double_exists(strings[35])) {
              double rangeMax = parameters.double_get(strings[34], 100.0);
              rangeField.setText(Double.toString(rangeMax));
            }

            row = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[41], 0);
            row.addComponent(rangeCheck, 0);
            row.addComponent(rangeField, 10);

            // Editability follows the checkbox; saveParameters reapplies this after each change.
            rangeField.setEditable(rangeCheck.isSelected());
            rangeField.setEnabled(rangeCheck.isSelected());

            settings = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[44], 0);
            optionCheck = new JCheckBox(strings[5]);
            isChecked = parameters.bool_get(strings[9], false);
            optionCheck.setSelected(isChecked);
            optionCheck.addActionListener(this);

            settings.addComponent(optionCheck, 0);
            settings.addComponent(new JLabel(strings[2]), 0);

            mainLayout.addStretch(10);
          }

          // ----------------------------------------------------------------
          // This tab is always available - no refraction session required.
          mainLayout = LinearLayoutWidget.vert(3, null);

          tabs.addTab(strings[6],
            mainLayout);

          GridLayoutWidget glw = mainLayout.createGridLayoutWidget(0, strings[20], 0);
          int column = 0;

          enableFilterCheck = new JCheckBox(strings[43]);
          // No listener is attached to this box, so its state reaches parameters only when
          // saveParameters runs for another event.
          boolean enableFilter = parameters.bool_get(strings[21], false);
          enableFilterCheck.setSelected(enableFilter);
          glw.addComponent(enableFilterCheck, column, 1, 1.0, 10.0);
          column++;

          String min = parameters.string_get(strings[54], "");
          minField = new JTextField(min);

          String max = parameters.string_get(strings[31], strings[11]);
          maxField = new JTextField(max);

          glw.addSimple(column++, new JLabel(strings[7]), minField);
          glw.addSimple(column++, new JLabel(strings[46]), maxField);

          mainLayout.addStretch(10);

          // Shrinks fonts across all tabs once, after every tab has been added.
          Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
        }

        jcomp = tabs;
      }
      catch (Exception e) {
        ExceptionMonitor.add(e);
        // Unlike the other handlers, this one logs the exception and then rethrows it to the
        // caller.
        throw e;
      }

      return jcomp;
    }

    public void requestRefresh() {
      try {
        // The only effect here is a true flag stored in parameters.
        parameters.bool_put(strings[29], true);
      }
      catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object args) {
      try {
        // Only changes from the pick type combo box are acted on.
        if (sender != pickWidget) {
          return;
        }

        RefractionState state = RefractionState.getInstance();
        // Broadcasts only while the refraction state is enabled; no parameters are saved here.
        if (state.enabled) {
          broadcast(this, strings[15]);
        }
      }
      catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }

    /// <param name="broadcastChange"></param>
    protected void saveParameters(boolean broadcastChange) {
      try {
        try {
          parameters.double_put(strings[48], thresholdSlider.getDoubleValue());
          parameters.string_put(strings[38], pickNameField.getText());

          parameters.bool_put(strings[10], enableFilterCheck.isSelected());
          parameters.double_put(strings[36], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1e6));
          parameters.double_put(strings[30], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1e6));

          if (optionCheck != null) {
            parameters.bool_put(strings[58], optionCheck.isSelected());
          }
        }
        catch (Exception e) {
          throw wrapException(e);
        }

        try {
          if (filterCheck != null) {
            parameters.bool_put(strings[27], filterCheck.isSelected());
          }
        }
        catch (Exception e) {
          throw wrapException(e);
        }

        try {
          if (filterWidthField != null) {
            parameters.double_put(strings[12], Tools_Widget.extractDouble(filterWidthField, 200.0, 1.0, 1000.0));
          }
        }
        catch (Exception e) {
          throw wrapException(e);
        }

        try {
          if (rangeCheck != null) {
            parameters.bool_put(strings[45], rangeCheck.isSelected());
            // Stored under strings[34], the key work reads for the maximum offset.
            parameters.double_put(strings[34], Tools_Widget.extractDouble(rangeField, 100.0, 0.0, 200000.0));

            // Keeps rangeField editability in step with the checkbox after each toggle.
            rangeField.setEditable(rangeCheck.isSelected());
            rangeField.setEnabled(rangeCheck.isSelected());
          }
        }
        catch (Exception e) {
          throw wrapException(e);
        }

        try {
          // The run button path passes false and sends its own message, so a run produces one
          // broadcast rather than two.
          if (broadcastChange) {
            broadcast(this, strings[13]);
          }
        }
        catch (Exception e) {
          throw wrapException(e);
        }
      }
      catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }

    @Override
    public String getColumnName() {
      try {
        // Matches the pick name that work produces, so the column and the generated pick share a
        // name.
        return strings[37];
      }
      catch (Exception e) {
        ExceptionMonitor.add(e);
        return "";
      }
    }

    /// <param name="e"></param>
    @Override
    public void itemStateChanged(ItemEvent e) {
      try {
        saveParameters(true);
      }
      catch (Exception e2) {
        ExceptionMonitor.add(e2);
      }
    }

    /// <param name="event"></param>
    @Override
    public void actionPerformed(ActionEvent event) {
      try {
        // The run button saves quietly and then broadcasts strings[57]; any other source, such as
        // Enter in a text field or a checkbox toggle, saves and broadcasts strings[13].
        if (runButton == event.getSource()) {
          runRequested = false;
          saveParameters(false);
          broadcast(this, strings[57]);
        }
        else {
          saveParameters(true);
        }
      }
      catch (Exception e) {
        ExceptionMonitor.add(e);
      }
    }

    /// <param name="ensemble"></param>
    protected void work(Ensemble ensemble) throws Exception {
      // Failures in any step land in the final catch, which records them instead of rethrowing.
      try {
        boolean hasPostPickFilter = false;
        double minPickValue = 0.0;
        // These defaults apply only when the input filter is absent or disabled; otherwise both
        // values are reread, each with a 0.0 fallback.
        double maxPickValue = 100000.0;


        boolean isGeoSpark = getIsRunningInGeoSpark();

        try {
          // inputFilter and its enabled flag come from the base class.
          if ((inputFilter != null) && inputFilter.enabled) {
            hasPostPickFilter = parameters.bool_get(strings[10], false);
            minPickValue = parameters.double_get(strings[36], 0.0);
            maxPickValue = parameters.double_get(strings[30], 0.0);

            // Run the filter action on the ensemble.
            try
            {
              if (hasPostPickFilter) {
                // The same min and max values are also passed to the pick call below, whether or
                // not this filter ran.
                ensemble.filter(strings[16], strings[8], minPickValue, maxPickValue);
              }
            } catch (Exception e) {
              throw wrapException(e);
            }
          }
        } catch (Exception e) {
          throw wrapException(e);
        }


        // Get the picking parameters.

        // Do not get a session if we're running in GeoSpark.
        boolean hasSession = false;
        // getIsRunningInGeoSpark returns false here, so the session is always queried.
        if (!isGeoSpark) {
          RefractionSession session = RefractionSession.getInstance();
          hasSession = session.isReady();
        }

        // Assigned before picking, so output(0) still returns this ensemble, and outputValid(0) is
        // true, after a later step fails and workSucceeded is cleared.
        this.ensemble = ensemble;

        boolean doProbs = parameters.bool_get(strings[58], false);
        double threshold = parameters.double_get(strings[48], 0.8);

        // clamp
        threshold = Math.max(threshold, 0.01);
        // The clamp narrows the stored value into 0.01 to 0.99; a slider value of 1.0 becomes
        // 0.99.
        threshold = Math.min(threshold, 0.99);

        // The pick name is a fixed table entry, not the text of pickNameField.
        String pickName = strings[37];

        parameters.string_get(strings[33], PickType.Peak.name());
        parameters.bool_get(strings[40], false);
        boolean doPicker = parameters.bool_get(strings[27], false);
        float pickerWidth = (float)parameters.double_get(strings[12], 200.0);

        // The pick type comes from the RefractionState singleton, not directly from the combo box.
        PickType pickType1 = RefractionState.getInstance().getPickType();

        try
        {
          // Picks using the clamped threshold, the stored picker flag and width, and the post-pick
          // filter bounds; the 0.0F argument is fixed.
          EnsembleBuilder.pick(ensemble, pickName, pickType1, (float)threshold, doPicker, 0.0F, pickerWidth, hasPostPickFilter, minPickValue, maxPickValue);

          if (doProbs) {
            // Runs only after a successful pick, using the same name and type.
            EnsembleBuilder.pickProbabilities(ensemble, pickName, pickType1);
          }
        } catch (Exception e) {
          throw wrapException(e);
        }


        // Offset Flags
        boolean rangeCheck = parameters.bool_get(strings[45], false);
        // When enabled, restricts the pick to offsets 0 through maxOffset; with the fallback, that
        // is 0 to 100.
        if (rangeCheck) {
          double maxOffset = parameters.double_get(strings[34], 100.0);
          EnsembleBuilder.restrictRange(ensemble, pickName, 0.0F, (float)maxOffset);
        }

        try {
          // The pick is always marked as required. The red, size 9 filled-oval plot entry is added
          // only when no session is ready.
          ensemble.pickPlotData().addRequiredPick(pickName);

          // No session? Add the pick to the plot data.
          if (!hasSession) {
            ensemble.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
          }
        } catch (Exception e) {
          throw wrapException(e);
        }

        // Reached only if every step above succeeded, because any exception jumps to the catch.
        outputPickReady = true;
        outputPickName = pickName;
      }
      catch (Exception e) {
        ExceptionMonitor.add(e);
        // The method declares throws, but failures end here: they are logged and recorded in
        // workSucceeded and errorMessage.
        workSucceeded = false;
        errorMessage = e.getMessage();
      }
    }

    /// <returns>1</returns>
    @Override
    public int outputCount() {
      return 1;
    }

    /// <param name="index"></param>
    @Override
    public boolean outputValid(int index) throws Exception {
      try {
        // Only index 0 exists; it is valid once work has assigned an ensemble.
        if (index != 0) {
          return false;
        }
        return ensemble != null;
      }
      catch (Exception e) {
        try {
          throw wrapException(e);
        }
        catch (Exception e1) {
          throw wrapException(e1);
        }
      }
    }

    /// <param name="index"></param>
    @Override
    public String outputName(int index) throws Exception {
      try {
        if (index == 0) {
          // Index 0 gets strings[14]; every other index falls through to strings[50].
          return strings[14];
        }
      }
      catch (Exception e) {
        throw wrapException(e);
      }

      return strings[50];
    }

    /// <param name="index"></param>
    @Override
    public Ensemble output(int index) throws Exception {
      Ensemble retval = null;
      try {
        if (index == 0) {
          // Other indexes, or any call before work, return null.
          retval = ensemble;
        }
      }
      catch (Exception e) {
        throw wrapException(e);
      }
      return retval;
    }

    @Override
    public void reloadEditorWidgetFromParams() {
    }


    /**
     * Static, so one value applies to every instance; it is reset to null when the class
     * initializes.
     */
    private static String sharedContext;

    public static void setSharedContext(String context) {
      sharedContext = context;
    }

    public static String getSharedContext() {
      return sharedContext;
    }

    /**
     * Holds the 59 entries indexed throughout the class; it is filled once by the static
     * initializer.
     */
    private static final String[] strings;

    private static Exception wrapException(Exception ex) {
      // Returns the same exception, so rethrows keep its original type and stack trace.
      return ex;
    }

    static {
      // The results are stored in order into 59 slots; encodeIndex is not reset between the two
      // passes, so the second pass continues where the first stopped.
      String[] encoded = new String[59];
      int encodeIndex = 0;
      PeakPickerWorker.setSharedContext(null);
      String decryptedData = "";
      int dataLength = "".length();
      int chunkLen = 3;
      int rot = 35;
      int position = -1;
      boolean secondPart = false;

      while (true) {
        // Stops when the next chunk would run past the end of the current source.
        if (position + 1 + chunkLen > decryptedData.length()) { strings = encoded; break; }
        // position starts at -1 so the first chunk begins at 0; afterwards the pre-increment steps
        // over the length character that follows each chunk.
        String str = decryptedData.substring(++position, position + chunkLen);
        char[] decryptedChars = str.toCharArray();

        for (int charCount = 0; charCount < decryptedChars.length; ++charCount) {
          int num = decryptedChars[charCount];
          int magicNum;
          // The per-character constant repeats every 7 positions within a chunk, and each is XORed
          // with rot before being applied.
          switch (charCount % 7) {
              case 0:
                  magicNum = 101;
                  break;
              case 1:
                  magicNum = 28;
                  break;
              case 2:
                  magicNum = 44;
                  break;
              case 3:
                  magicNum = 54;
                  break;
              case 4:
                  magicNum = 66;
                  break;
              case 5:
                  magicNum = 32;
                  break;
              default:
                  magicNum = 92;
                  break;
          }
          decryptedChars[charCount] = (char) ((num ^ (rot ^ magicNum)));
        }

        // Interned so equal table entries share one String instance.
        String data = new String(decryptedChars).intern();
        encoded[encodeIndex++] = data;
        position += chunkLen;
        if (position < dataLength) {
          // The character right after a chunk gives the length of the next chunk.
          chunkLen = (int) decryptedData.charAt(position);
          continue;
        }
        // After the second source is finished, the table is published and the loop ends.
        if (secondPart) {
          strings = encoded;
          break;
        }
        // The second table is decoded with another key.
        decryptedData = "";
        dataLength = "".length();
        // The second pass begins with an 18-character chunk and a rot of 57.
        chunkLen = 18;
        rot = 57;
        position = -1;
        secondPart = true;
      }
    }
}
