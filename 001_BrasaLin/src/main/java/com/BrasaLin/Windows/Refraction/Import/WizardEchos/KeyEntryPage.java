/*
 * Wizard page where the user enters the account user name, key and year through an
 * EchosAccountForm. isPageComplete needs a non-empty user name and key, and it checks their
 * concatenation against the checksum from EchosSettings, showing any problem in a red label.
 * saveSettings copies the form values into the shared EchosWizardModel. It opens a new survey only
 * when a value has changed or no survey is open yet, and then it clears the earlier echo selection
 * that EchoSelectionPage relies on.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosLibraryLoader;
import com.BrasaLin.Echos.EchosSettings;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.EchosAccountForm;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class KeyEntryPage
        extends LinearLayoutWidget
        implements WizardPage, ActionListener, GenericObjectListener.Listener
{
    protected JLabel messageLabel;
    protected EchosAccountForm form;
    protected EchosWizardModel state;
    /**
     * Message texts, filled once by the static block and used for the label in isPageComplete.
     */
    private static final String[] MESSAGES;

    static
    {
        String[] decoded = new String[3];
        // One decode call fills all the entries, starting at index 0.
        decode("", '\b', 103, decoded, 0);
        MESSAGES = decoded;
    }

    // Splits the packed text into length-prefixed chunks and unmasks each chunk.
    private static int decode(String packed, int firstLength, int key, String[] target, int start)
    {
        int index = start;
        int chunkLength = firstLength;
        int position = 0;
        while (true)
        {
            // Stops when the next chunk would run past the end, and returns the next free slot
            // index.
            if (position + chunkLength > packed.length()) return index;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++)
            {
                // The mask used at each position repeats every seven chars.
                chars[n] = (char) (chars[n] ^ (key ^ mask(n % 7)));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= packed.length())
            {
                return index;
            }
            // After each chunk, one char gives the length of the chunk that follows it.
            chunkLength = packed.charAt(position);
            position++;
        }
    }

    /**
     * Gives a fixed value for each of seven slots; slot 6 uses the default.
     */
    private static int mask(int slot)
    {
        switch (slot)
        {
            case 0:
                return 40;
            case 1:
                return 10;
            case 2:
                return 117;
            case 3:
                return 38;
            case 4:
                return 114;
            case 5:
                return 123;
            default:
                return 86;
        }
    }

    public KeyEntryPage(EchosWizardModel newState)
    {
        super(LinearLayoutWidget.Direction.Vertical,3,null);
        try
        {
            state = newState;
            form = new EchosAccountForm();
            messageLabel = new JLabel();
            // The form sits above the error label in the vertical layout.
            addComponent(form, 0);
            addComponent(messageLabel, 0);
            messageLabel.setForeground(Color.red);

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public GenericObjectListener getGenericObjectListener()
    {
        return null;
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
        {
            {
            }
        }
    }

    @Override
    public boolean isPageComplete()
    {
        try
        {
            // Cleared first so that an old error does not remain after a successful check.
            this.messageLabel.setText("");
            String username = form.getUserName();
            String key = form.getKey();
            // Both fields must be non-empty; a null from the form throws inside the try, which is
            // caught, and the method returns false.
            if(username.length()!=0&&key.length()!=0)
            {
                String checkSum = EchosSettings.getCheckSum();
                // The key check uses the user name and key joined directly, e.g. "ab" and "cd"
                // give "abcd".
                String fullKey = username + "" + key;
                boolean keyValid = XtParadigmSurvey.isKeyValid(fullKey, checkSum);
                if(!keyValid)
                {
                    // The failure text includes both the joined key and the checksum it was
                    // checked against.
                    this.messageLabel.setText(MESSAGES[0]+fullKey+MESSAGES[2]+checkSum+"");
                    return false;
                }
                return true;
            }
            // Reached when the user name or the key is empty.
            this.messageLabel.setText(MESSAGES[1]);
            return false;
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
            boolean changed = false;

            // equals is called on the model's values, so userName and key in the model must not be
            // null; otherwise the exception is caught and nothing is saved.
            if(
                    !state.userName.equals(form.getUserName()))
            {
                changed = true;
            }

            if(
                    !state.key.equals(form.getKey()))
            {
                changed = true;
            }

            if(
                    state.year != form.getYear())
            {
                changed = true;
            }

            // With no survey open yet, a survey is opened even when every field already matches
            // the model.
            if(state.survey == null)
            {
                changed = true;
            }

            if(changed)
            {
                state.userName = form.getUserName();
                state.key = form.getKey();
                state.year = form.getYear();
                // Opened with the new user name, key and year; selectedIds is then cleared so
                // EchoSelectionPage starts without ids from the previous survey.
                state.survey = EchosLibraryLoader.openSurvey(state.userName, state.key, state.year);
                state.selectedIds = null;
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
        {
            {
            }
        }
    }

    @Override
    public void refreshVisibility()
    {
        // Clears the label each time the page is shown, without running the key check again.
        messageLabel.setText("");
    }
}
