package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.MathHelper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker3 extends EnsembleWorker_Base
 implements GenericObjectListener.Listener,
            ActionListener, Messenger.Listener
{

  // data
  protected Ensemble currentEnsemble = null;
  
  protected LinearLayoutWidget editorPanel = null;
  protected ChoiceGroupWidget directionWidget;
  protected JTextField speedLowModeOneField,
                       speedHighModeOneField, 
                       speedLowModeTwoField,
                       speedHighModeTwoField,
                       angleField,
                       durationField;
  protected JTextField constantSpeedField;
  protected ComboStringListWrapper primaryComboList, secondaryComboList;
  protected JTextField distanceField,
                       attenuationField;
  
  
  protected Range_Double primaryRange = null,
                         secondaryRange = null;

  // tools
  protected MathHelper mathHelper = new MathHelper();

  
  
  public SyntheticTraceWorker3()
  {
    try
    {
      workerName = decodedStrings[15];
      workerCategory = decodedStrings[8];
      workerDescription = decodedStrings[28];
      isSource = true;
      acceptsInput = false;
      isSink = false;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  
  
  
  
 @Override
 public String uniqueID()
 {
   return decodedStrings[37];
 }
 
 
 public void handleMessenger(Messenger.Message message, Object info1, Object info2)
 {
   try
   {   
     if(message == Messenger.Message.ColumnsModified
         || message == Messenger.Message.ProjectVersionChanged)
     {
       try
       {
         refreshComboLists();
       }
       catch(Exception e)
       {
         throw wrapException(e);
       }
     }
   }
   catch(Exception e)
   {
     ExceptionMonitor.add(e);
   }
 }
 

 public void handleGenericObjectListener(Object source, Object message)
 {
   try
   {
     this.storeParameters(true);
     
     
     final String primaryName = this.primaryComboList.getSelectedString();
     final String secondaryName = this.secondaryComboList.getSelectedString();
    
     final int directionMode =  directionWidget.getSelectedIndex();
     
     
     
     try
     {
       // Enable the velocity-low-1 field
       speedLowModeOneField.setEnabled(directionMode == 1);
     }
     catch(Exception e)
     {
       throw wrapException(e);
     }
     
        
     try
     {
       // Enable the velocity-high-1 field
       speedHighModeOneField.setEnabled(directionMode == 1);;
     }
     catch(Exception e)
     {
       throw wrapException(e);
     }
     
    
     try
     {
       // Enable the velocity-high-2 field
       speedHighModeTwoField.setEnabled(directionMode == 2);
     }
     catch(Exception e)
     {
       throw wrapException(e);
     }
     
    
     try
     {
       // Enable the velocity-low-2 field
       speedLowModeTwoField.setEnabled(directionMode == 2);
     }
     catch(Exception e)
     {
       throw wrapException(e);
     }
    
     
     try
     {
       try
       {
         // Enable the angle field
         angleField.setEnabled(directionMode == 1 || directionMode == 2);
       }
       catch(Exception e)
       {
         throw wrapException(e);
       }
       
       
       try
       {
         // Enable the constant velocity box
         constantSpeedField.setEnabled(directionMode == 0);
       }
       catch(Exception e)
       {
         throw wrapException(e);
       }
       
     }
     catch(Exception e)
     {
       throw wrapException(e);
     }
     
     parameters.string_put(decodedStrings[51], primaryName);
     parameters.string_put(decodedStrings[59], secondaryName);
     
     broadcast(this, decodedStrings[7]);
   }
   catch(Exception e)
   {
     ExceptionMonitor.add(e);
   }
 }
 
 
 
  
  
  
  
  protected void refreshComboLists()
  {
    try
    {
      RefractionSession.ensureLoaded();
      
      if(editorPanel == null) return;
      
      ArrayList<String> list = null;
    
      if(AppType.isRefraction())
      {
        list = FlowControl.getColumnNames(decodedStrings[18]);
      }
      
      
      Collections.sort(list);
      primaryComboList.setStringArray(list);
      
      list = FlowControl.allColumnNames();
      secondaryComboList.setStringArray(list);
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
   // NOTE: Always broadcast settings changes.
   
   this.storeParameters(true);
   }
   catch(Exception e1)
   {
     ExceptionMonitor.add(e1);
   }
 }

 @Override
 public void getParametersFromWidget()
 {
   try
   {
     storeParameters(false);
   }
   catch(Exception e)
   {
     ExceptionMonitor.add(e);
   }
 }
 
 public void storeParameters(boolean allowBroadcast)
 {
   try
   {
     if(editorPanel == null) return;
    
     final String primaryName = this.primaryComboList.getSelectedString();
   
     final String secondaryName = this.secondaryComboList.getSelectedString();
   
     try
     {
       parameters.int_put(this.decodedStrings[10], 
                    directionWidget.getSelectedIndex());
      
       parameters.string_put(this.decodedStrings[51], primaryName);
       parameters.string_put(this.decodedStrings[59], secondaryName);
      
       parameters.double_put(this.decodedStrings[43],
                    Tools_Widget.extractDouble(speedLowModeTwoField,
                                                500, 200, 1000));
       
       parameters.double_put(this.decodedStrings[60],
                    Tools_Widget.extractDouble(speedHighModeTwoField,
                                                500, 200, 3000));

       parameters.double_put(this.decodedStrings[58],
                    Tools_Widget.extractDouble(speedLowModeOneField,
                                                500, 200, 1000));
       
       parameters.double_put(this.decodedStrings[22],
                    Tools_Widget.extractDouble(speedHighModeOneField,
                                                500, 200, 3000));

       parameters.double_put(this.decodedStrings[49],
                    Tools_Widget.extractDouble(angleField,
                                                50, 5, 90));

       parameters.double_put(this.decodedStrings[12],
                    Tools_Widget.extractDouble(constantSpeedField,
                                                500, 200, 1000));
            
       parameters.double_put(this.decodedStrings[55],
                    Tools_Widget.extractDouble(durationField,
                                                1000, 1000, 3000));

       parameters.double_put(this.decodedStrings[29],
                    Tools_Widget.extractDouble(distanceField,
                                                5000, 1000, 30000));
       
       parameters.double_put(this.decodedStrings[44],
                    Tools_Widget.extractDouble(attenuationField,
                                                10, 0, 100));
       
       
       if(allowBroadcast)
       {
         broadcast(this, this.decodedStrings[5]);
       }
     }
     catch(Exception e)
     {
       throw wrapException(e);
     }
   }
   catch(Exception e)
   {
     ExceptionMonitor.add(e);
   }
 }
 
 
 
 public void reloadEditorWidgetFromParams()
 {
 }
 
 @Override
 public boolean hasEditorWidget()
 {
   return true;
 }
 
 
 
 
 @Override
 public JComponent editorWidget() throws Exception
 {
   try
   {
     if(editorPanel == null)
     {
       editorPanel = LinearLayoutWidget.vert(3, null);

       double duration = parameters.double_get(decodedStrings[40], 1000);
       durationField = new JTextField(Double.toString(duration));
       durationField.addActionListener(this);
       editorPanel.addHorzPair(new JLabel(decodedStrings[13]),
                               0, durationField, 10);

       
       int directionMode =
         parameters.int_get(this.decodedStrings[56], 0);
        
       directionWidget = new ChoiceGroupWidget(LinearLayoutWidget.Direction.Horizontal,
                                               decodedStrings[32],
                                               decodedStrings[4],
                                               decodedStrings[11],
                                               decodedStrings[1]);
      
       directionWidget.setSelectedIndex(directionMode);
       editorPanel.addComponent(directionWidget, 0);
      
       directionWidget.getModel().addListener(this);
      
      
     
       directionMode =  directionWidget.getSelectedIndex();

   
       // ------ Directional parameters
       GridLayoutWidget gridLayout = editorPanel.createGridLayoutWidget(0, 0);
       int counter = 0;

       double speed = parameters.double_get(this.decodedStrings[46], 500);
       speedLowModeOneField = new JTextField(Double.toString(speed));
       speedLowModeOneField.addActionListener(this);
       speedLowModeOneField.setEnabled(directionMode == 1);

       speed = parameters.double_get(this.decodedStrings[20], 500);
       speedHighModeOneField = new JTextField(Double.toString(speed));
       speedHighModeOneField.addActionListener(this);
       speedHighModeOneField.setEnabled(directionMode == 1);

       speed = parameters.double_get(this.decodedStrings[21], 500);
       speedHighModeTwoField = new JTextField(Double.toString(speed));
       speedHighModeTwoField.addActionListener(this);
       speedHighModeTwoField.setEnabled(directionMode == 2);

       speed = parameters.double_get(this.decodedStrings[0], 500);
       speedLowModeTwoField = new JTextField(Double.toString(speed));
       speedLowModeTwoField.addActionListener(this);
       speedLowModeTwoField.setEnabled(directionMode == 2);

       double angle = parameters.double_get(this.decodedStrings[52], 50);
       angleField = new JTextField(Double.toString(angle));
       angleField.addActionListener(this);
       angleField.setEnabled(directionMode == 1 || directionMode == 2);
     
       gridLayout.addSimple(counter++, new JLabel(this.decodedStrings[38]), speedLowModeOneField);
       gridLayout.addSimple(counter++, new JLabel(this.decodedStrings[57]), speedHighModeOneField);
       gridLayout.addSimple(counter++, new JLabel(this.decodedStrings[35]), speedHighModeTwoField);
       gridLayout.addSimple(counter++, new JLabel(this.decodedStrings[27]), speedLowModeTwoField);
       gridLayout.addSimple(counter++, new JLabel(this.decodedStrings[48]), angleField);
      
       
       // ------ Constant velocity parameters
       speed = parameters.double_get(this.decodedStrings[47], 500);
       constantSpeedField = new JTextField(Double.toString(speed));
       constantSpeedField.addActionListener(this);
       constantSpeedField.setEnabled(directionMode == 0);
      
       gridLayout.addSimple(counter++, new JLabel(this.decodedStrings[36]), constantSpeedField);
       

       // get the initial combo lists settings
       String primaryName = parameters.string_get(this.decodedStrings[9], this.decodedStrings[41]);
       String secondaryName = parameters.string_get(this.decodedStrings[3], this.decodedStrings[54]);
      
       primaryComboList = new ComboStringListWrapper();
       primaryComboList.listener().addListener(this);
       primaryComboList.setPreferredSelected(primaryName);
      
      
       secondaryComboList = new ComboStringListWrapper();
       secondaryComboList.listener().addListener(this);
       secondaryComboList.setPreferredSelected(secondaryName);
      
      
       gridLayout.addSimple(counter++, new JLabel(this.decodedStrings[6]), primaryComboList);
       gridLayout.addSimple(counter++, new JLabel(this.decodedStrings[30]), secondaryComboList);

       // Distance and attenuation
       double distance = parameters.double_get(this.decodedStrings[2], 5000);
       double attenuation = parameters.double_get(this.decodedStrings[42], 0);
     
       distanceField = new JTextField(Double.toString(distance));
       attenuationField = new JTextField(Double.toString(attenuation));
       distanceField.addActionListener(this);
       attenuationField.addActionListener(this);
      
       gridLayout.addSimple(counter++, new JLabel(this.decodedStrings[33]), distanceField);
       gridLayout.addSimple(counter++, new JLabel(this.decodedStrings[19]), attenuationField);
       
      
       refreshComboLists();

       // Fill in any excess space
       editorPanel.addStretch(10);

       Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);         
    
       Messenger.singleton().addListener(this);
       getParametersFromWidget();
      
     }
     return editorPanel;
   }
   catch(Exception e)
   {
     ExceptionMonitor.add(e);
     throw e;
   }
 }


 
 
 
 
 protected void work(Ensemble ensemble) throws Exception
 {
   try
   {
     currentEnsemble = ensemble;

     if(ensemble.traceCount() < 1) return;

     try
     {
       this.storeParameters(false);
     }
     catch(Exception e)
     {
       throw wrapException(e);
     }
    
     try
     {
       if(primaryRange == null)
       {
         primaryRange = FlowControl.rangeFor(decodedStrings[50],
                                                          true, true);
       }
     }
     catch(Exception e)
     {
       throw wrapException(e);
     }
    
     try
     {
       if(secondaryRange == null)
       {
         secondaryRange = FlowControl.rangeFor(decodedStrings[14],
                                                            true, true);
       }
     }
     catch(Exception e)
     {
       throw wrapException(e);
     }

     final int mode = this.parameters.int_get(decodedStrings[10],
                                    0);
    
     final double speedLow2 = this.parameters.double_get(decodedStrings[43],
                                              500);
    
     final double speedHigh2 = this.parameters.double_get(decodedStrings[60],
                                                500);
    
     final double speedLow1 = this.parameters.double_get(decodedStrings[58],
                                                 500);

     final double speedHigh1 = this.parameters.double_get(decodedStrings[22], 
                                               500);

     final double angleDegrees = this.parameters.double_get(decodedStrings[49],
                                                 50);
     double angleFactor = Math.max(0.1, (angleDegrees * 0.01));
     angleFactor = Math.min(angleFactor, 0.9);

     // The primary averaged position
     double rangePrimary = primaryRange.range();
     double rangeMid = angleFactor * rangePrimary;
     rangePrimary = rangePrimary - rangeMid;
     double innerScale = primaryRange.rangeMin() + rangePrimary / 2;   
     double innerMax = primaryRange.rangeMax() - rangePrimary / 2;
      
     double rangeSlope = (speedHigh1 - speedLow1)
                          / (innerMax - innerScale);
     
     double rangeOffset = speedLow1 - (rangeSlope * innerScale);

     // The secondary averaged position
     double rangeSecondary = 0;
     
     double slope2 = 0, offset2 = 0, innerScale2 = 0, innerMax2 = 0;
     if(mode == 2)
     {
       rangeSecondary = secondaryRange.range();      
       rangeMid = angleFactor * rangeSecondary;
       rangeSecondary = rangeSecondary - rangeMid;
       innerScale2 = secondaryRange.rangeMin() + rangeSecondary / 2;

       innerMax2 = secondaryRange.rangeMax() - rangeSecondary / 2;

    
       slope2 = (speedLow2 - speedHigh2) / (innerMax2 - innerScale2);
       offset2 = speedHigh2 - (slope2 * innerScale2);
     }
     
     final int secondaryDirectionIndex = currentEnsemble.dictionary()
         .getEntryIndex(decodedStrings[26],
                        decodedStrings[31]);
     
     final int primaryDirectionIndex = currentEnsemble.dictionary()
         .getEntryIndex(decodedStrings[16],
                        decodedStrings[34]);
     
     final int p1IndexA = currentEnsemble.dictionary()
         .getEntryIndex(decodedStrings[45],
                                 decodedStrings[17]);
                                                  
     final int primaryIndexA = currentEnsemble.dictionary()
         .getEntryIndex(decodedStrings[62],
                                 decodedStrings[25]);
     
     final int p1IndexB = currentEnsemble.dictionary()
         .getEntryIndex(decodedStrings[24],
                                 decodedStrings[17]);
    
     final int primaryIndexB = currentEnsemble.dictionary()
         .getEntryIndex(decodedStrings[23],
                        decodedStrings[25]);
     
     // midpoint is the average of the positions
     double p1PosA = 0,
            p2Pos = 0;
    
     for(int x = 0; x < ensemble.traceCount(); x++)
     {
       EnsembleTrace trace = ensemble.trace(x);

       final double p1PointA = trace.header().getDouble(primaryIndexA);
       final double p1PointB = trace.header().getDouble(primaryIndexB);

       p1PosA = 0.5 * (p1PointA + p1PointB);

       // place in dictionary
       trace.header().putDouble(primaryDirectionIndex, p1PosA);


       final double p2PointA = trace.header().getDouble(p1IndexA);
       final double p2PointB = trace.header().getDouble(p1IndexB);

       p2Pos = 0.5 * (p2PointA + p2PointB);

       try
       {
         // place in dictionary
         trace.header().putDouble(secondaryDirectionIndex, p2Pos);
       }
       catch(Exception e)
       {
         throw wrapException(e);
       }
     }
    
    
     // With the primary and secondary positions in the header
     // the synthetic data can be built
    
     final double duration = this.parameters.double_get(decodedStrings[55], 1000);
     final double speedConstant = this.parameters.double_get(decodedStrings[12], 500);
     double speed = speedConstant;
     final double distance = this.parameters.double_get(decodedStrings[29], 5000);
     final double attenuation = this.parameters.double_get(decodedStrings[44], 0);
     double ttAdjust = attenuation / (distance * distance);
    
     String primaryField = this.parameters.string_get(decodedStrings[51], "");
     String secondaryField = this.parameters.string_get(decodedStrings[59], decodedStrings[54]);
    
     final double sampleInterval = 4;
     int sampleCount = (int) (0.5 + duration / sampleInterval);
     float sample[] = new float[sampleCount];
    
     final int primaryFieldIndexA = currentEnsemble.dictionary()
         .getEntryIndex(decodedStrings[23],
                        primaryField);
    
     final int primaryFieldIndexB = currentEnsemble.dictionary()
         .getEntryIndex(decodedStrings[62],
                      primaryField);
    
     final int secondaryFieldIndexA = currentEnsemble.dictionary()
         .getEntryIndex(decodedStrings[23],
                                 secondaryField);
    
     final int secondaryFieldIndexB = currentEnsemble.dictionary()
         .getEntryIndex(decodedStrings[62],
                                 secondaryField);
    
    
    
     final int offsetIndex = currentEnsemble.dictionary()
           .getEntryIndex(decodedStrings[16],
                                   decodedStrings[61]);
    
     final float soundCellWidth = 0.007F;// > 0
     final float soundCellHalfLength = 0.012F;// > 0
     double xOffset;
     double tt; // travel time
     double x = 0, y = 0;
     float exp = 0, ampScale = 0, t = 0;
     double cosScale = 0;
     for(int z = 0; z < ensemble.traceCount(); z++)
     {
       EnsembleTrace trace = ensemble.trace(z);
    
       x = trace.header().getDouble(primaryFieldIndexA);
       y = trace.header().getDouble(primaryFieldIndexB);
       xOffset = trace.header().getDouble(offsetIndex);

       // noise amplitude for this trace
       ampScale = (float) (trace.header().getDouble(secondaryFieldIndexB) + trace.header().getDouble(secondaryFieldIndexA));
    
       tt = ttAdjust * xOffset * xOffset;
    
       // Alter the speed based on the averaged position
       if(mode == 2)
       {
         double pos2 = trace.header().getDouble(secondaryDirectionIndex);
         if(pos2 <= innerScale2)
         {
           speed = speedHigh2;
         }
         if(pos2 >= innerMax2)
         {
           speed = speedLow2;
         }
         if(pos2 >= innerScale2 && pos2 <= innerMax2)
         {
           speed = (slope2 * pos2) + offset2;
         }
       }
      
       if(mode == 1)
       {
         double pos1 = trace.header().getDouble(primaryDirectionIndex);
         if(pos1 <= innerScale)
         {
           speed = speedLow1;
         }
         if(pos1 >= innerMax)
         {
           speed = speedHigh1;
         }
         if(pos1 >= innerScale && pos1 <= innerMax)
         {
           speed = (rangeSlope * pos1) + rangeOffset;
         }
       }
     
     
       for(int i = 0; i < sampleCount; ++i)
       {
         sample[i] = 0;
        
         t = (float) Math.abs(0.001 * (speed + x + y + tt)
                              - i * 0.001 * sampleInterval);
        
         exp = t / soundCellHalfLength;
         cosScale = t / soundCellWidth;
         float noise = ampScale * 2 * (0.5F - (float) Math.random());
         sample[i] += 100 *
                      ((float) (Math.cos(cosScale)
                      * Math.exp(-1 * exp)) + noise);
       }
      
       trace.data().insertArray(sample, sampleCount);
       trace.data().setFirstSampleCoord(0.0f);
       trace.data().setSampleInterval((float) sampleInterval);
     }
    
    
   }
   catch(Exception e)
   {
     ExceptionMonitor.add(e);
     workSucceeded = false;
     errorMessage = e.getMessage();
   }
 }
 
 


 public int outputCount() { return 1; }
 public boolean outputValid(int index) throws Exception
 {
   try
   {
     if(index != 0) return false;
   
     return currentEnsemble != null;
   }
   catch(Exception e)
   {
     throw wrapException(e);
   }

 }
 
 
 public String outputName(int index)throws Exception
 {
   try
   {
     if(index == 0) return decodedStrings[53];
   }
   catch(Exception e)
   {
     throw wrapException(e);
   }

   return decodedStrings[39];
 }
 
 
 @Override
 public Ensemble output(int index) throws Exception
 {
   try
   {
     if(index == 0) return currentEnsemble;
   
     return null;
   }
   catch(Exception e)
   {
     throw wrapException(e);
   }

 }
 
 
 private static Exception wrapException(Exception e)
 {
   return e;
 }
 
 
 
 
 
private static final String[] decodedStrings;
static
{
    final String[] strings = new String[63];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char partLength = '\b';
    int position = -1;
    decode: while (true)
    {
      int seed = 104;
      position++;
      if (position + partLength > data.length()) { decodedStrings = strings; break decode; }
      String part = data.substring(position, position + partLength);
      int block = -1;
      while (true)
      {
        char[] chars = part.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 4;
              break;
            case 1:
              mask = 110;
              break;
            case 2:
              mask = 45;
              break;
            case 3:
              mask = 71;
              break;
            case 4:
              mask = 64;
              break;
            case 5:
              mask = 119;
              break;
            default:
              mask = 1;
              break;
          }
          chars[index] = (char) (chars[index] ^ (seed ^ mask));
        }

        strings[count++] = new String(chars).intern();
        position += partLength;
        if (block == 0)
        {
          if (position >= dataLength)
          {
            decodedStrings = strings;
            break decode;
          }
          partLength = data.charAt(position);
        }
        else
        {
          if (position < dataLength)
          {
            partLength = data.charAt(position);
            continue decode;
          }
          // switch to the second encoded block
          data = "";
          dataLength = "".length();
          partLength = '\u0006';
          position = -1;
        }
        seed = 85;
        position++;
        part = data.substring(position, position + partLength);
        block = 0;
      }
    }
}
  
  
}
