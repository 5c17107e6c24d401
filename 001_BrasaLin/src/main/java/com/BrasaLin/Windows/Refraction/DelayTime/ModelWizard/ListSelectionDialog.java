package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListSelectionDialog extends JDialog implements ActionListener, ListSelectionListener {
    protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton closeButton;
    protected JList list;
    protected ArrayList<String> items;

    public ListSelectionDialog(Frame frame, String title) {
        super(frame, title, true);
    	closeButton = new JButton(strings[0]);
        list = new JList<>();
        items = new ArrayList<>();
        try {
        	//Init panel
        	getContentPane().setLayout(new BorderLayout());
        	
			
			//Add list panel
			getContentPane().add(new JScrollPane(list), strings[2]);
			list.addListSelectionListener(this);
            list.setSelectionMode(0);
            items = DelayModel.listNames();
            list.setListData(items.toArray());

            //Create button panel
			buttonPanel.addStretch(12);
			buttonPanel.addComponent(closeButton, 0);
			buttonPanel.addStretch(12);
			closeButton.addActionListener(this);
			getContentPane().add(buttonPanel, strings[1]);
			
			//Show dialog
            setDefaultCloseOperation(2);
            setSize(300, 380);
            setLocationRelativeTo(null);
            setVisible(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public void valueChanged(ListSelectionEvent event) {
        try {
            int selectedIndex = this.list.getSelectedIndex();
            if(selectedIndex >= 0) {
            	SharedApplicationData.singleton().userData = this.items.get(selectedIndex);
                this.dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void actionPerformed(ActionEvent event) {
        try {
            if(event.getSource() == this.closeButton) {
            	SharedApplicationData.singleton().userData = null;
                this.dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        decode:
        while(true) {
            position++;
            if (position + chunkLength > data.length()) { strings = decoded; break decode; }
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int key = 100;
            for(int index = 0; index < chars.length; index++) {
                int mask;
                switch(index % 7) {
                case 0:
                    mask = 127;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 88;
                    break;
                case 4:
                    mask = 25;
                    break;
                case 5:
                    mask = 122;
                    break;
                default:
                    mask = 49;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue decode;
            }
            strings = decoded;
            break;
        }

    }
}
