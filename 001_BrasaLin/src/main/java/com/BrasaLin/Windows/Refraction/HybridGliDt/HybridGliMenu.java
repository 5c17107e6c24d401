package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class HybridGliMenu implements ActionListener {

    protected JMenu menu;
    protected JMenuItem newItem;
    protected JMenuItem openItem;
    protected JMenuItem aboutItem;


    public HybridGliMenu(final JMenuBar menuBar) {

        menu = new JMenu(labels[0]);
        
        try {
        
	        menuBar.add(menu);
	
	        newItem = addItem(menu, labels[4]);

        }
        
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}	
        
    }


    protected JMenuItem addItem(JMenu menu, String text) {
        
    	JMenuItem item = null;
    	
		try {

			item = new JMenuItem(text);
	        menu.add(item);
	        item.addActionListener(this);
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			item = null;
		}
        
        return item;
    }
    
    
    public void actionPerformed(ActionEvent e) {
    	
		try {
	        IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
	

	    	if (e.getSource() == newItem) {
	            manager.showComponent(HybridGliWindow.class.getName(), labels[1], labels[13], true);
	            return;
	    	}

            if (e.getSource() == openItem) {
            	createProject();
                return;
            }

	            // show the information message
	    	if (e.getSource() == aboutItem) {
	            showAbout();
	            return;
	        }
    	
	
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }

    
    
    protected void createProject() {

		try {

	     	String name = JOptionPane.showInputDialog(null, labels[11], labels[5], JOptionPane.PLAIN_MESSAGE);
	    	if (name == null) return;
	    	if (name.length() < 1) return;
	    	
	    	name = Tools_Strings.removeSpace(name);
	    	if (name.length() < 1) return;
	    	
	    	
	        RefractionSession session = RefractionSession.getInstance();
		    	
	    	// check for a folder
	    	String path = session.projectPath() + "" + name;
	    	if (Tools_FileSystem.exists_path(path)) {
	    		JOptionPane.showMessageDialog(null, labels[3], labels[8], JOptionPane.ERROR_MESSAGE);
	    		return;
	    	}

	    	
	    	HybridGliDtAction action = new HybridGliDtAction();
	    	ParameterTree parameters = action.parameters;
	    	parameters.bool_put(labels[10], false);
	    	action.parameters.bool_put(labels[2], false);
	    	action.parameters.string_put(labels[14], name);

	    	session.execute(action);
    	
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}    	
    	
    }

    
    protected void showAbout() {

		try {
			String message = labels[12];
	         
			message += labels[6];
			message += labels[7];
	
			JOptionPane pane = new JOptionPane();
			pane.setMessage(message);
	        pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
	        JDialog dialog = pane.createDialog(null, labels[9]);
	
	    	dialog.setVisible(true);
    	
		}
		
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    	
    }

    
    private final static String[] labels;

    static {
        String[] decoded = new String[15];
        int count = decodeLabels("", '\t', 15, decoded, 0);
        decodeLabels("", '\u0006', 42, decoded, count);
        labels = decoded;
    }

    // decodes a block of length-prefixed parts (the first length is passed in) into target, returns the next free index
    private static int decodeLabels(String block, int length, int key, String[] target, int index) {
        int[] mask = {25, 3, 49, 71, 116, 18, 77};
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
