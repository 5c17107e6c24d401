/*
 * Shows a wizard page with a ten-row table, a read-only number column and three text columns whose
 * cells are picked from the entry list in UpholeData through one shared combo editor. The
 * constructor builds an in-memory table, wraps it in a MemoryTableModel and installs the editors.
 * loadSettings rebuilds the model with a fresh option list, and saveSettings rewrites matching
 * entries in upholeData.entries as a column prefix plus the row number. A checkbox switches
 * whether the fourth column can be edited. Labels, column names and filter values come from the
 * static strings array, which is filled when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.MemoryTableModel;
import com.BrasaLin.Refraction.Uphole.UpholeData;
import com.BrasaLin.Windows.Shared.TableWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

/**
 * Acts as a wizard page, as the action listener for its own checkbox, and as a generic object
 * listener whose handler does nothing.
 */
public class UpholeTableWidget extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {

    //The data to edit and store
    protected UpholeData upholeData;

    //String lists (created but not used by this widget)
    protected ArrayList<String> keys;
    protected ArrayList<String> values;
    protected ArrayList<String> labels;

    //Components
    protected TableWidget tableWidget;

    //The underlying table
    protected Table_Memory memoryTable;

    //The table model used by the table widget
    protected MemoryTableModel tableModel;

    //Components
    protected JCheckBox selectionBox;

    //Column indicies
    protected int numberColumn;
    /**
     * Set from the return values of column_append. The same values also index the JTable column
     * model, so they line up only while the view columns stay in model order.
     */
    protected int nameColumn;
    protected int pathColumn;
    protected int flagColumn;

