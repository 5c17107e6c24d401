/*
 * Builds a modal dialog with name, path and description text fields and OK/Cancel buttons, and
 * separately starts an import through the refraction session. Labels, titles and layout region
 * names all come from a string table that a static initializer builds when the class loads. A
 * caller runs showDialog, which blocks until OK or Cancel disposes the window, then reads
 * accepted. run wraps a sequential ImportWorker in a processing sequence and hands it to the
 * session singleton as a SequenceAction.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Import.ImportWorker;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickingDialog extends JDialog implements ActionListener
{
    /**
     * These initializers index strings, which works because the static initializer at the end of
     * the class runs during class initialization, before any constructor or instance field
     * initializer.
     */
    protected JButton okButton = new JButton(strings[1]);
    protected JButton cancelButton = new JButton(strings[6]);
    
    protected JTextField nameField = new JTextField("");
    protected JTextField pathField = new JTextField(strings[5]);
    protected JTextField descriptionField = new JTextField(strings[7]);
    
    /**
     * Only the OK handler sets this to true, and showDialog clears it at every opening, so a value
     * read after showDialog returns reflects that one opening.
     */
    public boolean accepted = false;
    
    public PickingDialog()
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());
            
            LinearLayoutWidget vlayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            
            // Three rows, each pairing a label with one of the text fields: row 0 name, row 1
            // path, row 2 description.
            GridLayoutWidget ggrid = vlayout.createGridLayoutWidget(3, 0);
            ggrid.addSimple(0, new JLabel(strings[8]), nameField);
            ggrid.addSimple(1, new JLabel(strings[3]), pathField);
            ggrid.addSimple(2, new JLabel(strings[9]), descriptionField);
            
            vlayout.addStretch(10);
            
            LinearLayoutWidget hlayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            
            hlayout.addComponent(okButton, 0);
            hlayout.addComponent(cancelButton, 0);

            //set button listeners
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            hlayout.addStretch(10);
            
            //add content to the dialog...
            getContentPane().add(vlayout, strings[2]);
            // Both panels are placed with region names taken from the string table rather than
            // BorderLayout constants.
            getContentPane().add(hlayout, strings[0]);

            //set some window properties, including the dialog size, position, and modality
            setModalityType(ModalityType.APPLICATION_MODAL);
            // Closing through the window frame only hides the dialog, so setVisible returns with
            // accepted still false.
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            // pack computes the preferred size first; the width is then widened by 100 pixels and
            // the height kept.
            setSize(getSize().width + 100, getSize().height);
            setTitle(strings[4]);
            setLocationRelativeTo(null);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void disableOk()
    {
        try
        {
            // The OK button follows isConfirmable; in this class that returns true, so OK stays
            // enabled unless a subclass overrides it.
            okButton.setEnabled(isConfirmable());
            descriptionField.getText();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }        
    }
    
    public void showDialog()
    {
        try
        {
            //show the dialog...
            accepted = false;

            // This has to run before setVisible, because showing an application-modal dialog
            // blocks this thread until it is closed.
            disableOk();

            // setVisible returns only after dispose or hide, so requestFocus runs once the dialog
            // is already closed.
            setVisible(true);
            requestFocus();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    protected boolean isConfirmable()
    {
        return true;
    }
    
    public void run()
    {
        try
        {
            // The import worker is the only step in this processing sequence, and it is set to
            // sequential mode before the sequence is wrapped in an action.
            EnsembleWorker_Sequence import_sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
            
            ImportWorker import_worker = new ImportWorker();
            import_worker.setImportMode(ImportWorker.ImportMode.Sequential);
            
            import_sequence.add(import_worker);

            SequenceAction import_action = new SequenceAction();
            import_action.sequence = import_sequence;
            RefractionSession.getInstance().execute(import_action);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Sources are compared by identity with the two button fields, so events from any
            // other component fall through without effect.
            if(e.getSource() == okButton)
            {
                accepted = true;
                // accepted is set before dispose so the caller sees true as soon as the blocked
                // setVisible call returns.
                dispose();
            }
            else if(e.getSource() == cancelButton)
            {
                dispose();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    
    private static final String[] strings;
    
    //decodes the dialog texts from two encoded blocks of length-prefixed chunks
    static
    {
        // Room for ten entries; a further chunk would throw out of bounds during class
        // initialization.
        String[] ss = new String[10];
        int count = 0;
        
        String s = "";
        int length = s.length();
        // Starting chunk length and key for the first block.
        int chunk = 5;
        int key = 4;
        // Starts at -1 because the loop increments pos first, so the first chunk begins at index
        // 0; later increments step over the length character.
        int pos = -1;
        boolean lastBlock = false;
        
        while(true)
        {
            pos++;
            // A chunk that would run past the end of the current block stops the whole loop, not
            // just the block.
            if (pos + chunk > s.length()) break;
            char[] chars = s.substring(pos, pos + chunk).toCharArray();
            
            for(int k = 0; k < chars.length; k++)
            {
                int mask;
                switch(k % 7)
                {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                // Each character is XORed with the key combined with one of seven masks chosen by
                // k % 7; for index 0 of the first block that is 4 ^ 71 = 67.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            
            ss[count++] = new String(chars).intern();
            
            pos += chunk;
            // The character after a chunk gives the next chunk length; for example a 5-char chunk
            // at 0 leaves pos at 5, charAt(5) is read, and the next chunk starts at 6.
            if(pos < length)
            {
                chunk = s.charAt(pos);
                continue;
            }
            
            if(lastBlock)
            {
                break;
            }
            
            // Switches to the second block with its own first chunk length 12 and key 83;
            // lastBlock makes the loop end after this block.
            s = "";
            length = s.length();
            chunk = 12;
            key = 83;
            pos = -1;
            lastBlock = true;
        }
        
        strings = ss;
    }
}
