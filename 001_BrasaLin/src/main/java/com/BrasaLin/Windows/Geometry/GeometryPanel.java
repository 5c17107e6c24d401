package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.ReceiverGeometry;
import com.BrasaLin.Geometry.TableJoiner;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * This panel allows the matching of source and receiver geometry onto a
 * SEG-Y file.
 */
public class GeometryPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener {
	/**
	 * The parent project
	 */
	protected GeometryIndex project;
	
	/**
	 * The shot file list panel
	 */
	protected FileListPanel sourcePanel;

	/**
	 * The receiver file panel
	 */
	protected FileListPanel receiverPanel;

	/**
	 * The cross reference file panel
	 */
	protected FileListPanel crossPanel;

	/**
	 * The source-receiver offset file panel
	 */
	protected FileListPanel offsetPanel;
	
	/**
	 * The source table view
	 */
	protected TableWidget sourceTab;

	/**
	 * The receiver table view
	 */
	protected TableWidget receiverTab;
	
	/**
	 * The cross reference table view
	 */
	protected TableWidget crossTab;
	
	/**
	 * The source match stats table view
	 */
	protected TableWidget sourceMatchTab;

	/** 
	 * The receiver match stats table view
	 */
	protected TableWidget receiverMatchTab;
	
	/**
	 * The result table view
	 */
	protected TableWidget resultTab;
	
	/**
	 * Control panel
	 */
	protected LinearLayoutWidget leftPanel;

	/**
	 * Result panel
	 */
	protected LinearLayoutWidget rightPanel;
	
	/**
	 * The pathname of the output SEG-Y file
	 */
	protected JTextField outputPathField = new JTextField("");

	/** 
	 * Button to browse for the output file
	 */
	protected JButton browseButton;

	/**
	 * Progress bar
	 */
	protected JProgressBar progressBar = new JProgressBar();

	/** 
	 * Run button - causes the save to happen
	 */
	protected JButton runButton = new JButton(stringTable[13]);

	/**
	 * Message label
	 */
	protected JLabel messageLabel = new JLabel(stringTable[11]);

	/**
	 * Summary label: shows the summary of a generate
	 */
	protected JLabel summaryLabel = new JLabel(stringTable[23]);
	
	public String note = "";
	
	/**
	 * The source table
	 */
	protected Table_Abstract sourceTable;

	/**
	 * The receiver table
	 */
	protected Table_Abstract receiverTable;

	/**
	 * The cross reference table
	 */
	protected Table_Abstract crossTable;
	
	/**
	 * The source geometry
	 */
	protected TableJoiner sourceGeometry;
	
	/**
	 * The receiver geometry
	 */
	protected ReceiverGeometry receiverGeometry;
	
	/**
	 * Maps of the loaded file names to their file ids. For building
	 * the file reference columns
	 */
	protected HashMap_Integers<String> sourceFileIds = new HashMap_Integers<String>();
	protected HashMap_Integers<String> receiverFileIds = new HashMap_Integers<String>();
	protected HashMap_Integers<String> crossFileIds = new HashMap_Integers<String>();
	
	// Scale factors, the scalars written to the trace headers and their header positions
	protected double sourceScale = 1.0;
	protected short sourceScaleOffset = 0;
	protected int sourceScalePos = 70;
	protected double receiverScale = 1.0;
	protected short receiverScaleOffset = 0;
	protected int receiverScalePos = 68;
	
	// The ASCII formats used to copy the columns of the source and receiver
	// tables into each trace header
	protected AsciiFormat sourceHeaderWriter = null;
	protected AsciiFormat receiverHeaderWriter = null;
	
	/**
	 * The result table model
	 */
	protected Table_Abstract resultTable;
	
