package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

/**
* a dialog to choose a count from 1 to 10
*/
public class ChoiceDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener {

	protected boolean accepted = false;
	
    // controls
    protected JButton okButton = new JButton(labels[4]);
    protected JButton cancelButton = new JButton(labels[5]);

	// elements to choose the number to show
    protected JComboBox countBox = new JComboBox();

	
	
	public ChoiceDialog() {
		
		int count = GliConfig.getDefaultCount();

        try {getContentPane().setLayout(new BorderLayout());

	        for (int i=1; i<=10; i++) {
	            String s = Integer.toString(i);
	            countBox.addItem(s);
	        }
			count = RefractionSession.getInstance().getCount();
			countBox.setSelectedIndex(count-1);

        	
            LinearLayoutWidget vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            
            LinearLayoutWidget topRow = vert.createVertical(3, labels[0], 0);
            topRow.add(countBox);
            
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(okButton, 0);
            buttons.addComponent(cancelButton, 0);
            
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // add to the form
            buttons.addStretch(10);
	        getContentPane().add(vert, labels[1]);
	        getContentPane().add(buttons, labels[3]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	    	setDefaultCloseOperation(HIDE_ON_CLOSE);
	    	setSize(350, 150);
	    	setTitle(labels[2]);
	        setLocationRelativeTo(null);	// center the dialog
			
        }
        
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}
	
	public void showDialog() {
		try {
			
			accepted = false;
			setVisible(true);
            requestFocus();
			
		}
	
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}	
	
	public void actionPerformed(ActionEvent e) {	
		try {


            // handle controls
        	if (e.getSource() == okButton) {

    			int count = countBox.getSelectedIndex() + 1;
    			int oldCount = RefractionSession.getInstance().getCount();
    			if (oldCount != count) {
    				RefractionSession.getInstance().getCurrentSequence().reset();
    			}
    			RefractionSession.getInstance().setCount(count);

                accepted = true;
                this.dispose();
        	
            }

            if (e.getSource() == cancelButton) {
                this.dispose();
        	
            }

		}
	
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}

	public void handleGenericObjectListener(Object sender, Object value) {
		try {
            if (sender == countBox) {

    		}
		}
		
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
		
	}

	public void handleParameterWidgetChanged(Object Sender) {
        
	}

	public void itemStateChanged(ItemEvent event) {
		
	}
	
    private final static String[] labels;

    static {
        String[] decoded = new String[6];
        int count = decodeLabels("", '8', 10, decoded, 0);
        decodeLabels("", '\u0002', 19, decoded, count);
        labels = decoded;
    }

    // decodes a block of length-prefixed parts (the first length is passed in) into target, returns the next free index
    private static int decodeLabels(String block, int length, int key, String[] target, int index) {
        int[] mask = {81, 45, 90, 100, 83, 86, 87};
        int pos = 0;
        while (true) {
            if (pos + length > block.length()) return index;
            char[] chars = block.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= block.length()) {
                return index;
            }
            length = block.charAt(pos);
            pos++;
        }
    }
	
}
