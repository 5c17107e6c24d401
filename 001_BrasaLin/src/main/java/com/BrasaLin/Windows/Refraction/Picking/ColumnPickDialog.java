/*
 * Builds a modal Swing dialog for choosing two columns of the session's trace table and running a
 * TraceTableFilter over them, with optional range filters, an offset, a result limit and settings
 * from SettingsWidget. A single shared instance is reached through getInstance, and showDialog
 * calls refreshColumns before showing the dialog, so the column and value lists are current.
 * actionPerformed handles every control: the run button builds a filter from the widget state and
 * runs it on the event thread, which reports progress back through setPercentDone. needsReset, set
 * by a run, makes the close path call PickBridge.checkAllPicks once before the dialog is disposed.
 * The inner FilterRow supplies four rows of range filters, whose value lists come from the lists
 * that refreshColumns fills.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.RangeScanner;
import com.BrasaLin.Data.TraceTable.TraceTableFilter;
import com.BrasaLin.Refraction.PickBridge;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ParameterDialog;
import com.BrasaLin.Windows.Shared.SettingsWidget;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Acts as its own button listener and as the progress monitor passed to the filter and the range
 * scanner.
 */
public class ColumnPickDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor {

    /**
     * Label and key table filled once by the static block below and indexed by fixed positions
     * throughout the class.
     */
    private static final String[] strings;

