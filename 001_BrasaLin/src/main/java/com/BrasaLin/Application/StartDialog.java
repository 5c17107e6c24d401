/*
 * Offers the start choices as one button per StartChoice in a modal dialog, and records the
 * pressed one in choice. The constructor shows the dialog, and since it is application modal that
 * call blocks until a button or the window close ends it, so callers read choice right after
 * construction.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;

/// \brief Modal dialog that the program starts with: open a project, import data into a new one, or work on synthetics
public class StartDialog extends JDialog implements ActionListener
{
    /// \brief What the user chose; one button for each but Cancel, which closing the dialog chooses
    public enum StartChoice
    {
        OpenProject("Open a project"),
        ImportMultiple("Import several SEG-Y files, a project each"),
        Merge("Merge SEG-Y files into a project"),
        ImportSegyExp("Import SEG-Y with the wizard"),
        ImportMarine2D("Import a marine 2D line"),
        ImportSei2D("Import a SEI 2D line"),
        ImportECHOS("Import from Echos"),
        ImportGLI("Import a GLI project"),
        ImportBinaryPickFiles("Import binary pick files"),
        ImportPlugin("Import with the plug-in"),
        Synthetic2D("Synthetic 2D data"),
        Cancel("Cancel");

        public final String label;

        StartChoice(String label)
        {
            this.label = label;
        }
    }

    /**
     * Starts as Cancel, so closing the window without pressing a button leaves Cancel.
     */
    public StartChoice choice = StartChoice.Cancel;

    public StartDialog(String title)
    {
        // No owner window, so the dialog stands alone while it blocks input to the whole
        // application.
        super((Dialog) null, title, Dialog.ModalityType.APPLICATION_MODAL);
        LinearLayoutWidget panel = LinearLayoutWidget.vert(6, null);
        // Every value, Cancel included, gets a button, in declaration order.
        for (StartChoice value : StartChoice.values())
        {
            JButton button = new JButton(value.label);
            // The constant's name goes through the action command, which actionPerformed turns
            // back into the constant with valueOf.
            button.setActionCommand(value.name());
            button.addActionListener(this);
            panel.addComponent(button, 0);
        }
        getContentPane().add(panel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                choice = StartChoice.Cancel;
            }
        });
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        choice = StartChoice.valueOf(event.getActionCommand());
        dispose();
    }
}
