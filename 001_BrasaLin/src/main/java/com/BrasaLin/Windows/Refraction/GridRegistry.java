/*
 * Builds a horizontal widget around an editable combo box filled with the subfolder names of the
 * kind's project folder. Its broadcaster's listeners are told whenever the typed name changes or
 * an entry is picked. hasValidSelection then accepts only a new, well-formed name, checked against
 * the same folder.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.io.File;

import javax.swing.JComboBox;

/// \brief Names a new project of a kind: an editable combo box listing the kind's project folders, whose names are taken
public class GridRegistry extends LinearLayoutWidget
{
	/// \brief The kinds of project, each kept in its own folder of the home path
	public enum GridRegistryEntry
	{
		Statics,
		Geometry
	}

	public GridRegistryEntry entry;
	protected final JComboBox<String> nameBox = new JComboBox<>();
	protected final com.SoldeBex.Shared.GenericObjectListener broadcaster = new com.SoldeBex.Shared.GenericObjectListener();

	/// \param entry : the kind of project; the border shows the folder of its projects
	public GridRegistry(int spacing, GridRegistryEntry entry)
	{
		// The kind's folder is handed to the parent constructor before entry is set, so rootPath
		// is called here with the parameter, not the field.
		super(Direction.Horizontal, spacing, rootPath(entry));
		this.entry = entry;

		try
		{
			nameBox.setEditable(true);
			for (String name : Tools_FileSystem.subdirectories(rootPath(entry), false))
				nameBox.addItem(name);
			// Starts empty, so the box never opens on an existing name, which hasValidSelection
			// would refuse.
			nameBox.setSelectedItem("");
			addComponent(nameBox, 10);
			// Tell the listeners of each edit of the name
			((javax.swing.text.JTextComponent) nameBox.getEditor().getEditorComponent()).getDocument()
					.addDocumentListener(new javax.swing.event.DocumentListener()
					{
						public void insertUpdate(javax.swing.event.DocumentEvent e) { broadcaster.broadcast(GridRegistry.this, null); }
						public void removeUpdate(javax.swing.event.DocumentEvent e) { broadcaster.broadcast(GridRegistry.this, null); }
						public void changedUpdate(javax.swing.event.DocumentEvent e) { broadcaster.broadcast(GridRegistry.this, null); }
					});
			// Picking an item fires this listener as well, so one change may reach the listeners
			// more than once.
			nameBox.addActionListener(e -> broadcaster.broadcast(GridRegistry.this, null));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return the folder that holds the projects of the kind
	protected static String rootPath(GridRegistryEntry entry)
	{
		switch (entry)
		{
			case Geometry:
				return SharedApplicationData.geometryProjectPath();
			case Statics:
			// Any kind other than Geometry falls back to the statics folder.
			default:
				return SharedApplicationData.staticsProjectPath();
		}
	}

	/// \return true when the name entered is longer than one character, is made of the characters a project name
	/// keeps (letters, digits, '_', '-', '.') and is not the name of a project of the kind
	public boolean hasValidSelection()
	{
		String name = getSelectedPath();
		// A length of 1 or less is refused: "" and "a" fail while "ab" passes. Any character that
		// removeCrap strips makes the two strings differ, so the name is refused.
		if (name.length() <= 1 || !Tools_Strings.removeCrap(name).equals(name))
			return false;
		// A plain file of that name counts as taken, just as a folder does.
		return !new File(rootPath(entry), name).exists();
	}

	/// \return the listeners told of each edit of the name
	public com.SoldeBex.Shared.GenericObjectListener getBroadcaster()
	{
		return broadcaster;
	}

	/// \return the name entered, trimmed: the project's folder in the folder of its kind
	public String getSelectedPath()
	{
		// Reads the editor's item, so typed text that is not yet committed is what gets checked.
		Object item = nameBox.getEditor().getItem();
		return item == null ? "" : item.toString().trim();
	}

	/// \brief The code's own switch that the SEG-Y import dialog consults: sessions still running an import; none (null) unless set
	public static class ExecutionTracker
	{
		protected static com.BrasaLin.Refraction.RefractionSession[] sessions = null;

		public static com.BrasaLin.Refraction.RefractionSession[] getSessions()
		{
			return sessions;
		}

		/**
		 * Stores the reference it is given, so later edits to that array show through getSessions.
		 */
		public static void setSessions(com.BrasaLin.Refraction.RefractionSession[] running)
		{
			sessions = running;
		}
	}
}
