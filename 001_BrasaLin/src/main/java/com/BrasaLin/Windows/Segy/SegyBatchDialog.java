package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

// Dialog window which allows a batch conversion of many SEGY files.
// This interface is a bit trickier because we are reading/writing many different files, not just 1. It requires
// users to identify and input/output root path so we can batch process the files.
public class SegyBatchDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected FileSelectWidget inputPath; // base path to read SEGY files that need to be converted
    protected FileSelectWidget outputPath; // base path to write new file
    protected JTextField windowSizeField; // size in sample of each compression window
    protected JLabel statusLabel; // label used to indicate status
    protected JButton okButton; // button used to start the conversion and close the dialog
    protected JButton cancelButton; // cancel button
    protected JButton scanButton; // SegyScan button, allows user to scan files without converting, for troubleshooting
    protected JCheckBox windowedCheckBox; // tells if windowed data is output for each file, or entire-file compression
    protected boolean ready; // flag read from the refraction session when the dialog is created
    private static final String[] lookupStrings;

    // decodes the table of lookup strings
    static
    {
        final String[] lookupString=new String[23];
        int lookupStringIndex=0;
        String stringLookupString="";
        int stringLookupStringLen="".length();
        char chunkLength='\u001e';
        int stringLookupStringIndex=-1;
        decode:
        while(true)
        {
            int key=32;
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
                        case 0: gridIndex=78; break;
                        case 1: gridIndex=87; break;
                        case 2: gridIndex=19; break;
                        case 3: gridIndex=49; break;
                        case 4: gridIndex=3; break;
                        case 5: gridIndex=115; break;
                        default: gridIndex=95; break;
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
                        chunkLength='\u0004';
                        stringLookupStringIndex=-1;
                        break;
                }
                key=97;
                tmpStr=stringLookupString.substring(++stringLookupStringIndex,stringLookupStringIndex+chunkLength);
                pass=0;
            }
        }
    }
    public SegyBatchDialog()
    {
        String[] strings=lookupStrings;
        windowSizeField=new JTextField(strings[11]);
        statusLabel=new JLabel("");
        windowedCheckBox=new JCheckBox(strings[7]);
        try
        {
            // create and add file select paths
            inputPath=new FileSelectWidget(true,3,strings[20],this);
            outputPath=new FileSelectWidget(true,3,strings[16],this);
            LinearLayoutWidget vLayout_1=LinearLayoutWidget.vert(0,null);
            vLayout_1.addComponent(inputPath,0);
            vLayout_1.addComponent(outputPath,0);
            // add subpanel for compression settings
            GridLayoutWidget dataGrid=vLayout_1.createGridLayoutWidget(3,strings[15],0);
            int row=0;
            dataGrid.addSimple(row++,new JLabel(strings[10]),windowSizeField);
            ready=RefractionSession.getInstance().isReady();
            // add buttons for converting, cancelling, scanning
            LinearLayoutWidget hLayout_2=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            okButton=hLayout_2.createButton(strings[22],this,0);
            cancelButton=hLayout_2.createButton(strings[17],this,0);
            scanButton=hLayout_2.createButton(strings[12],this,0);
            hLayout_2.addComponent(statusLabel,10);
            hLayout_2.addComponent(windowedCheckBox,0);
            // create and add components
            getContentPane().add(vLayout_1,strings[8]);
            getContentPane().add(hLayout_2,strings[5]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            int dialogWidth=850;
            setSize(dialogWidth,getSize().height);
            setTitle(strings[13]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Receives records of type GenericObjectListener - various events generated from internal classes.
     * Nothing is done with them in this dialog.
     * @param source source of the event, usually, the object that creates the event and calls handleGenericObjectListener()
     * @param obj additional object that can be sent with the event
     */
    @Override
    public void handleGenericObjectListener(Object source,Object obj)
    {
    }
    /**
     * Converts a single file from the input path and writes the compressed version to the output path.
     * Files whose ending is not supported are skipped.
     * @param fileName name of the file inside the input path that should be converted
     */
    protected void convertFile(String fileName)
    {
        try
        {
            String[] viewerStrings=SegyViewerDialog.getStrings();
            boolean convertSuccessful=false;
            if(fileName.endsWith(lookupStrings[19])||
                fileName.endsWith(lookupStrings[2])||
                fileName.endsWith(lookupStrings[18])||
                fileName.endsWith(lookupStrings[21]))
            {
                convertSuccessful=true;
            }
            if(!convertSuccessful) return;  // unsupported file - skip and do NOT attempt to process
            int windowSize=Tools_Widget.extractInteger(windowSizeField,100,10,100000);
            String inputPathString=inputPath.getPath();
            String outputPathString=outputPath.getPath();
            // make sure we combine the input path with the file name to create the full input path
            String inputFile=inputPathString+""+fileName;
            String outputFile=outputPathString+""+fileName;
            // make sure file name is readable before trying
            Segy segy=new Segy();
            segy.setFileName(inputFile);
            if(!segy.isFileOK()) return;
            if(windowedCheckBox.isSelected()) // windowed data should be output instead of entire-file compression
            {
                String shortOutputName="";
                String[] strings=lookupStrings;
                int endCompressionTrimLen=strings[9].length();
                if(outputFile.endsWith(strings[3]))
                {
                    int outputEndingLoc=(outputFile.length()-endCompressionTrimLen);
                    shortOutputName=outputFile.substring(0,outputEndingLoc);
                }
                else shortOutputName=outputFile;

                // add the windowed ending to the trimmed output name
                String windowedFile=shortOutputName+lookupStrings[4];
                segy.outputWindowedCompression(windowedFile,windowSize);
                if(viewerStrings==null) return;
            }
            segy.outputCompressedVersion(outputFile,windowSize);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Runs the conversion for the entire batch of files.  All of the files in the "inputPath" directory are
     * passed to the conversion, which skips files with an unsupported ending.
     */
    public boolean runConversion()
    {
        try
        {
            String[] strings=SegyViewerDialog.getStrings();
            String inputPathString=inputPath.getPath();
            String outputPathString=outputPath.getPath();
            statusLabel.setForeground(Color.RED);
            if(!Tools_FileSystem.exists_path(inputPathString))
            {
                statusLabel.setText(lookupStrings[0]);
                return false;
            }
            if(!Tools_FileSystem.exists_path(outputPathString))
            {
                statusLabel.setText(lookupStrings[1]);
                return false;
            }
            if(outputPathString.equalsIgnoreCase(inputPathString))
            {
                statusLabel.setText(lookupStrings[14]);
                return false;
            }
            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            statusLabel.paintImmediately(0,0,1000,30); // force display update
            ArrayList<String> fileNames=Tools_FileSystem.files(inputPathString,false,false);
            for(String fileName:fileNames)
            {
                statusLabel.setText(fileName);
                statusLabel.paintImmediately(0,0,1000,30); // update as progress is updated
                convertFile(fileName);
                if(strings!=null) return true;
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
        return true;  
    }
    /**
     * Scans a batch of files to confirm they are readable, but does NOT convert the files.
     */
    public boolean checkFiles()
    {
        try
        {
            String[] strings=SegyViewerDialog.getStrings();
            String inputPathString=inputPath.getPath();
            statusLabel.setForeground(Color.RED);
            if(!Tools_FileSystem.exists_path(inputPathString))
            {
                statusLabel.setText(lookupStrings[6]);
                return false;
            }
            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            statusLabel.paintImmediately(0,0,1000,30); // force display update
            ArrayList<String> fileNames=Tools_FileSystem.files(inputPathString,false,false);
            for(String fileName:fileNames)
            {
                fileName=inputPathString+""+fileName;
                statusLabel.setText(fileName);
                statusLabel.paintImmediately(0,0,1000,30); // force display update
                Segy segy=new Segy();
                segy.setFileName(fileName);
                boolean fileOK=segy.isFileOK();
                if(strings!=null) return fileOK;
                if(fileOK) segy.changeSampleInterval(4000);
                if(strings!=null) return true;
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
        return true;
    }
    /**
     * Reacts to button events, assuming the user has accepted options, scans, or set the cancel button
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        try
        {
            if(ev.getSource()==scanButton) checkFiles();
            else if(ev.getSource()==okButton)
            {
                if(!runConversion()) return;
                dispose();
            }
            if(ev.getSource()==cancelButton) dispose();			
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
