/*
 * Shows a modal Swing dialog that fills a chosen column of a session table with values looked up
 * from another database table by nearest-key matching. The constructor picks the session table
 * from tableType and builds the form, leaving out the secondary or tertiary key controls according
 * to whether two columns of that table hold a single value. Selection changes in tableCombo reload
 * the column lists of the other combos. On OK, applySelection rejects some target columns and then
 * calls one of three fill methods, chosen from the single-value flags and the checkbox. Each fill
 * method queries the source table and, for every session row, takes the value of the source row
 * whose key or keys lie within 0.5, closer than any other. It writes that value into the target
 * column and saves the column; the dialog closes only after a successful fill or on cancel.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ValueMatchDialog  extends JDialog
 implements GenericObjectListener.Listener,
            ActionListener
{
    /**
     * Chooses which session table is edited: it is compared, ignoring case, with resource strings
     * 23 and 13 in the constructor.
     */
    protected     String               tableType;
    protected     RefractionSession    refraction;
    /**
     * Session table whose rows are read for keys and written in the target column; it stays null
     * if tableType matches neither resource string.
     */
    protected     Table_Abstract       table;
    /**
     * True when the session table's column named by resource string 4 holds a single value. When
     * true, secondaryCombo is left off the form and the single-key or dual-key A path is used.
     */
    protected     boolean              receiverSingleValue;
    protected     int                  selectionIndex;
    /**
     * True when the column named by resource string 19 holds a single value. When true,
     * tertiaryCombo and the checkbox are not added, and applySelection treats the key as
     * single-valued.
     */
    protected     boolean              shotSingleValue;
    protected     int                  rowIndex;
    protected     JButton              cancelButton;
    protected     JButton              okButton;

    /**
     * tableCombo names the source table; matchColumnCombo its primary key column; secondaryCombo
     * the second key for dual-key B; tertiaryCombo the second key for dual-key A; valueCombo the
     * column whose values are copied.
     */
    protected     ComboStringListWrapper  tableCombo,
                                          valueCombo,
                                          matchColumnCombo,
                                          secondaryCombo,
                                          tertiaryCombo;

    /**
     * When ticked, forces the single-key paths and disables tertiaryCombo.
     */
    protected     JCheckBox            enableCheckBox;
    /**
     * Lists every column of the session table; the selected one is overwritten by the fill.
     */
    protected     ComboStringListWrapper  targetColumnCombo;

  //------------------------------------------------------------------------------------------------------------------

    public ValueMatchDialog(String tableTypeV)
    {
        super();

        // The widgets are created before the try block, so the fields are non-null even if the
        // layout code below throws.
        cancelButton      = new JButton(resourceStrings[11]);
        okButton          = new JButton(resourceStrings[8]);
        tableCombo        = new ComboStringListWrapper();
        valueCombo        = new ComboStringListWrapper();
        matchColumnCombo  = new ComboStringListWrapper();
        secondaryCombo    = new ComboStringListWrapper();
        tertiaryCombo     = new ComboStringListWrapper();
        enableCheckBox    = new JCheckBox(resourceStrings[25]);
        targetColumnCombo = new ComboStringListWrapper();

      //--------------------------------------------------

        try
        {
            tableType = tableTypeV;

            // Shared session that supplies both the session table and the database connection.
            refraction = RefractionSession.getInstance();

            getContentPane().setLayout(new BorderLayout());

          //-------------------------

            LinearLayoutWidget  finalLayout;
            GridLayoutWidget    gridLayout;

            finalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                                                 3,
                                                 null);

        //----------------------------------------------------------

            try
            {
                // Both checks run one after the other; whichever resource string matches decides
                // the table.
                if (tableType.equalsIgnoreCase(resourceStrings[23]))
                {
                    table = refraction.shotTable();
                }
            }

            catch(Exception exception)
            {
                throw exception;
            }

            try
            {
                if (tableType.equalsIgnoreCase(resourceStrings[13]))
                {
                    table = refraction.receiverTable();
                }
            }

            catch(Exception exception)
            {
                throw exception;
            }

        //----------------------------------------------------------

            LinearLayoutWidget targetColumnlayout = finalLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                                                                                         3,
                                                                                         resourceStrings[0],
                                                                                         0);

            targetColumnlayout.addComponent(targetColumnCombo,
                                            0);

            // Needs table to be set; if it is still null, the call throws and the outer catch
            // sends the exception to ExceptionMonitor, leaving the form partly built.
            targetColumnCombo.setStringArray(table.column_listOfNames());

            // Both flags are read once here, so they decide the form layout and the fill path for
            // the whole life of the dialog.
            shotSingleValue     = table.columnHasSingleValue(resourceStrings[19]);
            receiverSingleValue = table.columnHasSingleValue(resourceStrings[4]);

            gridLayout = finalLayout.createGridLayoutWidget(3,
                                                            resourceStrings[3],
                                                            0);

            // Grid slot counter, advanced after each addSimple so rows pack without gaps. With
            // both flags false the slots are table 0, match 1, secondary 2, tertiary 3, checkbox
            // 4, value 5. With both true, the value row lands in slot 2.
            int  column = 0;

            try
            {
                gridLayout.addSimple(column++,
                                     new JLabel(resourceStrings[18]),
                                     tableCombo);

                gridLayout.addSimple(column++,
                                     new JLabel(resourceStrings[21]),
                                     matchColumnCombo);

                if (!receiverSingleValue)
                {
                    gridLayout.addSimple(column++,
                                         new JLabel(resourceStrings[26]),
                                         secondaryCombo);
                }
            }

            catch(Exception exception)
            {
                throw exception;
            }

            try
            {
                if (!shotSingleValue)
                {
                    gridLayout.addSimple(column++,
                                         new JLabel(resourceStrings[2]),
                                         tertiaryCombo);

                    gridLayout.addSimple(column++,
                                         new JLabel(" "),
                                         enableCheckBox);

                    // Only registered when the checkbox is shown; actionPerformed then toggles
                    // tertiaryCombo from it.
                    enableCheckBox.addActionListener(this);
                }
            }

            catch(Exception exception)
            {
                throw exception;
            }

            gridLayout.addSimple(column++,
                                 new JLabel(resourceStrings[16]),
                                 valueCombo);

            // Lets handleGenericObjectListener reload the column combos whenever the source table
            // selection changes.
            tableCombo.listener().addListener(this);

            // Source tables come from the live database, not from the session table.
            tableCombo.setStringArray(refraction.getDatabase().getTableNames());

            String  tableName;

            tableName = tableCombo.getSelectedString();

            refraction.getDatabase().getColumnNames(tableName);

          //----------------------------------------------------------

            LinearLayoutWidget  finalButtons;

            finalButtons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
                                             3,
                                             null);

            // Equal stretches on both sides keep the two buttons centred.
            finalButtons.addStretch(10);
            finalButtons.addComponent(okButton,     0);
            finalButtons.addComponent(cancelButton, 0);
            finalButtons.addStretch(10);

            okButton.addActionListener(    this);
            cancelButton.addActionListener(this);

          //-------------------------------------------------------------

            getContentPane().add(finalLayout,
                                 resourceStrings[7]);

            getContentPane().add(finalButtons,
                                 resourceStrings[24]);

          //---------------------------------------------------------------------------

            setModalityType           (Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation  (JDialog.DISPOSE_ON_CLOSE);
            pack                      ();
            // Widens the packed size by 200 pixels so the combo texts have room; the height is
            // kept.
            setSize                   (getSize().width + 200,
                                       getSize().height);
            setTitle                  (resourceStrings[14]);
            setLocationRelativeTo     (null);
        }

        catch(Exception exception)
        {
          ExceptionMonitor.add(exception);
        }
    }

  //--------------------------------------------------------------------------------------------------------------

    public void showDialog()
    {
        try
        {
            try
            {
                // Table names and column lists are reloaded on every show, so tables added since
                // construction appear.
                tableCombo.setStringArray(refraction.getDatabase().getTableNames());

                refreshColumnLists();
            }

            catch(Exception exception)
            {
                // A failed reload is logged here, and the dialog is still shown with the previous
                // lists.
                ExceptionMonitor.add(exception);
            }

            setVisible (true);
            requestFocus();
        }

        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

  //--------------------------------------------------------------------------------------------------------------

    protected void refreshColumnLists()
    {
        try
        {
            String                  tableName;
            ArrayList<String>       nameList;

            tableName = tableCombo.getSelectedString();

            nameList = refraction.getDatabase().getColumnNames(tableName);

            valueCombo.setStringArray(nameList);

            secondaryCombo.setStringArray(nameList);

            matchColumnCombo.setStringArray(nameList);

            tertiaryCombo.setStringArray(nameList);
        }

        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

  //-------------------------------------------------------------------------------------------------------------------

    protected DatabaseConnection getDatabase()
    {
        try
        {
            return RefractionSession.getInstance().getDatabase();
        }

        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);

            return null;
        }
    }

  //-------------------------------------------------------------------------------------------------------------------

    public void handleGenericObjectListener(Object  source,
                                            Object  parameter)
    {
        try
        {
            if (source == tableCombo)
            {
                refreshColumnLists();
            }
        }

        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

  //-------------------------------------------------------------------------------------------------------------------

    protected boolean fillNearestSingleKey()
    {
        try
        {
            String                  targetName,
                                    valueTableName,
                                    matchColumnName,
                                    valueColumnName,
                                    query;
            Table_Abstract          valueTable;
            int                     row,
                                    column,
                                    matchColumnIndex,
                                    valueColumnIndex,
                                    targetColumnIndex,
                                    xIndex;
            double                  matchKey,
                                    closestValue,
                                    distance,
                                    bestDistance,
                                    x,
                                    value;
            boolean                 foundNearest;

            targetName      = targetColumnCombo.getSelectedString();
            valueTableName  = tableCombo.getSelectedString();
            matchColumnName = matchColumnCombo.getSelectedString();
            valueColumnName = valueCombo.getSelectedString();

            // Resource string 20 is a format taking the match column, value column and table name,
            // in that order.
            query = String.format(resourceStrings[20],
                                  matchColumnName,
                                  valueColumnName,
                                  valueTableName);

            // Pecos.ALL_ROWS is passed so every source row is a candidate for each session row.
            valueTable = refraction.getDatabase().queryTable(valueTableName,
                                                                  query,
                                                                  Pecos.ALL_ROWS);

            // Indices are looked up by name in the query result, so its column order need not
            // match the format's.
            matchColumnIndex  = valueTable.column_indexOfColumn(matchColumnName);
            valueColumnIndex  = valueTable.column_indexOfColumn(valueColumnName);
            xIndex            = table     .column_indexOfColumn(resourceStrings[17]);
            targetColumnIndex = table     .column_indexOfColumn(targetName);

            for (row = 0;row < table.row_count();row++)
            {
                // The start value 0.5 is the acceptance limit: only keys with |x - key| strictly
                // below 0.5 qualify, and on equal distances the first row wins. Example: x = 10.2
                // with keys 9.9, 10.4, 10.6 gives distances 0.3, 0.2, 0.4, so the value from the
                // 10.4 row is taken.
                bestDistance = 0.5;
                closestValue = 0.0;
                foundNearest = false;
                x            = table.getDouble (row, xIndex);

              //--------------------------------------

                for (column = 0;column < valueTable.row_count();column++)
                {
                    matchKey = valueTable.getDouble(column,
                                                    matchColumnIndex);

                    distance  = x - matchKey;
                    distance  = Math.abs(distance);

                    if (distance < bestDistance)
                    {
                        bestDistance = distance;

                        closestValue = valueTable.getDouble(column,
                                                          valueColumnIndex);

                        foundNearest = true;
                    }
                }

              //--------------------------------------

                if (foundNearest)
                {
                    value = closestValue;

                    table.putDouble(row, targetColumnIndex, value);
                }
            }

          //----------------------------------------------------------------

            refraction.getDatabase().saveColumn(table,targetName);

            return true;
        }

        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);

            return false;
        }
    }

  //-------------------------------------------------------------------------------------------------------------------

    protected boolean fillNearestDualKeyA()
    {
        try
        {
            String                  targetName,
                                    valueTableName,
                                    matchColumnName,
                                    secondaryColumnName,
                                    valueColumnName,
                                    query;
            Table_Abstract          valueTable;
            int                     matchColumnIndex,
                                    row,
                                    column,
                                    yIndex,
                                    xIndex,
                                    secondaryColumnIndex,
                                    valueColumnIndex,
                                    targetColumnIndex;
            double                  distance,
                                    bestDistance,
                                    x,
                                    y,
                                    value,
                                    closestValue;
            boolean                 foundNearest;

            targetName            = targetColumnCombo.getSelectedString();
            valueTableName        = tableCombo.getSelectedString();
            matchColumnName       = matchColumnCombo.getSelectedString();
            secondaryColumnName   = tertiaryCombo.getSelectedString();
            valueColumnName       = valueCombo.getSelectedString();

            // Resource string 15 is a format taking the match column, second key, value column and
            // table name, in that order.
            query = String.format(resourceStrings[15],
                                  matchColumnName,
                                  secondaryColumnName,
                                  valueColumnName,
                                  valueTableName);

            valueTable = refraction.getDatabase().queryTable(valueTableName,
                                                                  query,
                                                                  Pecos.ALL_ROWS);

            matchColumnIndex      = valueTable.column_indexOfColumn(matchColumnName);
            secondaryColumnIndex  = valueTable.column_indexOfColumn(secondaryColumnName);
            valueColumnIndex      = valueTable.column_indexOfColumn(valueColumnName);

            xIndex               = table.column_indexOfColumn(resourceStrings[17]);
            yIndex               = table.column_indexOfColumn(resourceStrings[9]);
            targetColumnIndex    = table.column_indexOfColumn(targetName);

            for(row = 0;
                row < table.row_count();
                row++)
            {
                // The same 0.5 limit now bounds the summed distance. Example: x = 5.0, y = 2.0
                // against source rows (5.1, 2.2) and (5.0, 2.4) gives 0.3 and 0.4, so the first
                // row's value is taken.
                bestDistance = 0.5;
                closestValue = 0.0;
                foundNearest = false;
                x            = table.getDouble(row,xIndex);
                y            = table.getDouble(row,yIndex);

              //-------------------------------

                for (column = 0;
                     column < valueTable.row_count();
                     column++)
                {
                    // Each difference must stay below 0.5 on its own, and their sum too, for a row
                    // to qualify.
                    distance  = Math.abs(x - valueTable.getDouble(column,matchColumnIndex));
                    distance += Math.abs(y - valueTable.getDouble(column,secondaryColumnIndex));

                    if (distance < bestDistance)
                    {
                        bestDistance = distance;

                        closestValue = valueTable.getDouble(column,
                                                            valueColumnIndex);

                        foundNearest = true;
                    }
                }

              //-------------------------------

                if (foundNearest)
                {
                    value = closestValue;

                    table.putDouble(row,targetColumnIndex,value);
                }
            }

          //--------------------------------------------------------------

            refraction.getDatabase().saveColumn(table,targetName);
        }

        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);

            return false;
        }

        return true;
    }

  //--------------------------------------------------------------------------

    protected boolean fillNearestDualKeyB()
    {
        try
        {
            String                  targetName,
                                    valueTableName,
                                    matchColumnName,
                                    secondaryColumnName,
                                    valueColumnName,
                                    query;
            Table_Abstract          valueTable;
            int                     matchColumnIndex,
                                    row,
                                    column,
                                    yIndex,
                                    xIndex,
                                    secondaryColumnIndex,
                                    valueColumnIndex,
                                    targetColumnIndex;
            double                  distance,
                                    bestDistance,
                                    x,
                                    y,
                                    value,
                                    closestValue;
            boolean                 foundNearest;

            targetName            = targetColumnCombo.getSelectedString();
            valueTableName        = tableCombo.getSelectedString();
            matchColumnName       = matchColumnCombo.getSelectedString();
            secondaryColumnName   = secondaryCombo.getSelectedString();
            valueColumnName       = valueCombo.getSelectedString();

            query = String.format(resourceStrings[1],
                                  matchColumnName,
                                  secondaryColumnName,
                                  valueColumnName,
                                  valueTableName);

            valueTable = refraction.getDatabase().queryTable(valueTableName,
                                                                  query,
                                                                  Pecos.ALL_ROWS);

            matchColumnIndex      = valueTable.column_indexOfColumn(matchColumnName);
            secondaryColumnIndex  = valueTable.column_indexOfColumn(secondaryColumnName);
            valueColumnIndex      = valueTable.column_indexOfColumn(valueColumnName);

            xIndex               = table.column_indexOfColumn(resourceStrings[17]);
            yIndex               = table.column_indexOfColumn(resourceStrings[22]);
            targetColumnIndex    = table.column_indexOfColumn(targetName);

            for (row = 0;
                 row < table.row_count();
                 row++)
            {
                // Reset per session row, so one row's best match never carries over to the next.
                bestDistance = 0.5;
                closestValue = 0.0;
                foundNearest = false;
                x            = table.getDouble(row,xIndex);
                y            = table.getDouble(row,yIndex);

              //-------------------------------

                for (column = 0;
                     column < valueTable.row_count();
                     column++)
                {
                    distance  = Math.abs(x - valueTable.getDouble(column,matchColumnIndex));
                    distance += Math.abs(y - valueTable.getDouble(column,secondaryColumnIndex));

                    if (distance < bestDistance)
                    {
                        bestDistance = distance;

                        closestValue = valueTable.getDouble(column,
                                                          valueColumnIndex);

                        foundNearest = true;
                    }
                }

              //-------------------------------

                if (foundNearest)
                {
                    value = closestValue;

                    table.putDouble(row,targetColumnIndex,value);
                }
            }

          //-------------------------------------------------------------

            refraction.getDatabase().saveColumn(table, targetName);
        }

        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);

            return false;
        }

        return true;
    }

  //-------------------------------------------------------------------------------

    protected boolean applySelection()
    {
        try
        {
            String         targetColumn;
            boolean        invalidTarget,
                           keySingleValued;

            targetColumn = targetColumnCombo.getSelectedString();

            // The target is rejected, ignoring case, if it names any of five columns given by
            // resource strings 22, 5, 9, 12 and 10. These include the columns read as second keys
            // by the two dual-key methods.
            invalidTarget =    targetColumn.equalsIgnoreCase(resourceStrings[22])
                            || targetColumn.equalsIgnoreCase(resourceStrings[5])
                            || targetColumn.equalsIgnoreCase(resourceStrings[9])
                            || targetColumn.equalsIgnoreCase(resourceStrings[12])
                            || targetColumn.equalsIgnoreCase(resourceStrings[10]);

            if (invalidTarget)
            {
                // A null parent centres the error message on the screen; returning false keeps the
                // dialog open.
                JOptionPane.showMessageDialog(null,
                                              resourceStrings[6],
                                              " ",
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }

          //---------------------------------------------------------------------

            keySingleValued =   enableCheckBox.isSelected()
                             || shotSingleValue;

            // Key single and receiver single: single key. Key not single and receiver single: dual
            // key A. Key single and receiver not single: dual key B.
            if (keySingleValued && receiverSingleValue)
            {
                return fillNearestSingleKey();
            }

            if (!keySingleValued && receiverSingleValue)
            {
                return fillNearestDualKeyA();
            }

            if (keySingleValued && !receiverSingleValue)
            {
                return fillNearestDualKeyB();
            }
        }

        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }

        return false;
    }

  //-------------------------------------------------------------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent  actionEvent)
    {
        // Dispatches on the event source. OK disposes only after applySelection succeeds, so a
        // rejected target or a failed fill leaves the form open for correction.
        try
        {
            if (actionEvent.getSource() == okButton)
            {
                boolean        succes;

                succes = applySelection();

                if (!succes)
                {
                    return;
                }

                dispose();
                return;
            }

            if (actionEvent.getSource() == enableCheckBox)
            {
                // Ticking the box selects the single-key path, so the tertiary key selector is
                // greyed out while ticked.
                tertiaryCombo.setEnabled(!enableCheckBox.isSelected());
                return;
            }

            if (actionEvent.getSource() == cancelButton)
            {
                // Cancel closes without writing anything to the table or the database.
                dispose();
                return;
            }
        }

        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

  //-------------------------------------------------------------------------------------------------------------------

    private static final String[] resourceStrings;

    // The strings are stored encoded and decoded once when the class loads.
    static
    {
        // Sized for 27 entries; the second call starts at the count returned by the first, so the
        // two runs fill consecutive slots.
        String[]  strings = new String[27];
        int       count;

        count = decodeStrings("", 113, strings, 0);
        decodeStrings("", 2, strings, count);

        resourceStrings = strings;
    }

  //-------------------------------------------------------------------------------------------------------------------

    private static int decodeStrings(String    encoded,
                                     int       key,
                                     String[]  strings,
                                     int       count)
    {
        // Cycled every seven characters within a segment, combined with the caller's key.
        int[]   mask          = { 56, 34, 64, 17, 69, 126, 110 };
        int     length        = encoded.length();
        int     segmentLength = 23;
        int     position      = 0;

        while (true)
        {
            // Stops without storing anything when the remaining text is shorter than the segment
            // length it announces.
            if (position + segmentLength > length) return count;
            char[]  chars = encoded.substring(position, position + segmentLength).toCharArray();

            for (int index = 0;
                 index < chars.length;
                 index++)
            {
                // Each character is XORed with key ^ mask[index % 7]. The index restarts at 0 in
                // each segment, so for example index 9 uses mask[2].
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
            }

            // Interning makes equal decoded strings share one instance.
            strings[count++] = new String(chars).intern();

            position += segmentLength;

            // Returns once the text is used up exactly, without reading another length character.
            if (position >= length)
            {
                return count;
            }

            // Each following segment is preceded by its length.
            segmentLength = encoded.charAt(position);
            position++;
        }
    }
}
