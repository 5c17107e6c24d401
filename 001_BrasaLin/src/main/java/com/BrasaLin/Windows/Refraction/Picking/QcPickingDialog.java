/*
 * Builds a modal dialog that collects quality-control settings for picking and passes them to the
 * refraction session. It holds a primary value, a secondary value gated by one checkbox and a
 * tertiary value gated by another. Texts and map keys come from a string table filled by a static
 * initializer. actionPerformed keeps each gated field's enabled state in line with its checkbox,
 * relabels OK when the secondary checkbox changes, and closes on OK or Cancel. After the caller
 * reads accepted, run parses the three fields and hands a QcParameters object to
 * RefractionSession.runQc.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcParameters;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class QcPickingDialog extends JDialog implements ActionListener
{
    /**
     * These button instances are replaced in the constructor by ones from hlayout.createButton, so
     * the initial objects are not the ones placed in the dialog.
     */
    protected JButton okButton = new JButton(strings[21]);
    protected JButton cancelButton = new JButton(strings[19]);
    
    protected JTextField primaryField = new JTextField(strings[20]);
    protected JTextField secondaryField = new JTextField("");
    protected JCheckBox secondaryToggle = new JCheckBox(strings[12]);
    
    protected JCheckBox tertiaryToggle = new JCheckBox(strings[5]);
    protected JTextField tertiaryField = new JTextField(strings[11]);
    
    /**
     * Set true only by the OK handler and cleared by showDialog, so it describes the most recent
     * opening once showDialog returns.
     */
    public boolean accepted = false;
    
    public QcPickingDialog()
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());
            
            LinearLayoutWidget vlayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            
            // A heading label above the two titled grids.
            vlayout.createLabel(strings[18], 0, 0);
            
            GridLayoutWidget grid = vlayout.createGridLayoutWidget(3, strings[17], 0);
            grid.addSimple(0, new JLabel(strings[14]), primaryField);
            grid.addSimple(1, new JLabel(""), secondaryToggle);
            grid.addSimple(2, new JLabel(strings[2]), secondaryField);
            
            secondaryToggle.setSelected(false);
            secondaryToggle.addActionListener(this);
            // The secondary field starts disabled because its checkbox is explicitly unselected
            // just above.
            secondaryField.setEnabled(secondaryToggle.isSelected());
            
            
            grid = vlayout.createGridLayoutWidget(3, strings[13], 0);
            grid.addSimple(0, new JLabel(""), tertiaryToggle);
            grid.addSimple(1, new JLabel(strings[1]), tertiaryField);

            tertiaryToggle.addActionListener(this);
            // The tertiary checkbox is never set explicitly, so the field starts in whatever state
            // the checkbox was created with.
            tertiaryField.setEnabled(tertiaryToggle.isSelected());
            
            vlayout.addStretch(10);
            
            LinearLayoutWidget hlayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            // Reassigning the fields here matters because actionPerformed identifies OK and Cancel
            // by comparing against these references.
            cancelButton = hlayout.createButton(strings[15], this, 0);
            okButton = hlayout.createButton(strings[0], this, 0);

            hlayout.addStretch(10);
            
            //add content to the dialog...
            getContentPane().add(vlayout, strings[3]);
            getContentPane().add(hlayout, strings[7]);

            //set some window properties, including the dialog size, position, and modality
            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            // After pack sizes the content, the width grows by 100 pixels and the height stays.
            setSize(getSize().width + 100, getSize().height);
            setTitle(strings[9]);
            setLocationRelativeTo(null);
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

            // The modal setVisible blocks until the dialog is disposed or hidden, so requestFocus
            // runs after it closes.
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
            // Each field is read through Tools_Widget.extractDouble with its own three numbers,
            // here 100, 20 and 1000 for the primary field.
            double primaryValue = Tools_Widget.extractDouble(primaryField, 100.0, 20.0, 1000.0);

            // The secondary value is parsed and stored even when its checkbox is off; the checkbox
            // state travels alongside it as a separate boolean entry.
            double secondaryValue = Tools_Widget.extractDouble(secondaryField, 5.0, 1.0, 50.0);

            QcParameters qc_parameters = new QcParameters();

            // The tertiary setting goes into dedicated fields of QcParameters, while the primary
            // and secondary values go into its parameters map under keys from the string table.
            qc_parameters.tertiaryEnabled = tertiaryToggle.isSelected();
            qc_parameters.tertiaryValue = Tools_Widget.extractDouble(tertiaryField, 150.0, 50.0, 2000.0);

            qc_parameters.parameters.double_put(strings[8], primaryValue);
            qc_parameters.parameters.double_put(strings[16], secondaryValue);
            qc_parameters.parameters.bool_put(strings[10], secondaryToggle.isSelected());

            RefractionSession.getInstance().runQc(qc_parameters);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }        
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Fetched on every event and before the try, so an exception thrown here is not routed to
        // ExceptionMonitor by the catch below.
        int[] first_idx_array = PickControl.getFlags();
        
        try
        {
            // Both fields are re-synced on every event, whichever component fired it.
            secondaryField.setEnabled(secondaryToggle.isSelected());
            tertiaryField.setEnabled(tertiaryToggle.isSelected());
            
            if(e.getSource() == secondaryToggle)
            {
                // OK gets the strings[4] label only when the checkbox is selected and getFlags
                // returned a non-null array; otherwise it gets the strings[6] label.
                if(secondaryToggle.isSelected())
                {
                    okButton.setText(strings[4]);

                    //the label is reset when no index array is available
                    if(first_idx_array == null)
                    {
                        okButton.setText(strings[6]);
                    }
                }
                else
                {
                    okButton.setText(strings[6]);
                }
            }

            // A checkbox event can relabel OK but never matches a button, so it leaves the dialog
            // open.
            if(e.getSource() == okButton)
            {
                accepted = true;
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
        // Room for twenty-two entries; one more chunk would throw out of bounds during class
        // initialization.
        String[] ss = new String[22];
        int count = 0;
        
        String s = "";
        int length = s.length();
        // The first block starts with a chunk length of 20 and key 117.
        int chunk = 20;
        int key = 117;
        int pos = -1;
        boolean lastBlock = false;
        
        while(true)
        {
            pos++;
            if (pos + chunk > s.length()) break;
            char[] chars = s.substring(pos, pos + chunk).toCharArray();
            
            for(int k = 0; k < chars.length; k++)
            {
                int mask;
                switch(k % 7)
                {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 127;
                        break;
                    case 5:
                        mask = 34;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                // Character k is XORed with the key and the mask for k % 7; at index 0 of the
                // first block that is 117 ^ 104 = 29.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            
            ss[count++] = new String(chars).intern();
            
            pos += chunk;
            if(pos < length)
            {
                // The character after each chunk holds the next chunk length, and the pos++ at the
                // top of the loop steps past it.
                chunk = s.charAt(pos);
                continue;
            }
            
            if(lastBlock)
            {
                break;
            }
            
            // Moves to the second block, whose first chunk length is 3 and key is 44; lastBlock
            // ends the loop once this block is used up.
            s = "";
            length = s.length();
            chunk = 3;
            key = 44;
            pos = -1;
            lastBlock = true;
        }
        
        strings = ss;
    }
}
