/*
 * Edits the project's title, x and y units and header layout file name. On save it copies them
 * into the shared EchosWizardModel, along with values gathered on earlier pages. Edits to the
 * title and layout fields broadcast through the page's GenericObjectListener. isPageComplete both
 * answers and writes the reason into the red message label.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/// \brief Wizard page naming the new project, its units and the file of its Echos header layout
/// Leaving it also hands the survey and the echo chosen on the pages before to the import.
public class EchosLayoutPage
        extends LinearLayoutWidget
        implements WizardPage, ActionListener, GenericObjectListener.Listener, DocumentListener
{
    protected JLabel messageLabel;
    protected JTextField titleField;
    protected JTextField xUnitsField;
    protected JTextField yUnitsField;
    protected JTextField layoutField;
    protected GenericObjectListener listener = new GenericObjectListener();
    /**
     * The model shared with the other pages; this page reads and writes its fields but never
     * replaces it.
     */
    protected EchosWizardModel state;

    public EchosLayoutPage(EchosWizardModel newState)
    {
        super(LinearLayoutWidget.Direction.Vertical,3,null);
        try
        {
            state = newState;
            titleField = new JTextField("");
            xUnitsField = new JTextField("");
            yUnitsField = new JTextField("");
            layoutField = new JTextField("");
            messageLabel = new JLabel("");
            messageLabel.setForeground(Color.red);

            GridLayoutWidget grid = createGridLayoutWidget(3, null, 0);
            grid.addSimple(0, new JLabel("Project"), titleField);
            grid.addSimple(1, new JLabel("X units"), xUnitsField);
            grid.addSimple(2, new JLabel("Y units"), yUnitsField);
            grid.addSimple(3, new JLabel("Header layout file"), layoutField);
            addComponent(messageLabel, 0);
            addStretch(10);

            // Only the two fields that decide completeness are listened to, so unit edits
            // broadcast nothing.
            titleField.getDocument().addDocumentListener(this);
            layoutField.getDocument().addDocumentListener(this);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean isPageComplete()
    {
        try
        {
            // The title is checked first, so when both fields are empty the message names the
            // project.
            if(titleField.getText().trim().length()==0)
            {
                messageLabel.setText("The project needs a name.");
                return false;
            }
            if(layoutField.getText().trim().length()==0)
            {
                messageLabel.setText("The header layout needs a file.");
                return false;
            }
            // Clearing the message here removes any reason left by an earlier check.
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
            state.title = titleField.getText().trim();
            state.xUnits = xUnitsField.getText().trim();
            state.yUnits = yUnitsField.getText().trim();
            // The name is set on the layout object already held by the model, so state.layout must
            // not be null.
            state.layout.setName(layoutField.getText().trim());

            // the survey of the key page, the echo of the selection page
            state.surveyPath = state.userName;
            state.surveyName = state.key;
            state.selection = null;
            // A selection is made only for exactly one id; none, several or a null array leaves it
            // null.
            if(state.selectedIds!=null && state.selectedIds.length==1)
            {
                state.selection = new EchosWizardModel.Selection(state.selectedIds[0]);
            }
            // A new list is built, so options does not share traceXmls's list object, and null
            // becomes an empty list.
            state.options = state.traceXmls==null ? new ArrayList<String>() : new ArrayList<String>(state.traceXmls);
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
            // Setting the title and layout texts fires the document listeners, so loading also
            // broadcasts.
            titleField.setText(state.title);
            xUnitsField.setText(state.xUnits);
            yUnitsField.setText(state.yUnits);
            layoutField.setText(state.layout.getName());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void refreshVisibility()
    {
        // Called only to update the message label; its result is dropped.
        isPageComplete();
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
            handleGenericObjectListener(null,null);
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }

    public void handleGenericObjectListener(Object object, Object notificationData)
    {
        // The source is always this page, and the object argument is ignored.
        listener.broadcast(this, notificationData);
    }

    // <editor-fold desc="DocumentListener" defaultstate="collapsed">
    @Override
    public void insertUpdate(DocumentEvent e)
    {
        // Each document change, whether insert, remove or attribute, broadcasts with null data.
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
