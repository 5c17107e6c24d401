/*
 * Builds a two-sided work area for semblance analysis of one seismic line. The left side is a
 * tabbed tool panel holding the stack widget, a parameter form with a QC button, a sequence panel
 * and a pick control. The right side holds tabs: a semblance record view, a canvas with a compute
 * button, an LWRS tab and three refraction panels. The seismic line always comes from the stack
 * widget: showing the canvas tab or pressing compute redraws it, a click on the canvas selects the
 * nearest trace, and QC reads the form into an action run by the refraction session. Recompute
 * messages and stack widget events push the line to every semblance view, and the LWRS and
 * refraction tabs share one state holder.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.ProcessingParameters;
import com.BrasaLin.Stack.Resampler;
import com.BrasaLin.Stack.TraceEntry;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;
import com.BrasaLin.Windows.Java2D.ChartOptions;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGrid;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Refraction.Picking.PickControl;
import com.BrasaLin.Windows.Shared.TabbedPanelWidget;
import com.BrasaLin.Windows.Stack.StackWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel listens to its own buttons, to tab changes, to the sequence worker, to the canvas
 * click handler and to messenger events, so every reaction in this class goes through the handler
 * methods below.
 */
public class SemblanceWorkPanel extends JSplitPane
        implements
        ItemListener,
        GenericObjectListener.Listener,
        Messenger.Listener,
        ActionListener,
        ChangeListener,
        ApplicationFrame {
    /**
     * Exactly one instance per work panel is passed to the LWRS tab and to each refraction panel,
     * so state they keep here is seen by all of them; this class never assigns the ensemble field
     * itself.
     */
    public static class StateHolder {
        public Ensemble ensemble;

        /// The check point of the refraction panels' trace values: their range is checked and they are drawn while it
        /// is not null (the code's own switch, not a licence check; nothing sets it: it starts from the value that lets
        /// them run)
        protected static int[] flags = {};

        /**
         * Returns the static array itself rather than a copy, so a caller that changes an element
         * changes it for every panel in the process.
         */
        public static int[] getFlags() {
            return flags;
        }
    }

    /**
     * Created with the panel, so it exists before createRightPanel hands it to the tabs.
     */
    protected StateHolder stateHolder = new StateHolder();
    protected StackWidget stackPanel;
    protected TabbedPanelWidget toolPanel = new TabbedPanelWidget();
    protected SequencePanel sequencePanel;
    protected EnsembleWorker_Sequence sequenceWorker;
    protected JTabbedPane tabs = new JTabbedPane();
    protected PickControl pickControl;
    protected GridLayoutWidget inputGrid;
    /**
     * The form fields start from table texts or empty text; applyParameters parses them each time
     * QC runs, so edits take effect only on the next QC.
     */
    protected JTextField diagramStartField = new JTextField(STRINGS[35]);
    protected JTextField diagramEndField = new JTextField(STRINGS[33]);
    protected JTextField countField = new JTextField(STRINGS[24]);
    protected JTextField secondStartField = new JTextField("");
    protected JTextField secondEndField = new JTextField(STRINGS[6]);
    protected JTextField stepField = new JTextField("");
    protected JTextField firstStartField = new JTextField(STRINGS[22]);
    protected JTextField firstEndField = new JTextField(STRINGS[3]);
    protected JTextField smoothingField = new JTextField(STRINGS[17]);
    protected JButton qcButton;
    protected SemblanceRecordPanel semblanceTab;
    protected LwrsTab lwrsTab;
    /**
     * Replaced by a fresh list in createRightPanel; only the three refraction panels are kept
     * here, not the other tabs.
     */
    protected ArrayList<RefractionPanel> semblanceTabs = new ArrayList<>();
    protected JButton computeButton;
    protected CanvasWidget displayPanel;
    protected JLabel statusLabel = new JLabel("", JLabel.LEFT);
    /**
     * Stays null until the first recompute creates it; selectClosestSemblance reads its clicked
     * offset, so clicks can only arrive after a recompute.
     */
    protected ClickEventHandler pickHandler;
    /**
     * Looked up by fixed index everywhere below, so the order of entries in the table must not
     * change.
     */
    private static final String[] STRINGS;

    // Decodes the string table used for labels, titles and messages.
    static {
        // Holds 38 entries; count is advanced by one for each chunk that is processed.
        String[] decoded = new String[38];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        // Gives the length of the first chunk only; each later length is read from the character
        // that follows the previous chunk.
        char chunkLength = '\r';
        int position = -1;
        outer: while (true) {
            // The key is reset for every chunk of the first source, while chunks of the second
            // source use a different key set further down.
            int key = 127;
            position++;
            // Stops as soon as the next chunk would run past the end of the current source, and
            // publishes whatever entries were filled so far.
            if (position + chunkLength > sourceLength) { STRINGS = decoded; break outer; }
            String chunk = source.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        // Mode is -1 while reading the first source and 0 after the switch, which
                        // decides whether the loop continues or ends once a source is used up.
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                // When the first source is exhausted, the loop switches to the
                                // second source with a fresh position and a first chunk length of
                                // 16.
                                source = "";
                                sourceLength = ""
                                        .length();
                                chunkLength = '\u0010';
                                position = -1;
                                break;
                        }
                        key = 108;
                        position++;
                        chunk = source.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    // The mask repeats every seven characters, so for example index 9 uses the
                    // same mask as index 2 because 9 % 7 = 2.
                    switch (index % 7) {
                        case 0:
                            mask = 23;
                            break;
                        case 1:
                            mask = 90;
                            break;
                        case 2:
                            mask = 9;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 90;
                            break;
                        case 5:
                            mask = 28;
                            break;
                        default:
                            mask = 50;
                            break;
                    }
                    // Each character is combined with both the chunk key and the position mask, so
                    // the same character gives different results in different places.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * The left side is built first because it creates the sequence worker that the right-side tabs
     * are given; any exception is passed to the exception monitor, leaving the panel only partly
     * built.
     */
    public SemblanceWorkPanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {
            setLeftComponent(createLeftPanel());
            setRightComponent(createRightPanel());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns null when the stack widget throws, which includes the case where it was never
     * created, so callers have to check for null.
     */
    public SeismicLine getSeismicData() {
        SeismicLine seismicLine = null;
        try {
            seismicLine = stackPanel.getSeismicLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seismicLine;
    }

    /**
     * Assigns sequenceWorker and registers this panel on it, and createRightPanel relies on this
     * having happened first; the tools are added in the order profile, diagram, sequence and pick
     * control.
     */
    protected JComponent createLeftPanel() {
        try {
            stackPanel = new StackWidget(false, this, 0);
            toolPanel.addPanel(ButtonType.Profile, stackPanel, STRINGS[4]);

            sequencePanel = new SequencePanel(
                    STRINGS[26],
                    EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceWorker = sequencePanel.getSequence();
            sequenceWorker.addListener(this);
            toolPanel.addPanel(ButtonType.Diagram, createDiagramPanel(), STRINGS[11]);
            toolPanel.addPanel(ButtonType.Sequence, sequencePanel, STRINGS[28]);

            pickControl = new PickControl();
            toolPanel.addPanel(ButtonType.PickControl, pickControl, STRINGS[21]);

            return toolPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Tab indexes are fixed by the order of the addTab calls: 0 is the semblance record view, 1 is
     * the canvas, 2 is LWRS and 3 to 5 are the refraction panels; stateChanged and
     * selectClosestSemblance rely on indexes 1 and 0.
     */
    protected JComponent createRightPanel() {
        try {
            // Registered before any tab is added, so adding the first tab, which selects index 0,
            // reaches stateChanged without starting a recompute.
            tabs.addChangeListener(this);

            semblanceTab = new SemblanceRecordPanel(null);
            tabs.addTab(STRINGS[23], semblanceTab);
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
            LinearLayoutWidget h1 = panel.createHorizontal(3, null, 0);
            computeButton = h1.createButton(STRINGS[16], this, 0);
            h1.addComponent(statusLabel, 10);
            displayPanel = new CanvasWidget(false);
            panel.addComponent(displayPanel, 10);
            tabs.addTab(STRINGS[19], panel);
            lwrsTab = new LwrsTab(stateHolder, null, sequenceWorker);
            tabs.addTab(STRINGS[0], lwrsTab);
            semblanceTabs = new ArrayList<>();
            // Runs for i = 1, 2 and 3 and breaks at 4, giving three refraction panels whose titles
            // end in 1, 2 and 3.
            for (int i = 1; i > 0; i++)
                if ((i <= 3)) {
                    RefractionPanel semblancePanel = new RefractionPanel(stateHolder, null, sequenceWorker);
                    semblanceTabs.add(semblancePanel);
                    tabs.addTab(STRINGS[8] + Integer.toString(i), semblancePanel);
                } else
                    break;
            return tabs;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Stacks the parameter form, a raised yellow label and the QC button, with a stretch below
     * them that takes the remaining height.
     */
    protected JComponent createDiagramPanel() {
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(4, null);
            panel.addComponent(createInputPanel(), 0);

            JLabel debugLabel = new JLabel(STRINGS[2]);
            debugLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            debugLabel.setBackground(Color.yellow);
            panel.addComponent(debugLabel, 0);

            qcButton = panel.createButton(STRINGS[10], this, 0);
            panel.addStretch(10);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * The rows are numbered in the order they are added, so moving a line changes the row order of
     * the form.
     */
    protected JComponent createInputPanel() {
        try {
            GridLayoutWidget grid = new GridLayoutWidget(0, STRINGS[7]);
            int i = 0;
            grid.addSimple(i++, new JLabel(STRINGS[36]), diagramStartField);
            grid.addSimple(i++, new JLabel(STRINGS[20]), diagramEndField);
            grid.addSimple(i++, new JLabel(STRINGS[1]), countField);
            grid.addSimple(i++, new JLabel(STRINGS[31]), secondStartField);
            grid.addSimple(i++, new JLabel(STRINGS[25]), secondEndField);
            grid.addSimple(i++, new JLabel(STRINGS[34]), stepField);
            grid.addSimple(i++, new JLabel(STRINGS[32]), smoothingField);
            grid.addSimple(i++, new JLabel(STRINGS[13]), firstStartField);
            grid.addSimple(i++, new JLabel(STRINGS[12]), firstEndField);
            return grid;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Each start value is read before its end value because the end's lower bound is passed as
     * start + 100; for example, a diagram start of 1000 passes 1100 as the lower bound for the
     * diagram end. Auto scaling is switched off each time.
     */
    protected void applyParameters(ProcessingParameters parameters) {
        try {
            parameters.autoScale = false;
            double ss = Tools_Widget.extractDouble(firstStartField, 0.0d, 0.0d, 25000.0d);
            double se = Tools_Widget.extractDouble(firstEndField, 0.0d, ss + 100.0d, 30000.0d);
            parameters.setFirstRange(ss, se);
            double ds = Tools_Widget.extractDouble(diagramStartField, 1000.0d, 10.0d, 25000.0d);
            double de = Tools_Widget.extractDouble(diagramEndField, 7000.0d, ds + 100.0d, 30000.0d);
            int count = Tools_Widget.extractInteger(countField, 50, 20, 200);
            parameters.setDiagramRange(ds, de);
            parameters.setCount(count);
            double vs = Tools_Widget.extractDouble(secondStartField, 100.0d, 0.0d, 3000.0d);
            double ve = Tools_Widget.extractDouble(secondEndField, 2000.0d, vs + 100.0d, 1.0E5d);
            double vStep = Tools_Widget.extractDouble(stepField, 8.0d, 1.0d, 32.0d);
            parameters.setSecondRange(vs, ve);
            parameters.setStep(vStep);
            double smoothing = Tools_Widget.extractDouble(smoothingField, 25.0d, 5.0d, 200.0d);
            parameters.setSmoothing(smoothing);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        try {
            System.out.println(STRINGS[27] + tabs.getSelectedIndex());

            if (tabs.getSelectedIndex() == 1) {
                recompute();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == qcButton) {
                openQcAction();
            } else if (event.getSource() == computeButton) {
                recompute();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent i) {
    }

    /**
     * Clears the status text and the canvas before the checks run, so an empty line leaves an
     * empty, reset plot. The status text reports the first failing check: no line, then an empty
     * axis range, then a resampler with no entries.
     */
    public void recompute() {
        try {
            statusLabel.setText(" ");
            statusLabel.setForeground(Color.red);
            SeismicLine seismicLine = getSeismicData();
            displayPanel.setSelectionLabel(STRINGS[9]);
            PlotCanvas plot = displayPanel.getCanvas();
            plot.clearPaintables();
            plot.resetView();
            plot.initialize();

            // Created once and reused, so this panel is registered as its listener only one time
            // however often recompute runs.
            if (pickHandler == null) {
                pickHandler = new ClickEventHandler(1);
                pickHandler.addListener(this);
            }
            if (seismicLine == null) {
                statusLabel.setText(STRINGS[29]);
            } else if (seismicLine.getAxisRange().isEmpty()) {
                statusLabel.setText(STRINGS[15]);
            } else if (seismicLine.getResampler().getSize() < 1) {
                statusLabel.setText(STRINGS[30]);
            } else {
                PaintableGrid canvasGrid = seismicLine.buildResampledGrid();
                // The grid and the resampler are both added at layer -9999, and the click handler
                // is attached only when there is data to pick on.
                plot.addPaintable(canvasGrid, -9999);
                plot.addPaintable(seismicLine.getResampler(), -9999);
                plot.addEventHandler(pickHandler);
            }

            // Set on every pass, including the failure cases, before the refresh draws the canvas.
            plot.getOptions().setAxisMode(ChartOptions.AxisMode.Inverted);
            plot.refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Picks the trace whose offset is closest to the clicked offset, and adds 10 to the distance
     * of traces with a fold below 1. For example, for a click at 500, a trace at 505 with fold 0
     * scores 15 and a trace at 512 with fold 3 scores 12, so the second one wins. With strict
     * comparison a tie keeps the earlier index, and index 0 is chosen if there are no traces.
     */
    protected void selectClosestSemblance() {
        try {
            Resampler msmd = getSeismicData().getResampler();
            int targetOffset = pickHandler.clickedOffset;
            int minIndex = 0;
            int minDistance = 100000;
            for (int i = 0; i < msmd.getTraceCount(); i++) {
                TraceEntry item = msmd.getTrace(i);
                int distance = Math.abs(item.offset - targetOffset);
                if ((item.getFold() < 1)) {
                    distance += 10;
                }
                if ((distance < minDistance)) {
                    minDistance = distance;
                    minIndex = i;
                }
            }
            semblanceTab.setSelectedTrace(minIndex);
            // Switches to the semblance record tab so the selected trace is shown.
            tabs.setSelectedIndex(0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Stops with an error dialog when there is no line or the line has no points. Otherwise the
     * action gets the form values and the sequence worker after the worker has reread its own
     * widgets, and then the refraction session runs it.
     */
    public void openQcAction() {
        try {
            QcAction action = new QcAction();
            action.seismicLine = getSeismicData();
            if (action.seismicLine == null) {
                JOptionPane.showMessageDialog(null,
                        STRINGS[5],
                        "",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            if ((action.seismicLine.getPointCount() < 1)) {
                JOptionPane.showMessageDialog(null,
                        STRINGS[37],
                        "",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            applyParameters(action.parameters);
            sequenceWorker.getParametersFromWidgets();
            action.sequenceWorker = sequenceWorker;
            RefractionSession.getInstance().execute(action);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Fetches the line again for each view, so every semblance tab, the LWRS tab and all
     * refraction panels are given the stack widget's current line.
     */
    public void refreshSemblanceViews() {
        try {
            semblanceTab.setSeismicData(getSeismicData());
            lwrsTab.setSeismicData(getSeismicData());
            for (RefractionPanel obj : semblanceTabs) {
                obj.setSeismicData(getSeismicData());
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object obj1, Object obj2) {
        try {
            if(message == Messenger.Message.ProfileSemblanceRecomputed) {
                refreshSemblanceViews();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object obj1, Object obj2) {
        try {
            if((obj1 == pickHandler)) {
                selectClosestSemblance();
            }
            else if((obj1 == stackPanel)) {
                refreshSemblanceViews();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String getTitle() {
        return STRINGS[14];
    }

    @Override
    public boolean isFrameEnabled() {
        return true;
    }

    @Override
    public String getSubtitle() {
        return STRINGS[18];
    }

    /**
     * Uses the same table entry as the sequence panel's name.
     */
    @Override
    public String getIconName() {
        return STRINGS[26];
    }

}
