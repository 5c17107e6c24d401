package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

public class AzimuthFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener,ItemListener
  {
  protected Ensemble ensemble = null;
  // Widgets
  protected LinearLayoutWidget editorLayout;
  protected SliderWidget azimuthSlider;
  protected SliderWidget elevationSlider;

  // Tools
  protected AzimuthSelector azimuthSelector = new AzimuthSelector();

  private static final String[] STRINGS;

  // Decodes the worker's text table
  static
    {
    String[] decoded = new String[13];
    int index = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char chunkLength = '\u0005';
    int position = -1;
    outer: while(true)
      {
      int key = 64;
      position++;
      if(position + chunkLength > encodedLength) { STRINGS = decoded; break outer; }
      String chunk = encoded.substring(position, position + chunkLength);
      int mode = -1;
      while(true)
        {
        int currentMode = mode;
        int modeCopy = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        char[] buffer = chars;
        int chunkKey = key;
        int charIndex = 0;
        while(true)
          {
          int countCopy = charCount;
          char[] bufferCopy = buffer;
          int keyCopy = chunkKey;
          charCount = countCopy;
          if(countCopy <= charIndex)
            {
            String text = new String(buffer).intern();
            int finalCount = charCount;
            switch(currentMode)
              {
              case 0:
                decoded[index++] = text;
                if((position += chunkLength) < encodedLength)
                  {
                  chunkLength = encoded.charAt(position);
                  break;
                  }
                STRINGS = decoded;
                break outer;
              default:
                decoded[index++] = text;
                if((position += chunkLength) < encodedLength)
                  {
                  chunkLength = encoded.charAt(position);
                  continue outer;
                  }
                encoded = "";
                encodedLength = "".length();
                chunkLength = '\u0005';
                position = -1;
                break;
              }
            key = 77;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            mode = 0;
            break;
            }
          char[] target = buffer;
          int xorKey = chunkKey;
          int targetIndex = charIndex;
          char original = target[targetIndex];
          int mask;
          switch(charIndex % 7)
            {
            case 0:
              mask = 20;
              break;
            case 1:
              mask = 123;
              break;
            case 2:
              mask = 75;
              break;
            case 3:
              mask = 120;
              break;
            case 4:
              mask = 120;
              break;
            case 5:
              mask = 40;
              break;
            default:
              mask = 2;
              break;
            }
          target[targetIndex] = (char)(original ^ (xorKey ^ mask));
          charIndex++;
          }
        }
      }
    }

  /*=============================================================================================================
   * CONSTRUCTOR
   *===========================================================================================================*/
  public AzimuthFilterWorker()
    { 
    try
      {
      workerCategory = STRINGS[9];   //NON-NLS
      workerName = STRINGS[1];   //NON-NLS
      workerDescription = STRINGS[2];   //NON-NLS  
      acceptsInput = true;
      }
    catch(Exception e)
      { ExceptionMonitor.add(e);}
    }

  /*=============================================================================================================
   * EnsembleWorker.uniqueID()
   *===========================================================================================================*/
  @Override
  public String uniqueID()
    { return STRINGS[3]; }

  /*=============================================================================================================
   * implements IParameterWidgetListener
   *===========================================================================================================*/
  public void handleParameterWidgetChanged(Object source)
    { 
    try
      { storeSliderValues(true); }
    catch(Exception e)
      { ExceptionMonitor.add(e); }
    }

  /*=============================================================================================================
   * storeSliderValues()
   *===========================================================================================================*/
  protected void storeSliderValues(boolean notify)
    { 
    try
      {
      parameters.double_put(STRINGS[4], azimuthSlider.getDoubleValue());
      parameters.double_put(STRINGS[0], elevationSlider.getDoubleValue());
      if(notify)
        broadcast(this, STRINGS[10]); //NON-NLS
      }
    catch(Exception e)
      { ExceptionMonitor.add(e); }
    }

  /*=============================================================================================================
   * implements GenericObjectListener.Listener
   *===========================================================================================================*/
  @Override
  public void handleGenericObjectListener(Object source, Object message)
    {
    }

  /*=============================================================================================================
   * implements ItemListener
   *===========================================================================================================*/
  @Override
  public void itemStateChanged(ItemEvent e)
    {
    try
      {
      storeSliderValues(true);
      }
    catch(Exception ex)
      { ExceptionMonitor.add(ex); }
    }

  /*=============================================================================================================
   * implements ActionListener
   *===========================================================================================================*/
  @Override
  public void actionPerformed(ActionEvent e)
    {  
    try
      { storeSliderValues(true); }
    catch(Exception ex)
      { ExceptionMonitor.add(ex); }
    }

  /*=============================================================================================================
   * EnsembleWorker.getParametersFromWidget()
   *===========================================================================================================*/
  @Override
  public void getParametersFromWidget()
    { 
    try
      {
      if(editorLayout == null)
        return;
      storeSliderValues(false);
      }
    catch(Exception e) 
      { ExceptionMonitor.add(e); }
    }

  /*=============================================================================================================
   * EnsembleWorker.hasEditorWidget()
   *===========================================================================================================*/
  @Override
  public boolean hasEditorWidget()
    {
    return true;
    }

  /*=============================================================================================================
   * EnsembleWorker.editorWidget()
   *===========================================================================================================*/
  @Override
  public JComponent editorWidget() throws Exception
    {
    try
      {
      if(editorLayout == null)
        {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        // Retrieve currently stored values
        double azi = parameters.double_get(STRINGS[11], 0.0);
        double eva = parameters.double_get(STRINGS[6], 45.0);

        // Slider
        azimuthSlider = new SliderWidget(this, null, STRINGS[12], 0,azi,0.0,360.0);
        azimuthSlider.setRangeLocked(false);
        elevationSlider = new SliderWidget(this, null, STRINGS[7], 0, eva, 0.0, 180.0);
        elevationSlider.setRangeLocked(true);

        editorLayout.addComponent(azimuthSlider, 0);
        editorLayout.addComponent(elevationSlider, 0);

        // Const
        editorLayout.addStretch(10);
        Tools_FontChanger.changeSizeOfFont(editorLayout, -2,null,true);
        }
      return editorLayout;
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      throw e;
      }
    }

  /*=============================================================================================================
   * EnsembleWorker.reloadEditorWidgetFromParams()
   *===========================================================================================================*/
  public void reloadEditorWidgetFromParams()
    {
    }

  /*=============================================================================================================
   * EnsembleWorker.work()
   *===========================================================================================================*/
  protected void work(Ensemble ens) throws Exception
    {
    try
      {
      ensemble = ens;

      // Minimum extent
      double azimuth = (Math.PI * parameters.double_get(STRINGS[4], 0.0)) / 180.0;
      double elevMin = (Math.PI * parameters.double_get(STRINGS[0], 45.0)) / 180.0;

      azimuthSelector.setLimits(azimuth, elevMin, true);
      ensemble.filterAzimuth(azimuthSelector);
      }
    catch(Exception e)
      {
      ExceptionMonitor.add(e);
      workSucceeded = false;
      errorMessage = e.getMessage();
      }
    }

  /*=============================================================================================================
   * EnsembleWorker.outputCount()
   *===========================================================================================================*/
  public int outputCount()
    {
    return 1;
    }

  /*=============================================================================================================
   * EnsembleWorker.outputValid()
   *===========================================================================================================*/
  public boolean outputValid(int index) throws Exception
    {
    try
      {
      if(index != 0) return false;
      return ensemble == null ? false : true;
      }
    catch(Exception e)
      { throw passException(e); }
    }

  /*=============================================================================================================
   * EnsembleWorker.outputName()
   *===========================================================================================================*/
  public String outputName(int index) throws Exception
    {
    try
      {
      if(index == 0) return STRINGS[5];
      }
    catch(Exception e)
      { throw passException(e); }
    return STRINGS[8];
    }

  /*=============================================================================================================
   * EnsembleWorker.output()
   *===========================================================================================================*/
  @Override
  public Ensemble output(int index) throws Exception
    {
    try
      {
      if(index == 0) return ensemble;
      return null;
      }
    catch(Exception e)
      { throw passException(e); }
    }

  /*=============================================================================================================
   * passException()
   *===========================================================================================================*/
  private static Exception passException(Exception e)
    { return e; }
  }
