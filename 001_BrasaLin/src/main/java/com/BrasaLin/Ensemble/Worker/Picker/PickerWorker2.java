package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PickerWorker2 extends EnsembleWorker_Base implements 
	IParameterWidgetListener,  ActionListener
{
	protected Ensemble ensemble = null;
    protected float[] values = null;
    
	protected LinearLayoutWidget editorPanel;
	
	protected JCheckBox showLabelsBox;
	protected JCheckBox showPointsBox;
	protected JCheckBox showSymbolsBox;
	protected JCheckBox showNamesBox;
	protected JCheckBox showLinesBox;
	
	public PickerWorker2()
	{	
		try
		{
			workerName = strings[0];
			workerCategory = strings[10];
			workerDescription = strings[14];
			enabled = true;
			refreshOnChange = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID()
	{
		return strings[11];
	}
	
	@Override
	public void  actionPerformed( ActionEvent e)
	{
		try
		{
			getParametersFromWidget();
			
			broadcast(this, strings[5]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
    public void handleParameterWidgetChanged(Object sender)
    {
    }

    @Override
    public void getParametersFromWidget()
    {
		try
		{
		    if (editorPanel==null)
		    	return;
		
		    parameters.bool_put(strings[17], showLabelsBox.isSelected());
		    parameters.bool_put(strings[6], showSymbolsBox.isSelected());
		    parameters.bool_put(strings[16], showPointsBox.isSelected());
		    parameters.bool_put(strings[15], showNamesBox.isSelected());	
		    parameters.bool_put(strings[1], showLinesBox.isSelected());
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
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
            if (editorPanel==null)
            {
               editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

               String title_1 = strings[13];
               JLabel label = new JLabel(title_1);
       		   editorPanel.addComponent(label, 0);
               editorPanel.createGapLabel(15);
               
               title_1 = strings[25];
               label = new JLabel(title_1);
       		   editorPanel.addComponent(label, 0);
               editorPanel.createGapLabel(15);
               
       		   boolean showEnsemblePoints = parameters.bool_get(strings[21], true);
       		   boolean showEnsembleSymbols = parameters.bool_get(strings[12], true);
       		   boolean showEnsembleLabels = parameters.bool_get(strings[23], true);
       		   boolean showEnsembleNames = parameters.bool_get(strings[18], true);
       		   boolean showEnsembleLines = parameters.bool_get(strings[2], true);
       		   
               showLabelsBox = new JCheckBox(strings[8]);
               showPointsBox = new JCheckBox(strings[26]);
               showSymbolsBox = new JCheckBox(strings[4]);
               showNamesBox = new JCheckBox(strings[7]);
               showLinesBox = new JCheckBox(strings[22]);

               showLabelsBox.setSelected(showEnsembleLabels);
       		   showPointsBox.setSelected(showEnsemblePoints);
       		   showNamesBox.setSelected(showEnsembleNames);
               showSymbolsBox.setSelected(showEnsembleSymbols);
               showLinesBox.setSelected(showEnsembleLines);
       			
       		   editorPanel.addComponent(showLabelsBox, 0);
       		   editorPanel.addComponent(showPointsBox, 0);
       		   editorPanel.addComponent(showSymbolsBox, 0);
       		   editorPanel.addComponent(showNamesBox, 0);
       		   editorPanel.addComponent(showLinesBox, 0);
          			
        	   showLabelsBox.addActionListener(this);
        	   showPointsBox.addActionListener(this);
        	   showNamesBox.addActionListener(this);
        	   showSymbolsBox.addActionListener(this);
        	   showLinesBox.addActionListener(this);
        	   
        	   editorPanel.addStretch(10);
	        }
	           
	        return editorPanel;
        }
        catch(Exception ex)
        {
        	ExceptionMonitor.add(ex);
        	throw ex;
        }
	}
	
	public void reloadEditorWidgetFromParams()
	{
	}
		
	protected void work(Ensemble ensemble) throws Exception
	{
        try
        {
           this.ensemble = ensemble;
		   
		   if (!RefractionSession.getInstance().isReady())
		     	return;
		   
		   DelayTimeModel model = RefractionSession.getDelayTimeModel();
		  
		   if (model.getDelayTimeFile().layerCount() < 1)
		   {	
		       workSucceeded = false;
			   errorMessage = strings[20];
	    	   return;
		   }
		   	
		   boolean showEnsemblePoints = parameters.bool_get(strings[16], true);
		   boolean showEnsembleLabels = parameters.bool_get(strings[17], true);
		   boolean showEnsembleNames = parameters.bool_get(strings[15], true);
		   boolean showEnsembleSymbols = parameters.bool_get(strings[6], true);
		   boolean showEnsembleLines = parameters.bool_get(strings[1], true);
		
		   model.apply(ensemble, showEnsemblePoints, showEnsembleLabels, showEnsembleNames, showEnsembleSymbols, showEnsembleLines);
		   
		   ensemble.pickPlotData().addRequiredPick(strings[9]);
		   ensemble.pickPlotData().add(strings[24], Color.blue, 9, Java2D_PointSymbol.X);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}	
	}
   
	public int outputCount()
	{
		return 1;
	}
	
	public boolean outputValid( int index )throws Exception
	{
		try
		{
		   if (index != 0)
	   		   return false;
		   
		   return ensemble != null;
		}
		catch(Exception ex)
		{ 
			try 
			{ 
				throw passThrough(ex); 
	    	}
		    catch (Exception ex2) 
	    	{
		    	throw passThrough(ex2);
			}
	    }    
	}
	
	public String outputName( int index)throws Exception
	{
		try
		{
		   if (index == 0)
		      return strings[19];
		
		   return strings[3];
		}
		catch(Exception ex)
		{ throw passThrough(ex); }
	}
	
	@Override
	public Ensemble output( int index )throws Exception
	{
		try
		{
		   if (index == 0)
				return ensemble;
			
		   return null;
		}
		catch(Exception ex)
		{ throw passThrough(ex); }
	}
	
	private static final String[] strings;

	private static Exception passThrough(Exception e) { return e; }
	
	// Decodes the string table used by this worker.
	static
	{
		String[] decoded = new String[27];
		int count = 0;
		String source = "";
		int length = ""
				.length();
		char chunkLength = '\u0002';
		int position = -1;
		outer:
		while (true)
		{
			int key = 4;
			position++;
			if (position + chunkLength > source.length()) break outer;
			String chunk = source.substring(position, position + chunkLength);
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 0:
							mask = 77;
							break;
						case 1:
							mask = 63;
							break;
						case 2:
							mask = 51;
							break;
						case 3:
							mask = 47;
							break;
						case 4:
							mask = 25;
							break;
						case 5:
							mask = 8;
							break;
						default:
							mask = 63;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				decoded[count++] = value;
				position += chunkLength;
				if (mode == 0)
				{
					if (position < length)
					{
						chunkLength = source.charAt(position);
					}
					else
					{
						break outer;
					}
				}
				else
				{
					if (position < length)
					{
						chunkLength = source.charAt(position);
						continue outer;
					}
					source = "";
					length = ""
							.length();
					chunkLength = '\u0083';
					position = -1;
				}
				key = 14;
				position++;
				chunk = source.substring(position, position + chunkLength);
				mode = 0;
			}
		}
		strings = decoded;
	}
}
