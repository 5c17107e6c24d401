/*
 * Edits the text of an ASCII table and the ordered field names that define it. Every Swing entry
 * reports to actionPerformed, which reads the changed entry into definition, format or startIndex,
 * refreshes nameList and then broadcasts to objectListener. Definition, TextDocument, SourceField
 * and NameList are inner classes that read textArea, pathField and definition directly, so they
 * always see what is on screen at the moment of the call. load fills textArea from a UTF-8 file
 * and tells the sourceField notifier the path. getEditorComponent and getOptionsComponent only lay
 * out these shared widgets.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/// \brief Editor of an ASCII table: the text (typed, pasted or read from a file), whose lines are rows of fields
/// separated by white space or commas, and its definition: the names of the fields in order, and the first field
/// that is taken (TablePanel builds a table of the named fields from it)
public class AsciiEditor extends AsciiComponent implements ActionListener
{
	protected final JTextArea textArea = new JTextArea();
	protected final JTextField pathField = new JTextField();
	protected final JButton loadButton = new JButton("Load...");
	protected final JTextField namesField = new JTextField();
	protected final JTextField startField = new JTextField("1");
	protected final JTextField nameField = new JTextField();
	protected final JButton addButton = new JButton("Add name");
	protected final Definition definition = new Definition();
	protected final NameList nameList = new NameList();
	/**
	 * Fixed at construction; both Definition.getEntries and TextDocument.getLines read it.
	 */
	protected final boolean skipComments;
	/**
	 * Kept at 1 or more by setStartIndex, which also writes the same value into startField.
	 */
	protected int startIndex = 1;
	/**
	 * Its columns are rebuilt from definition.names only when the names field or the add button
	 * fires, not on each keystroke.
	 */
	protected final AsciiFormat format = new AsciiFormat();
	protected final TextDocument document = new TextDocument();
	protected final SourceField sourceField = new SourceField();
	protected final javax.swing.JLabel titleLabel = new javax.swing.JLabel();

	/// \param editable : the text can be typed into
	/// \param skipComments : lines starting with '#' are no rows
	/// \param path : the file whose text is shown, none when null
	public AsciiEditor(boolean editable, boolean skipComments, String path)
	{
		this.skipComments = skipComments;
		textArea.setEditable(editable);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		// Every entry reports to this same actionPerformed, which tells the entries apart by event
		// source.
		loadButton.addActionListener(this);
		namesField.addActionListener(this);
		startField.addActionListener(this);
		nameField.addActionListener(this);
		addButton.addActionListener(this);
		// With a path, the file is read at once. A failed read goes to ExceptionMonitor and leaves
		// the text area empty.
		if (path != null)
			load(path);
	}

	/// \brief Show the text of the file
	public void load(String path)
	{
		try
		{
			// The path is shown before the read, so it stays in the field even when the read
			// fails. sourceField's listeners are told only after a successful read.
			pathField.setText(path);
			// The whole file is read into memory and decoded as UTF-8.
			textArea.setText(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			// Moves the caret to 0 so the view starts at the top of the text.
			textArea.setCaretPosition(0);
			sourceField.notifier.broadcast(sourceField, path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return the text with its file's name and a button that reads a file
	public JComponent getEditorComponent()
	{
		LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
		panel.addComponent(titleLabel, 0);
		panel.addHorzPair(pathField, 10, loadButton, 0);
		panel.addComponent(new JScrollPane(textArea), 10);
		return panel;
	}

	/// \return the definition's entries: the fields' names, the first field taken, a name to add, and the names
	public JComponent getOptionsComponent()
	{
		LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
		panel.addHorzPair(new javax.swing.JLabel("Field names"), 0, namesField, 10);
		panel.addHorzPair(new javax.swing.JLabel("First field"), 0, startField, 10);
		panel.addHorzPair(nameField, 10, addButton, 0);
		panel.addComponent(nameList, 10);
		return panel;
	}

	/// \return the format of the text's columns: the fields named in the definition, in order
	public AsciiFormat getFormat()
	{
		return format;
	}

	public TextDocument getDocument()
	{
		return document;
	}

	/// \return the file whose text is shown; its listeners are told when a file is read
	public SourceField getSourceField()
	{
		return sourceField;
	}

	public void setEditable(boolean editable)
	{
		textArea.setEditable(editable);
	}

	/// \brief The label shown above the text
	public void setLabelText(String text)
	{
		titleLabel.setText(text);
	}

	/// \brief The tool tip of the text
	public void setHintText(String text)
	{
		textArea.setToolTipText(text);
	}

	/// \brief Show or hide the label above the text
	public void setShowHeader(boolean show)
	{
		titleLabel.setVisible(show);
	}

	/// \brief Show the names of the fields as text, separated by commas or white space
	public void setDefinitionText(String text)
	{
		namesField.setText(text);
	}

	public Definition getDefinition()
	{
		return definition;
	}

	public NameList getNameList()
	{
		return nameList;
	}

	/// \brief Take fields from this one on (1: the first)
	public void setStartIndex(int index)
	{
		// Example: 0 or -5 becomes 1. The field is rewritten, so it shows the clamped value rather
		// than what was typed.
		startIndex = Math.max(index, 1);
		startField.setText(Integer.toString(startIndex));
	}

	public int getStartIndex()
	{
		return startIndex;
	}

	/// \return the name typed to be added to the names
	public String getEnteredName()
	{
		// Trimmed, so a name made only of blanks is empty, and the add button ignores it.
		return nameField.getText().trim();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// The load button only reads a file; it returns without touching the definition and
			// without telling objectListener.
			if (event.getSource() == loadButton)
			{
				// The chooser starts from the path shown in pathField.
				JFileChooser chooser = new JFileChooser(pathField.getText());
				if (chooser.showOpenDialog(textArea) == JFileChooser.APPROVE_OPTION)
					load(chooser.getSelectedFile().getPath());
				return;
			}
			// The names text is parsed into definition before format reads definition.names on the
			// next line, so format gets the newly typed names.
			if (event.getSource() == namesField)
				definition.setText(namesField.getText());
			if (event.getSource() == namesField || event.getSource() == addButton)
				format.setColumnNames(definition.names);
			// The number read from the field goes through setStartIndex, which clamps it and
			// writes it back.
			if (event.getSource() == startField)
				setStartIndex(Tools_Widget.extractInteger(startField, 1, 1, 9999));
			if (event.getSource() == addButton && !getEnteredName().isEmpty())
				definition.addName(getEnteredName());
			// Reached for every source except the load button, so the name list and the listeners
			// follow any edit. objectListener gets the editor as source and no payload.
			nameList.refresh();
			objectListener.broadcast(this, null);
		}
		catch (Exception e)
		{
			// Failures go to ExceptionMonitor instead of escaping the Swing event handler.
			ExceptionMonitor.add(e);
		}
	}

	/// \brief The names of the text's fields, in order, and the rows of the text
	public class Definition
	{
		/**
		 * NameList reads this list directly, and format builds its columns from it whenever the
		 * names change.
		 */
		protected final ArrayList<String> names = new ArrayList<>();

		/// \brief Take the names from the text, separated by commas or white space
		public void setText(String text)
		{
			// Clearing first makes setText replace the names rather than extend them; a null text
			// leaves the list empty.
			names.clear();
			if (text != null)
				names.addAll(Tools_Strings.tokenizer(text));
		}

		/// \brief Name the next field
		public void addName(String name)
		{
			names.add(name);
		}

		/// \return the rows of the text: the fields of each line that holds any (comment lines left out when so set)
		public ArrayList<ArrayList<String>> getEntries()
		{
			ArrayList<ArrayList<String>> entries = new ArrayList<>();
			// Splits on LF or CRLF, so Windows line ends leave no carriage return in a line's last
			// field.
			for (String line : textArea.getText().split("\\r?\\n"))
			{
				// A line is treated as a comment only when skipComments is set; blanks before the
				// '#' still make it a comment.
				if (skipComments && line.trim().startsWith("#"))
					continue;
				ArrayList<String> fields = Tools_Strings.tokenizer(line);
				// Lines without fields are dropped. Row r of the result is therefore the r-th line
				// that has fields, not the r-th line of the text.
				if (!fields.isEmpty())
					entries.add(fields);
			}
			return entries;
		}

		/// \brief Empty the table and give it a row for each row of the text
		/// \return false when the text has no rows
		public boolean prepareTable(Table_Abstract table) throws Exception
		{
			// prepareTable and appendColumn each tokenize the text anew, so they agree on the rows
			// only while the text is unchanged between the calls.
			int rows = getEntries().size();
			// With no rows the table is left exactly as it was.
			if (rows < 1)
				return false;
			table.row_clear(true);
			table.row_countset(rows);
			return true;
		}

		/// \brief Add the named field to the table: numbers when every row's field is a number (rows lacking it get
		/// NaN), else text
		public void appendColumn(Table_Abstract table, String name) throws Exception
		{
			// A field's position in a line is its name's position in names; with duplicate names
			// the first one wins.
			int field = names.indexOf(name);
			// An unknown name throws, with the name as the message.
			if (field < 0)
				throw new IllegalArgumentException(name);
			ArrayList<ArrayList<String>> entries = getEntries();
			boolean numbers = true;
			// Rows too short to hold the field do not count against numbers. Values "1", "2.5" and
			// one missing give a Double column with NaN in the missing row; "1" and "a" give a
			// Text column.
			for (ArrayList<String> entry : entries)
				if (field < entry.size() && !isNumber(entry.get(field)))
					numbers = false;
			int column = table.column_append(name, numbers ? DataType.Double : DataType.Text);
			// Stops at whichever is shorter, the text's rows or the table's rows. A table prepared
			// by prepareTable gets exactly one value per row.
			for (int r = 0; r < entries.size() && r < table.row_count(); r++)
			{
				ArrayList<String> entry = entries.get(r);
				if (numbers)
					table.putDouble(r, column, field < entry.size() ? Double.parseDouble(entry.get(field)) : Double.NaN);
				else
					table.putString(r, column, field < entry.size() ? entry.get(field) : "");
			}
		}

		/**
		 * Uses Double.parseDouble itself as the test, so anything it accepts (for example "1e3",
		 * "-0.5" or "NaN") counts as a number and is parsed the same way in appendColumn.
		 */
		protected boolean isNumber(String text)
		{
			try
			{
				Double.parseDouble(text);
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
	}

	/// \brief The text's lines
	public class TextDocument
	{
		/// \return the lines of the text (comment lines left out when so set)
		public ArrayList<String> getLines()
		{
			// Unlike getEntries, lines are kept whole and untokenized, and only truly empty lines
			// are dropped: a line of blanks stays.
			ArrayList<String> lines = new ArrayList<>();
			for (String line : textArea.getText().split("\\r?\\n"))
				if (!(skipComments && line.trim().startsWith("#")) && !line.isEmpty())
					lines.add(line);
			return lines;
		}
	}

	/// \brief The path of the file whose text is shown
	public class SourceField
	{
		/**
		 * Separate from objectListener. Only load tells it, with the SourceField as source and the
		 * path as payload.
		 */
		protected final com.SoldeBex.Shared.GenericObjectListener notifier = new com.SoldeBex.Shared.GenericObjectListener();

		public com.SoldeBex.Shared.GenericObjectListener getNotifier()
		{
			return notifier;
		}

		public String getValue()
		{
			// Returns the field's current text, which the user may have typed without loading
			// anything.
			return pathField.getText();
		}
	}

	/// \brief The list of the definition's names
	@SuppressWarnings("serial")
	public class NameList extends JScrollPane
	{
		/**
		 * The JList shows this model; refresh rebuilds it from definition.names.
		 */
		protected final DefaultListModel<String> items = new DefaultListModel<>();

		public NameList()
		{
			setViewportView(new JList<>(items));
		}

		/// \return the definition's names
		public ArrayList<String> getNames()
		{
			// Returns the definition's own list, not a copy, so changes made through it appear
			// after the next refresh.
			return definition.names;
		}

		/// \brief Show the names anew
		public void refresh()
		{
			// Clears and refills instead of comparing, so the shown order and duplicates always
			// match names exactly.
			items.clear();
			for (String name : definition.names)
				items.addElement(name);
		}
	}
}