    // decodes the obfuscated string table
    static {
        // Reads the data as chunks whose length is given by the character before each chunk, with
        // the first length set up front, and runs two passes with different keys. Each decoded
        // chunk is interned and stored in the next slot, and the loop stops when the next chunk
        // would run past the end of the data.
        String[] decoded = new String[58];
        int count = 0;
        String data = "";
        int key = 108;
        int length = '\t';
        int pos = 0;
        boolean secondPart = false;
        while (true) {
            if (pos + length > data.length()) break;
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 85;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                // The mask cycles every seven characters and is combined with the current pass key
                // before being applied to each character.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += length;
            // The character after a chunk holds the length of the next chunk, so the read position
            // advances one extra place.
            if (pos < data.length()) {
                length = data.charAt(pos);
                pos++;
            } else if (!secondPart) {
                secondPart = true;
                data = "";
                key = 55;
                length = '\t';
                pos = 0;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    /**
     * Button and check box captions come from the string table, so their text depends on the
     * static block having run first.
     */
    protected JButton addButton = new JButton(strings[51]);
    protected JButton runButton = new JButton(strings[38]);
    protected JButton scanButton;
    protected JButton closeButton = new JButton(strings[52]);

    protected JRadioButton fullTableRadio = new JRadioButton(strings[48]);
    protected JRadioButton filteredRadio = new JRadioButton(strings[6]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JCheckBox zeroCheck = new JCheckBox(strings[40]);
    protected JCheckBox sortCheck = new JCheckBox(strings[36]);


    protected SettingsWidget settingsWidget = new SettingsWidget();

    protected JCheckBox keepCheck = new JCheckBox(strings[18]);
    protected JTextField offsetField = new JTextField("");

    protected JCheckBox limitCheck = new JCheckBox(strings[43]);
    protected JComboBox<String> limitCombo = new JComboBox<String>();

    protected ComboStringListWrapper firstColumnList = new ComboStringListWrapper();
    protected ComboStringListWrapper secondColumnList = new ComboStringListWrapper();
    protected JProgressBar progressBar = new JProgressBar();

    /**
     * Cleared by showDialog and set only after a filter run completes, so a caller can read it
     * once the modal dialog returns.
     */
    public boolean finished = false; // set true if it runs

    protected ArrayList<FilterRow> filterRows = new ArrayList<FilterRow>(); // filter panel

    /**
     * Created lazily by getInstance and reused afterwards, so the widget state persists between
     * showings.
     */
    protected static ColumnPickDialog instance = null;

    /**
     * Filled by refreshColumns from the database and the trace table, and read by
     * FilterRow.refreshValues for type indices 2, 3 and 1.
     */
    protected ArrayList<String> uniqueNames;
    protected ArrayList<String> uniqueValues;
    protected ArrayList<String> columnChoices;
    /**
     * Kept empty so that filter rows set to type index 0 show no values.
     */
    protected ArrayList<String> emptyChoices = new ArrayList<String>();

    ParameterDialog rangeDialog;
    protected NameEntryDialog picker = new NameEntryDialog();
    protected boolean needsReset = false; // when set, all picks are rechecked on close

    /**
     * Creates the dialog on the first call and returns the same object afterwards; if construction
     * throws here, the trace is printed and null is returned.
     */
    public static ColumnPickDialog getInstance() {
        try {
            if (instance == null) instance = new ColumnPickDialog();
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds all layout sections top to bottom, wires this object as listener, and then sizes and
     * centres the window; any exception goes to ExceptionMonitor, leaving a partly built dialog.
     */
    protected ColumnPickDialog() {

        try {


            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);


            GridLayoutWidget gridWidget2 = layout.createGridLayoutWidget(3, strings[5], 0);
            gridWidget2.addSimple(0, new JLabel(strings[4]), firstColumnList);
            gridWidget2.addSimple(1, new JLabel(strings[15]), secondColumnList);
            // Preferred selections are applied again whenever setStringArray replaces the lists in
            // refreshColumns, and showDialog can override the first one.
            firstColumnList.setPreferredSelected(strings[17]);
            secondColumnList.setPreferredSelected(strings[13]);

            LinearLayoutWidget layout2 = layout.createVertical(3, strings[46], 0);
            radioGroup.add(filteredRadio);
            radioGroup.add(fullTableRadio);

            filteredRadio.addActionListener(this);
            fullTableRadio.addActionListener(this);

            layout2.addComponent(filteredRadio, 0);
            layout2.addComponent(fullTableRadio, 0);
            // The filtered choice is selected by default, so refreshColumns asks the table for the
            // restricted column list unless the user switches.
            filteredRadio.setSelected(true);

            layout2 = layout.createVertical(3, strings[30], 0);

            layout2.addComponent(keepCheck, 0);
            layout2.addHorzPair(new JLabel(strings[54]), 0, offsetField, 9);

            layout2 = layout.createVertical(3, strings[1], 0);

            layout2.addComponent(zeroCheck, 0);
            sortCheck.setSelected(true);
            layout2.addComponent(sortCheck, 0);

            // Item 0 is a plain label and items 1 to 9 carry the numbers 1 to 9, so the selected
            // index equals the number shown; for example, picking the fourth item gives index 3,
            // which is passed as comboResult.
            limitCombo.addItem(strings[35]);
            for (int i = 1; i < 10; i++) {
                limitCombo.addItem(String.format(strings[0], i));
            }
            limitCombo.setSelectedIndex(0);
            limitCombo.setEnabled(limitCheck.isSelected());

            layout2.addHorzPair(limitCheck, 0, limitCombo, 10);
            limitCheck.addActionListener(this);

            layout.addComponent(createFilterPanel(), 0);

            layout.addComponent(settingsWidget, 0);

            progressBar.setMaximum(1000);
            layout.addComponent(progressBar, 0);
            layout.addStretch(10);


            LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            row.addComponent(runButton, 0);
            row.addComponent(closeButton, 0);
            runButton.addActionListener(this);
            closeButton.addActionListener(this);

            row.addStretch(10);
            row.addComponent(addButton, 0);
            addButton.addActionListener(this);


            getContentPane().add(layout, strings[29]);
            getContentPane().add(row, strings[7]);

            // Application-modal means setVisible(true) in showDialog blocks until the dialog is
            // hidden or disposed.
            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            // Routes the window close box through the close button, so the needsReset check and
            // dispose run in both cases.
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    closeButton.doClick();
                }
            });

            this.pack();
            // Widens the packed size by 100 pixels and keeps the packed height.
            setSize(getSize().width + 100,getSize().height);
            setTitle(strings[42]);
            setLocationRelativeTo(null);


        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    /**
     * Lays out a header row at grid row 0 and four FilterRow instances at rows 1 to 4, and records
     * each one in filterRows so that refreshColumns and the run handler can reach it.
     */
    public JComponent createFilterPanel() {

        try {
            GridLayoutWidget filtersGrid = new GridLayoutWidget(0, strings[9]);
            filtersGrid.addSimple(0, new JLabel(strings[24]), new JLabel(strings[44]), new JLabel(strings[3]), new JLabel(strings[21]));

            for (int i = 0; i < 4; i++) {
                FilterRow newFilter = new FilterRow();
                filterRows.add(newFilter);
                filtersGrid.addSimple(i + 1, newFilter.typeCombo, newFilter.valueCombo, newFilter.minField, newFilter.maxField);
            }
            return filtersGrid;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Clamps the percentage to the range 0 to 99.99 and scales it by 10 to fit the bar maximum of
     * 1000; for example, 45.5 gives 455, and 120 is clamped to 99.99, which gives 999.
     */
    @Override
    public void setPercentDone(double percent) {
        try {
            percent = Math.max(percent, 0);
            percent = Math.min(percent, 99.99);
            progressBar.setValue((int) (10 * percent));
            // Paints at once because the scan runs inside the button handler on the event thread,
            // where queued repaints would wait until the handler returns.
            progressBar.paintImmediately(0,0,500,30);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setMessage(String message) {
    }

    /**
     * Reloads both column selectors, the two unique-value lists from the session database and the
     * column list used by the filter rows, and then refreshes each row; it must run before the
     * rows are used, because they read these fields.
     */
    protected void refreshColumns() {
        try {


            ITraceTable table = RefractionSession.getInstance().getTraceSource().traceTable();


            ArrayList<String> includedColumns;


            // The filtered choice passes a key to columns(), and the full-table choice takes every
            // column.
            if (filteredRadio.isSelected()) {
                includedColumns = table.columns(strings[27]);
            } else {
                includedColumns = table.columns();
            }
            firstColumnList.setStringArray(includedColumns);
            secondColumnList.setStringArray(includedColumns);


            uniqueNames = RefractionSession.getInstance().getDatabase().getUniqueValues(strings[41]);
            uniqueValues = RefractionSession.getInstance().getDatabase().getUniqueValues(strings[25]);

            // A fresh copy of all columns gets an extra entry inserted at index 0 for the first
            // choice in the filter rows' value lists.
            columnChoices = table.columns();
            columnChoices.add(0, strings[34]);

            // Rows refresh after the lists are rebuilt, so each row's current type shows the new
            // values.
            for (FilterRow row : filterRows) {
                row.refreshValues();
            }


        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Resets the run flags and progress, reloads the columns, applies the caller's preferred first
     * column when the name is non-empty, and shows the dialog.
     */
    public void showDialog(String preferredColumn) {
        try {
            needsReset = false;
            finished = false;
            refreshColumns();

            try {
                if (preferredColumn != null && preferredColumn.length() >= 1) {
                    firstColumnList.setPreferredSelected(preferredColumn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            progressBar.setValue(0);
            settingsWidget.resetOptions();

            // Blocks here until the dialog closes, because the dialog is modal.
            setVisible(true);
            requestFocus();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    protected boolean canClose() {
        return true;
    }

    /**
     * After a confirmation, reads the start, range and end values from a ParameterDialog that is
     * created once and reused, and runs a RangeScanner over the trace table with this dialog as
     * monitor. Cancelling either prompt returns without scanning.
     */
    protected void runRangeScan() {
        try {

            int result = JOptionPane.showConfirmDialog(this, strings[37], strings[26], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if (result != JOptionPane.OK_OPTION) return;

            if (rangeDialog == null) {
                rangeDialog = new ParameterDialog(null, strings[57], strings[28], strings[39], strings[10]);
            }
            rangeDialog.showDialog();
            if (!rangeDialog.accepted) return;
            double start = rangeDialog.getValue(0, 3000, 500, 10000);
            double range = rangeDialog.getValue(1, 500, 100, 2000);
            double end = rangeDialog.getValue(2, start + 100, start + 50, 30000);
            // The step count is the span divided by the range; for example, start 3000, end 5000
            // and range 500 give 4.
            double steps = (end - start) / range;

            RangeScanner scanner = new RangeScanner();
            scanner.step = steps;
            scanner.start = start;

            ITraceTable table = RefractionSession.getInstance().getTraceSource().traceTable();
            scanner.run(table, this);
            setCursor(Cursor.getDefaultCursor());
            progressBar.setValue(0);


        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Dispatches on the event source, and every branch returns after handling its control; an
     * exception restores the normal cursor and is reported to ExceptionMonitor.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {

        try {

            RefractionSession s = RefractionSession.getInstance();

            if (ae.getSource() == fullTableRadio || ae.getSource() == filteredRadio) {
                refreshColumns();
                return;
            }
            if (ae.getSource() == scanButton) {
                runRangeScan();
                return;
            }
            if (ae.getSource() == addButton) {
                // Adding a column is refused with an error message when the table reports that it
                // would need more memory for a Float column.
                if (s.getTraceSource().traceTable().needToExpandTableMemory(DataType.Float)) {
                    JOptionPane.showMessageDialog(null, strings[32], strings[11], JOptionPane.ERROR_MESSAGE);
                } else {
                    picker.showDialog();
                    if (picker.accepted) {
                        refreshColumns();
                        Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
                    }
                }
                return;
            }



            if (ae.getSource() == limitCheck) {
                limitCombo.setEnabled(limitCheck.isSelected());
                return;
            }

            if (ae.getSource() == runButton) {

                ITraceTable traceTable = RefractionSession.getInstance().getTraceSource().traceTable();

                String firstColumn = firstColumnList.getSelectedString();
                String secondColumn = secondColumnList.getSelectedString();
                boolean canEdit = false;

                // Six column names, compared ignoring case, are rejected as the second column
                // before any work starts.
                if (secondColumn.equalsIgnoreCase(strings[19])) {
                    canEdit = true;
                }
                if (secondColumn.equalsIgnoreCase(strings[22])) {
                    canEdit = true;
                }
                if (secondColumn.equalsIgnoreCase(strings[31])) {
                    canEdit = true;
                }
                if (secondColumn.equalsIgnoreCase(strings[56])) {
                    canEdit = true;
                }
                if (secondColumn.equalsIgnoreCase(strings[55])) {
                    canEdit = true;
                }
                if (secondColumn.equalsIgnoreCase(strings[16])) {
                    canEdit = true;
                }


                if (canEdit) {
                    JOptionPane.showMessageDialog(null, strings[20], strings[45], JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // The confirmation names the second column, and anything but OK aborts before the
                // cursor changes.
                int result = JOptionPane.showConfirmDialog(this, strings[23] + secondColumn + "", strings[53], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if (result != JOptionPane.OK_OPTION) {
                    return;
                }

                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                int comboResult = limitCombo.getSelectedIndex();

                // With the zero check box ticked, the minimum passed to the filter rises from
                // -1e30 to 0.
                float minValue = -1e30f;


                if (zeroCheck.isSelected()) minValue = 0;

                // The limit check box decides whether comboResult is used, and the sort check box
                // and both columns are passed as chosen.
                TraceTableFilter filter = new TraceTableFilter(traceTable, firstColumn, secondColumn, limitCheck.isSelected(), comboResult, sortCheck.isSelected(), -1.0f, minValue);
                filter.keep = keepCheck.isSelected();
                filter.offset = (float) Tools_Widget.extractDouble(offsetField, 0, -20000, 20000);



                filter.primarySetting = settingsWidget.getPrimarySetting();
                filter.secondarySetting = settingsWidget.getSecondarySetting();
                filter.tertiarySetting = settingsWidget.getTertiarySetting();

                
                // Rows whose type index is 0 add nothing, and indices 1, 2 and 3 add a range
                // filter under three different keys with the row's selected value.
                for (FilterRow row: filterRows) {
                    double minValue1 = Tools_Widget.extractDouble(row.minField, 0, -1e20, 1e20);
                    double maxValue = Tools_Widget.extractDouble(row.maxField, 0, -1e20, 1e20);
                    // Widening both bounds by 1e-8 keeps values equal to the typed minimum or
                    // maximum inside the range despite rounding; for example, bounds 10 and 20
                    // become 9.99999999 and 20.00000001.
                    double epsilon = 1e-8;
                    if (row.typeCombo.getSelectedIndex() == 1) {
                            filter.addRangeFilter(strings[50], row.valueCombo.getSelectedString(), minValue1 - epsilon, maxValue + epsilon);
                    }
                    if (row.typeCombo.getSelectedIndex() == 2) {
                        filter.addRangeFilter(strings[49], row.valueCombo.getSelectedString(), minValue1 - epsilon, maxValue + epsilon);
                    }
                    if (row.typeCombo.getSelectedIndex() == 3) {
                        filter.addRangeFilter(strings[47], row.valueCombo.getSelectedString(), minValue1 - epsilon, maxValue + epsilon);
                    }
                }


                long t1 = System.currentTimeMillis();
                filter.run(traceTable, this);
                long t2 = System.currentTimeMillis();

                double elapsed = 0.001 * (t2 - t1); // seconds

                double mins = elapsed / 60;

                // Divides the row count by the elapsed minutes, with 0.00001 added so that an
                // instant run does not divide by zero, then scales by 1e-6; for example, 3,000,000
                // rows in 30 seconds gives 0.5 minutes, about 6,000,000, and a printed 6.0.
                double rps = traceTable.rowCount() / (0.00001 + mins);
                double rowsPerSecond = rps * 1e-6;

                System.out.println(strings[14] + Double.toString(rowsPerSecond) + strings[33]);




                // Set only when the second column matches the same table entry used as that list's
                // preferred default, and read again on close.
                needsReset = secondColumn.equalsIgnoreCase(strings[13]);

                setCursor(Cursor.getDefaultCursor());
                progressBar.setValue(0);



                JOptionPane.showMessageDialog(null, strings[2] + firstColumn + strings[12] + secondColumn, strings[8], JOptionPane.ERROR_MESSAGE);
                finished = true;

                return;
            }
            if (ae.getSource() == closeButton) {
                // Picks are rechecked at most once per showing, and the flag is cleared before
                // dispose.
                if (needsReset) {
                    PickBridge.getInstance().checkAllPicks();
                }
                needsReset = false;
                dispose();
                return;
            }
        } catch (Exception e) {
            // Restores the cursor here because the run branch may have set the wait cursor before
            // it failed.
            setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Holds one filter row: a type selector decides which shared list fills the value selector,
     * and the min and max fields give the bounds read in the run handler.
     */
    protected class FilterRow implements ItemListener {

        public JComboBox<String> typeCombo;
        public ComboStringListWrapper valueCombo;
        public JTextField minField;
        public JTextField maxField;

        private static final String[] strings;

        // decodes the obfuscated string table
        static {
            // Uses the same chunked two-pass scheme as the outer class, with its own keys, masks
            // and initial lengths, and fills four entries.
            String[] decoded = new String[4];
            int count = 0;
            String data = "";
            int key = 109;
            int length = '\n';
            int pos = 0;
            boolean secondPart = false;
            while (true) {
                if (pos + length > data.length()) break;
                char[] chars = data.substring(pos, pos + length).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 105;
                            break;
                        case 1:
                            mask = 116;
                            break;
                        case 2:
                            mask = 45;
                            break;
                        case 3:
                            mask = 113;
                            break;
                        case 4:
                            mask = 125;
                            break;
                        case 5:
                            mask = 119;
                            break;
                        default:
                            mask = 97;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos < data.length()) {
                    length = data.charAt(pos);
                    pos++;
                } else if (!secondPart) {
                    secondPart = true;
                    data = "";
                    key = 57;
                    length = '\b';
                    pos = 0;
                } else {
                    break;
                }
            }
            strings = decoded;
        }

        public FilterRow() {
            try {
                typeCombo = new JComboBox<String>();
                valueCombo  = new ComboStringListWrapper();
                minField  = new JTextField("");
                maxField  = new JTextField("");

                // Items are added as table entries 0, 1, 3 and 2, so the combo index and the table
                // index differ for the last two; refreshValues and the run handler both go by
                // combo index.
                typeCombo.addItem(strings[0]);
                typeCombo.addItem(strings[1]);
                typeCombo.addItem(strings[3]);
                typeCombo.addItem(strings[2]);
                typeCombo.addItemListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Any change of the type selection reloads the value list for the new type.
         */
        @Override
        public void itemStateChanged(ItemEvent e) {
            try {
                refreshValues();
            } catch (Exception exc) {
                ExceptionMonitor.add(exc);
            }
        }

        /**
         * Chooses the value list by selected index: 0 gives the empty list, 1 the column choices,
         * 2 the unique names and 3 the unique values, all filled by the outer refreshColumns.
         */
        public void refreshValues() {
            try {
                if (typeCombo.getSelectedIndex() == 0) {
                    valueCombo.setStringArray(emptyChoices);
                }
                if (typeCombo.getSelectedIndex() == 1) {
                    valueCombo.setStringArray(columnChoices);
                }
                if (typeCombo.getSelectedIndex() == 2) {
                    valueCombo.setStringArray(uniqueNames);
                }
                if (typeCombo.getSelectedIndex() == 3) {
                    valueCombo.setStringArray(uniqueValues);
                }

            } catch (Exception exc) {
                ExceptionMonitor.add(exc);
            }
        }
    }

}
