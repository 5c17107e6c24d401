package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EntryTraceFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener,ItemListener
  {
  protected Ensemble ensemble = null;
  // Widgets
  protected LinearLayoutWidget editorLayout;
  protected JTextField keyField;
  protected JTextField valueField;
  protected JComboBox<String> matchModeCombo;

  private static final String[] STRINGS;

  // Decodes the worker's text table
  static
    {
    String[] decoded = new String[20];
    int index = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char chunkLength = '%';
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
            key = 9;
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
              mask = 82;
              break;
            case 1:
              mask = 85;
              break;
            case 2:
              mask = 27;
              break;
            case 3:
              mask = 83;
              break;
            case 4:
              mask = 59;
              break;
            case 5:
              mask = 12;
              break;
            default:
              mask = 78;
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
  public EntryTraceFilterWorker()
    { 
    try
      {
      workerCategory = STRINGS[10];   //NON-NLS
      workerName = STRINGS[0];   //NON-NLS
      workerDescription = STRINGS[15];   //NON-NLS  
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
      { storeSettings(true); }
    catch(Exception e)
      { ExceptionMonitor.add(e); }
    }

  /*=============================================================================================================
   * storeSettings()
   *===========================================================================================================*/
  protected void storeSettings(boolean notify)
    {
    try
      {
      parameters.string_put(STRINGS[9], keyField.getText());
      parameters.string_put(STRINGS[2], valueField.getText());
      parameters.bool_put(STRINGS[7], matchModeCombo.getSelectedIndex() == 0);
      if(notify)
        broadcast(this, STRINGS[5]); //NON-NLS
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
      { storeSettings(true); }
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
      { storeSettings(true); }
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
      storeSettings(false);
      }
    catch(Exception e) 
      { ExceptionMonitor.add(e); }
    }

  /*=============================================================================================================
   * EnsembleWorker.hasEditorWidget()
   *===========================================================================================================*/
  @Override
  public boolean hasEditorWidget()
    { return true; }

  /*=============================================================================================================
   * EnsembleWorker.editorWidget()
   *===========================================================================================================*/
  @Override
  public JComponent editorWidget() throws Exception
    {
    boolean isEntryTraceMode = (TraceRangeSelector.getStateMarker()==0);
    try
      {
      if(editorLayout == null)
        {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        JLabel label = new JLabel(STRINGS[14]);
        label.setForeground(Color.red);
        label.setBorder(BorderFactory.createRaisedBevelBorder());
        editorLayout.addComponent(label, 0);

        String key = parameters.string_get(STRINGS[1], "");
        String value = parameters.string_get(STRINGS[17], "");
        boolean isMatchAll = parameters.bool_get(STRINGS[13], true);

        keyField = new JTextField(key);
        valueField = new JTextField(value);
        keyField.addActionListener(this);
        valueField.addActionListener(this);

        GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);

        grid.addSimple(0, new JLabel(STRINGS[6]), keyField);
        grid.addSimple(1, new JLabel(STRINGS[11]), valueField);

        matchModeCombo = new JComboBox<String>();
        matchModeCombo.addItem(STRINGS[8]);
        matchModeCombo.addItem(STRINGS[12]);
        if(isMatchAll)
          {
          matchModeCombo.setSelectedIndex(0);
          if(!isEntryTraceMode)
            matchModeCombo.setSelectedIndex(1);
          }
        else
          matchModeCombo.setSelectedIndex(1);
        matchModeCombo.addItemListener(this);

        editorLayout.addHorzPair(new JLabel(STRINGS[4]), 0, matchModeCombo, 10);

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
   * EnsembleWorker.work()
   *===========================================================================================================*/
  protected void work(Ensemble ens) throws Exception
    {
    int state = TraceRangeSelector.getStateCode();
    try
      {
      ensemble = ens;

      String key = parameters.string_get(STRINGS[9], "");
      String value = parameters.string_get(STRINGS[2], "");
      boolean isMatchAll = parameters.bool_get(STRINGS[7], true);
      if(!ensemble.dictionary().containsEntry(key, value))
        {
        workSucceeded = false;
        errorMessage = STRINGS[19];
        return;
        }

      int entryIndex = ensemble.dictionary().getEntryIndex(key, value);
      for(int i = ensemble.traceCount()-1;i>=0;i--)
        {
        boolean isImported = ensemble.trace(i).header().getBool(entryIndex);
        if(state==0)
          return;
        if(isImported == isMatchAll)
          ensemble.removeTrace(i);
        }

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
      if(index == 0) return STRINGS[16];
      }
    catch(Exception e)
      { throw passException(e); }
    return STRINGS[18];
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
   * EnsembleWorker.reloadEditorWidgetFromParams()
   *===========================================================================================================*/
  public void reloadEditorWidgetFromParams()
    {
    }

  /*=============================================================================================================
   * passException()
   *===========================================================================================================*/
  private static Exception passException(Exception e)
    { return e; }
  }
