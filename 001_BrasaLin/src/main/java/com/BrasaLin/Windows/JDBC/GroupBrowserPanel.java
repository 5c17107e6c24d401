package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ProjectData;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class GroupBrowserPanel extends JSplitPane implements ActionListener, ListSelectionListener, ItemListener, Messenger.Listener, GenericObjectListener.Listener
{
	protected String tableKind;
	protected String keyColumn;
	protected boolean loaded = false;
	protected boolean loading = false;
	protected ArrayList<String> choices = null;
	protected ProjectData project;
	protected DatabaseConnection connection;
	protected Table_Abstract table;

	protected TableWidget summaryTable = new TableWidget();
	protected TableWidget detailTable = new TableWidget();
	protected TableWidget ensembleTable = new TableWidget();
	protected ComboStringListWrapper keyCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper secondCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper thirdCombo = new ComboStringListWrapper();
	protected JButton loadButton;
	protected JButton reloadColumnsButton;

	protected class Group
	{
		public int keyA;
		public int keyB;
		public int keyC;
		public ArrayList<Integer> rows;

		public Group(int first, int second, int third, int row)
		{
			this.rows = new ArrayList<Integer>();
			keyA = first;
			keyB = second;
			keyC = third;
			rows.add(row);
		}

		public void addRow(int row)
		{
			rows.add(row);
		}
	};

	protected HashMap_Integers<Group> groups = new HashMap_Integers<Group>();
	protected SummaryTableModel summaryModel = new SummaryTableModel();
	protected DetailTableModel detailModel = null;

	static private final String[] strings = decodeStrings(17, new String[] { "", "" }, new char[] { '\u0004', '\u0016' }, new int[] { 113, 69 },
			new int[] { 44, 60, 44, 83, 73, 76, 77 });

	// Each part is a run of chunks: a length character followed by that many masked characters.
	// The length of the first chunk of each part is given separately.
	private static String[] decodeStrings(int size, String[] parts, char[] firstLengths, int[] keys, int[] mask)
	{
		String[] decoded = new String[size];
		int count = 0;

		for (int part = 0; part < parts.length; part++)
		{
			String source = parts[part];
			int length = firstLengths[part];
			int pos = 0;

			while (true)
			{
				if (pos + length > source.length()) break;
				char[] chars = source.substring(pos, pos + length).toCharArray();

				for (int n = 0; n < chars.length; n++)
				{
					chars[n] = (char) (chars[n] ^ (keys[part] ^ mask[n % 7]));
				}

				decoded[count++] = new String(chars).intern();
				pos += length;

				if (pos >= source.length()) break;

				length = source.charAt(pos);
				pos++;
			}
		}

		return decoded;
	}

	public GroupBrowserPanel(DatabaseConnection connection, String tableKind, ProjectData project)
	{
		super(JSplitPane.VERTICAL_SPLIT);

		try
		{
			this.connection = connection;
			this.project = project;
			this.tableKind = tableKind;
			this.keyColumn = tableKind + strings[6];

			JSplitPane splitTop = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

			{
				LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
				GridLayoutWidget grid = layout.createGridLayoutWidget(0, 0);
				grid.addSimple(0, new JLabel(strings[5]), keyCombo);
				grid.addSimple(1, new JLabel(strings[4]), secondCombo);
				grid.addSimple(2, new JLabel(strings[7]), thirdCombo);
				reloadColumnsButton = layout.createButton(strings[12], this, 0);
				loadButton = layout.createButton(strings[2], this, 0);
				layout.addStretch(10);
				splitTop.setLeftComponent(layout);
			}

			{
				LinearLayoutWidget layout = LinearLayoutWidget.horz(0, null);
				layout.addComponent(summaryTable, 4);
				layout.addComponent(detailTable, 6);
				splitTop.setRightComponent(layout);
			}

			setTopComponent(splitTop);
			setBottomComponent(ensembleTable);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			summaryTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			summaryTable.getTable().getSelectionModel().addListSelectionListener(this);
			detailTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			detailTable.getTable().getSelectionModel().addListSelectionListener(this);

			loadColumnChoices();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object emitter, Object metadata)
	{
	}

	public void handleMessenger(Messenger.Message message, Object emitter, Object metadata)
	{
		try
		{
			if (message == Messenger.Message.ProjectVersionChanged || message == Messenger.Message.ColumnsModified)
			{
				loadColumnChoices();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void showGroup(int index)
	{
		try
		{
			detailTable.getTable().setModel(new DefaultTableModel());

			if (index < 0 || index >= summaryModel.groups.size()) return;

			detailModel = new DetailTableModel();
			detailModel.rowIndexes = summaryModel.groups.get(index).rows;
			detailModel.table = this.table;
			detailTable.getTable().setModel(detailModel);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void reload()
	{
		try
		{
			groups.clear();
			summaryModel = new SummaryTableModel();
			summaryTable.getTable().setModel(new DefaultTableModel());
			detailTable.getTable().setModel(new DefaultTableModel());

			String templateName = "";
			Table_Abstract template = null;

			if (this.tableKind.equalsIgnoreCase(strings[0]))
			{
				templateName = strings[1];
				template = RefractionSession.getInstance().shotTable();
			}
			if (this.tableKind.equalsIgnoreCase(strings[13]))
			{
				templateName = strings[14];
				template = RefractionSession.getInstance().receiverTable();
			}

			boolean isSessionTable = connection == RefractionSession.getInstance().getDatabase() && template != null;

			if (isSessionTable)
			{
				try
				{
					connection.setInt(this.tableKind, strings[8], 0);
					connection.executeScript(strings[3] + this.tableKind + strings[10]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			table = connection.queryTable(this.tableKind, strings[11] + this.tableKind, Pecos.ALL_ROWS);
			int keyColumnIndex = -9999;
			int secondColumnIndex = -9999;
			int thirdColumnIndex = -9999;
			int flagColumn = -9999;

			if (isSessionTable && table.column_exists(strings[9]))
			{
				flagColumn = table.column_indexOfColumn(strings[9]);
			}

			String keyColumn = keyCombo.getSelectedString();
			keyColumnIndex = table.column_indexOfColumn(keyColumn);
			summaryModel.keyColumn = keyColumn;

			if (secondCombo.getSelectedIndex() >= 1)
			{
				String second = secondCombo.getSelectedString();
				secondColumnIndex = table.column_indexOfColumn(second);
				summaryModel.secondColumn = second;

				if (thirdCombo.getSelectedIndex() >= 1)
				{
					String third = thirdCombo.getSelectedString();
					thirdColumnIndex = table.column_indexOfColumn(third);
					summaryModel.thirdColumn = third;
				}
			}

			matchingRows: for (int r = 0; r < table.row_count(); r++)
			{
				int keyA = 0;
				int keyB = 0;
				int keyC = 0;

				keyA = table.getInt(r, keyColumnIndex);

				if (secondColumnIndex >= 0)
				{
					keyB = table.getInt(r, secondColumnIndex);
				}

				if (thirdColumnIndex >= 0)
				{
					keyC = table.getInt(r, thirdColumnIndex);
				}

				if (flagColumn >= 0)
				{
					table.putInt(r, flagColumn, 0);
				}

				if (groups.containsKey(keyA, keyB, keyC))
				{
					if (flagColumn >= 0)
					{
						table.putInt(r, flagColumn, 1);
					}

					Group g = groups.get(keyA, keyB, keyC);

					// A group is listed in summaryModel once a second row
					// matches its key.

					if (g.rows.size() == 1)
					{
						summaryModel.groups.add(g);
					}

					g.addRow(r);
					continue matchingRows;
				}

				Group g = new Group(keyA, keyB, keyC, r);
				groups.put(g, keyA, keyB, keyC);
			}

			if (flagColumn >= 0)
			{
				try
				{
					connection.saveColumn(table, strings[9]);
					RefractionSession.getInstance().refreshTables();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (summaryModel.groups.size() >= 1)
			{
				Collections.sort(summaryModel.groups, new GroupComparator());
				summaryTable.getTable().setModel(summaryModel);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void loadColumnChoices()
	{
		try
		{
			loaded = false;
			loading = false;

			choices = connection.getColumnNames(tableKind);
			keyCombo.setStringArray(choices);
			choices.set(0, strings[15]);
			secondCombo.setStringArray(choices);
			thirdCombo.setStringArray(choices);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ListSelectionListener
	@Override
	public void valueChanged(ListSelectionEvent evt)
	{
		try
		{
			if (evt.getSource() == summaryTable.getTable().getSelectionModel())
			{
				if (table == null) return;

				int row = summaryTable.getTable().getSelectedRow();
				showGroup(row);
			}

			if (evt.getSource() != detailTable.getTable().getSelectionModel()) return;
			if (table == null) return;

			int row = detailTable.getTable().getSelectedRow();
			row = detailModel.rowIndexes.get(row);

			int keyColumnIndex = table.column_indexOfColumn(keyColumn);
			int key = table.getInt(row, keyColumnIndex);

			Ensemble ensemble = new Ensemble();
			RefractionSession.getInstance().getTraceSource().populateEnsemble(ensemble, keyColumn, key, key);
			Table_Abstract ensembleData = Tools_Ensemble.createPopulatedTable(ensemble, strings[16]);
			ensembleTable.getTable().setModel(new TableModelAdapter(ensembleData));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ItemListener
	@Override
	public void itemStateChanged(ItemEvent evt)
	{
	}

	// ActionListener
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();

			if (evt.getSource() == loadButton)
			{
				reload();
				return;
			}

			if (evt.getSource() != reloadColumnsButton) return;

			loadColumnChoices();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public static class GroupComparator implements Comparator<Group>
	{
		public int compare(Group obj1, Group obj2)
		{
			try
			{
				Group g1 = obj1;
				Group g2 = obj2;

				if (g1.keyA < g2.keyA) return -1;
				if (g1.keyA > g2.keyA) return 1;

				if (g1.keyB < g2.keyB) return -1;
				if (g1.keyB > g2.keyB) return 1;

				if (g1.keyC < g2.keyC) return -1;
				if (g1.keyC > g2.keyC) return 1;

				return 0;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return 0;
			}
		}
	}

	protected class SummaryTableModel extends javax.swing.table.AbstractTableModel
	{
		static private final String[] strings = decodeStrings(7, new String[] { "", "" }, new char[] { '\b', '\u0005' }, new int[] { 103, 106 },
				new int[] { 23, 97, 36, 38, 32, 64, 114 });

		public String keyColumn = "";
		public String secondColumn = strings[0];
		public String thirdColumn = strings[1];
		public ArrayList<Group> groups = new ArrayList<Group>();

		public boolean accept(String name)
		{
			return true;
		}

		@Override
		public boolean isCellEditable(int r, int c)
		{
			return false;
		}

		@Override
		public String getColumnName(int n)
		{
			try
			{
				if (n == 0) return keyColumn;
				if (n == 1) return secondColumn;
				if (n == 2) return thirdColumn;
				if (n == 3) return strings[6];
				return strings[3];
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return strings[5];
			}
		}

		@Override
		public int getRowCount()
		{
			if (groups == null) return 0;
			return groups.size();
		}

		@Override
		public int getColumnCount()
		{
			return 4;
		}

		@Override
		public Object getValueAt(int r, int c)
		{
			try
			{
				if (c == 0) return Integer.toString(groups.get(r).keyA);
				if (c == 1) return Integer.toString(groups.get(r).keyB);
				if (c == 2) return Integer.toString(groups.get(r).keyC);
				if (c == 3) return Integer.toString(groups.get(r).rows.size());

				return strings[2];
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return strings[4];
			}
		}
	}

	protected class DetailTableModel extends javax.swing.table.AbstractTableModel
	{
		public ArrayList<Integer> rowIndexes;
		public Table_Abstract table;

		static private final String[] strings = decodeStrings(2, new String[] { "" }, new char[] { '\u0005' }, new int[] { 118 },
				new int[] { 36, 42, 57, 64, 89, 81, 85 });

		@Override
		public boolean isCellEditable(int r, int c)
		{
			return false;
		}

		@Override
		public String getColumnName(int n)
		{
			try
			{
				return table.column_name(n);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return strings[1];
			}
		}

		@Override
		public int getRowCount()
		{
			try
			{
				return rowIndexes.size();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return 0;
			}
		}

		@Override
		public int getColumnCount()
		{
			try
			{
				return table.column_count();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return 0;
			}
		}

		@Override
		public Object getValueAt(int r, int c)
		{
			try
			{
				int row = rowIndexes.get(r);
				return table.getString(row, c);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return strings[0];
			}
		}
	}
}
