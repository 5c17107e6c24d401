package com.SoldeBex.Data;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//////////////////////////////////////////////////////////////////////////////////////////////////////////
/// \brief Abstract interface for table objects
public abstract class Table_Abstract
{
	protected class EnsembleConnector
	{
		public int index;
	}
	
	// Nearest Values
	public int nearestRow      = -9999;
	public int nearestId       = -9999;
	public int nearestPointRow = -9999;
	public int nearestPointId  = -9999;
	public boolean nearestPointChanged = false;
	
	public static String defaultString;

	protected boolean modified = false;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Convenience function for fill an ensemble with data from a table
    /// \param ensemble : Ensemble to fill with data
    public synchronized void fillEnsemble(Ensemble ensemble)
    {
        try
        {
            // Add traces to ensemble for each row of table
            for (int i = 0; i < row_count(); i++)
                ensemble.addTrace();
            // Make columns from table in ensemble
            for (int c = 0; c < column_count(); c++)
            {
                 String columnName = column_name(c);
                 DataType columnType = column_type(c);
                 int index = ensemble.dictionary().addEntry(name(), columnName, columnType);
                 // Copy columns
                 for (int t = 0; t < row_count(); t++)
                 {
                     Column_Abstract tempColumn = ensemble.trace(t).header();
                     // TODO: Do all the data types exist?
                     if (columnType == DataType.Double)
                            tempColumn.putDouble(index, this.getDouble(t, c));
                     if (columnType == DataType.Float)
                            tempColumn.putFloat(index,  this.getFloat(t, c));
                     if (columnType == DataType.Int)
                            tempColumn.putInt(index, this.getInt(t, c));
                     if (columnType == DataType.Short)
                            tempColumn.putInt(index, this.getInt(t, c));
                     if (columnType == DataType.Bool)
                            tempColumn.putBool(index, this.getBool(t, c));
                     if (columnType == DataType.Long)
                            tempColumn.putLong(index, this.getLong(t, c));
                 }
            }
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }
    }
    
    
    /// \brief Convenience function for populating table from an ensemble
    /// \param ensemble : Ensemble to read data from
    public synchronized void populateFromEnsemble(Ensemble ensemble)
    {
         try
         {
            row_clear(false);
            for (int i = 0; i < ensemble.traceCount(); i++)
                row_increment();
             String tableName = name();
             // Make columns from ensemble table in this table	
             for (int c = 0; c < column_count(); c++)
             {
                 String columnName = column_name(c);
                 // The result of this lookup is not used; every column is copied
                 ensemble.dictionary().containsEntry(tableName, columnName);
                 DataType columnType = ensemble.dictionary().getPreferredType(tableName, columnName);
                 int index = ensemble.dictionary().getEntryIndex(tableName, columnName);
                 // Copy columns
                 for (int i = 0; i < ensemble.traceCount(); i++)
                 {
                      if (columnType == DataType.Int ||
                          columnType == DataType.Short)
                      {
                          int value = ensemble.trace(i).header().getInt(index);
                          this.putInt(i, c, value);
                      }
                      else if (columnType == DataType.Bool)
                      {
                          boolean value = ensemble.trace(i).header().getBool(index);
                          this.putBool(i, c, value);
                      }
                      else
                      {
                          double value = ensemble.trace(i).header().getDouble(index);
                          this.putDouble(i, c, value);
                      }
                 }
            }
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Find the nearest eligible spatial point during mouse over
    public synchronized boolean selectNearestSpatialPoint_MouseMove(double x, double y) throws Exception
    {
    	try
    	{
	    	String fName = name() + lookupTable[21];
	
	        if (!column_exists(lookupTable[4]))
	            throw new Exception(lookupTable[28]);
	        if (!column_exists(lookupTable[22]))
	            throw new Exception(lookupTable[26]);
	        if (!column_exists(fName))
	            throw new Exception(lookupTable[24]);
	        if (row_count() < 1)
	             return false;
	        double bestDistance = 1E40;
	        double xxx = 0.0;
	        double yyy = 0.0;
	        // TODO: Fix these names
	        int nnn = column_indexOfColumn(lookupTable[18]);
	        int mmm = column_indexOfColumn(lookupTable[7]);
	        int ppp = column_indexOfColumn(fName);
	        int closestRow = -9999;
	        for (int i = 0; i < row_count(); i++)
	        {
	             xxx = x - this.getDouble(i, nnn);
	             yyy = y - this.getDouble(i, mmm);
	             double distance = Math.abs(xxx) + Math.abs(yyy);
	             if (distance < bestDistance)
	             {
	                 bestDistance = distance;
	                 closestRow = i;
	                 xxx = this.getDouble(i, nnn);
	                 yyy = this.getDouble(i, mmm);
	            }
	        }
	        		// Update
	        	nearestPointChanged = (closestRow != nearestPointRow);
				nearestPointRow = closestRow;
				nearestPointId  = this.getInt(nearestPointRow, ppp);
	    }
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
			throw e;
    	}
        return true;
    }
    

    /// \brief Find the nearest eligible spatial point
    public synchronized boolean selectNearestSpatialPoint(double x, double y) throws Exception
    {
    	try
    	{
	        // Find the row closest to (x, y). The spatial columns
	        // must exist.
	        nearestRow = -9999;
	        nearestId  = -9999;

	    	String fName = name() + lookupTable[11];
	
	        if (!column_exists(lookupTable[18]))
	            throw new Exception(lookupTable[27]);
	        if (!column_exists(lookupTable[7]))
	            throw new Exception(lookupTable[23]);
	        if (!column_exists(fName))
	            throw new Exception(lookupTable[13]);
	        if (row_count() < 1)
	             return false;
	        double bestDistance = 1E40;
	        int nnn = column_indexOfColumn(lookupTable[18]);
	        int mmm = column_indexOfColumn(lookupTable[7]);
            int ppp = column_indexOfColumn(fName);
	        for (int i = 0; i < row_count(); i++)
	        {
	            double xxx = x - this.getDouble(i, nnn);
	            double yyy = y - this.getDouble(i, mmm);
	            double distance = xxx * xxx + yyy * yyy;
	            if (distance < bestDistance)
	            {
	                 bestDistance = distance;
	                 nearestRow = i;
	            }
	        }
	        nearestId = this.getInt(nearestRow, ppp);
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
			throw e;
    	}
        return true;
    }

	
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Export all columns of the rows whose value in a given column lies within [min, max]
    /// @param fileName : Name of export file
    /// @param columnName : Column to only save if critereon is met
    /// @param min : The minimum value allowed in saved column
    /// @param max : The max value allowed in saved column
    public synchronized void exportCSV(String fileName, String columnName, double min, double max)
    {
    	// TODO: IO error handling
    	BufferedWriter bufferedWriter = null;
    	try
        {
    		int columnIndex = column_indexOfColumn(columnName);
    		bufferedWriter  = new BufferedWriter(new FileWriter(fileName));
    		for (int r = 0; r < column_count(); r++)
    		{
    			if (r >= 1)
    				bufferedWriter.write(lookupTable[3]);
    			bufferedWriter.write(column_name(r));
    		}
    		bufferedWriter.newLine();
    		for (int r = 0; r < row_count(); r++)
    		{
    			// Check Bounds
    			double value = this.getDouble(r, columnIndex);
    			if (!(value >= min && value <= max))
    				continue;
    			for (int c = 0; c < column_count(); c++)
    			{
    				if (c >= 1)
                        bufferedWriter.write(lookupTable[16]);
    				bufferedWriter.write(this.getString(r, c));
    			}
    			bufferedWriter.newLine();
    		}
    			
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }
    	try
    	{
    		if (bufferedWriter != null)
    		{
    			bufferedWriter.flush();
    			bufferedWriter.close();
    		}
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    
    /// \brief Data table xml-Import
	/// \param filePath : Path to xml file
	public synchronized void importXML(String filePath)
	{
		try
	        {
			// Defaults
			column_removeAll();
			row_clear(true);
			if (Tools_FileSystem.exists_file(filePath) == false)
				return;
			// Load the xml file to get its dom
			Document dom = Tools_XML.readDocument(filePath);
			Element docElement = (Element)dom.getFirstChild();
			// Extract Table Attributes
			String tmpString = docElement.getAttribute(lookupTable[19]);
			setName(tmpString);
			tmpString = docElement.getAttribute(lookupTable[29]);
			int   zzz = Integer.parseInt(tmpString);
			row_countset(zzz);
	
			// Get the columns	
			ArrayList<Element> columnList = Tools_XML.getChildListWithTagName(docElement, lookupTable[17]);
			// For each Column
			for (Element colEl : columnList)
			{
				// Attributes
				tmpString            = colEl.getAttribute(lookupTable[6]);
				String tmpString2    = colEl.getAttribute(lookupTable[32]);
				DataType type        = DataType.typeFromDescription(tmpString2);
				int mmm              = column_append(tmpString, type);
				// Values	
				ArrayList<Element> valList = Tools_XML.getChildListWithTagName(colEl, lookupTable[30]);
				// For each Value
				for (Element valEl : valList)
				{
					// Attributes	
					tmpString = valEl.getAttribute(lookupTable[33]);
					int nnn   = Integer.parseInt(tmpString);
					tmpString = valEl.getAttribute(lookupTable[9]);
					putString(nnn, mmm, tmpString);
				} // End Value
			} // End Column
			
		}
		catch (Exception e)
	     {
			ExceptionMonitor.add(e);
	     }
	}
    
    
    /// \brief I/O Routine
	/// Write dom document to xml file
	/// \param filePath : the full path name of the file to save to
	public synchronized void exportXML(String filePath) throws Exception
	{
		try
	        {	        	
			System.out.println(lookupTable[12]+filePath);
			Document dom = Tools_XML.createDocument();
			Element docElement = dom.createElement(lookupTable[0]);
			dom.appendChild(docElement);
			// set attributes on roots	
			docElement.setAttribute(lookupTable[6], name());
			docElement.setAttribute(lookupTable[1], Integer.toString(row_count()));
			// For each column
			for (int col = 0; col < column_count(); col++) 
			{
				// Add the Column element
				Element columnElmnt = docElement.getOwnerDocument().createElement(lookupTable[5]);
				docElement.appendChild(columnElmnt);
				// set Column attributes
				columnElmnt.setAttribute(lookupTable[6],  column_name(col));
				columnElmnt.setAttribute(lookupTable[14], column_type(col).Description);
				// For each row
				for (int row = 0; row < row_count(); row++) 
				{
					// Create Value Element
					Element tableValue = docElement.getOwnerDocument().createElement(lookupTable[15]);
					try
                        {
						columnElmnt.appendChild(tableValue);
						// Set Value Attributes
						tableValue.setAttribute(lookupTable[20], Integer.toString(row));
						tableValue.setAttribute(lookupTable[31], getString(row, col));
					} 
					catch (Exception e)
		                        {
						throw e;
					}
				}
			} // End for(col)	
			// Write XML Document
			System.out.println(lookupTable[25]+filePath);
			Tools_XML.writeDocumentToFile(dom, filePath);
	        System.out.println(lookupTable[10]+filePath);
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        	// a file that cannot be written fails the save
        	if (e instanceof TransformerException)
        		throw e;
        }
	}

	
    /// \brief Export all data to csv file for plotting etc..
    /// @param fileName : Target file
    public synchronized void exportCSV(String fileName)
    {
    	// TODO: IO error handling
    	BufferedWriter bufferedWriter = null;
    	try
        {
    		bufferedWriter = new BufferedWriter(new FileWriter(fileName));
    		
    		for (int r = 0; r < column_count(); r++)
    		{
    			if (r >= 1)
    				bufferedWriter.write(lookupTable[16]);
    			bufferedWriter.write(column_name(r));
    		}
    		bufferedWriter.newLine();
    		for (int r = 0; r < row_count(); r++)
    		{
    			for (int c = 0; c < column_count(); c++)
    			{
    				if (c >= 1)
                                    bufferedWriter.write(lookupTable[16]);
    				bufferedWriter.write(this.getString(r, c));
    			}
    			bufferedWriter.newLine();
    		}
    			
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }
    	try
    	{
    		if (bufferedWriter != null)
    		{
    			bufferedWriter.flush();
    			bufferedWriter.close();
    		}
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Export all data as fixed-width columns
    /// @param fileName : Target file
    public synchronized void exportColumn(String fileName)
    {
    	// TODO: error checking
    	// TODO: IO error handling
    	BufferedWriter bufferedWriter = null;
    	try
        {
    		bufferedWriter = new BufferedWriter(new FileWriter(fileName));
    		
    		// Determine column length
    		int columnInterval = 11;
    		for (int r = 0; r < column_count(); r++)
    		{
    			int columnLength = column_name(r).length();
    			columnInterval = Math.max(columnInterval, columnLength);
    		}
    		columnInterval += 2;
    		
    		// Write header line formatted
    		{
    			int current = 0;
    			StringBuilder sb = new StringBuilder();
    			for (int r = 0; r < column_count(); r++)
        		{
        			current = (r + 1) * columnInterval;
        			sb.append(column_name(r));
        			// Add Spaces
        			while (sb.length() < current)
        				sb.append(" ");
        		}
        		bufferedWriter.write(sb.toString());
        		bufferedWriter.newLine();
    		}
    		
    		// Write columns
    		for (int r = 0; r < row_count(); r++)
    		{
    			int current = 0;
    			StringBuilder sb = new StringBuilder();
    			for (int c = 0; c < column_count(); c++)
    			{
    				current = (c + 1) * columnInterval;
    				sb.append(this.getString(r, c));
    				// Add Spaces
    				while (sb.length() < current)
    					sb.append(" ");
    			}
    			bufferedWriter.write(sb.toString());
                bufferedWriter.newLine();
            }
    			
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }
    	try
    	{
    		if (bufferedWriter != null)
    		{
    			bufferedWriter.flush();
    			bufferedWriter.close();
    		}
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// @brief Append content of table 2 to table_one and return new row count
    /// This function has danger, as it does not handle field names that are
    /// mismatching.
    /// @return The start row for the added values, or the current row count on error
    public synchronized int append(Table_Abstract table_Two)
    {
    	try
    	{
			int startRow = row_count();
			
			// Create mapping between table two columns and table one columns
			// Warning: This approach does not check if it is possible 
			// TODO: Implement some sort if error handling function?
			int[] columnMap = new int[table_Two.column_count()];
			for (int c = 0; c < table_Two.column_count(); c++)
			{
				String columnName = table_Two.column_name(c);
				DataType columnType = table_Two.column_type(c);

				columnMap[c] = column_append(columnName, columnType);
			}
			// Copy Rows from table 2
			for (int r = 0; r < table_Two.row_count(); r++)
			{
				int newRow = row_increment();
				// Move Values
				for (int c = 0; c < table_Two.column_count(); c++)
				{
					DataType columnType = table_Two.column_type(c);
					if (columnType == DataType.Bool)
						putBool(newRow, columnMap[c], table_Two.getBool(r, c));
					if (columnType == DataType.Double)
						putDouble(newRow, columnMap[c], table_Two.getDouble(r, c));
					if (columnType == DataType.Float)
						putFloat(newRow, columnMap[c], table_Two.getFloat(r, c));
					if (columnType == DataType.Int)
						putInt(newRow, columnMap[c], table_Two.getInt(r, c));
					if (columnType == DataType.Short)
						putInt(newRow, columnMap[c], table_Two.getInt(r, c));
					if (columnType == DataType.Long)
						putLong(newRow, columnMap[c], table_Two.getLong(r, c));
					if (columnType == DataType.Text)
						putString(newRow, columnMap[c], table_Two.getString(r, c));
				}
			}
			return startRow;
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        	return row_count();
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Function used to check if modified since last save
    /// \return True or false
    public boolean modifiedSinceLastSave() {        return modified;    }
	
	
    /// \brief Function used to write binary table object to disk
	public abstract void saveBinary(String baseTableName) throws Exception;
	
	
	/// \brief Function used to read binary table object from disk
	public abstract void readBinary(String baseTableName) throws Exception;

    
    /// \brief method to save a table to its active directory
	public synchronized void saveToPath(String activeDirectory) throws Exception
	{
		try
        {
			String filename = "" + activeDirectory + "" + name() + 
		                          lookupTable[2];
		    	exportXML(filename);
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        	throw e;
        }
	}
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
	/// \brief Fill a HashMap_Integer with ID vs Row
	/// \return HashMap_Integer holding pairs for fast lookups
	public abstract HashMap_Integer createMapID() throws Exception;
	/// \brief Fill a HashMap_Integer with ID vs Column
	/// \return HashMap_Integer holding pairs for fast lookups
	public abstract HashMap_Integer createMapTwoColumn(String column1, String column2) throws Exception;
    	
    /// getter for table's name
    public abstract String name() throws Exception;
    
    /// setter for table name
    public abstract void setName(String name);
    
    public abstract void moveColumnsToUnusedStorage();
    
    public abstract void deleteColumnsInUnusedStorage();
    
    /// \brief Get header value
    public abstract int traceHeader_getIndex(int column) throws Exception;
    
    /// \brief Set header value
    /// \throws Exception 
    public abstract void traceHeader_setIndex(int column, int value) throws Exception;
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Check if row and column value are parse-able with Double
    public synchronized boolean canConvertToDouble(int r, int c)
    {
    	try
    	{
	        if (c < 0)
	            return false;
	        String text = getString(r,c);
	        
	        if (text.length() < 1)
	             return false;
	        
	        try
	        {
	            java.lang.Double.parseDouble(text);
	            return true;
	        }
	        catch (Exception e)
	        {
	        }		   
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
	    return false;
    }
	
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Check if all value in column are the same
    /// \throws Exception 
    public synchronized boolean columnHasSingleValue(String name) throws Exception
    {
    	try
    	{
    		if (row_count() < 1) 
				return true;
		   
			int c = column_indexOfColumn(name);
			int compValue = this.getInt(0,c);
			for (int i = 1; i < row_count(); i++)
			{
				if (compValue != this.getInt(i,c)) 
					return false;
			}
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    		throw e;
    	}
		return true;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
	/// \brief Assign a value to a row-column cell
    /// \throws Exception 
	public abstract void putBool(int i, int j, boolean b) throws Exception; // table value

		/// \brief Return a value from a row-column cell
		/// \throws Exception 
	public abstract boolean getBool(int i, int j) throws Exception;

		/// \brief Assign a value to a row-column cell
		/// \throws Exception 
	public abstract void putInt(int i, int j, int b) throws Exception;   // table value

		/// \brief Return a value from a row-column cell
		/// \throws Exception 
	public abstract int getInt(int i, int j) throws Exception;

		/// \brief Assign a value to a row-column cell
		/// \throws Exception 
	public abstract void putLong(int thisItem, int thisCol, long value) throws Exception; // table value

		/// \brief Return a value from a row-column cell
		/// \throws Exception 
	public abstract long getLong(int thisItem, int thisColumn) throws Exception;

		/// \brief Assign a value to a row-column cell
		/// \throws Exception 
	public abstract void putFloat(int thisItem, int thisCol, float value) throws Exception; // table value

		/// \brief Return a value from a row-column cell
		/// \throws Exception 
	public abstract float getFloat(int thisItem, int thisColumn) throws Exception;

		/// \brief Assign a value to a row-column cell
		/// \throws Exception 
	public abstract void putDouble(int thisItem, int thisCol, double value) throws Exception; // table value

		/// \brief Return a value from a row-column cell
		/// \throws Exception 
	public abstract double getDouble(int thisItem, int thisColumn) throws Exception;

		/// \brief Assign a value to a row-column cell
		/// \throws Exception 
	public abstract void putString(int thisItem, int thisCol, String value) throws Exception; // table value

		/// \brief Return a value from a row-column cell
		/// \throws Exception 
	public abstract String getString(int thisItem, int thisColumn) throws Exception;

		/// \brief Return a value from a row-column cell with char-limit
		/// \throws Exception 
	public abstract String getString(int thisItem, int thisColumn, int limit) throws Exception;

		
//// BEGIN COLUMN FUNCTIONS

	/// \brief Copy a column to another column
	/// \throws Exception 
		public abstract void column_copy_double(String source, String destination) throws Exception;
	
		/// \brief Return the column count
		public abstract int column_count();
	
		/// \brief Return true if column exists in table
		/// \throws Exception 
		public abstract boolean column_exists(String name) throws Exception;
	
		/// \brief Add a column to the table
		/// \throws Exception 
		public abstract int column_append(String newName, DataType newType) throws Exception;  
	
		/// \brief Return a list of all column names
		/// \throws Exception 
		public abstract ArrayList<String> column_listOfNames() throws Exception;
	
		/// \brief Return a column name
		/// \throws Exception 
		public abstract String column_name(int index) throws Exception;
	
		/// \brief Return a column data-type
		/// \throws Exception 
		public abstract DataType column_type(int index) throws Exception;
	
		/// \brief Return a columns index in table from name
		/// \throws Exception 
	public abstract int column_indexOfColumn(String name) throws Exception;
	
		/// \brief Set all values of column to a given value
		/// \throws Exception 
	public abstract void column_setToValue(int column, double value__) throws Exception;
	
		/// \brief Remove all columns from table
		/// \throws Exception 
		public abstract void column_removeAll() throws Exception;

		/// \brief Determine minimum/maximum range for a column values
	/// \throws Exception 
	public abstract void column_range(String columnName, Range_Double r) throws Exception;
	
	public abstract void row_countset(int count) throws Exception;

		/// \brief Return the number of rows in table
		public abstract int row_count();
	
		/// \brief Remove row from table
		/// \throws Exception 
		public abstract void row_delete(int selectedRow) throws Exception;
	
		/// \brief Clear all values from a row
		/// \throws Exception 
		public abstract void row_clearRowValues(int selectedRow) throws Exception;
	
		/// \brief Increment number of rows in table
		/// \throws Exception 
	public abstract int row_increment() throws Exception;
	
	public abstract void row_clear(boolean clearColumnsToo) throws Exception;


	// STATIC ================================================================================================
	// ---------------------------------------------------------------------
		/// String array set during static initialization
		private static String[] scratchArray;
	
		/// Decoded string constants
		private static final String[] lookupTable;
		
		public static void setScratchArray(String[] theString) { Table_Abstract.scratchArray = theString;   }
		public static String[] getScratchArray() {  	 return Table_Abstract.scratchArray;		   }
	
	/** Decodes the string constants into the lookup table */ 
	static 
	{
		String[] decoded = new String[34];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		setScratchArray(new String[2]);
		int offset = -1;
		decodeLoop:
		while (true)
		{
			int key = 23;
			offset++;
			if (offset + chunkLength > packedLength) break decodeLoop;
			String chunk = packed.substring(offset, offset + chunkLength);
			int pass = -1;
			while (true)
			{
				char[] charArray = chunk.toCharArray();
				for (int j = 0; j < charArray.length; j++)
				{
					int mask;
					switch (j % 7)
					{
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 8;
						break;
					case 2:
						mask = 31;
						break;
					case 3:
						mask = 77;
						break;
					case 4:
						mask = 42;
						break;
					case 5:
						mask = 67;
						break;
					default:
						mask = 117;
						break;
					}
					charArray[j] = (char) (charArray[j] ^ (key ^ mask));
				}
				decoded[count++] = new String(charArray).intern();
				if ((offset += chunkLength) < packedLength)
				{
					chunkLength = packed.charAt(offset);
					// First segment restarts with its own key
					if (pass != 0)
						continue decodeLoop;
				}
				else if (pass == 0)
				{
					break decodeLoop;
				}
				else
				{
					// Switch to the second segment
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0004';
					offset = -1;
				}
				key = 16;
				offset++;
				chunk = packed.substring(offset, offset + chunkLength);
				pass = 0;
			}
		}
		lookupTable = decoded;
		defaultString = lookupTable[8];
	}

	/// \return the file that saveToPath writes for a table of that name in a folder
	protected static String savedPath(String activeDirectory, String name)
	{
		return "" + activeDirectory + "" + name + lookupTable[2];
	}
}
