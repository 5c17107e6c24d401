package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

// Dialog window which accepts a user input onto a path containing segy files to convert.
public class SegyPathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected JButton okButton; // used to accept the selected path
    protected JButton cancelButton; // used to return without accepting a path
    protected FileSelectWidget pathField; // contains the input path which will be processed
    public String selectedPath; // raw input path that we will process
    public boolean confirmed; // gets set to true if the user clicked the ok button after selecting a path, and false otherwise
    private static final String[] lookupStrings;

    // decodes the table of lookup strings
    static
    {
        final String[] lookupString=new String[6];
        int lookupStringIndex=0;
        String stringLookupString="";
        int stringLookupStringLen="".length();
        char chunkLength='\u0019';
        int stringLookupStringIndex=-1;
        decode:
        while(true)
        {
            int key=73;
            if(stringLookupStringIndex+1+chunkLength>stringLookupString.length()){lookupStrings=lookupString;break decode;}
            String tmpStr=stringLookupString.substring(++stringLookupStringIndex,stringLookupStringIndex+chunkLength);
            int pass=-1;
            while(true)
            {
                char[] tmpCharArray=tmpStr.toCharArray();
                for(int ci=0;ci<tmpCharArray.length;ci++)
                {
                    int gridIndex;
                    switch(ci%7)
                    {
                        case 0: gridIndex=33; break;
                        case 1: gridIndex=32; break;
                        case 2: gridIndex=23; break;
                        case 3: gridIndex=14; break;
                        case 4: gridIndex=112; break;
                        case 5: gridIndex=82; break;
                        default: gridIndex=110; break;
                    }
                    tmpCharArray[ci]=(char)(tmpCharArray[ci]^(key^gridIndex));
                }
                String decoded=new String(tmpCharArray).intern();
                switch(pass)
                {
                    case 0:
                        lookupString[lookupStringIndex++]=decoded;
                        if((stringLookupStringIndex+=chunkLength)<stringLookupStringLen)
                        {
                            chunkLength=stringLookupString.charAt(stringLookupStringIndex);
                            break;
                        }
                        lookupStrings=lookupString;
                        break decode;
                    default:
                        lookupString[lookupStringIndex++]=decoded;
                        if((stringLookupStringIndex+=chunkLength)<stringLookupStringLen)
                        {
                            chunkLength=stringLookupString.charAt(stringLookupStringIndex);
                            continue decode;
                        }
                        stringLookupString="";
                        stringLookupStringLen="".length();
                        chunkLength='\u001d';
                        stringLookupStringIndex=-1;
                        break;
                }
                key=73;
                tmpStr=stringLookupString.substring(++stringLookupStringIndex,stringLookupStringIndex+chunkLength);
                pass=0;
            }
        }
    }
    public SegyPathDialog()
    {

        String[] strings=lookupStrings;
        okButton=new JButton(strings[5]);
        cancelButton=new JButton(strings[3]);
        confirmed=false;    // will be true if user clicks ok, false if cancelled
        try
        {
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget vLayout_1=LinearLayoutWidget.vert(3,null);
            pathField=new FileSelectWidget(false,3,strings[4],this);
            pathField.directoryMode=true;
            vLayout_1.addComponent(pathField,0);
            LinearLayoutWidget hLayout_2=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            hLayout_2.addComponent(okButton,0);
            hLayout_2.addComponent(cancelButton,0);
            hLayout_2.addStretch(10);
            getContentPane().add(vLayout_1,strings[2]);
            getContentPane().add(hLayout_2,strings[1]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setSize(new Dimension(300,200));
            setTitle(strings[0]);
            setLocationRelativeTo(null);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Shows the dialog. It should be modal, so setVisible(true) call stops code progress until dialog is closed
     */
    public void showDialog()
    {
        try
        {
            confirmed=false; // must be set true before exiting if success
            setVisible(true);
            requestFocus();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

	public void handleGenericObjectListener(Object source, Object obj)
	{
        // do nothing - no selectors to support in this dialog
	}

    /**
     * Manages user input on the dialog window
     */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		try
		{
			if(ev.getSource()==okButton)
			{
                if(pathField.getPath()!=null)
                {
                    selectedPath=pathField.getPath();
                    confirmed=true;
                    dispose();
                }
                else confirmed=false;
			}
			else if(ev.getSource()==cancelButton) dispose();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
