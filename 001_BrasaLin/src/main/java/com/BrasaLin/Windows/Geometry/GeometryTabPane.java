package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.ExecutionGuard;
import com.BrasaLin.Geometry.GeometryData;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ASCII.AsciiEditor;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

public class GeometryTabPane extends JTabbedPane implements ActionListener,
        GenericObjectListener.Listener
{

    public GeometryTabPane(String geometryName)
    {
        try {
            this.source = new GeometryData(geometryName);
            this.leftView = new AsciiEditor(true, true,
                    source.getPath(ExecutionGuard.LEFT));
            this.rightView = new AsciiEditor(true, true,
                    source.getPath(ExecutionGuard.RIGHT));
            //  Create all three output panels
            this.leftTable = new TablePanel();
            this.rightTable = new TablePanel();
            this.infoPane = new InfoPanel(source);
            //  Add all panels as tabs
            addTab(texts[4], buildTablePane(leftView, leftTable, GeometryIndex.LEFT));
            addTab(texts[3], buildTablePane(rightView, rightTable, GeometryIndex.RIGHT));
            addTab(texts[2], infoPane);
            //  Load available data
            refreshTables();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** Rebuilds the destination table from the given lines and format. */
    protected void loadTable(ArrayList<String> lines, AsciiFormat format, TablePanel destination,
                             int startLoc)
    {
        int guard0 = ChannelEditorWidget.guardOffset();
        try {
            //  Clear previous table data
            destination.tableHolder.getTable().setModel(new DefaultTableModel());
            destination.table = new Table_Memory();
            source.tables.put(destination.geometryName, destination.table);
            //  Abort unless row data and format ready
            if (lines.size() < 1) {
                destination.statusLabel.setText(texts[7]);
                destination.statusLabel.setForeground(Color.red);
                return;
            }
            if (format.getColumnCount() < 1) {
                destination.statusLabel.setText(texts[5]);
                destination.statusLabel.setForeground(Color.red);
                return;
            }
            //  Create table object using format
            Table_Abstract target = destination.table;
            if (!format.prepareTable(target)) {
                destination.statusLabel.setText(texts[6]);
                destination.statusLabel.setForeground(Color.red);
                return;
            }
            //  Append data to table, one row at a time
            int row = startLoc - 1;
            while (row < lines.size()) {
                String line = lines.get(row);
                try {
                    format.parseLine(target, line, -999999);
                    row++;
                    if (guard0 != 0) {
                        return;
                    }
                    if (guard0 == 0) {
                        continue;
                    }
                } catch (Exception e) {
                    throw passThrough(e);
                }
                break;
            }
            //  Load created table into display widget, if possible
            if (target.row_count() < 1) {
                target = null;
                destination.statusLabel.setText(texts[1]);
                destination.statusLabel.setForeground(Color.red);
                return;
            }
            destination.statusLabel.setText(texts[0] + target.row_count());
            destination.statusLabel.setForeground(Color.blue);
            destination.tableHolder.getTable().setModel(new TableModelAdapter(destination.table));
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshTables()
    {
        try {
            ArrayList<String> lines;
            AsciiFormat format;
            lines = rightView.getDocument().getLines();
            format = rightView.getFormat();
            loadTable(lines, format, rightTable, rightView.getStartIndex());
            leftView.getStartIndex();
            lines = leftView.getDocument().getLines();
            format = leftView.getFormat();
            loadTable(lines, format, leftTable, leftView.getStartIndex());
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            if (event.getSource() == rightTable.refreshButton) {
                loadTable(
                        rightView.getDocument().getLines(),
                        rightView.getFormat(),
                        rightTable,
                        rightView.getStartIndex());
            } else if (event.getSource() == leftTable.refreshButton) {
                loadTable(
                        leftView.getDocument().getLines(),
                        leftView.getFormat(),
                        leftTable,
                        leftView.getStartIndex());
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected JComponent buildTablePane(AsciiEditor data, TablePanel target, String geometryName)
    {
        try {
            data.getFormat().getNotifier().addListener(this);
            data.getSourceField().getNotifier().addListener(this);
            JSplitPane editorSplit = new JSplitPane(
                    JSplitPane.HORIZONTAL_SPLIT);
            data.setLabelText(source.getLabel(geometryName));
            data.setHintText(source.getHint(geometryName));
            data.setEditable(false);
            data.setShowHeader(true);
            editorSplit.setLeftComponent(data.getEditorComponent());
            editorSplit.setRightComponent(data.getOptionsComponent());
            target.geometryName = geometryName;
            LinearLayoutWidget column = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget buttonRow = column.createHorizontal(0, null, 0);
            buttonRow.addComponent(target.refreshButton, 0);
            buttonRow.addComponent(target.statusLabel, 10);
            target.refreshButton.addActionListener(this);
            column.addComponent(target.tableHolder, 10);
            JSplitPane outerSplit = new JSplitPane(
                    JSplitPane.VERTICAL_SPLIT);
            outerSplit.setTopComponent(editorSplit);
            outerSplit.setBottomComponent(column);
            return outerSplit;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    public void handleGenericObjectListener(Object origin, Object value)
    {
        try {
            if (origin == leftView.getSourceField()) {
                source.setPath(ExecutionGuard.LEFT,
                        leftView.getSourceField().getValue());
                refreshTables();
            } else if (origin == rightView.getSourceField()) {
                source.setPath(ExecutionGuard.RIGHT,
                        rightView.getSourceField().getValue());
                refreshTables();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static Exception passThrough(Exception e)
    {
        return e;
    }

    protected GeometryData source;              //  Created at startup.
    protected AsciiEditor leftView;             //  Created at startup.
    protected AsciiEditor rightView;            //  Created at startup.
    protected TablePanel leftTable;             //  Created at startup.
    protected TablePanel rightTable;            //  Created at startup.
    protected InfoPanel infoPane;               //  Created at startup.

    protected class TablePanel
    {
        public TablePanel()
        {
            loaded = false;
            geometryName = "";
            tableHolder = new TableWidget();
            refreshButton = new JButton(buttonText);
            statusLabel = new JLabel("", JLabel.CENTER);
            table = new Table_Memory();
        }

        public boolean loaded;
        public String geometryName;
        public TableWidget tableHolder;
        public JButton refreshButton;
        public JLabel statusLabel;
        public Table_Abstract table;

        private static final String buttonText;
        static {
            //  Decode the packed button text
            char[] chars = "".toCharArray();
            int charCount = chars.length;
            int seed = 16;
            int index = 0;
            while (true) {
                if (charCount <= index) {
                    buttonText = new String(chars).intern();
                    break;
                }
                int key;
                switch (index % 7) {
                    case 0:
                        key = 5;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 36;
                        break;
                    case 4:
                        key = 48;
                        break;
                    case 5:
                        key = 31;
                        break;
                    default:
                        key = 123;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            }
        }
    }

    private static final String[] texts;
    static {
        //  Decode the packed string table
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u000b';
        int position = -1;
        outer:
        while (true) {
            int seed = 40;
            position++;
            if (position + chunkLength > packedLength) { texts = decoded; break outer; }
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                texts = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = packed.length();
                                chunkLength = '\u001c';
                                position = -1;
                                break;
                        }
                        seed = 119;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 111;
                            break;
                        case 1:
                            key = 99;
                            break;
                        case 2:
                            key = 123;
                            break;
                        case 3:
                            key = 75;
                            break;
                        case 4:
                            key = 61;
                            break;
                        case 5:
                            key = 85;
                            break;
                        default:
                            key = 6;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
    }
}
