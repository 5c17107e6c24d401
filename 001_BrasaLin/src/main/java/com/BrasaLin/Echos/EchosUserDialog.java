package com.BrasaLin.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EchosUserDialog {
 
	   /**
	    * Display a dialog prompting the user for the Echos user name
	    */
	   public static void promptEchosUser(){
		
		   try {
			   
				String header = messages[0];
			    String prompt = messages[1];
			    String currentUser = SharedApplicationData.singleton().getEchosUser();
			   
			    int width = 100;
			
			    JLabel promptLabel = new JLabel(prompt);
			    GridLayout myGrid = new GridLayout(1,2,10,10);
			    JPanel gridPanel = new JPanel(myGrid);
			    Dimension d = new Dimension(width*4,50);
			    gridPanel.setPreferredSize(d);
			    JTextField inputField = new JTextField(currentUser);
			    gridPanel.add(promptLabel);
			    gridPanel.add(inputField);
			   
			   
			    int result = JOptionPane.showConfirmDialog(null, gridPanel,
			            header, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			    if (result == JOptionPane.OK_OPTION) {
			    	String echosUser = inputField.getText();
			    	SharedApplicationData.singleton().setEchosUser(echosUser);
			}
		 
		    
		   }
		     catch (Exception e) {
			        ExceptionMonitor.add(e);
		     }
    }
	   
	   private static final String[] messages;

	   // decodes the message table
	   static {
		   String[] decoded = new String[2];
		   int count = 0;
		   String encoded = "";
		   int encodedLength = "".length();
		   char chunkLength = '\u000f';
		   int pos = -1;
		   outer:
		   while (true) {
			   pos++;
			   if (pos + chunkLength > encodedLength) { messages = decoded; break outer; }
			   char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			   int charCount = chars.length;
			   int key = 121;
			   int index = 0;
			   while (true) {
				   if (charCount <= index) {
					   String value = new String(chars).intern();
					   decoded[count++] = value;
					   if ((pos += chunkLength) < encodedLength) {
						   chunkLength = encoded.charAt(pos);
						   break;
					   }
					   messages = decoded;
					   break outer;
				   }
				   int mask;
				   switch (index % 7) {
					   case 0:
						   mask = 26;
						   break;
					   case 1:
						   mask = 23;
						   break;
					   case 2:
						   mask = 59;
						   break;
					   case 3:
						   mask = 19;
						   break;
					   case 4:
						   mask = 119;
						   break;
					   case 5:
						   mask = 90;
						   break;
					   default:
						   mask = 7;
						   break;
				   }
				   chars[index] = (char) (chars[index] ^ (key ^ mask));
				   index++;
			   }
		   }
	   }

}
