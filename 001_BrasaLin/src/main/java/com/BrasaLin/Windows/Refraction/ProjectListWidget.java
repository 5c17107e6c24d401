/*
 * Lists each project folder found under the application's project directory as one row of a table,
 * with the columns filled from a parameter file inside that folder. The constructor builds an
 * in-memory table, appends its text columns and keeps their indices, and attaches it to the
 * on-screen table through a model adapter. It then sets minimum widths and loads the rows. The
 * selection queries map the selected rows back to the name column of that same table. Column
 * headers, parameter keys and their defaults all come from the static array C, which the static
 * initializer fills before any instance exists.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class ProjectListWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
	
	
	protected TableWidget table;
	
	protected String title = C[37];
	protected String name = C[4];
	protected String description = C[34];
	protected String category = C[35];
	
	/**
	 * Backing store for the rows shown on screen; the constructor appends its columns and
	 * loadProjects refills its rows.
	 */
	protected Table_Abstract data = new Table_Memory();
	protected TableModelAdapter model;
	/**
	 * Column indices returned by column_append, used for every later cell read and write instead
	 * of fixed positions.
	 */
	protected int nameColumn;
	protected int statusColumn;
	protected int versionColumn;
	protected int pathColumn;
	protected int authorColumn;
	protected int dateColumn;
	protected int sizeColumn;
	protected int typeColumn;
	protected int idColumn;
	protected int sourceColumn;
	protected int modeColumn;
	protected int limitColumn;
	protected int countColumn;
	protected int labelColumn;
	
	/**
	 * Filled once by the static initializer below and only read afterwards.
	 */
	private static final String[] C;
	
	// Decodes the string table
	static {
		
		// Room for 42 entries, filled in order as chunks are decoded; slots past the last decoded
		// chunk stay null.
		String[] strings = new String[42];
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		// Length of the first chunk; after each chunk, the character at the next offset gives the
		// length of the following one.
		char chunkLength = '\b';
		int offset = -1;
		
		outer: while (true) {
			
			int key = 6;
			offset ++;
			// Ends decoding when the next chunk would run past the end of the packed text,
			// publishing whatever has been filled.
			if (offset + chunkLength > packedLength) { C = strings; break outer; }
			String chunk = packed.substring(offset, offset + chunkLength);
			int mode = -1;
			
			while (true) {
				
				char[] chars = chunk.toCharArray();
				int position = 0;
				
				while (position < chars.length) {
					
					int mask;
					
					// The mask cycles with period seven over a chunk's positions, so one character
					// decodes differently at positions 0 and 7 only if the key differs.
					switch (position % 7) {
						case 0:
							mask = 123;
							break;
						case 1:
							mask = 28;
							break;
						case 2:
							mask = 10;
							break;
						case 3:
							mask = 55;
							break;
						case 4:
							mask = 14;
							break;
						case 5:
							mask = 69;
							break;
						default:
							mask = 18;
							break;
					}
					
					// Each character is XORed with key^mask; for key 6 at position 0 that is 6^123
					// = 125.
					chars[position] = (char) (chars[position] ^ (key ^ mask));
					position ++;
					
				}
				
				String value = new String(chars).intern();
				
				// Mode -1 works through the first packed source; when it runs out, decoding moves
				// to a second source with key 103 and mode 0, and the end of that source completes
				// the array.
				switch (mode) {
					case 0:
						strings[index ++] = value;
						if ((offset += chunkLength) < packedLength) {
							chunkLength = packed.charAt(offset);
							break;
						}
						C = strings;
						break outer;
					default:
						strings[index ++] = value;
						if ((offset += chunkLength) < packedLength) {
							chunkLength = packed.charAt(offset);
							continue outer;
						}
						packed = "";
						packedLength = packed.length();
						chunkLength = '\t';
						offset = -1;
						break;
				}
				
				key = 103;
				offset ++;
				chunk = packed.substring(offset, offset + chunkLength);
				mode = 0;
				
			}
			
		}
		
	}
	
	public ProjectListWidget() {
		
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try {
			
			table = new TableWidget();
			
			addComponent(table, 10);
			
			data.setName(C[0]);
			
			// Appending in this order fixes the visible column order; reordering these lines moves
			// columns without breaking lookups, since only the stored indices are used.
			nameColumn = data.column_append(C[16], DataType.Text);
			statusColumn = data.column_append(C[32], DataType.Text);
			labelColumn = data.column_append(C[18], DataType.Text);
			pathColumn = data.column_append(C[6], DataType.Text);
			authorColumn = data.column_append(C[39], DataType.Text);
			dateColumn = data.column_append(C[29], DataType.Text);
			sizeColumn = data.column_append(C[40], DataType.Text);
			typeColumn = data.column_append(C[26], DataType.Text);
			idColumn = data.column_append(C[1], DataType.Text);
			sourceColumn = data.column_append(C[38], DataType.Text);
			versionColumn = data.column_append(C[27], DataType.Text);
			modeColumn = data.column_append(C[24], DataType.Text);
			limitColumn = data.column_append(C[41], DataType.Text);
			countColumn = data.column_append(C[21], DataType.Text);
			
			// The adapter exposes data to the table; later changes to data reach the screen only
			// after a fire call on it.
			model = new TableModelAdapter(data);
			
			table.getTable().setModel(model);
			
			// Each width is applied through the stored index, so it follows its column wherever
			// the column sits; the status column gets no minimum.
			table.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
			table.getTable().getColumnModel().getColumn(labelColumn).setMinWidth(100);
			table.getTable().getColumnModel().getColumn(pathColumn).setMinWidth(210);
			table.getTable().getColumnModel().getColumn(authorColumn).setMinWidth(210);
			table.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(100);
			table.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(80);
			table.getTable().getColumnModel().getColumn(typeColumn).setMinWidth(80);
			table.getTable().getColumnModel().getColumn(idColumn).setMinWidth(100);
			table.getTable().getColumnModel().getColumn(sourceColumn).setMinWidth(100);
			table.getTable().getColumnModel().getColumn(versionColumn).setMinWidth(100);
			table.getTable().getColumnModel().getColumn(modeColumn).setMinWidth(100);
			table.getTable().getColumnModel().getColumn(limitColumn).setMinWidth(90);
			table.getTable().getColumnModel().getColumn(countColumn).setMinWidth(90);
			
			// Rows are loaded at build time; any exception in this block is reported, leaving the
			// widget only partly set up.
			loadProjects();
			
		} catch (Exception exception) {
			
			ExceptionMonitor.add(exception);
			
		}
	
	}
	
	protected void loadProjects() {
		
		RefractionSession[] sessions = ExecutionTracker.current.sessions();
		
		try {
			
			// Clearing first means a reload replaces the rows rather than adding a second copy of
			// each project.
			data.row_clear(false);
			
			String path = SharedApplicationData.staticsProjectPath();
			
			ArrayList<String> list = Tools_FileSystem.subdirectories(path, false);
			
			for (String generic: list) {
				
				// The folder name is appended with no separator, so the base path has to end with
				// one already.
				String projectPath = path + "" + generic;
				String projectName = generic;
				
				if (sessions != null) return;
				
				// Entries whose joined path does not exist add no row.
				if (Tools_FileSystem.exists_path(projectPath)) {
					
					if (generic.endsWith(C[22])) {
						
						// Drops as many trailing characters as C[19] has; for a 10-character
						// folder name and a 4-character C[19], the first 6 characters remain.
						projectName = generic.substring(0, generic.length() - C[19].length());
						
						if (sessions != null) projectName = generic;
						
					}
					
					String parameterPath = projectPath + "" + C[7];
					
					ParameterTree parameters = new ParameterTree();
					
					parameters.read(parameterPath);
					
					// Appends a row and returns its index, which every putString below writes
					// into.
					int row = data.row_increment();
					data.putString(row, nameColumn, projectName);
					// Each cell gets the string read under one key from C, with a second C entry
					// passed alongside it as the default.
					data.putString(row, labelColumn, parameters.string_get(C[3], C[8]));
					data.putString(row, pathColumn, parameters.string_get(C[14], C[36]));
					data.putString(row, authorColumn, parameters.string_get(C[5], C[13]));
					data.putString(row, dateColumn, parameters.string_get(C[31], C[11]));
					data.putString(row, sizeColumn, parameters.string_get(C[12], C[36]));
					data.putString(row, typeColumn, parameters.string_get(C[20], C[36]));
					data.putString(row, idColumn, parameters.string_get(C[2], C[36]));
					data.putString(row, sourceColumn, parameters.string_get(C[33], C[36]));
					data.putString(row, statusColumn, parameters.string_get(C[17], C[36]));
					data.putString(row, versionColumn, parameters.string_get(C[28], C[36]));
					data.putString(row, modeColumn, parameters.string_get(C[23], C[10]));
					data.putString(row, limitColumn, parameters.string_get(C[25], C[30]));
					data.putString(row, countColumn, parameters.string_get(C[15], C[30]));
					
				}
				
				if (sessions != null) break;
				
			}
			
			// A single notification after the loop refreshes the view once for all rows added.
			model.fireTableDataChanged();
			
		} catch (Exception exception) {
			
			ExceptionMonitor.add(exception);
			
		}
	
	}
	
	public boolean hasSelection() {
		
		try {
			
			int selectedRow = table.getTable().getSelectedRow();
			
			// A negative index means nothing is selected.
			if (selectedRow < 0) return false;
			// Guards against a selected index that no longer exists in data, for example after a
			// reload shrank the rows.
			if (selectedRow >= data.row_count()) return false;
			
			return true;
			
		} catch (Exception exception) {
			
			ExceptionMonitor.add(exception);
			
		}
		
		return false;
		
	}
	
	public ArrayList<String> getSelectedNames() {
		
		RefractionSession[] sessions = ExecutionTracker.current.sessions();
		
		try {
			
			ArrayList<String> names = new ArrayList();
			
			int[] selectedRows = table.getTable().getSelectedRows();
			
			// Each selected row index is read directly as a row of data.
			if (selectedRows != null) {
				
				for (int i = 0; i < selectedRows.length; i ++) {
					
					String name = data.getString(selectedRows[i], nameColumn);
					
					if (sessions != null) return names;
					
					names.add(name);
					
					// Logs every collected name to standard output, prefixed by C[9].
					System.out.println(C[9] + name);
					
					if (sessions != null) break;
				
				}
			
			}
			
			return names;
			
		} catch (Exception exception) {
			
			ExceptionMonitor.add(exception);
		
		}
		
		// On an exception, callers get a fresh empty list rather than the names gathered so far.
		return new ArrayList();
		
	}
	
	public String getSelectedName() {
		
		try {
			
			// hasSelection already checks the row range, so the read below does not go out of
			// bounds for a stale index; with no selection the result is the empty string.
			if (!hasSelection()) return "";
			
			int selectedRow = table.getTable().getSelectedRow();
			
			String selectedName = data.getString(selectedRow, nameColumn);
			
			return selectedName;
			
		} catch (Exception exception) {
			
			ExceptionMonitor.add(exception);
			
		}
		
		return "";
		
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object argument) {
		
	}
	
	
}
