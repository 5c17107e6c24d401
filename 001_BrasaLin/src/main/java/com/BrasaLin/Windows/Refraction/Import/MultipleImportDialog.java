/*
 * Builds a modal dialog holding a SegyFilePage2, two RadioChoicePanels, a first-break check box
 * and a largest-offset field, and shows it from the constructor. Because the dialog is application
 * modal, the constructor returns only after it closes, and callers then read confirmed and the
 * getters. OK saves the file page into the shared settings, whose options list getTable turns into
 * one row per file.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFilePage2;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/// \brief Modal dialog choosing several SEG-Y files, each to be imported into a project of its own named after the file
public class MultipleImportDialog extends JDialog implements ActionListener
{
    public static final String NAME_COLUMN = "Name";
    public static final String PATH_COLUMN = "Path";

    /**
     * Set only when OK passes the file page's check; it stays false on Cancel or when the window
     * is closed.
     */
    public boolean confirmed = false;

    protected final SegyWizardSettings settings = new SegyWizardSettings();
    protected final SegyFilePage2 filePage = new SegyFilePage2(settings);
    protected final RadioChoicePanel outputLocation = new RadioChoicePanel(3);
    protected final RadioChoicePanel format = new RadioChoicePanel(3);
    protected final JCheckBox autoPickCheck = new JCheckBox("Pick first breaks");
    /**
     * The text starts at 2000, the same value that getMaxOffset passes first to extractDouble.
     */
    protected final JTextField maxOffsetField = new JTextField("2000", 10);
    protected final JButton okButton = new JButton("OK");
    protected final JButton cancelButton = new JButton("Cancel");

    public MultipleImportDialog()
    {
        LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
        panel.addComponent(filePage, 10);
        panel.addComponent(outputLocation, 0);
        panel.addComponent(format, 0);
        GridLayoutWidget grid = panel.createGridLayoutWidget(3, 0);
        grid.addSimple(0, new JLabel(" "), autoPickCheck);
        grid.addSimple(1, new JLabel("Largest offset"), maxOffsetField);
        LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
        buttons.addStretch(10);
        buttons.addComponent(okButton, 0);
        buttons.addComponent(cancelButton, 0);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Modality is set before setVisible, which then blocks the constructor until the dialog is
        // disposed.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(800, 600);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /// \return one row per file: the project's name and the file's path
    public Table_Abstract getTable() throws Exception
    {
        Table_Memory table = new Table_Memory();
        int name = table.column_append(NAME_COLUMN, DataType.Text);
        int path = table.column_append(PATH_COLUMN, DataType.Text);
        for (String file : settings.options)
        {
            int row = table.row_increment();
            String fileName = new File(file).getName();
            int dot = fileName.lastIndexOf('.');
            // The last extension is dropped only when the dot is past the first character.
            // "line12.sgy" gives "line12", "a.b.sgy" gives "a.b", and ".sgy" stays whole.
            // removeCrap then cleans the result.
            table.putString(row, name, Tools_Strings.removeCrap(dot > 0 ? fileName.substring(0, dot) : fileName));
            // The path column keeps the full path unchanged.
            table.putString(row, path, file);
        }
        return table;
    }

    public RadioChoicePanel getOutputLocation()
    {
        return outputLocation;
    }

    public RadioChoicePanel getFormat()
    {
        return format;
    }

    /// \return the extension of the first file, lower case
    public String getFileType()
    {
        // Only the first file is looked at, and an empty list makes get(0) throw.
        String file = settings.options.get(0);
        // With no dot, lastIndexOf gives -1, so the whole path string is taken. "LINE.SGY" gives
        // "sgy".
        return file.substring(file.lastIndexOf('.') + 1).toLowerCase();
    }

    public boolean isAutoPick()
    {
        return autoPickCheck.isSelected();
    }

    public float getMaxOffset()
    {
        return (float) Tools_Widget.extractDouble(maxOffsetField, 2000.0, 200.0, 10000.0);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == okButton)
            {
                // An incomplete page leaves the dialog open with confirmed still false.
                if (!filePage.isPageComplete())
                    return;
                filePage.saveSettings();
                confirmed = true;
            }
            // Reached by OK after saving and by Cancel. If saveSettings throws, the catch skips
            // this line and the dialog stays open.
            dispose();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
