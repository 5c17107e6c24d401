/*
 * Asks for the name of the project an import creates and for its distance and time units. Edits to
 * the name are broadcast to the page's listener, which lets the wizard recheck isPageComplete.
 * That check rejects names shorter than two characters after cleaning and names already used under
 * the statics project path. Saving writes the cleaned name and the units as typed into the
 * settings.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/// \brief Wizard page naming the project that an import makes, and the units of its distances and times
/// The name must be new among the statics projects.
public class SegyInputPage extends LinearLayoutWidget implements WizardPage, DocumentListener
{
    protected SegyWizardSettings model;
    protected GenericObjectListener listener = new GenericObjectListener();
    protected JTextField nameField = new JTextField(30);
    protected JTextField xUnitsField = new JTextField(10);
    protected JTextField yUnitsField = new JTextField(10);
    /**
     * A single space keeps the label's height when there is no message.
     */
    protected JLabel messageLabel = new JLabel(" ");

    public SegyInputPage(SegyWizardSettings model)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.model = model;
        GridLayoutWidget grid = createGridLayoutWidget(3, 0);
        grid.addSimple(0, new JLabel("Project name"), nameField);
        grid.addSimple(1, new JLabel("Distance units"), xUnitsField);
        grid.addSimple(2, new JLabel("Time units"), yUnitsField);
        addComponent(messageLabel, 0);
        addStretch(10);
        // Only the name notifies, because the units never affect completeness.
        nameField.getDocument().addDocumentListener(this);
    }

    /// \return the name typed, less the characters a folder name cannot hold
    protected String projectName()
    {
        return Tools_Strings.removeCrap(nameField.getText());
    }

    @Override
    public boolean isPageComplete()
    {
        // For example, "a" fails on length, while "Line7" fails only if staticsProjectPath()
        // followed by "Line7" already exists on disk.
        String name = projectName();
        if (name.length() < 2)
            return false;
        return !Tools_FileSystem.exists_path(SharedApplicationData.staticsProjectPath() + name);
    }

    @Override
    public void saveSettings()
    {
        // The title is the cleaned name, the same string isPageComplete checked, so the check and
        // the saved value agree.
        model.title = projectName();
        model.xUnits = xUnitsField.getText();
        model.yUnits = yUnitsField.getText();
    }

    @Override
    public void loadSettings()
    {
        // Null model values show as empty fields.
        nameField.setText(model.title == null ? "" : model.title);
        xUnitsField.setText(model.xUnits == null ? "" : model.xUnits);
        yUnitsField.setText(model.yUnits == null ? "" : model.yUnits);
    }

    @Override
    public void refreshVisibility()
    {
        // One message covers both failures: too short and already taken.
        messageLabel.setText(isPageComplete() ? " " : "Give a new project name of two characters or more");
    }

    @Override
    public GenericObjectListener getGenericObjectListener()
    {
        return listener;
    }

    /**
     * Every edit broadcasts with this page as the source and null data.
     */
    public void insertUpdate(DocumentEvent e) { listener.broadcast(this, null); }
    public void removeUpdate(DocumentEvent e) { listener.broadcast(this, null); }
    public void changedUpdate(DocumentEvent e) { listener.broadcast(this, null); }
}