    /**
     * Components are created before the try block, so the fields are never null even when setup
     * inside the try fails part way.
     */
    public UpholeTableWidget(UpholeData _upholeData){
        super(Direction.Vertical, 3, null);

        //Create component lists
        keys = new ArrayList<String>();
        values = new ArrayList<String>();
        labels = new ArrayList<String>();

        //Initialize components
        tableWidget = new TableWidget();

        //Create the table
        memoryTable = new Table_Memory();

        // Built outside the try, so the static strings array must already be filled, which class
        // loading ensures.
        selectionBox = new JCheckBox(strings[16]);
        try{
            //Load the data
            upholeData = _upholeData;

            //Create layout components
            addComponent(selectionBox, 0);
            selectionBox.setSelected(false);
            selectionBox.addActionListener(this);
            tableWidget.getTable().setGridColor(Color.black);
            tableWidget.getTable().setShowGrid(true);
            addComponent(tableWidget, 10);

            //Create table model
            tableWidget.getTable().setModel(new DefaultTableModel());

            //Setup the table
            memoryTable.setName(strings[13]);
            // column_append returns the index of the new column, and later calls use that index to
            // find the column.
            numberColumn = memoryTable.column_append(strings[14], DataType.Int);
            nameColumn = memoryTable.column_append(strings[7], DataType.Text);
            pathColumn = memoryTable.column_append(strings[5], DataType.Text);
            flagColumn = memoryTable.column_append(strings[12], DataType.Text);

            //Define editor choices
            ArrayList<String> options = new ArrayList<String>();
            // A single space is the blank choice, and renumberEntries skips cells holding exactly
            // this value.
            options.add(" ");
            // Entries that equal any of three filter strings, ignoring case, are left out of the
            // choices. rebuildModel filters with a different set of three strings.
            for(String item : upholeData.entries){
                if(    !item.equalsIgnoreCase(strings[1])
                    && !item.equalsIgnoreCase(strings[0])
                    && !item.equalsIgnoreCase(strings[10])
                )
                options.add(item);
            }

            //Add blank rows to the table
            for(int row = 0; row < 10; row++){
                // Each number cell stores the index that row_increment returned for its row.
                int index = memoryTable.row_increment();
                memoryTable.putInt(index, numberColumn, index);
            }

            //Create table model from table
            tableModel = new MemoryTableModel(memoryTable);
            // Setting a new model makes JTable recreate its columns by default, so editors and
            // renderers must be assigned after this call or they would be lost.
            tableWidget.getTable().setModel(tableModel);

            //Creat editors and renderers
            MemoryTableModel.ComboCellEditor editor = tableModel.createEditor(options);
            MemoryTableModel.ComboCellRenderer renderer = tableModel.createRenderer();

            //Assign editors and renderers
            tableWidget.getTable().getColumnModel().getColumn(nameColumn).setCellEditor(editor);
            tableWidget.getTable().getColumnModel().getColumn(nameColumn).setCellRenderer(renderer);
            tableWidget.getTable().getColumnModel().getColumn(pathColumn).setCellEditor(editor);
            tableWidget.getTable().getColumnModel().getColumn(pathColumn).setCellRenderer(renderer);
            tableWidget.getTable().getColumnModel().getColumn(flagColumn).setCellEditor(editor);
            tableWidget.getTable().getColumnModel().getColumn(flagColumn).setCellRenderer(renderer);

            //Configure the table model
            tableModel.setEditable(numberColumn, false);
            tableModel.setEditable(nameColumn, true);
            tableModel.setEditable(pathColumn, true);
            // The flag column starts editable only if the checkbox is ticked, and it is unticked
            // at this point.
            tableModel.setEditable(flagColumn, selectionBox.isSelected());

            //Set table column widths
            tableWidget.setColumnWidth(numberColumn, 200);
            tableWidget.setColumnWidth(nameColumn, 200);
            tableWidget.setColumnWidth(pathColumn, 200);
            tableWidget.setColumnWidth(flagColumn, 200);
        }catch(Exception ex){
            // Any failure is reported and the constructor still returns, which can leave the table
            // only partly configured.
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns the first entry that contains the keyword, ignoring case, and whose text after
     * removing the pattern equals the decimal form of the key. Example: for key 7, an entry whose
     * remainder is "7" is returned. It returns null when nothing matches or an exception occurs.
     */
    protected String findEntryByIndex(int _key){
        try{
            String keyword = strings[2];
            for(String item : upholeData.entries){
                if(item.toLowerCase().contains(keyword.toLowerCase())){
                    // replaceAll reads its first argument as a regular expression, not as literal
                    // text.
                    String found = item.replaceAll(strings[19], "");
                    if(Integer.toString(_key).equalsIgnoreCase(found)){
                        return item;
                    }
                }
            }
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * Works like findEntryByIndex but uses a different keyword and removal pattern.
     */
    protected String findEntryByKey(int _key){
        try{
            String keyword = strings[17];
            for(String item : upholeData.entries){
                if(item.toLowerCase().contains(keyword.toLowerCase())){
                    String found = item.replaceAll(strings[15], "");
                    if(Integer.toString(_key).equalsIgnoreCase(found)){
                        return item;
                    }
                }
            }
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * Works like findEntryByIndex with a different keyword but the same removal pattern.
     */
    protected String findEntryByTag(int _key){
        try{
            String keyword = strings[9];
            for(String item : upholeData.entries){
                if(item.toLowerCase().contains(keyword.toLowerCase())){
                    String found = item.replaceAll(strings[19], "");
                    if(Integer.toString(_key).equalsIgnoreCase(found)){
                        return item;
                    }
                }
            }
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * For every non-number cell holding a value other than null or the blank choice, each entry
     * equal to it, ignoring case, is replaced by that column's prefix plus the row number.
     * Example: a value in row 4 of the path column becomes the path prefix followed by "4". The
     * table cells themselves are not changed.
     */
    protected void renumberEntries(){
        try{
            Table_Abstract sourceTable = tableModel.getSourceTable();
            for(int row = 0; row < sourceTable.row_count(); row++){
                for(int column = 0; column < sourceTable.column_count(); column++){
                    if(column != numberColumn){
                        String value = sourceTable.getString(row, column);
                        // Skips empty cells and the single-space blank option added to the editor
                        // choices.
                        if(value != null && !value.equalsIgnoreCase(" ")){
                            for(String item : upholeData.entries){
                                if(item.equalsIgnoreCase(value)){
                                    String replacement = "";
                                    if(column == nameColumn){
                                        replacement = strings[3] + Integer.toString(row);
                                    }
                                    else if(column == pathColumn){
                                        replacement = strings[6] + Integer.toString(row);
                                    }
                                    else if(column == flagColumn){
                                        replacement = strings[8] + Integer.toString(row);
                                    }
                                    // The replacement stays empty only for a column that is not
                                    // one of the three text columns.
                                    if(replacement.length() > 0){
                                        // List.set is not a structural change, so the enhanced for
                                        // loop over the same list goes on without a
                                        // ConcurrentModificationException.
                                        upholeData.entries.set(upholeData.entries.indexOf(item), replacement);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Builds a new model over the same memoryTable, so the cell contents are kept while the
     * options are rebuilt from the current entries. Because setModel recreates the columns, the
     * editors, renderers and editable flags are all applied again.
     */
    protected void rebuildModel(){
        try{

            //Define editor choices
            ArrayList<String> options = new ArrayList<String>();
            options.add(" ");
            for(String item : upholeData.entries){
                if(    !item.equalsIgnoreCase(strings[11])
                        && !item.equalsIgnoreCase(strings[18])
                        && !item.equalsIgnoreCase(strings[4])
                        )
                    options.add(item);
            }

            //Create table model from table
            tableModel = new MemoryTableModel(memoryTable);
            tableWidget.getTable().setModel(tableModel);

            //Create editors and renderers
            MemoryTableModel.ComboCellEditor editor = tableModel.createEditor(options);
            MemoryTableModel.ComboCellRenderer renderer = tableModel.createRenderer();

            //Assign editors and renderers
            tableWidget.getTable().getColumnModel().getColumn(nameColumn).setCellEditor(editor);
            tableWidget.getTable().getColumnModel().getColumn(nameColumn).setCellRenderer(renderer);
            tableWidget.getTable().getColumnModel().getColumn(pathColumn).setCellEditor(editor);
            tableWidget.getTable().getColumnModel().getColumn(pathColumn).setCellRenderer(renderer);
            tableWidget.getTable().getColumnModel().getColumn(flagColumn).setCellEditor(editor);
            tableWidget.getTable().getColumnModel().getColumn(flagColumn).setCellRenderer(renderer);

            //Configure the table model
            tableModel.setEditable(numberColumn, false);
            tableModel.setEditable(nameColumn, true);
            tableModel.setEditable(pathColumn, true);
            // Carries the current checkbox state over to the new model.
            tableModel.setEditable(flagColumn, selectionBox.isSelected());
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The page never blocks the wizard from going on.
     */
    @Override
    public boolean isPageComplete(){
        return true;
    }

    /**
     * renumberEntries catches its own exceptions, so this outer catch only covers failures outside
     * it.
     */
    @Override
    public void saveSettings(){
        try{
            renumberEntries();
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Replaces tableModel, which is the field that actionPerformed later updates.
     */
    @Override
    public void loadSettings(){
        rebuildModel();
    }

    @Override
    public void refreshVisibility(){ }

    @Override
    public GenericObjectListener getGenericObjectListener(){ return null; }

    @Override
    public void actionPerformed(ActionEvent event){
        try{
            if(event.getSource() == selectionBox){
                // Only the flag column reacts to the checkbox. The other columns keep the editable
                // flags set when the model was built.
                tableModel.setEditable(flagColumn, selectionBox.isSelected());
            }
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object sender, Object sourceListener){

    }

    /**
     * Holds the labels, column names, filter values and patterns used by index throughout the
     * class. It is filled by the static initializer before any instance is built.
     */
    private static final String[] strings;
    //Decodes the packed string table: each chunk starts with its length, two packed parts with different seeds
    static{
        String[] decoded = new String[20];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk has a fixed length of 8. After that, the character that follows each
        // chunk gives the length of the next one.
        int chunkLength = 8;
        // Starts at -1 because the loop increments position before reading.
        int position = -1;
        int seed = 33;
        boolean secondPart = false;
        while (true) {
            position++;
            // Stops once a whole chunk would run past the end of the packed text.
            if (position + chunkLength > packedLength) break;
            String chunk = packed.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                // The key cycles over seven values by character position within the chunk, and it
                // is combined with the current seed.
                switch (k % 7) {
                    case 0:
                        key = 24;
                        break;
                    case 1:
                        key = 79;
                        break;
                    case 2:
                        key = 69;
                        break;
                    case 3:
                        key = 121;
                        break;
                    case 4:
                        key = 39;
                        break;
                    case 5:
                        key = 106;
                        break;
                    default:
                        key = 33;
                        break;
                }
                // Each character is XORed with seed XOR key. Applying the same XOR again gives
                // back the input.
                chars[k] = (char) (chars[k] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                // The length character is skipped by the position++ at the top of the next pass.
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the first packed part ends, the loop resets and reads a second part with seed
            // 78. The second part ends the loop.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 8;
            position = -1;
            seed = 78;
            secondPart = true;
        }
        strings = decoded;
    }
}
