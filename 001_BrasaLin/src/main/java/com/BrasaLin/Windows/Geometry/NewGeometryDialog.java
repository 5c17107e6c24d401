package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.Refraction.GridRegistry;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;
import com.BrasaLin.Windows.Shared.LabeledTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Dialog class used for creating a new geometry
 */
public class NewGeometryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	// Dialog Controls
	protected GridRegistry nameField = new GridRegistry(3, GridRegistry.GridRegistryEntry.Geometry);
	protected JButton okButton;
	protected JButton cancelButton;
	protected LabeledTextField firstInputRow;
	protected LabeledTextField secondInputRow;
	protected LabeledTextField thirdInputRow;
	protected JLabel statusLabel = new JLabel(strings[18], JLabel.CENTER);
	protected ChoiceGroupWidget optionGroup;
	
	// Public data
	public boolean confirmed = false;
	public String geometryName;

	/**
	 * Constructor for NewGeometryDialog
	 * 
	 * @param parent_frame - parent frame
	 */
	public NewGeometryDialog(Frame parent_frame)	
	{
        super(parent_frame, strings[7], true);
                
        try
        {
        	// === Top 
        	LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
        	layout.addComponent(nameField, 0);
        	nameField.entry = GridRegistry.GridRegistryEntry.Geometry;
        	this.nameField.getBroadcaster().addListener(this);

        	// === Fields
        	GridLayoutWidget grid = layout.createGridLayoutWidget(3, strings[0], 0);
            firstInputRow = new LabeledTextField(grid, 0, strings[11], this);
            secondInputRow = new LabeledTextField(grid, 1, strings[8], this);
            thirdInputRow = new LabeledTextField(grid, 2, strings[9], this);
        	
        	// === Options
        	optionGroup = new ChoiceGroupWidget(LinearLayoutWidget.Direction.Horizontal, strings[15],
        			strings[1], strings[16]);
        	layout.addComponent(optionGroup, 0);

           	// === Buttons
        	LinearLayoutWidget layoutHorizontal = layout.createHorizontal(0, null, 0);
        	okButton = layoutHorizontal.createButton(strings[19], this, 0);
    		cancelButton = layoutHorizontal.createButton(strings[6], this, 0);
    		layoutHorizontal.addComponent(statusLabel, 0xa);
    		
            // === Main
    		getContentPane().setLayout(new BorderLayout());
            getContentPane().add(layout, strings[10]);
    		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    		pack();
    		setSize(getSize().width + 200, getSize().height);
    		setLocationRelativeTo(null);
            
            // === Defaults
    		firstInputRow.field.setText(strings[2]);
    		secondInputRow.field.setText(strings[20]);
    		thirdInputRow.field.setText(strings[12]);
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }
	}

	/**
	 * Enables/disables the OK button
	 */
	protected void updateStatus()
	{
		try
		{
			statusLabel.setForeground(Color.red);
			okButton.setEnabled(false);
			
			if (!nameField.hasValidSelection())
			{
				statusLabel.setText(strings[13]);
			}
			else if (!firstInputRow.isValid())
			{
				statusLabel.setText(strings[21]);
			}
			else if (!secondInputRow.isValid())
			{
				statusLabel.setText(strings[17]);
			}
			else if (!thirdInputRow.isValid())
			{
				statusLabel.setText(strings[4]);
			}
			else
			{
				statusLabel.setText(strings[14]);
				statusLabel.setForeground(Color.blue);
				okButton.setEnabled(true);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Shows the dialog 
	 */
	public void showDialog()
	{
		try
		{
			updateStatus();

			this.setVisible(true);
	        this.requestFocus();		
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Called when something reported by the listener is changed
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			updateStatus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Called when combo box item is changed
	 * 
	 * @param event - item event
	 */
	public void onItemChanged(ItemEvent event)
	{
		try
		{
			updateStatus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}	
	
	/**
	 * Calculate and save the geometry information
	 * @return true when the geometry was created and stored
	 */
	protected boolean save()
	{
		int guard = ChannelEditorWidget.guardOffset();

		try
		{
			geometryName = nameField.getSelectedPath();
			
			// Create the new geometry
			GeometryIndex geometryIndex = new GeometryIndex(geometryName);
			
			// Add parameters
			geometryIndex.getParameters().string_put(strings[5], Pecos.DETAIL_GEOMETRY);
			geometryIndex.getParameters().string_put(strings[3], new Date().toString());
			
			geometryIndex.setKeyValue(GeometryIndex.primaryTableName, firstInputRow.field.getText());
			geometryIndex.setKeyValue(GeometryIndex.secondaryTableName, secondInputRow.field.getText());
			geometryIndex.setKeyValue(GeometryIndex.rowTableName, thirdInputRow.field.getText());
			
			// The first option loads the rows before they are prepared
			boolean prepare = true;
			if (optionGroup.getSelectedIndex() == 0)
			{
				geometryIndex.getRowGroup(GeometryIndex.primaryTableName).load();
				geometryIndex.getRowGroup(GeometryIndex.secondaryTableName).load();
				geometryIndex.getRowGroup(GeometryIndex.rowTableName).loadAll();
				prepare = guard == 0;
			}
			
			if (prepare)
			{
				geometryIndex.getRowGroup(GeometryIndex.primaryTableName).prepareRows();
				geometryIndex.getRowGroup(GeometryIndex.secondaryTableName).prepareRows();
				geometryIndex.getRowGroup(GeometryIndex.rowTableName).commitRows();
			}
		
			geometryIndex.close();
			geometryIndex.clearCache();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	/**
	 * Called when any registered GUI control has an action
	 * 
	 * @param event - action event
	 */
	@Override
	public void actionPerformed(ActionEvent event) 
	{
		try
		{
			// Update the status
			updateStatus();
			
	        // OK button
	        if (event.getSource() == okButton)
	        {
	        	confirmed = save();
	        	dispose();
	        }
	        // Cancel button
	        else if (event.getSource() == cancelButton)
	        {
	        	confirmed = false;
	        	dispose();
	        }
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}	

    // Decoded string table
    private static final String[] strings;
    
    // Decodes the string table
    static
    {
        String[] decoded = new String[22];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u000e';
        int position = -1;
        outer:
        while (true)
        {
            int key = 51;
            position++;
            if (position + partLength > dataLength) { strings = decoded; break outer; }
            String part = data.substring(position, position + partLength);
            int stage = -1;
            while (true)
            {
                char[] chars = part.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 42;
                            break;
                        case 1:
                            mask = 106;
                            break;
                        case 2:
                            mask = 86;
                            break;
                        case 3:
                            mask = 100;
                            break;
                        case 4:
                            mask = 73;
                            break;
                        case 5:
                            mask = 47;
                            break;
                        default:
                            mask = 72;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((position += partLength) < dataLength)
                        {
                            partLength = data.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += partLength) < dataLength)
                        {
                            partLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        partLength = '1';
                        position = -1;
                        break;
                }
                key = 104;
                position++;
                part = data.substring(position, position + partLength);
                stage = 0;
            }
        }
    }	
}
