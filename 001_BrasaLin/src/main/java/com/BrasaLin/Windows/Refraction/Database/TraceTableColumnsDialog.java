package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FileSelectWidget;
import com.BrasaLin.Data.TraceTable.TraceTableExporter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TraceTableColumnsDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor {


	protected RefractionSession session;

	protected FileSelectWidget pathField;
	protected JTextField filePathField = new JTextField("");

	protected ArrayList<ColumnRow> rows = new ArrayList<ColumnRow>();
	protected JButton addRowButton = new JButton(strings[32]);
	protected JButton saveButton;
	protected JButton saveAsButton;
	protected JButton openButton;
	protected JButton cancelButton = new JButton(strings[31]);
	protected JButton okButton = new JButton(strings[17]);

	protected ArrayList<String> queryNames;
	protected ArrayList<String> fieldNames;
	protected ArrayList<String> traceColumnNames;
	
	public ArrayList<ColumnDefinition> definitions = new ArrayList<ColumnDefinition>();


	//Constructors
	public TraceTableColumnsDialog()
	{
		try
		{
			this.session = RefractionSession.getInstance();
			Container contentPane = this.getContentPane();
			contentPane.setLayout(new BorderLayout());
			

			//Add top-level layout manager
			LinearLayoutWidget rootWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			//Add directory selector
			pathField = new FileSelectWidget(true, false, 0, strings[2], this);
			rootWidget.addComponent(pathField, 0);
			
			//Add file selector
			LinearLayoutWidget filePathLayoutWidget = rootWidget.createHorizontal(0, strings[10], 0);
			filePathLayoutWidget.addComponent(filePathField, 10);
			filePathField.setEditable(false);

			saveButton = filePathLayoutWidget.createButton(strings[22], this, 0);
			saveAsButton = filePathLayoutWidget.createButton(strings[18], this, 0);
			openButton = filePathLayoutWidget.createButton(strings[11], this, 0);
			
			//Get default file name from settings
			String userDirectory = SharedApplicationData.singleton().homeDirectory();
			String refractionDirectory = userDirectory + "" + strings[12];
			refractionDirectory = SharedApplicationData.singleton().getParameterTree().string_get(strings[23], refractionDirectory);
			filePathField.setText(refractionDirectory);

			//Get last export directory from settings
			String exportDirectory = "";
			exportDirectory = SharedApplicationData.singleton().getParameterTree().string_get(strings[14], exportDirectory);
			pathField.setPath(exportDirectory);

			//Add buttons
			LinearLayoutWidget buttonsLayoutWidget = rootWidget.createHorizontal(3, null, 0);
			addRowButton = buttonsLayoutWidget.createButton(strings[19], this, 0);
			buttonsLayoutWidget.addStretch(10);
			cancelButton = buttonsLayoutWidget.createButton(strings[8], this, 0);
			okButton = buttonsLayoutWidget.createButton(strings[7], this, 0);

			//Add column selectors
			GridLayoutWidget layoutWidget = rootWidget.createGridLayoutWidget(0, "", 0);
			
			ArrayList<String> typeNames = new ArrayList<String>();
			typeNames.add(DataType.Int.Description);
			typeNames.add(DataType.Short.Description);
			typeNames.add(DataType.Float.Description);
			
			ArrayList<String> sourceOptions = new ArrayList<String>();
			sourceOptions.add(strings[26]);
			sourceOptions.add(strings[29]);
			sourceOptions.add(strings[28]);
			int currentRow = 0;
			double maxAllocation = 3.0;  //weight of the target column
			layoutWidget.addComponent(new JLabel(" "), currentRow, 0, 0.0, 0.0); //space for delete button
			layoutWidget.addComponent(new JLabel(strings[13]), currentRow, 1, 0.0, 1.0);
			layoutWidget.addComponent(new JLabel(strings[24]), currentRow, 2, 0.0, maxAllocation);
			layoutWidget.addComponent(new JLabel(strings[20]), currentRow, 3, 0.0, 1.0);
			layoutWidget.addComponent(new JLabel(strings[5]), currentRow, 4, 0.0, 1.0);

			currentRow++;
			for (int index = 0; index < 25; index++)
			{
				ColumnRow row = new ColumnRow();
				rows.add(row);
				
				layoutWidget.addComponent(row.removeButton, currentRow, 0, 0.0, 0.0);
				layoutWidget.addComponent(row.sourceCombo, currentRow, 1, 0.0, 1.0);
				layoutWidget.addComponent(row.targetCombo, currentRow, 2, 0.0, maxAllocation);
				layoutWidget.addComponent(row.valueField, currentRow, 3, 0.0, 1.0);
				layoutWidget.addComponent(row.typeCombo, currentRow, 4, 0.0, 1.0);
			
				row.valueField.addActionListener(this);
				row.removeButton.addActionListener(this);
				row.sourceCombo.listener().addListener(this);
				row.targetCombo.listener().addListener(this);
				row.typeCombo.listener().addListener(this);
				row.sourceCombo.setStringArray(sourceOptions);
				row.typeCombo.setStringArray(typeNames);
				currentRow++;
			}

			//Add top-level component to dialog
			LinearLayoutWidget bottomLayoutWidget = rootWidget.createVertical(3, null, 10);
			contentPane.add(rootWidget, strings[16]);
			Tools_FontChanger.changeSizeOfFont(rootWidget, -2, null, true);

			//Set dialog attributes
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			setSize(this.getWidth() + 300, 600);
			setTitle(strings[21]);
			setLocationRelativeTo(null);
			
			//Load from file
			loadFromFile();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	public void showDialog()
	{
		try
		{
			this.session = RefractionSession.getInstance();
			if (!session.hasDatabase(strings[25]))
			{
				JOptionPane.showMessageDialog(null, strings[1], "", JOptionPane.ERROR_MESSAGE);
				return;
			}

			this.queryNames = this.getJdbcHelper().getColumnNames(strings[4]);
			this.fieldNames = this.getJdbcHelper().getColumnNames(strings[15]);
			this.traceColumnNames = session.getTraceSource().traceTable().columns();
			updateRowOptions();
			populateRows();
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	//ITraceTableScannerMonitor
	@Override
	public void setPercentDone(double pct)
	{
		try
		{
			System.out.println(strings[27] + pct);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	public void setMessage(String message)
	{
	}


	public void updateRowVisibility()
	{
		try
		{
			int numberOfDefinitions = this.definitions.size();
			for (int index = 0; index < this.rows.size(); index++)
			{
				ColumnRow row = this.rows.get(index);
				row.setRowVisible(index < numberOfDefinitions);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected void updateRowOptions()
	{
		try
		{
			for (ColumnRow row : this.rows)
			{
				updateTargetOptions(row.sourceCombo, row.targetCombo);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected void updateTargetOptions(ComboStringListWrapper source, ComboStringListWrapper target)
	{
		try
		{
			String sourceSelected = source.getSelectedString();
			if (sourceSelected.equalsIgnoreCase(strings[26]))
			{
				target.setStringArray(this.fieldNames);
				return;
			}
			if (sourceSelected.equalsIgnoreCase(strings[29]))
			{
				target.setStringArray(this.queryNames);
				return;
			}
			target.setStringArray(this.traceColumnNames);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected DatabaseConnection getJdbcHelper()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			DatabaseConnection connection = session.getDatabase();
			return connection;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}


	protected void collectRows()
	{
		try
		{
			for (int index = 0; index < this.definitions.size(); index++)
			{
				ColumnRow row = this.rows.get(index);
				ColumnDefinition definition = this.definitions.get(index);
				definition.table = row.sourceCombo.getSelectedString();
				definition.column = row.targetCombo.getSelectedString();

				try {
				definition.precision = Integer.parseInt(row.valueField.getText());
				} catch (Exception e) { definition.precision = -9999; }
				definition.dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected void populateRows()
	{
		try
		{
			for (int index = 0; index < this.definitions.size(); index++)
			{
				ColumnRow row = this.rows.get(index);
				row.sourceCombo.setPreferredSelected(this.definitions.get(index).table);
				updateTargetOptions(row.sourceCombo, row.targetCombo);
				row.targetCombo.setPreferredSelected(this.definitions.get(index).column);
				row.typeCombo.setPreferredSelected(this.definitions.get(index).dataType.Description);
				row.valueField.setText(Integer.toString(this.definitions.get(index).precision));
			}
			
			updateRowVisibility();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	
	protected void saveToFile()
	{
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(this.filePathField.getText()));
			String line = String.format(strings[6], this.definitions.size(), 4);
			writer.write(line);
			writer.newLine();
			for (int index = 0; index < this.definitions.size(); index++)
			{
				ColumnDefinition definition = this.definitions.get(index);
				line = String.format(strings[0],
									 definition.table,
									 definition.column, 
									 definition.precision,
									 definition.dataType.Description);
				writer.write(line);
				writer.newLine();
			}
			
			writer.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected void loadFromFile()
	{
		try
		{
			this.definitions.clear();
			if (!Tools_FileSystem.exists_file(this.filePathField.getText()))
			{
				populateRows();
				saveToFile();
				return;
			}
			BufferedReader reader = new BufferedReader(new FileReader(this.filePathField.getText()));
			String line = reader.readLine();
			ArrayList<String> tokens = Tools_Strings.tokenizer_improved(line, ',');
			int numberOfColumns = Integer.parseInt(tokens.get(0));
			int numberOfRows = Integer.parseInt(tokens.get(1));
			for (int index = 0; index < numberOfColumns; index++)
			{
				line = reader.readLine();
				tokens = Tools_Strings.tokenizer_improved(line, ',');
				ColumnDefinition definition = new ColumnDefinition();
				definition.table = tokens.get(0);
				definition.column = tokens.get(1);
				definition.precision = Integer.parseInt(tokens.get(2));
				definition.dataType = DataType.typeFromDescription(tokens.get(3));
				this.definitions.add(definition);
			}
			
			reader.close();
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			populateRows();
			return;
		}
		try
		{
			populateRows();
			saveToFile();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	
	private static final String[] strings;

	// Decodes the obfuscated string table
	static
	{
		String[] decoded = new String[34];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u000b';
		int position = -1;
		int key = 112;
		boolean secondPart = false;
		while (true)
		{
			position++;
			if (position + chunkLength > encoded.length()) break;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 78;
						break;
					case 1:
						mask = 78;
						break;
					case 2:
						mask = 32;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 108;
						break;
					case 5:
						mask = 35;
						break;
					default:
						mask = 21;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0003';
			position = -1;
			key = 95;
			secondPart = true;
		}
		strings = decoded;
	}

	protected class ColumnRow
	{
		public JButton removeButton;
		public ComboStringListWrapper sourceCombo;
		public ComboStringListWrapper targetCombo;
		public JTextField valueField;
		public ComboStringListWrapper typeCombo;
		private static final String[] captions;

		// Decodes the obfuscated caption table
		static
		{
			String[] decoded = new String[2];
			int count = 0;
			String encoded = "";
			int encodedLength = encoded.length();
			char chunkLength = '\u0006';
			int position = -1;
			int key = 56;
			while (true)
			{
				position++;
				if (position + chunkLength > encoded.length()) break;
				char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 6;
							break;
						case 1:
							mask = 74;
							break;
						case 2:
							mask = 98;
							break;
						case 3:
							mask = 77;
							break;
						case 4:
							mask = 65;
							break;
						case 5:
							mask = 84;
							break;
						default:
							mask = 60;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position < encodedLength)
				{
					chunkLength = encoded.charAt(position);
					continue;
				}
				break;
			}
			captions = decoded;
		}

		protected ColumnRow()
		{
			this.removeButton = new JButton(captions[0]);
			this.sourceCombo = new ComboStringListWrapper(captions[1]);
			this.targetCombo = new ComboStringListWrapper();
			this.valueField = new JTextField("");
			this.typeCombo = new ComboStringListWrapper();
			if (RefractionSession.getCounter() != 0)
			{
				ColumnDefinition.setStrings(new String[3]);
			}
		}

		public void setRowVisible(boolean visible)
		{
			this.removeButton.setVisible(visible);
			this.sourceCombo.setVisible(visible);
			this.targetCombo.setVisible(visible);
			this.valueField.setVisible(visible);
			this.typeCombo.setVisible(visible);
		}
	}


	//GenericObjectListener
	public void handleGenericObjectListener(Object origin, Object message)
	{
		try
		{
			for (int index = 0; index < this.rows.size(); index++)
			{
				ColumnRow row = this.rows.get(index);
				if (origin == row.sourceCombo)
				{
					updateTargetOptions(row.sourceCombo, row.targetCombo);
					this.definitions.get(index).table = row.sourceCombo.getSelectedString();
					this.definitions.get(index).column = row.targetCombo.getSelectedString();
				}
				if (origin == row.targetCombo)
				{
					this.definitions.get(index).column = row.targetCombo.getSelectedString();
				}
				if (origin == row.typeCombo)
				{
					this.definitions.get(index).dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
				}
			}
			saveToFile();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	//ActionListener
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == this.saveButton)
			{
				saveToFile();
				return;
			}
			
			if (event.getSource() == this.saveAsButton)
			{
				String fileName = Tools_Chooser.getSaveFileName(strings[33]);
				if (fileName == null)
				{
					return;
				}
				this.filePathField.setText(fileName);
				saveToFile();
				SharedApplicationData.singleton().getParameterTree().string_put(strings[3], fileName);
				SharedApplicationData.singleton().saveParameterTree();
			}
			
			if (event.getSource() == this.openButton)
			{
				String fileName = Tools_Chooser.getFileName();
				if (fileName == null)
				{
					return;
				}
				this.filePathField.setText(fileName);
				loadFromFile();
				SharedApplicationData.singleton().getParameterTree().string_put(strings[3], fileName);
				SharedApplicationData.singleton().saveParameterTree();
			}

			for (int index = 0; index < this.rows.size(); index++)
			{
				ColumnRow row = this.rows.get(index);
				if (event.getSource() == row.removeButton)
				{
					this.definitions.remove(index);
					saveToFile();
					populateRows();
				}
			}

			for (int index = 0; index < this.rows.size(); index++)
			{
				ColumnRow row = this.rows.get(index);
				if (event.getSource() == row.valueField)
				{
					this.definitions.get(index).precision = Integer.parseInt(row.valueField.getText());
					saveToFile();
					return;
				}
			}

			if (event.getSource() == this.addRowButton)
			{
				this.definitions.add(new ColumnDefinition());
				saveToFile();
				populateRows();
				return;
			}

			if (event.getSource() == this.okButton)
			{
				exportTraceTable();
				this.dispose();
				return;
			}

			if (event.getSource() == this.cancelButton)
			{
				this.dispose();
				return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	protected void exportTraceTable()
	{
		try
		{
			String filePath = this.pathField.getPath();
			if (!Tools_FileSystem.exists_path(filePath))
			{
				JOptionPane.showMessageDialog(null, strings[30], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			SharedApplicationData.singleton().getParameterTree().string_put(strings[9], filePath);
			SharedApplicationData.singleton().saveParameterTree();
			TraceTableExporter exporter = new TraceTableExporter(filePath, this.definitions);
			exporter.export(this.session.getTraceSource().traceTable(), this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	public static class ColumnDefinition
	{
		public ColumnDefinition()
		{
			this.table = labels[1];
			String[] shared = getStrings();
			this.column = labels[0];
			this.precision = 73;
			this.dataType = DataType.Int;
			this.isKey = false;
			this.isIndexed = false;
			this.isHidden = false;
			this.isEnabled = false;
			
			this.defaultType = DataType.Int;

			this.isReadOnly = false;
			this.isOptional = false;
			if (shared == null)
			{
				int counter = RefractionSession.getCounter();
				counter++;
				RefractionSession.setCounter(counter);
			}
		}

		public String table;
		public String column; // Name of column
		public int precision;
		public DataType dataType; // Float, Int, Short

		public boolean isKey;
		public boolean isIndexed;
		public boolean isHidden;
		public boolean isEnabled;
		public int order;
		
		public DataType defaultType;
		public boolean isReadOnly;
		public boolean isOptional;
		
		private static String[] sharedStrings;

		public static void setStrings(String[] strings) { sharedStrings = strings; }

		public static String[] getStrings() { return sharedStrings; }

		private static final String[] labels;

		// Decodes the obfuscated default labels
		static
		{
			String[] decoded = new String[2];
			int count = 0;
			String encoded = "";
			int encodedLength = encoded.length();
			char chunkLength = '\u0007';
			String[] initialShared = new String[3];
			int position = -1;
			setStrings(initialShared);
			int key = 29;
			while (true)
			{
				position++;
				if (position + chunkLength > encoded.length()) break;
				char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 15;
							break;
						case 1:
							mask = 1;
							break;
						case 2:
							mask = 62;
							break;
						case 3:
							mask = 125;
							break;
						case 4:
							mask = 5;
							break;
						case 5:
							mask = 76;
							break;
						default:
							mask = 120;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position < encodedLength)
				{
					chunkLength = encoded.charAt(position);
					continue;
				}
				break;
			}
			labels = decoded;
		}

	}

}
