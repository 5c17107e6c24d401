/*
 * Base wizard page for one header group of an Echos import; the subclasses only pick the group.
 * The constructor builds the X and Y header fields and a range limit whose three fields are
 * editable only while its check box is on. Toggling the check or editing the range header runs
 * handleGenericObjectListener, which refreshes the enabled states and tells the page's listeners.
 * saveSettings writes the X and Y header names into the shared model's layout and swaps the one
 * range mapping this page owns in its column list. loadSettings reads back only the X and Y names.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Seismic.Echos.ArrayUtils;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings.ColumnMapping;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/// \brief Wizard page for the positions of one header group (sources or receivers) of an Echos import:
/// the Echos headers that hold their X and Y, and a range of one header's values that the traces are limited to
public abstract class EchosPositionPage
        extends LinearLayoutWidget
        implements WizardPage, ActionListener, GenericObjectListener.Listener, DocumentListener
{
    /**
     * Red text that isPageComplete fills with the reason the page can't go on, and clears when it
     * can.
     */
    protected JLabel messageLabel;
    protected JTextField xHeaderField;
    protected JTextField yHeaderField;
    protected JCheckBox limitCheck;
    protected JTextField limitHeaderField;
    protected JTextField limitFromField;
    protected JTextField limitToField;
    /**
     * Receives the page's change notices, which handleGenericObjectListener sends with this page
     * as the source.
     */
    protected GenericObjectListener listener = new GenericObjectListener();
    /**
     * The model shared by all pages of the wizard; this page writes its layout and columns on
     * save.
     */
    protected EchosWizardModel state;
    /// Header group of the entries that the page fills
    protected final String group;
    /// The limit that the page put in the state's columns, taken out again on the next save
    protected ColumnMapping limitMapping;

    /**
     * Any exception while building is passed to ExceptionMonitor instead of reaching the caller.
     */
    protected EchosPositionPage(EchosWizardModel newState, String newGroup)
    {
        super(LinearLayoutWidget.Direction.Vertical,3,null);
        // Set before the try block, so the final field always has its value even if building
        // fails.
        group = newGroup;
        try
        {
            state = newState;
            xHeaderField = new JTextField("");
            yHeaderField = new JTextField("");
            limitCheck = new JCheckBox("Only traces whose header is in a range");
            limitHeaderField = new JTextField("");
            limitFromField = new JTextField("");
            limitToField = new JTextField("");
            messageLabel = new JLabel("");
            messageLabel.setForeground(Color.red);

            GridLayoutWidget positions = createGridLayoutWidget(3, group, 0);
            positions.addSimple(0, new JLabel("X header"), xHeaderField);
            positions.addSimple(1, new JLabel("Y header"), yHeaderField);

            // The range check sits above its grid and the message below it; the stretch takes up
            // the remaining height.
            addComponent(limitCheck, 0);
            GridLayoutWidget limits = createGridLayoutWidget(3, null, 0);
            limits.addSimple(0, new JLabel("Header"), limitHeaderField);
            limits.addSimple(1, new JLabel("From"), limitFromField);
            limits.addSimple(2, new JLabel("To"), limitToField);
            addComponent(messageLabel, 0);
            addStretch(10);

            // Only the check and the range header notify, because only they decide whether the
            // page is complete; edits to X, Y, From and To send nothing.
            limitCheck.addActionListener(this);
            limitHeaderField.getDocument().addDocumentListener(this);
            // The check starts off, so the range fields start disabled.
            updateEnabledStates();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void updateEnabledStates()
    {
        limitHeaderField.setEnabled(limitCheck.isSelected());
        limitFromField.setEnabled(limitCheck.isSelected());
        limitToField.setEnabled(limitCheck.isSelected());
    }

    /**
     * Complete unless the range is on and its header is blank after trimming, so "  " counts as
     * blank; X and Y may stay empty. Sets or clears the message as a side effect, and returns
     * false if anything throws.
     */
    @Override
    public boolean isPageComplete()
    {
        try
        {
            if(limitCheck.isSelected() && limitHeaderField.getText().trim().length()==0)
            {
                messageLabel.setText("The range needs a header.");
                return false;
            }
            messageLabel.setText("");
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    @Override
    public void saveSettings()
    {
        try
        {
            // The header names are stored as typed, untrimmed, unlike the range header below.
            state.layout.putSpec(group, Tools_Ensemble.NAME_X, xHeaderField.getText(), 0.0);
            state.layout.putSpec(group, Tools_Ensemble.NAME_Y, yHeaderField.getText(), 0.0);

            // Takes out the mapping this page added on its last save, so repeated saves leave at
            // most one of its entries while other entries stay; on the first save limitMapping is
            // null.
            state.columns.remove(limitMapping);
            limitMapping = null;
            if(limitCheck.isSelected())
            {
                // The range is kept in a ColumnMapping: label is the header, offsetIndex the From
                // value and sourceIndex the To value. Both are parsed with 0 as the default and
                // bounds of -999999999 and 999999999; From above To is not checked.
                limitMapping = new ColumnMapping();
                limitMapping.label = limitHeaderField.getText().trim();
                limitMapping.offsetIndex = Tools_Widget.extractInteger(limitFromField, 0, -999999999, 999999999);
                limitMapping.sourceIndex = Tools_Widget.extractInteger(limitToField, 0, -999999999, 999999999);
                state.columns.add(limitMapping);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void loadSettings()
    {
        try
        {
            // findSpec gives null when the group has no entry of that name, and the field is then
            // shown empty.
            ArrayUtils.ColumnSpec x = state.layout.findSpec(group, Tools_Ensemble.NAME_X);
            ArrayUtils.ColumnSpec y = state.layout.findSpec(group, Tools_Ensemble.NAME_Y);
            xHeaderField.setText(x == null ? "" : x.name);
            yHeaderField.setText(y == null ? "" : y.name);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Calls isPageComplete only so that the message is updated; its result is dropped.
     */
    @Override
    public void refreshVisibility()
    {
        try
        {
            updateEnabledStates();
            isPageComplete();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public GenericObjectListener getGenericObjectListener()
    {
        return listener;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Same path as the document events: update enabled states, then notify.
            handleGenericObjectListener(null,null);
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * The shared end point of every event on this page; notificationData is null from all callers
     * here.
     */
    public void handleGenericObjectListener(Object object, Object notificationData)
    {
        updateEnabledStates();
        listener.broadcast(this, notificationData);
    }

    // <editor-fold desc="DocumentListener" defaultstate="collapsed">
    @Override
    public void insertUpdate(DocumentEvent e)
    {
        // Each insert, removal or attribute change in the range header notifies, so the wizard
        // rechecks completeness as the user types.
        handleGenericObjectListener(e, null);
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        handleGenericObjectListener(e, null);
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        handleGenericObjectListener(e, null);
    }
    // </editor-fold>
}
