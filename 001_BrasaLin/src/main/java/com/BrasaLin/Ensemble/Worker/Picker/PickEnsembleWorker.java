package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleBuilder;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.RefractionState;
import com.BrasaLin.Windows.Refraction.Picking.RefractionTypeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickEnsembleWorker extends EnsembleWorker_Base implements IParameterWidgetListener,
    ActionListener, ItemListener, GenericObjectListener.Listener
{
  public PickEnsembleWorker()
  {
    try
    {
      enabled = true;
      workerName = strings[11];
      workerCategory = strings[3];
      workerDescription = strings[26];
      visible = true;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  //  Worker_Base interface methods
  //------------------------------------------------------------------------

  @Override
  public String uniqueID()
  {
    return strings[14];
  }

  //  Processing methods
  //------------------------------------------------------------------------

  protected void work(Ensemble ensemble) throws Exception
  {
    try
    {
      boolean bFilterInput = false;
      double filterInputMinTime = 0.0;
      double filterInputMaxTime = 100000.0;
                        
      if(inputFilter.enabled)
      {
        bFilterInput = parameters.bool_get(strings[2],false);
        filterInputMinTime = parameters.double_get(strings[18],0.0);
        filterInputMaxTime = parameters.double_get(strings[40],0.0);
        
        if(bFilterInput)
          ensemble.filter(strings[7],strings[29],filterInputMinTime,filterInputMaxTime);
      }
                        
      RefractionSession s = RefractionSession.getInstance();
      boolean bFixed = s.isReady();
      
      this.ensemble = ensemble;
      
      double pickValue = parameters.double_get(strings[47],0.0);
      
      String pickName = strings[4];
      parameters.bool_get(strings[9],false);
      boolean correlator = parameters.bool_get(strings[39],false);
      int correlatorIndex = parameters.int_get(strings[50],0);
      boolean autoUpdate = parameters.bool_get(strings[48],true);
      PickType type = RefractionState.getInstance().getPickType();
      
      EnsembleBuilder.build(ensemble,pickName,type,(float) pickValue,correlator,correlatorIndex,
                            autoUpdate);

      boolean autorange = parameters.bool_get(strings[21],false);
      
      if(autorange)
      {
        double radius = parameters.double_get(strings[30],100.0);
      
        EnsembleBuilder.buildRange(ensemble,pickName,(float) pickValue,(float) radius);
      }

      //  Add pick to ensemble
      //--------------------------------

      try
      {
        ensemble.pickPlotData().addRequiredPick(pickName);

        if(!bFixed)
          ensemble.pickPlotData().add(pickName,Color.red,9,Java2D_PointSymbol.FilledOval);
      }
      catch(Exception f)
      {
        throw f;
      }
      
      //  Set results
      //-------------

      outputPickReady = true;
      outputPickName = pickName;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);

      workSucceeded = false;
      errorMessage = e.getMessage();
    }
  }

  //  Output parameter accessor methods
  //------------------------------------------------------------------------
  
  public int outputCount()
  {
    return 1;
  }
  
  @Override
  public Ensemble output(int index) throws Exception
  {
    try
    {
      if(index == 0)
        return this.ensemble;
      
      return null;
    }
    catch(Exception e)
    {
      throw e;
    }
  }

  public String outputName(int index) throws Exception
  {
    try
    {
      if(index == 0)
        return strings[44];
    }
    catch(Exception e)
    {
      throw e;
    }
    
    return strings[5];
  }
  
  public boolean outputValid(int index) throws Exception
  {
    try
    {
      if(index != 0) 
        return false;
      
      return (this.ensemble != null);
    }
    catch(Exception e)
    {
      try
      {
        throw e;
      }
      catch(Exception f)
      {
        throw f;
      }
    }
  }
  
  //  Get/set methods
  //-------------------------------------------------------------------------

  @Override
  public String getColumnName()
  {
    String name = "";

    try
    {
      name = strings[4];
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return name;
  }

  protected void saveWidgetValues(boolean transmit)
  {
    try
    {
      if(this.layout == null)
        return;

      double pickValue = Tools_Widget.extractDouble(this.valueField,0.0,-200000.0,200000.0);

      parameters.double_put(strings[47],pickValue);

      parameters.string_put(strings[13],this.pickField.getText());
      parameters.bool_put(strings[48],this.autoUpdateCheck.isSelected());
      parameters.bool_put(strings[39],this.pickCheck.isSelected());
      parameters.int_put(strings[50],this.pickCombo.getSelectedIndex());

      this.pickCombo.setEnabled(this.pickCheck.isSelected());
      
      double radius = Tools_Widget.extractDouble(this.rangeField,100.0,0.0,200000.0);
      
      try
      {
        parameters.bool_put(strings[21],this.rangeCheck.isSelected());
        parameters.double_put(strings[30],radius);

        this.rangeField.setEditable(this.rangeCheck.isSelected());
        this.rangeField.setEnabled(this.rangeCheck.isSelected());
        
        parameters.bool_put(strings[2],this.autoFilterCheck.isSelected());
        
        parameters.double_put(strings[18],Tools_Widget.extractDouble(this.minField,0.0,0.0,1000000.0));

        parameters.double_put(strings[40],Tools_Widget.extractDouble(this.maxField,0.0,0.0,1000000.0));
        
        if(transmit)
          broadcast(this,strings[34]);
      }
      catch(Exception f)
      {
        throw f;
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  @Override
  public void getParametersFromWidget() 
  {
    try
    {
      if(this.layout == null)
        return;

      saveWidgetValues(false);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void reloadEditorWidgetFromParams()
  {
      
  }

  //  Widget handler methods
  //------------------------------------------------------------------------

  @Override
  public boolean hasEditorWidget() { return true; }

  @Override
  public JComponent editorWidget() throws Exception
  {
    String context = PeakPickerWorker.getSharedContext();
    
    try
    {
      if(this.layout == null)
      {
        RefractionSession s = RefractionSession.getInstance();
        boolean bFixed = s.isReady();
        String label = "";
        String name = "";
        double valueLead = 0.0;
        double valueCorrlen = 0.0;

        this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

        label = strings[15];
        JLabel header = new JLabel(label);

        header.setBorder(BorderFactory.createRaisedBevelBorder());

        valueLead = parameters.double_get(strings[6],0.0);

        name = strings[42];
        this.pickField = new JTextField(name);
        this.pickField.addActionListener(this);
        this.pickField.setEnabled(false);

        this.valueField = new JTextField(Double.toString(valueLead));
        this.valueField.addActionListener(this);

        this.pickWidget = new RefractionTypeComboBox();
        this.pickWidget.getChangeBroadcaster().addListener(this);
        
        this.pickCheck = new JCheckBox(strings[38]);
        this.pickCheck.addActionListener(this);

        this.pickCombo = new JComboBox<>();
 
        this.pickCombo.addItem(strings[51]);

        for(int i=1;i<10;i++)
        {
          try
          {
            this.pickCombo.addItem(String.format(strings[45],i));
            
            if(context != null)
              break;
          }
          catch(Exception e)
          {
            throw e;
          }
        }
        
        //  The stored selection is only restored when no shared context is set
        if(context == null)
        {
          int index = parameters.int_get(strings[37],0);
          
          index = Math.max(index,0);
          index = Math.min(index,this.pickCombo.getItemCount()-1);
            
          this.pickCombo.setSelectedIndex(index);
          this.pickCombo.addItemListener(this);
        }

        boolean autoCorrelated = parameters.bool_get(strings[33],false);
          
        this.pickCheck.setSelected(autoCorrelated);
        
        this.rangeCheck = new JCheckBox(strings[36]);
        this.rangeCheck.addActionListener(this);
        
        boolean autorange = parameters.bool_get(strings[8],false);
        
        this.rangeCheck.setSelected(autorange);
        
        this.rangeField = new JTextField();
        this.rangeField.addActionListener(this);
        
        this.rangeField.setText(strings[23]);

        if(parameters.double_exists(strings[17]))
        {
          valueCorrlen = parameters.double_get(strings[30],100.0);
          
          this.rangeField.setText(Double.toString(valueCorrlen));
        }
        
        GridLayoutWidget grid = this.layout.createGridLayoutWidget(3,0);
        int column = 0;

        grid.addSimple(column++,new JLabel(strings[19]),this.pickField);
        grid.addSimple(column++,new JLabel(strings[27]),this.pickWidget);
        grid.addSimple(column++,new JLabel(strings[16]),this.valueField);
        
        boolean autoUpdate = parameters.bool_get(strings[28],true);
        
        this.autoUpdateCheck = new JCheckBox(strings[0]);
        
        this.layout.addComponent(this.autoUpdateCheck,0);
        
        this.autoUpdateCheck.setSelected(autoUpdate);
        this.autoUpdateCheck.addActionListener(this);
        
        this.layout.addHorzPair(this.pickCheck,0,this.pickCombo,10);
        this.pickCombo.setEnabled(this.pickCheck.isSelected());
        
        this.layout.addHorzPair(this.rangeCheck,0,this.rangeField,10);
        this.rangeField.setEditable(this.rangeCheck.isSelected());
        this.rangeField.setEnabled(this.rangeCheck.isSelected());
        
        this.layout.createGapLabel(20);

        GridLayoutWidget panel = this.layout.createGridLayoutWidget(0,strings[49],0);
        column = 0;

        this.autoFilterCheck = new JCheckBox(strings[25]);
        this.autoFilterCheck.setSelected(parameters.bool_get(strings[41],false));
        panel.addComponent(this.autoFilterCheck,column,1,1.0,10.0);
        column++;

        this.minField = new JTextField(parameters.string_get(strings[20],""));
        this.maxField = new JTextField(parameters.string_get(strings[31],strings[35]));

        panel.addSimple(column++,new JLabel(strings[1]),this.minField);
        panel.addSimple(column++,new JLabel(strings[46]),this.maxField);
       
        if(bFixed)
        {
          label = strings[32];

          if(context != null)
            label = strings[10];
        }
        else
        {
          label = strings[10];
        }
        
        this.runButton = this.layout.createButton(label,this,0);
                
        this.layout.addStretch(10);

        Tools_FontChanger.changeSizeOfFont(this.layout,-2,null,true);
      }

      return this.layout;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);

      throw e;
    }
  }

  public void handleParameterWidgetChanged(Object data) 
  {
    try
    {
      saveWidgetValues(true);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent e)
  {
    try
    {
      saveWidgetValues(true);
    }
    catch(Exception f)
    {
      ExceptionMonitor.add(f);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if(this.runButton == e.getSource())
      {
        broadcast(this,strings[43]);
      }
      else
      {
        saveWidgetValues(true);
      }
    }
    catch(Exception f)
    {
      ExceptionMonitor.add(f);
    }
  }
  
  @Override
  public void handleGenericObjectListener(Object obj,Object data)
  {
    try
    {
      if(obj == this.pickWidget)
      {
        RefractionState state = RefractionState.getInstance();
        
        if(state.enabled)
          broadcast(this,strings[22]);
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void markChanged()
  {
    try
    {
      parameters.bool_put(strings[24],true);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  //  Data
  //------------------------------------------------------------------------

  protected Ensemble ensemble = null;
  protected float[] values = null;
  protected LinearLayoutWidget layout;
  protected JTextField valueField;
  protected JTextField pickField;
  protected RefractionTypeComboBox pickWidget;
  protected JCheckBox pickCheck;
  protected JComboBox<String> pickCombo;
  protected JCheckBox rangeCheck;
  protected JTextField rangeField;
  protected JButton runButton;
  protected JCheckBox autoUpdateCheck;
  protected JCheckBox autoFilterCheck;
  protected JTextField minField;
  protected JTextField maxField;
  
  protected String pickColumn = strings[12];

  
  private static final String[] strings;

  //  Decodes the string table: two encoded blocks, each a series of chunks
  //  whose lengths are stored as a char in front of every chunk but the first
  static
  {
    String[] decoded = new String[52];
    int count = 0;
    String[] blocks = { "", "" };
    char[] firstLengths = { '\u001a', '\u000b' };
    int[] keys = { 40, 38 };
    int[] mask = { 77, 27, 102, 127, 41, 78, 89 };

    for(int block=0;block<blocks.length;block++)
    {
      String data = blocks[block];
      int length = data.length();
      char chunkLength = firstLengths[block];
      int pos = -1;

      while(true)
      {
        pos++;

        if(pos + chunkLength > length) break;
        char[] chars = data.substring(pos,pos + chunkLength).toCharArray();

        for(int k=0;k<chars.length;k++)
          chars[k] = (char) (chars[k] ^ (keys[block] ^ mask[k % 7]));

        decoded[count++] = new String(chars).intern();

        pos += chunkLength;

        if(pos >= length)
          break;

        chunkLength = data.charAt(pos);
      }
    }

    strings = decoded;
  }
  
}
