/*
 * Wizard page that lists the echoes of the survey held in the shared EchosWizardModel and checks
 * the user's selection. refreshVisibility gives the model's survey to the EchoListPanel. Each
 * change the list reports, and each isPageComplete call, rebuilds the model's traceXmls from the
 * selected ids: it builds a trace XML for each echo, opens that echo's trace file and checks that
 * the file exists and that its sample count fits within the int range. saveSettings copies the
 * selected ids into the model. Errors show in a red label under the list and also go to
 * ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosXml;
import com.BrasaLin.Seismic.Echos.TraceReadOptions;
import com.BrasaLin.Windows.Echos.EchoListPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;

public class EchoSelectionPage extends LinearLayoutWidget
        implements WizardPage, ActionListener, GenericObjectListener.Listener, PropertyChangeListener
{
    protected JLabel messageLabel;
    protected EchoListPanel echoList;
    protected EchosWizardModel state;
    /**
     * Message texts, filled once by the static block and picked by index in isPageComplete.
     */
    private static final String[] MESSAGES;

    static
    {
        String[] decoded = new String[6];
        // The second decode starts writing at the count returned by the first, so its entries
        // follow on in the same array.
        int count = decode("", '\u001f', 41, decoded, 0);
        decode("", '\t', 96, decoded, count);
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
            // index so calls can be chained.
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
     * Gives a fixed value for each of seven slots; decode always passes n % 7, so slot 6 uses the
     * default.
     */
    private static int mask(int slot)
    {
        switch (slot)
        {
            case 0:
                return 24;
            case 1:
                return 101;
            case 2:
                return 25;
            case 3:
                return 97;
            case 4:
                return 3;
            case 5:
                return 71;
            default:
                return 13;
        }
    }

    public EchoSelectionPage(EchosWizardModel value)
    {
        super(LinearLayoutWidget.Direction.Vertical,3,null);
        try
        {
            state = value;
            echoList = new EchoListPanel();
            messageLabel = new JLabel("");
            messageLabel.setForeground(Color.RED);

            echoList = new EchoListPanel();

            addComponent(echoList, 0);
            addComponent(messageLabel, 10);

            // Any property change in the list reruns isPageComplete, so the label and traceXmls
            // follow the selection.
            echoList.addPropertyChangeListener(this);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // <editor-fold desc="WizardPage" defaultstate="collapsed">

    @Override
    public void saveSettings()
    {
        try
        {
            // The array is stored as returned, so a null or empty selection is saved as null or
            // empty.
            int[] selection = echoList.getSelectedIds();
            state.selectedIds = selection;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void refreshVisibility()
    {
        try
        {
            String organization = state.userName;
            String password = state.key;
            int year = state.year;
            // The survey is the one KeyEntryPage.saveSettings opened; the check is rerun so the
            // label matches the new list.
            echoList.setSurvey(state.survey);
            isPageComplete();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean isPageComplete()
    {
        // The mode is read once before the loop; a null mode lets the first selected echo decide
        // the result on its own.
        String mode = EchosWizardModel.getMode();
        try
        {
            int[] ids = echoList.getSelectedIds();
            // A null selection and an empty selection each show their own message.
            if(ids==null)
            {
                messageLabel.setText(MESSAGES[2]);
                return false;
            }
            else if(ids.length==0)
            {
                messageLabel.setText(MESSAGES[1]);
                return false;
            }
            else
            {
                if(state.traceXmls==null)
                {
                    state.traceXmls=new ArrayList<String>();
                }
                // Cleared on every check, so traceXmls holds only echoes of the current selection
                // that passed.
                state.traceXmls.clear();

                // Held as a long so the comparison with the long sample count cannot overflow:
                // 3,000,000,000 samples exceeds 2,147,483,647 and throws.
                final long maxSamples=Integer.MAX_VALUE;

                for(int i:ids)
                {
                    String echoName=echoList.getEchoName(i);
                    long startTime=echoList.getStartTime(i);
                    int duration=echoList.getDuration(i);

                    String tracesXml=EchosXml.createTraceXml(
                            startTime,
                            echoName,
                            state.key,
                            state.userName,
                            duration,
                            state.year);

                    // Overwritten for each id, so after the loop traceRef refers to the last
                    // selected echo.
                    state.traceRef = EchosXml.parseTraceRef(tracesXml,new TraceReadOptions(MESSAGES[4],true));

                    boolean exists = state.traceRef.getTraceFile().exists();
                    if(mode==null)
                    {
                        // With no mode set, the result is whether the first selected echo's trace
                        // file exists, and the later ids are not visited.
                        return exists;
                    }
                    if(exists)
                    {
                        long nSamples = state.traceRef.getTraceFile().getSampleCount();
                        // The file is closed after its count is read and before the limit test, so
                        // it is also closed when the test throws.
                        state.traceRef.getTraceFile().close();
                        if(nSamples>maxSamples)
                        {
                            throw new Exception(
                                    MESSAGES[0]+
                                            Long.toString(nSamples)+
                                            MESSAGES[5]+
                                            Long.toString(maxSamples));
                        }
                    }
                    else
                    {
                        state.traceRef.getTraceFile().close();
                        throw new Exception(
                                MESSAGES[3] +
                                        tracesXml);
                    }

                    // Reached only when the file exists and its sample count is within the limit.
                    state.traceXmls.add(tracesXml);
                }
                messageLabel.setText("");
                return true;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // The exception's message becomes the label text, so the user sees why the page is
            // incomplete.
            messageLabel.setText(e.getMessage());
            if(com.BrasaLin.Refraction.RefractionSession.getStatus()!=0)
            {
                // An empty mode is not null, so later checks still run the full test on every id.
                EchosWizardModel.setMode("");
            }
            return false;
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

    // </editor-fold>

    // <editor-fold desc="Listener" defaultstate="collapsed">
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
    // </editor-fold>

    // <editor-fold desc="PropertyChangeListener" defaultstate="collapsed">
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        try
        {
            // The result is ignored; the call is made for its effect on the label and on
            // traceXmls.
            isPageComplete();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    // </editor-fold>
}