	/**
	 * Result table columns, the trace being processed and the mismatch counters
	 */
	protected int fileNameColumn;
	protected int traceNumberColumn;
	protected int sourceKeyColumn;
	protected int receiverKeyColumn;
	protected String currentFileName = "";
	protected int currentTraceIndex = 0;
	protected int missingCount = 0;
	protected int missingSourceCount = 0;
	protected int missingReceiverCount = 0;
	/**
	 * Constructor
	 */
	public GeometryPanel(GeometryIndex project) {
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		// Try
		try {			
			////////////////////////////////////////
			// Primitive initializations
			////////////////////////////////////////
			
			// Set the project index, build the side panels
			this.project = project;
			this.leftPanel = LinearLayoutWidget.vert(3, null);
			this.rightPanel = LinearLayoutWidget.vert(3, null);
			this.buildLeftPanel();
			this.buildRightPanel();
			this.setLeftComponent(this.leftPanel);
			this.setRightComponent(this.rightPanel);
			
		// Catch
		} catch (final Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	// Build the right panel
	protected void buildRightPanel() {
		// Try
		try {
			// Result panel
			final LinearLayoutWidget resultPanel = this.rightPanel.createVertical(3, stringTable[21], 0);
			resultPanel.createLabel(stringTable[10], 2, 0);
			final LinearLayoutWidget outputPanel = resultPanel.createHorizontal(0, null, 0);
			outputPanel.addComponent(new JLabel(stringTable[31]), 0);
			outputPanel.addComponent(this.outputPathField, 10);
			this.browseButton = outputPanel.createButton(stringTable[39], this, 0);
			
			// Get the last output path name and fill in the text box
			final String path = this.project.getParameters().string_get(stringTable[8], "");
			this.outputPathField.setText(path);
			
			// Run button
			GridLayoutWidget runPanel = resultPanel.createGridLayoutWidget(0, 0);
			runPanel.addSimple(0, this.runButton, this.progressBar);
			runPanel.addSimple(1, new JLabel(" "), this.messageLabel);
			runPanel.addSimple(2, new JLabel(" "), this.summaryLabel);
			this.runButton.addActionListener(this);
			
			// Tab widget
			final JTabbedPane tabPanel = new JTabbedPane();
			
			// Tabs
			this.sourceTab = new TableWidget();
			this.receiverTab = new TableWidget();
			this.crossTab = new TableWidget();
			this.sourceMatchTab = new TableWidget();
			this.receiverMatchTab = new TableWidget();
			this.resultTab = new TableWidget();
			tabPanel.addTab(stringTable[37], this.sourceTab);
			tabPanel.addTab(stringTable[46], this.receiverTab);
			tabPanel.addTab(stringTable[20], this.crossTab);
			tabPanel.addTab(stringTable[18], this.sourceMatchTab);
			tabPanel.addTab(stringTable[30], this.receiverMatchTab);
			tabPanel.addTab(stringTable[22], this.resultTab);
			this.rightPanel.addComponent(tabPanel, 11);
			
		// Catch
		} catch (final Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	// Build the left panel
	protected void buildLeftPanel() {
		// Variables
		ArrayList<String> paths;
		
		// Try
		try {
			// Tabbed panel
			final JTabbedPane tabPanel = new JTabbedPane();
			
			// Shot panel
			this.sourcePanel = new FileListPanel(stringTable[29]);
			this.sourcePanel.changeListener().addListener(this);
			this.sourcePanel.primary = true;
			this.sourcePanel.expanded = false;
			paths = this.project.getParameters().stringList_get(stringTable[26]);		
			this.sourcePanel.setFiles(paths, false);
			tabPanel.addTab(stringTable[16], this.sourcePanel);

			
			// Receiver panel
			this.receiverPanel = new FileListPanel(stringTable[2]);
			this.receiverPanel.changeListener().addListener(this);
			this.receiverPanel.primary = false;
			this.receiverPanel.expanded = false;
			paths = this.project.getParameters().stringList_get(stringTable[24]);		
			this.receiverPanel.setFiles(paths, false);
			tabPanel.addTab(stringTable[25], this.receiverPanel);

			// Cross reference file panel
			this.crossPanel = new FileListPanel(stringTable[28]);
			this.crossPanel.changeListener().addListener(this);
			this.crossPanel.primary = false;
			this.crossPanel.expanded = false;
			paths = this.project.getParameters().stringList_get(stringTable[19]);		
			this.crossPanel.setFiles(paths, false);
			tabPanel.addTab(stringTable[41], this.crossPanel);			

			// Source-receiver offset file panel
			this.offsetPanel = new FileListPanel(stringTable[35]);
			this.offsetPanel.changeListener().addListener(this);
			this.offsetPanel.primary = false;
			this.offsetPanel.expanded = false;
			paths = this.project.getParameters().stringList_get(stringTable[34]);		
			this.offsetPanel.setFiles(paths, false);
			tabPanel.addTab(stringTable[33], this.offsetPanel);			
			
			// Add to the layout
			this.leftPanel.addComponent(tabPanel, 10);
		
		// Catch
		} catch (final Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
		
	///////////////////////////////////////////////////////
	// Updates
	///////////////////////////////////////////////////////
			
	/**
	 * Notification that a file list has changed
	 * @param caller 	The object making the notification
	 * @param data		Additional data
	 */
	public void handleGenericObjectListener(final Object caller, final Object data) {
		// Try
		try {
			// Update the index
			this.project.getParameters().stringList_put(stringTable[26], this.sourcePanel.getFileNames());
			this.project.getParameters().stringList_put(stringTable[24], this.receiverPanel.getFileNames());
			this.project.getParameters().stringList_put(stringTable[19], this.crossPanel.getFileNames());
			this.project.getParameters().stringList_put(stringTable[34], this.offsetPanel.getFileNames());
			this.project.saveParameters();
			
		// Catch
		} catch (final Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	///////////////////////////////////////////////////////
	// Event handlers
	///////////////////////////////////////////////////////
	
	/**
	 * Handle action events from buttons and menu items
	 * @param event The event passed by Java
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		// Variables
		String outputPath;
		
		// Try
		try {
			// Browse button
			if (event.getSource() == this.browseButton) {
				// Get the output file name
				outputPath = Tools_Chooser.getSaveFileName(stringTable[27]);
				
				// If the user cancelled, do nothing
				if (outputPath == null)
					return;
				
				// Set the output path
				this.outputPathField.setText(outputPath);	
			}
			
			// Run button
			if (event.getSource() != this.runButton)
				return;
			this.generate();
				
		// Catch
		} catch (final Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	///////////////////////////////////////////////////////
	// Running
	///////////////////////////////////////////////////////
		
	/** 
	 * Load a geometry table from a file. Creates a file id column to make
	 * a file reference and a line number column.
	 * @param name		The geometry table name
	 * @param indexKey	The parent index key
	 * @param prefix	Gather only lines beginning with this string
	 * @param fileIds	Map of file names to file ids
	 */
	protected Table_Abstract loadTable(final String name, final String indexKey, final String prefix, final HashMap_Integers<String> fileIds) {
		// Variables
		int i, fileIdColumn, lineNumberColumn, count;
		String pathName, line;
		BufferedReader reader;
		int row;
		
		// Try
		try {
			// Allocate the table model
			final Table_Abstract table = new Table_Memory();
			table.setName(name);
			
			// Create the csv format reader
			final AsciiFormat format = this.project.getFormat(name);
			format.prepareTable(table);
	
			// Get the table properties
			fileIdColumn = table.column_append(stringTable[32], DataType.Int);
			lineNumberColumn = table.column_append(stringTable[47], DataType.Int);
			
			// For each file
			i = 1;
			final ArrayList<String> files = this.project.getParameters().stringList_get(indexKey);
			for (final String file : files) {
				// If the file exists
				if (!Tools_FileSystem.exists_file(file))
					continue;
				
				// Add this file to the index
				fileIds.put(file, i);
				
				// Open the file 
				pathName = file.toString();
				final File f = new File(pathName);
				reader = new BufferedReader(new FileReader(pathName));
				
				// For each line in the file
				row = 1;
				line = reader.readLine();
				while (line != null) {
					// Skip if not the right line
					if (!line.startsWith(prefix)) {
						line = reader.readLine();
						row++;
						continue;
					}
					
					// Read the line
					format.parseLine(table, line, 0);
					count = table.row_count();
					
					// Set the file id and row number
					table.putInt(count - 1, fileIdColumn, i);
					table.putInt(count - 1, lineNumberColumn, row);

					// Read the next line
					line = reader.readLine();
					row++;
				}
				
				// Close the file
				reader.close();
				
				// Count and continue
				i++;
			}
			
			// Log
			System.out.println(String.format(stringTable[44], name, table.row_count()));
			
			// Finished, return the table
			return table;
			
		// Catch
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return null;
		}
	}
	
	/**
	 * Fill in the scale factors and scalars from the index settings
	 */
	protected void applyScales() {
		// Variables
		int sourceFactor, receiverFactor;
		
		// Try 
		try {
			// Check the source and receiver scale multiplier
			sourceFactor = this.project.getParameters().int_get(stringTable[7], 0);
			receiverFactor = this.project.getParameters().int_get(stringTable[36], 0);

			// Set it
			this.receiverScale = 1.0;
			this.receiverScaleOffset = 0;
			if (receiverFactor == 1) {
				this.receiverScale = 10.0;
				this.receiverScaleOffset = -10;
			}
			if (receiverFactor == 2) {
				this.receiverScale = 100.0;
				this.receiverScaleOffset = -100;	
			}
			if (receiverFactor == 3) {
				this.receiverScale = 1000.0;
				this.receiverScaleOffset = -1000;
			}

			// Set it
			this.sourceScale = 1.0;
			this.sourceScaleOffset = 0;
			if (sourceFactor == 1) {
				this.sourceScale = 10.0;
				this.sourceScaleOffset = -10;
			}
			if (sourceFactor == 2) {
				this.sourceScale = 100.0;
				this.sourceScaleOffset = -100;
			}
			if (sourceFactor == 3) {
				this.sourceScale = 1000.0;
				this.sourceScaleOffset = -1000;
			}
			
		// Catch
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Load the geometry tables, match them against the traces of the SEG-Y
	 * files and write the matching traces to the output file
	 */
	protected void generate() {
		// Variables
		String outputPath, summary, summary2;
		RandomAccessFile outputFile, segyFile;
		final ArrayList<Segy> segyList = new ArrayList<Segy>();
		final ArrayList<String> segyNames;
		int i, size, count, sampleCount, traceSize, offset;
		int sourceKey, receiverKey, row, blockSize, readTotal, read, start, end;
		int traceCountIn, traceCountOut;
		boolean flag, loaded;
		ByteBuffer buffer, out;
		byte[] ar, out_ar;
		
		// Try
		try {
			////////////////////////////////////////
			// Get file and tables ready
			////////////////////////////////////////
			
			// Initialize 
			this.messageLabel.setText(" ");
			this.summaryLabel.setText(" ");
			this.sourceTab.getTable().setModel(new DefaultTableModel());
			this.receiverTab.getTable().setModel(new DefaultTableModel());
			this.crossTab.getTable().setModel(new DefaultTableModel());
			this.sourceMatchTab.getTable().setModel(new DefaultTableModel());
			this.receiverMatchTab.getTable().setModel(new DefaultTableModel());
			this.resultTab.getTable().setModel(new DefaultTableModel());

			// Get the output file name, store the settings
			outputPath = this.outputPathField.getText();
			this.project.getParameters().string_put(stringTable[5], outputPath);
			this.project.saveParameters();

			// Load the tables
			this.sourceTable = this.loadTable(GeometryIndex.primaryTableName, stringTable[42], "", this.sourceFileIds);
			this.receiverTable = this.loadTable(GeometryIndex.secondaryTableName, stringTable[3], "", this.receiverFileIds);
			this.crossTable = this.loadTable(GeometryIndex.rowTableName, stringTable[43], "", this.crossFileIds);
			this.sourceTab.getTable().setModel(new TableModelAdapter(this.sourceTable));
			this.receiverTab.getTable().setModel(new TableModelAdapter(this.receiverTable));
			this.crossTab.getTable().setModel(new TableModelAdapter(this.crossTable));
			
			// Build the source geometry
			this.sourceGeometry = new TableJoiner(this.sourceTable, this.crossTable, this.sourceFileIds);
			this.sourceMatchTab.getTable().setModel(new TableModelAdapter(this.sourceGeometry.getResultTable()));
			if (!this.sourceGeometry.isLoaded()) {
				this.messageLabel.setText(stringTable[9] + this.sourceGeometry.getErrorMessage());
				this.messageLabel.setForeground(Color.red);
				return;
			}
				
			// Build the receiver geometry
			this.receiverGeometry = new ReceiverGeometry(this.receiverTable, this.crossTable, this.receiverFileIds);
			this.receiverMatchTab.getTable().setModel(new TableModelAdapter(this.receiverGeometry.getResultTable()));
			if (!this.receiverGeometry.isLoaded()) {
				this.messageLabel.setText(stringTable[45] + this.receiverGeometry.getErrorMessage());
				this.messageLabel.setForeground(Color.red);
				return;
			}

			// Create the result log table
			this.resultTable = new Table_Memory();
			this.resultTable.setName(stringTable[38]);
			this.sourceKeyColumn = this.resultTable.column_append(stringTable[1], DataType.Int);
			this.receiverKeyColumn = this.resultTable.column_append(stringTable[14], DataType.Int);
			this.fileNameColumn = this.resultTable.column_append(stringTable[15], DataType.Text);
			this.traceNumberColumn = this.resultTable.column_append(stringTable[4], DataType.Int);
			
			// Get the scale factors
			this.applyScales();
			
			// Create data readers for the shot and receiver tables, allowing easy
			// copying of columns into the trace headers
			this.sourceHeaderWriter = this.project.getFormat(stringTable[25]);
			this.receiverHeaderWriter = this.project.getFormat(stringTable[41]);
			this.sourceHeaderWriter.setTable(this.sourceTable);
			this.receiverHeaderWriter.setTable(this.receiverTable);

			////////////////////////////////////////
			// Pick up the shot files and create readers
			// to access their headers
			////////////////////////////////////////
			
			// For each file
			segyNames = this.project.getParameters().stringList_get(stringTable[0]);
			count = 0;
			for (String name : segyNames) {
 				// Open the file
 				final Segy segy = new Segy();
 				segy.setFileName(name);
 				
 				// Check that the file exists
 				if (!segy.isFileOK())
 					continue;
				
				// Add to the array
				segyList.add(segy);
				
				// Count the traces
				count += segy.traceCount();
			}
			
			////////////////////////////////////////
			// Create the output file
			////////////////////////////////////////
			
			// Create a file writer
			outputFile = new RandomAccessFile(outputPath, stringTable[6]);
			if (outputFile == null)
				return;
			sampleCount = 0;
			traceSize = 0;
			offset = 111;
			buffer = ByteBuffer_Shared.buffer(0, offset);
			out = null;
			blockSize = 2000;
			ar = null;
			out_ar = null;
			flag = true;
			readTotal = 0;
			
			// Progress bar
			this.progressBar.setMaximum(count);
			this.progressBar.setMinimum(0);
			this.progressBar.setValue(0);
			this.progressBar.paintImmediately(0, 0, 400, 30);
			
			////////////////////////////////////////
			// Loop through the files
			////////////////////////////////////////
			
			// Reset counters
			this.missingSourceCount = 0;
			this.missingCount = 0;
			this.missingReceiverCount = 0;
			traceCountIn = 0;
			traceCountOut = 0;
			
			// For each file in the list
			for (final Segy segy : segyList) {
				segyFile = null;
				loaded = true;
				
				// First file?
				if (flag) {
					// Read the headers
					final byte[] asciiHeader = segy.ebcdicBytes();
					final byte[] binaryHeader = segy.headerBytes();

					// Write the output file headers
					outputFile.write(asciiHeader, 0, 3200);
					outputFile.write(binaryHeader, 0, 400);
					
					// Only the first file's headers are written
					flag = false;
					
					// Initialize buffers
					sampleCount = segy.samplesPerTrace();
					traceSize = segy.bytesPerTrace();
					buffer = ByteBuffer_Shared.buffer(0, traceSize * blockSize);
					buffer.order(segy.binaryHeader().byteOrder);
					ar = buffer.array();
					out = ByteBuffer.allocate(traceSize * blockSize);
					out.order(segy.binaryHeader().byteOrder);
					out_ar = out.array();
				}
				
				// Check the size
				if (!flag && segy.bytesPerTrace() != traceSize)
					loaded = false;
				
				// Copy the traces
				if (loaded) {
					// Set the current file name
					this.currentFileName = segy.fileName();
										
					// Open the file at its start, skip the file headers
					segyFile = new RandomAccessFile(segy.fileName(), stringTable[40]);
					segyFile.read(buffer.array(), 0, 3600);
					
					// Read the file in blocks such that the traces read will fit
					// into the result buffer
					start = 0;
					while (start < segy.traceCount()) {
						// Choose a block such that the result buffer isn't overflowed
						end = Math.min(start + blockSize - 1, (int)segy.traceCount() - 1);
						size = end - start + 1;
						readTotal += size;
						
						// Read the block of traces
						read = size * traceSize;
						segyFile.read(buffer.array(), 0, read);	
						
						// Loop through the traces
						count = 0;
						for (int ii = 0; ii < size; ii++) {
							// For traces lines
							traceCountIn++;
							
							// Set the current trace
							this.currentTraceIndex = ii + start;
							
							// Get the source and receiver key, check if this is a keeper
							offset = ii * traceSize;
							sourceKey = buffer.getInt(offset + 8);
							receiverKey = buffer.getInt(offset + 12);
							if (!this.matchTrace(sourceKey, receiverKey, buffer, offset)) 
								continue;
							
							// Copy the trace
							row = count * traceSize;
							for (i = 0; i < traceSize; i++)
								out_ar[i + row] = ar[i + offset];
							
							// Count and continue
							traceCountOut++;
							count++;
						}
						
						// Update the progress bar
						this.progressBar.setValue(readTotal);
						this.progressBar.paintImmediately(0, 0, 400, 30);

						// Write the trace block to the file
						if (count > 0)
							outputFile.write(out.array(), 0, count * traceSize);
						
						// Next block
						start = start + blockSize;
					}
					
					// Close the input file
					segyFile.close();
				}
			}
			
			// Close the output file
			outputFile.close();

			////////////////////////////////////////
			// Finish and clean up
			////////////////////////////////////////
			
			// Update the count display
			this.progressBar.setValue(0);
			this.progressBar.paintImmediately(0, 0, 400, 30);
			this.resultTab.getTable().setModel(new TableModelAdapter(this.resultTable));
			
			// Show the count
			summary = String.format(stringTable[17], traceCountIn, traceCountOut);
			summary2 = "";
			this.summaryLabel.setForeground(Color.blue);
			if (this.missingCount >= 1) {
				summary2 = String.format(stringTable[12], this.missingSourceCount, this.missingReceiverCount); 
				this.summaryLabel.setForeground(Color.red);
			}
			this.summaryLabel.setText(summary + summary2);
			
		// Catch
		} catch (final Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * Copy data from an ASCII table to a binary buffer
	 * @param reader	The data reader defining the source columns
	 * @param source	The source table
	 * @param row		The row to copy from
	 * @param out		The output binary buffer
	 * @param outPosition	First byte to write to in the output buffer
	 * @return	True if the row was copied
	 */
	protected boolean copyRow(final AsciiFormat reader, final Table_Abstract source, final int row, final ByteBuffer out, final int outPosition) {
		// Variables
		short s;
		float f;
		int i;
		
		// Try
		try {
			// For each column in the ASCII table
			for (final AsciiFormat.AsciiColumn column : reader.getColumns()) {
				// If it is a real column
				if (column.tableColumn < 0)
					continue;
				
				// Short column?
				if (column.dataType == DataType.Short) {
					s = (short)source.getInt(row, column.tableColumn);
					if (column.sourceScaled)
						s = (short)((double)source.getDouble(row, column.tableColumn) * this.sourceScale);
					if (column.receiverScaled)
						s = (short)((double)source.getDouble(row, column.tableColumn) * this.receiverScale);
					out.putShort(column.position - 1 + outPosition, s);
				}
				
				// Float column?
				if (column.dataType == DataType.Float) {
					f = (float)source.getFloat(row, column.tableColumn);
					if (column.sourceScaled)
						f = (float)((double)source.getDouble(row, column.tableColumn) * this.sourceScale);	
					if (column.receiverScaled)
						f = (float)((double)source.getDouble(row, column.tableColumn) * this.receiverScale);
					out.putFloat(column.position - 1 + outPosition, f);
				}
				
				// Int column?
				if (column.dataType == DataType.Int) {
					i = source.getInt(row, column.tableColumn);
					if (column.sourceScaled)
						i = (int)((double)source.getDouble(row, column.tableColumn) * this.sourceScale);
					if (column.receiverScaled)
						i = (int)((double)source.getDouble(row, column.tableColumn) * this.receiverScale);
					out.putInt(column.position - 1 + outPosition, i);
				}
			}
			
			// Copied
			return (true);
		
		// Catch
		} catch (final Exception exception) {
			ExceptionMonitor.add(exception);
		}
		
		// Failure
		return (false);
	}
	
	/**
	 * Check if a trace matches the geometry
	 * @param sourceKey		The source key declared in the trace
	 * @param receiverKey	The receiver key declared in the trace
	 * @param buffer		The buffer holding the trace
	 * @param outPosition	Position of the trace header
	 * @return	True if the trace should be included
	 */
	protected boolean matchTrace(final int sourceKey, final int receiverKey, final ByteBuffer buffer, final int outPosition) {
		// Variables
		int receiverRow;
		TableJoiner.Group group;
		
		// Try
		try {
			// Check if the source line exists
			if (!this.sourceGeometry.getGroups().containsKey(sourceKey)) {
				// Count
				this.missingCount++;
				this.missingSourceCount++;
				
				// Report non matches
				if (this.resultTable.row_count() >= 10000)
					return (false);
				
				// Log the error
				int count = this.resultTable.row_increment();
				this.resultTable.putString(count, this.fileNameColumn, this.currentFileName);
				this.resultTable.putInt(count, this.traceNumberColumn, this.currentTraceIndex + 1);
				this.resultTable.putInt(count, this.sourceKeyColumn, sourceKey);
				this.resultTable.putInt(count, this.receiverKeyColumn, receiverKey);
				
				// Not found
				return (false);
			}
			
			// Find the group
			group = (TableJoiner.Group)this.sourceGeometry.getGroups().get(sourceKey);
			
			// Search for the receiver pickup
			receiverRow = this.receiverGeometry.findRow(group.rows, receiverKey);
			if (receiverRow < 0) {
				// Count
				this.missingCount++;
				this.missingReceiverCount++;
				
				// Report non matches
				if (this.resultTable.row_count() >= 10000)
					return (false);
				
				// Log the error
				int count = this.resultTable.row_increment();
				this.resultTable.putString(count, this.fileNameColumn, this.currentFileName);
				this.resultTable.putInt(count, this.traceNumberColumn, this.currentTraceIndex + 1);
				this.resultTable.putInt(count, this.sourceKeyColumn, sourceKey);
				this.resultTable.putInt(count, this.receiverKeyColumn, receiverKey);
				
				// Not found
				return (false);				
			}
			
			// Copy the data from the source and receiver tables 
			this.copyRow(this.sourceHeaderWriter, this.sourceTable, group.matchRow, buffer, outPosition);
			this.copyRow(this.receiverHeaderWriter, this.receiverTable, receiverRow, buffer, outPosition);
			
			// Insert the offset scales
			buffer.putShort(outPosition + this.sourceScalePos, this.sourceScaleOffset);
			buffer.putShort(outPosition + this.receiverScalePos, this.receiverScaleOffset);
			
			// Found
			return (true);
		
		// Catch
		} catch (final Exception exception) {
			ExceptionMonitor.add(exception);
		}
		
		// Failure default
		return (false);
	}

	private static final String[] stringTable;

	// Decode the string table: each entry is prefixed by its length and
	// XOR-masked with a part key and a position key
	static {
		final String[] strings = new String[48];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u000f';
		int index = -1;
		int key = 3;
		boolean secondPart = false;
		while (true) {
			index++;
			if (index + partLength > data.length()) break;
			strings[count++] = decode(data.substring(index, index + partLength), key);
			index += partLength;
			if (index < dataLength) {
				partLength = data.charAt(index);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = "".length();
			partLength = '\b';
			index = -1;
			key = 106;
			secondPart = true;
		}
		stringTable = strings;
	}

	private static String decode(final String part, final int key) {
		final char[] chars = part.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 80;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 92;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 2;
					break;
				case 5:
					mask = 56;
					break;
				default:
					mask = 123;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
