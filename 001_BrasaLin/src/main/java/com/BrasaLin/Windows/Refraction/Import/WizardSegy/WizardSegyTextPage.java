/*
 * Read-only page that shows the text header of the first input file. Each loadSettings reloads it
 * from model.options' first file and breaks it into lines of 80 characters in a monospaced,
 * non-editable area.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/// \brief Wizard page showing the text header of the first input file
public class WizardSegyTextPage extends LinearLayoutWidget implements WizardPage
{
    protected SegyWizardSettings model;
    protected JTextArea textArea = new JTextArea(40, 80);

    public WizardSegyTextPage(String title, SegyWizardSettings model)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, title);
        this.model = model;
        textArea.setEditable(false);
        // A monospaced font keeps the 80-character columns lined up.
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        addComponent(new JScrollPane(textArea), 10);
    }

    @Override
    public boolean isPageComplete()
    {
        return true;
    }

    @Override
    public void saveSettings()
    {
    }

    /// \brief Show the text header in lines of 80 characters
    @Override
    public void loadSettings()
    {
        // Cleared first, so with no input file the area stays empty.
        textArea.setText("");
        if (model.options == null || model.options.isEmpty())
            return;
        Segy segy = new Segy();
        segy.setFileName(model.options.get(0));
        String text = segy.textHeader();
        StringBuilder lines = new StringBuilder();
        // Cuts the text every 80 characters; a 3200-character header gives 40 lines, while 170
        // characters give lines of 80, 80 and 10. Empty text gives no lines.
        for (int i = 0; i < text.length(); i += 80)
            lines.append(text, i, Math.min(text.length(), i + 80)).append('\n');
        textArea.setText(lines.toString());
    }

    @Override
    public void refreshVisibility()
    {
    }

    @Override
    public GenericObjectListener getGenericObjectListener()
    {
        return null;
    }
}
