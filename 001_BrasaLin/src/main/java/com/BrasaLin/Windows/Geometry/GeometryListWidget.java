package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays a list of available geometries
 */
public class GeometryListWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ListSelectionListener
{
	// Change notification
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	
	// Data
	protected JButton refreshButton;
	protected JButton createButton;
	protected JButton importButton;
	protected TableWidget listWidget;
	protected Table_Abstract table = new Table_Memory();
	protected TableModelAdapter tableModel;
	protected int firstColumn;
	protected int secondColumn;
	protected int thirdColumn;
	protected NewGeometryDialog createDialog;
	
	// Public data
	public String selectedName = "";
	public String selectedKind = "";
	
	// Data
	protected PathPairDialog importDialog = null;
	
	/**
	 * Constructor for GeometryListWidget
	 * 
	 * @param listener - listener
	 */
	public GeometryListWidget(GenericObjectListener.Listener listener)	
	{
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try
		{
        	this.broadcaster.addListener(listener);

        	// === Top 
        	LinearLayoutWidget topWidget = this.createVertical(3, null, 0);
            this.refreshButton = topWidget.createButton(strings[3], this, 0);
            this.createButton = topWidget.createButton(strings[2], this, 0);
            this.importButton = topWidget.createButton(strings[5], this, 0);
            topWidget.addStretch(11);
            
            // === List
            this.listWidget = new TableWidget();
            this.addComponent(this.listWidget, 0xa);
            
            this.table.setName(strings[11]);
            this.firstColumn = this.table.column_append(strings[8], DataType.Text);
            this.secondColumn = this.table.column_append(strings[0], DataType.Text);
            this.thirdColumn = this.table.column_append(strings[1], DataType.Text);

            tableModel = new TableModelAdapter(this.table);
            this.listWidget.getTable().setModel(tableModel);
            this.listWidget.getTable().getColumnModel().getColumn(this.firstColumn).setMinWidth(130);
            this.listWidget.getTable().getColumnModel().getColumn(this.secondColumn).setMinWidth(60);
            this.listWidget.getTable().getColumnModel().getColumn(this.thirdColumn).setMinWidth(210);

            this.listWidget.getTable().getSelectionModel().addListSelectionListener(this);
          
        	// === Load the table
        	this.reloadGeometries();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}		

	/**
	 * Loads and lists the available geometries
	 */
	protected void reloadGeometries()
	{	
		int guard = ChannelEditorWidget.guardOffset();

		try
    	{
        	this.table.row_clear(false);
 
    		// Read the basis path
        	String projectDirectory = SharedApplicationData.geometryProjectPath();
        	
        	// List the sub-directories
        	ArrayList<String> list = Tools_FileSystem.subdirectories(projectDirectory, false);

        	// Add each sub-directory
            for (String subDirectory : list)
            {
                String folderPath = projectDirectory + "" + subDirectory;
                String filePath = folderPath + "" + strings[4];
                if (guard == 0 && Tools_FileSystem.exists_file(filePath))
                {
                    // Read file information
                    ParameterTree tree = new ParameterTree();
                    tree.read(filePath);
                    
                    // Add data
                    int i = this.table.row_increment();
                    this.table.putString(i, this.firstColumn, subDirectory);
                    this.table.putString(i, this.thirdColumn, tree.string_get(strings[7], strings[10]));  
                    this.table.putString(i, this.secondColumn, tree.string_get(strings[6], strings[9]));
                }

                if (guard != 0)
                {
                    return;
                }
            }
    		
    		// Update the view
    		this.tableModel.fireTableDataChanged();
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
	}	
	
	/**
	 * Creates a new geometry
	 */
	protected void createGeometry()
	{
		try
		{
			if (this.createDialog == null)
			{
				this.createDialog = new NewGeometryDialog(null);
			}

			// Show the edit dialog
			this.createDialog.showDialog();
			
			// Update list 
			if (this.createDialog.confirmed)
			{
				this.selectedName = this.createDialog.geometryName;
				this.selectedKind = Pecos.DETAIL_GEOMETRY;
				
				// Reload the list
				this.reloadGeometries();

				// Broadcast a change
				this.broadcaster.broadcast(this, null);				
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Imports a geometry
	 */
	protected void importGeometry()
	{
		try
		{
			if (this.importDialog == null)
			{
				this.importDialog = new PathPairDialog(null);
			}

			// Show the edit dialog
			this.importDialog.showDialog();
			
			// Update list 
			if (this.importDialog.confirmed)
			{
				// Save the selected name and type
				this.selectedName = this.importDialog.selectedPath;
				this.selectedKind = Pecos.PATH_PAIR_GEOMETRY;
				
				// Reload the list
				this.reloadGeometries();

				// Broadcast a change
				this.broadcaster.broadcast(this, null);				
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Callback called when the item list changes selection
	 * 
	 * @param event - list selection event
	 */
	@Override
	public void valueChanged(ListSelectionEvent event) 
	{
		try
		{
		    // Handle list selection
	        if (event.getSource() == this.listWidget.getTable().getSelectionModel())
	        {
	        	// Save the selected name and type
	        	int i = this.listWidget.getTable().getSelectedRow();
	        	if (i < 0)
	        	{
	        		return;
	        	}
				this.selectedName = this.table.getString(i, this.firstColumn);
				this.selectedKind = this.table.getString(i, this.secondColumn);
				
	        	// Broadcast a change
	        	this.broadcaster.broadcast(this, null);
	        }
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
	        // Import button
	        if (event.getSource() == this.importButton)
	        {
	        	this.importGeometry();
	        }
	        // Refresh button
	        else if (event.getSource() == this.refreshButton)
	        {
	        	this.reloadGeometries();
	        }
	        // Create button
	        else if (event.getSource() == this.createButton)
	        {
	        	this.createGeometry();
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
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0006';
        int position = -1;
        outer:
        while (true)
        {
            int key = 89;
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
                            mask = 7;
                            break;
                        case 1:
                            mask = 16;
                            break;
                        case 2:
                            mask = 109;
                            break;
                        case 3:
                            mask = 51;
                            break;
                        case 4:
                            mask = 95;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 92;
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
                        partLength = '\u0005';
                        position = -1;
                        break;
                }
                key = 103;
                position++;
                part = data.substring(position, position + partLength);
                stage = 0;
            }
        }
    }
}
