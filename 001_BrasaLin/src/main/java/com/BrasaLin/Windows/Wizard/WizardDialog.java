/*
 * Modal dialog that shows WizardSteps as cards in a CardLayout, with the step titles on the left,
 * the current description on top and Back/Next/Finish/Cancel at the bottom. showStep loads a
 * page's settings and displays it. leaveStep checks the current page and saves it before moving
 * on. Pages that expose a GenericObjectListener get this dialog added to it, so edits on a page
 * refresh that page and the buttons. Because the dialog is modal, callers read completed after run
 * returns.
 */
package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/// \brief Modal dialog that leads the user through its steps, one page at a time
/// A page is loaded when shown; Next and Finish go on only when the page is complete, after saving it.
/// A page whose entries are not complete is refreshed, so that it can say what it lacks.
public class WizardDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    /// \brief One step of a wizard: its page, title and description
    public static class WizardStep
    {
        public final JComponent component;
        public final WizardPage page;
        public final String title;
        public final String description;

        /**
         * The generic bound makes one object serve as both the shown component and the page, so a
         * step cannot pair a component with a different page.
         */
        public <T extends JComponent & WizardPage> WizardStep(T page, String title, String description)
        {
            this.component = page;
            this.page = page;
            this.title = title;
            this.description = description;
        }
    }

    /// Set when the user finished the last step
    public boolean completed = false;

    protected final ArrayList<WizardStep> steps;
    /**
     * Index of the step shown; its string form is also the card's name.
     */
    protected int current = 0;
    protected final CardLayout cards = new CardLayout();
    protected final JPanel pagePanel = new JPanel(cards);
    protected final JLabel descriptionLabel = new JLabel(" ");
    protected final DefaultListModel<String> stepTitles = new DefaultListModel<>();
    protected final JList<String> stepList = new JList<>(stepTitles);
    protected final JButton backButton = new JButton("< Back");
    protected final JButton nextButton = new JButton("Next >");
    protected final JButton finishButton = new JButton("Finish");
    protected final JButton cancelButton = new JButton("Cancel");

    public WizardDialog(ArrayList<WizardStep> steps, String title, int width, int height)
    {
        this.steps = steps;
        setTitle(title);
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        for (int i = 0; i < steps.size(); i++)
        {
            // Cards are named "0", "1", … by index, matching the names showStep passes to
            // cards.show.
            pagePanel.add(steps.get(i).component, Integer.toString(i));
            stepTitles.addElement(steps.get(i).title);
            GenericObjectListener listener = steps.get(i).page.getGenericObjectListener();
            if (listener != null)
                listener.addListener(this);
        }
        // The list only shows progress; disabling it keeps clicks from jumping between steps.
        stepList.setEnabled(false);
        descriptionLabel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton button : new JButton[] { backButton, nextButton, finishButton, cancelButton })
        {
            button.addActionListener(this);
            buttons.add(button);
        }
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(stepList), BorderLayout.WEST);
        getContentPane().add(descriptionLabel, BorderLayout.NORTH);
        getContentPane().add(pagePanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(width, height);
        // A null parent centres the dialog on the screen.
        setLocationRelativeTo(null);
    }

    /// \brief Show the wizard from its first step; returns when it is closed
    public void run()
    {
        // With no steps the dialog is never shown, and completed stays false.
        if (steps.isEmpty())
            return;
        showStep(0);
        // The dialog is application-modal, so this call blocks until dispose.
        setVisible(true);
    }

    protected void showStep(int index)
    {
        current = index;
        WizardStep step = steps.get(index);
        // Settings are loaded before visibility is refreshed, so what is enabled or shown reflects
        // the loaded values.
        step.page.loadSettings();
        step.page.refreshVisibility();
        cards.show(pagePanel, Integer.toString(index));
        stepList.setSelectedIndex(index);
        descriptionLabel.setText(step.description);
        refreshButtons();
    }

    protected void refreshButtons()
    {
        // With a single step, last is true at index 0: Back and Next are disabled and Finish is
        // enabled.
        boolean last = current == steps.size() - 1;
        backButton.setEnabled(current > 0);
        nextButton.setEnabled(!last);
        // The buttons depend only on the position, never on completeness; Next stays enabled on an
        // incomplete page, and leaveStep does the check.
        finishButton.setEnabled(last);
    }

    /// \brief Save the current page and go to the step at index; stays when the page is not complete
    protected boolean leaveStep(int index)
    {
        WizardPage page = steps.get(current).page;
        if (!page.isPageComplete())
        {
            // An incomplete page is refreshed so it can show what it lacks; nothing is saved and
            // the step does not change.
            page.refreshVisibility();
            return false;
        }
        page.saveSettings();
        // Finish passes steps.size(), so the last page is saved but no step is shown, and true
        // lets the caller close.
        if (index < steps.size())
            showStep(index);
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // Back moves without checking or saving the current page, and the earlier page's
            // settings are loaded again when it is shown.
            if (event.getSource() == backButton && current > 0)
                showStep(current - 1);
            else if (event.getSource() == nextButton)
                leaveStep(current + 1);
            else if (event.getSource() == finishButton && leaveStep(steps.size()))
            {
                completed = true;
                dispose();
            }
            else if (event.getSource() == cancelButton)
                dispose();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object data)
    {
        // A change on the page refreshes only the current step, since only its listener traffic
        // matters while it is shown.
        steps.get(current).page.refreshVisibility();
        refreshButtons();
    }
}
