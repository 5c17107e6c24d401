/*
 * Edits the range of traces to import, whether the display is clipped and its gain. The page is
 * always complete: bad entries are corrected when saveSettings parses them into the settings, and
 * loadSettings shows the settings' current values.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/// \brief Wizard page of the import options: the range of traces, and the clipping and gain of the display
public class SegyOptionsPage extends LinearLayoutWidget implements WizardPage
{
    protected SegyWizardSettings model;
    protected JTextField startField = new JTextField(10);
    protected JTextField endField = new JTextField(10);
    protected JCheckBox clippedCheck = new JCheckBox("Clip");
    protected JTextField gainField = new JTextField(10);

    public SegyOptionsPage(SegyWizardSettings model)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        this.model = model;
        GridLayoutWidget grid = createGridLayoutWidget(3, 0);
        grid.addSimple(0, new JLabel("First trace"), startField);
        grid.addSimple(1, new JLabel("Last trace (0: all)"), endField);
        // A blank label keeps the check box in the value column.
        grid.addSimple(2, new JLabel(" "), clippedCheck);
        grid.addSimple(3, new JLabel("Gain"), gainField);
        addStretch(10);
    }

    @Override
    public boolean isPageComplete()
    {
        return true;
    }

    @Override
    public void saveSettings()
    {
        // Parsed with a default of 0 and a range from 0 to Integer.MAX_VALUE, so negatives are not
        // accepted; an end of 0 means all traces, as the label says.
        model.startIndex = Tools_Widget.extractInteger(startField, 0, 0, Integer.MAX_VALUE);
        model.endIndex = Tools_Widget.extractInteger(endField, 0, 0, Integer.MAX_VALUE);
        model.clipped = clippedCheck.isSelected();
        // Default 25, range 0 to 1000, narrowed from double to float.
        model.gain = (float) Tools_Widget.extractDouble(gainField, 25.0, 0.0, 1000.0);
    }

    @Override
    public void loadSettings()
    {
        startField.setText(Integer.toString(model.startIndex));
        endField.setText(Integer.toString(model.endIndex));
        clippedCheck.setSelected(model.clipped);
        // Float.toString shows 25.0f as "25.0", which extractDouble reads back as the same number.
        gainField.setText(Float.toString(model.gain));
    }

    @Override
    public void refreshVisibility()
    {
    }

    @Override
    public GenericObjectListener getGenericObjectListener()
    {
        // Null: edits on this page send no notices.
        return null;
    }
}
