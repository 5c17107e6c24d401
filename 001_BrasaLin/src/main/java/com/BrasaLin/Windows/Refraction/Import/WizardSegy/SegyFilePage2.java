package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;

/// \brief Wizard page choosing the input files of an import; they go to the settings' options
public class SegyFilePage2 extends LinearLayoutWidget implements WizardPage, ActionListener
{
    protected SegyWizardSettings model;
    protected GenericObjectListener listener = new GenericObjectListener();
    protected DefaultListModel<String> files = new DefaultListModel<>();
    protected JList<String> fileList = new JList<>(files);
    protected JButton addButton;
    protected JButton removeButton;

    public SegyFilePage2(SegyWizardSettings model)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.model = model;
        addComponent(new JScrollPane(fileList), 10);
        LinearLayoutWidget buttons = createHorizontal(0, null, 0);
        addButton = buttons.createButton("Add...", this, 0);
        removeButton = buttons.createButton("Remove", this, 0);
        buttons.addStretch(10);
    }

    /// \brief Add files to the list, each once
    public void addFiles(File[] chosen)
    {
        for (File file : chosen)
            if (!files.contains(file.getPath()))
                files.addElement(file.getPath());
        listener.broadcast(this, null);
    }

    @Override
    public boolean isPageComplete()
    {
        return !files.isEmpty();
    }

    @Override
    public void saveSettings()
    {
        model.options = new ArrayList<>();
        for (int i = 0; i < files.size(); i++)
            model.options.add(files.get(i));
    }

    @Override
    public void loadSettings()
    {
        files.clear();
        if (model.options != null)
            for (String file : model.options)
                files.addElement(file);
    }

    @Override
    public void refreshVisibility()
    {
        removeButton.setEnabled(fileList.getSelectedIndex() >= 0 || !files.isEmpty());
    }

    @Override
    public GenericObjectListener getGenericObjectListener()
    {
        return listener;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == addButton)
            {
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(true);
                Tools_Chooser.prepareCurrentPath(chooser);
                if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
                    return;
                Tools_Chooser.saveCurrentPath(chooser);
                addFiles(chooser.getSelectedFiles());
            }
            if (event.getSource() == removeButton)
            {
                for (String file : fileList.getSelectedValuesList())
                    files.removeElement(file);
                listener.broadcast(this, null);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
