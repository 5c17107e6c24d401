/*
 * A delay model is an ordered list of layers plus a delay. It is kept as a Swing list model so
 * that JLists can show it, and stored as one tab-separated text file per model in the project's
 * DelayModels folder. Edits go through addRow and applyValue, which fire the list events and then
 * call every DelayModelListener. saveModel checks the name and saveAs writes the file, while the
 * name constructor reads a file back with read. close ends an editing session by dropping the
 * listeners and clearing flag 0.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.DelayTime.DelayResult;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/// \brief A named delay model of the project: its layers (ModelRow) from the surface down and a delay (s) added to
/// its times, saved as a text file in the project's delay-model folder. The lists and tables that show it hear of
/// its changes through DelayModelListener.
public class DelayModel extends AbstractListModel<ModelRow>
{
	/// The project subfolder that holds the models, and the end of their file names
	public static final String FOLDER = "DelayModels";
	public static final String FILE_END = ".dtm";

	/**
	 * Empty until a name is given or saveAs sets one; exists treats an empty name as no model.
	 */
	protected String name = "";
	protected double delay = 0.0;
	protected final ArrayList<ModelRow> rows = new ArrayList<>();
	/**
	 * Kept free of duplicates by addListener, so each listener hears a change once.
	 */
	protected final ArrayList<DelayModelListener> listeners = new ArrayList<>();
	protected final boolean[] flags = new boolean[8];

	/// \brief A blank model with no name and no layers
	public DelayModel()
	{
	}

	/// \brief The project's model of that name, read from its file when saved before; else a blank model of that name
	public DelayModel(String name) throws Exception
	{
		this.name = name;
		if (exists(name))
			read(new File(fileName(name)));
	}

	/// \return a blank model for a new-model dialog to fill
	public static DelayModel getInstance()
	{
		return new DelayModel();
	}

	/// \return the file of the project's model of that name
	protected static String fileName(String name) throws Exception
	{
		// A model named Top maps to the path of the folder followed by Top.dtm.
		return RefractionSession.getInstance().path(FOLDER) + name + FILE_END;
	}

	/// \return whether the project holds a model of that name
	public static boolean exists(String name) throws Exception
	{
		if (name == null || name.isEmpty())
			return false;
		return new File(fileName(name)).isFile();
	}

	/// \return the names of the project's models, sorted
	public static ArrayList<String> listNames() throws Exception
	{
		ArrayList<String> names = new ArrayList<>();
		// Only files ending in .dtm count, and that ending is cut off, so Top.dtm is listed as
		// Top; the folder's other files are ignored.
		for (String file : Tools_FileSystem.files(RefractionSession.getInstance().path(FOLDER), false))
			if (file.endsWith(FILE_END))
				names.add(file.substring(0, file.length() - FILE_END.length()));
		Collections.sort(names);
		return names;
	}

	/// \return the model's name
	public String getName()
	{
		return name;
	}

	/// \brief Set the delay (s) added to the model's times
	public void setDelay(double delay)
	{
		this.delay = delay;
	}

	/// \brief Add a layer below the others
	public void addRow(ModelRow row)
	{
		rows.add(row);
		// The list event comes first, for JLists, and then the listeners rebuild.
		fireIntervalAdded(this, rows.size() - 1, rows.size() - 1);
		notifyListeners();
	}

	/// \return the number of layers
	public int getRowCount()
	{
		return rows.size();
	}

	/// \return layer i, 0 at the surface
	public ModelRow getRow(int i)
	{
		return rows.get(i);
	}

	@Override
	public int getSize()
	{
		return rows.size();
	}

	@Override
	public ModelRow getElementAt(int index)
	{
		return rows.get(index);
	}

	/// \return the project's shot table, one of the tables the value pages take columns from
	public Table_Abstract getTableA()
	{
		return RefractionSession.getInstance().shotTable();
	}

	/// \return the project's receiver table, the other table the value pages take columns from
	public Table_Abstract getTableB()
	{
		return RefractionSession.getInstance().receiverTable();
	}

	/// \brief Set one of the model's switches (0: shown in an editor)
	public void setFlag(int index, boolean value)
	{
		// The index must be 0 to 7; any other index throws ArrayIndexOutOfBoundsException.
		flags[index] = value;
	}

	/// \brief Have the listener hear of the model's changes
	public void addListener(DelayModelListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/// \brief The editor leaves the model: it stops telling its listeners and is no longer shown
	public void close()
	{
		listeners.clear();
		flags[0] = false;
	}

	/// \brief Tell the listeners that the model changed
	protected void notifyListeners()
	{
		// Iterates over a copy, so a listener may add or remove listeners while it handles the
		// change.
		for (DelayModelListener listener : new ArrayList<>(listeners))
			listener.expandAllRows(this, name);
	}

	/// \brief Set the node's parameter of the layer to what the value pages make of it (DelayResult.apply); the value
	/// given is taken when no value page applies. Kept within the limits of the parameter: velocity above 0,
	/// thickness 0 or more.
	public void applyValue(DelayResult result, ModelRow row, TreeNodeBase node, double value)
	{
		ParameterKind kind = node.getKind();
		double current = row.getValue(kind);
		// Without a result the given value is used; with one, DelayResult.apply turns the current
		// value into the new one, unless no page is selected.
		double next = result == null ? value : result.apply(current);
		if (result != null && result.selectedPageIndex() < 0)
			next = value;
		// The negated tests also reject NaN, which fails every comparison; on either error the row
		// stays unchanged and no event fires.
		if (kind == ParameterKind.Velocity && !(next > 0.0))
			throw new IllegalArgumentException("velocity " + next);
		if (kind == ParameterKind.Thickness && !(next >= 0.0))
			throw new IllegalArgumentException("thickness " + next);
		row.setValue(kind, next);
		int index = rows.indexOf(row);
		// A row that is not in this model still gets its value, but fires no list event.
		if (index >= 0)
			fireContentsChanged(this, index, index);
		notifyListeners();
	}

	/// \brief Save the model under that name in the project; it then bears the name
	/// (DelayModelPanel calls this as save(name, overwrite))
	/// \param overwrite : replace a model of that name; without it an existing name is refused
	public void saveModel(String name, boolean overwrite) throws Exception
	{
		// An existing name is refused with IllegalStateException unless overwrite is set, so
		// saving again under the model's own name also needs overwrite.
		if (!overwrite && exists(name))
			throw new IllegalStateException(name);
		saveAs(name, name);
	}

	/// \brief Give the model the name and write it to the project's model file of that file name, replacing it
	public void saveAs(String name, String filename) throws Exception
	{
		if (filename == null || filename.isEmpty())
			throw new IllegalArgumentException(filename);
		this.name = name;
		ArrayList<String> lines = new ArrayList<>();
		// File format: the first line holds the delay, then one line per layer holds name, type,
		// velocity, thickness, elevation, fixed and comment, separated by tabs, in the order read
		// expects.
		lines.add(Double.toString(delay));
		for (ModelRow row : rows)
			lines.add(String.join("\t", clean(row.name), row.type.name(), Double.toString(row.velocity),
					Double.toString(row.thickness), Double.toString(row.elevation), Boolean.toString(row.fixed),
					clean(row.comment)));
		Files.write(new File(fileName(filename)).toPath(), lines, StandardCharsets.UTF_8);
	}

	/// \return the text without tabs or line ends, which would split the file's fields
	protected static String clean(String text)
	{
		// Null becomes empty, and each tab, CR or LF becomes a space, so a name holding a tab is
		// saved with a space in its place.
		return text == null ? "" : text.replaceAll("[\t\r\n]", " ");
	}

	/// \brief Read the layers and delay of a model file in place of the model's
	protected void read(File file) throws Exception
	{
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		rows.clear();
		// An empty file gives delay 0 and no layers; a first line that is not a number throws
		// NumberFormatException.
		delay = lines.isEmpty() ? 0.0 : Double.parseDouble(lines.get(0).trim());
		for (int i = 1; i < lines.size(); i++)
		{
			// The -1 limit keeps trailing empty fields, so a layer with an empty comment still has
			// 7 fields; without it that line would split into 6 and be skipped.
			String[] fields = lines.get(i).split("\t", -1);
			// Short lines are skipped rather than failing the read, and fields beyond the seventh
			// are ignored.
			if (fields.length < 7)
				continue;
			// An unknown type name throws IllegalArgumentException from valueOf and ends the read,
			// with the rows read so far already replacing the old ones.
			ModelRow row = new ModelRow(ColumnType.valueOf(fields[1]), this);
			row.name = fields[0];
			row.velocity = Double.parseDouble(fields[2]);
			row.thickness = Double.parseDouble(fields[3]);
			row.elevation = Double.parseDouble(fields[4]);
			row.fixed = Boolean.parseBoolean(fields[5]);
			row.comment = fields[6];
			rows.add(row);
		}
	}
}
