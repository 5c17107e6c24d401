/*
 * Builds two in-memory tables from an ensemble split into groups by an integer header value. One
 * table has a row per group, holding the group's value and the minimum and maximum of one header
 * entry across its traces. The other has a row per trace of the currently selected group.
 * loadGroups must run first: it gives the ensemble to the group manager, sets hasGroups and fills
 * both tables. After that, setSelectedGroup and updateLabel index the manager's group list, and
 * every method reports its own exceptions to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

public class EnsembleGroupTable {

	protected Ensemble ensemble;

	/**
	 * Holds the group list that selectedGroup indexes; it is filled only through loadGroups.
	 */
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();

	/**
	 * An index into groupManager.groups, not a group value; it can hold an out-of-range number
	 * until clampSelectedGroup pulls it back.
	 */
	protected int selectedGroup;
	
	/**
	 * Set only by loadGroups; while it is false, the rebuild methods just clear their table and
	 * updateLabel shows a red message.
	 */
	protected boolean hasGroups = false;

	protected Table_Abstract groupTable;

	protected int groupIndexColumn;

	protected int minValueColumn;

	protected int maxValueColumn;

	protected Table_Abstract traceTable;

	protected int firstKeyColumn;

	protected int secondKeyColumn;

	protected int thirdKeyColumn;

	protected int fourthKeyColumn;

	protected int fifthKeyColumn;

	protected int sixthKeyColumn;

	protected int seventhKeyColumn;

	protected int traceCount = 0;

	/**
	 * Per-trace copies of the first and second header keys from the last rebuildTraceTable; only
	 * the first traceCount entries are current.
	 */
	protected int[] rowKeys = new int[1000];

	protected int[] rowValues = new int[1000];

	/**
	 * Column indices from column_append are kept in fields so the rebuild methods can write by
	 * index; if a call throws, the exception is only reported and the later fields keep their
	 * defaults.
	 */
	public EnsembleGroupTable(Ensemble ensemble) {
		try {
			this.ensemble = ensemble;

			traceTable = new Table_Memory();
			traceTable.setName(strings[24]);
			firstKeyColumn = traceTable.column_append(strings[14], DataType.Int);
			secondKeyColumn = traceTable.column_append(strings[3], DataType.Int);
			thirdKeyColumn = traceTable.column_append(strings[8], DataType.Int);
			fourthKeyColumn = traceTable.column_append(strings[10], DataType.Int);
			fifthKeyColumn = traceTable.column_append(strings[1], DataType.Int);
			sixthKeyColumn = traceTable.column_append(strings[12], DataType.Long);
			seventhKeyColumn = traceTable.column_append(strings[13], DataType.Int);

			groupTable = new Table_Memory();
			groupTable.setName(strings[11]);
			groupIndexColumn = groupTable.column_append(strings[20], DataType.Int);
			minValueColumn = groupTable.column_append(strings[2], DataType.Int);
			maxValueColumn = groupTable.column_append(strings[21], DataType.Int);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public Table_Abstract getTraceTable() {
		return traceTable;
	}

	public Table_Abstract getGroupTable() {
		return groupTable;
	}

	public int getSelectedGroup() {
		return selectedGroup;
	}

	/**
	 * Changing the selection refills the trace table for the new group at once.
	 */
	public void setSelectedGroup(int group) {
		this.selectedGroup = group;
		rebuildTraceTable();
	}

	public boolean hasGroups() {
		return hasGroups;
	}

	public void updateLabel(JLabel label) {
		try {
			if (!hasGroups) {
				label.setText(strings[23]);
				label.setForeground(Color.red);
				return;
			}

			// Clamping first keeps the get call below in range even after setSelectedGroup was
			// given, say, 9 with only 4 groups.
			clampSelectedGroup();
			EnsembleGroupManager.GroupInfo group = (EnsembleGroupManager.GroupInfo) groupManager.groups.get(selectedGroup);
			label.setForeground(Color.blue);
			label.setText(String.format(strings[9], group.groupValue));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void clampSelectedGroup() {
		try {
			if (!hasGroups)
				return;
			// Lower bound first, then upper: with 5 groups, -2 becomes 0 and 7 becomes 4.
			selectedGroup = Math.max(selectedGroup, 0);
			selectedGroup = Math.min(selectedGroup, groupManager.groups.size() - 1);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadGroups() {
		try {
			selectedGroup = 0;
		
			// The manager must be given the ensemble before it can split it; hasGroups then
			// follows from the resulting group count.
			groupManager.setParentEnsemble(ensemble);
			groupManager.prepareGroupsBasedOnInteger(strings[7], strings[20]);
			hasGroups = (groupManager.groups.size() > 0);
			if (!hasGroups)
				return;

			rebuildGroupTable();
			rebuildTraceTable();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void rebuildGroupTable() {
		try {
			groupTable.row_clear(false);
			if (!hasGroups)
				return;

			for (int i = 0; i < groupManager.groups.size(); i++) {
				EnsembleGroupManager.GroupInfo group = (EnsembleGroupManager.GroupInfo) groupManager.groups.get(i);
				int groupValue = group.groupValue;

				Ensemble ensemble = group.ensemble;
				EnsembleHeaderDictionary dict = ensemble.dictionary();
				// Looked up per group, since each group carries its own ensemble and dictionary.
				int index = dict.getEntryIndex(strings[7], strings[22]);

				// Starting from the opposite extremes lets the first trace set both values; a
				// group with no traces would keep Integer.MAX_VALUE and Integer.MIN_VALUE.
				int minValue = Integer.MAX_VALUE;
				int maxValue = Integer.MIN_VALUE;
				for (int j = 0; j < ensemble.traceCount(); j++) {
					EnsembleTrace trace = ensemble.trace(j);
					int value = trace.header().getInt(index);
					minValue = Math.min(minValue, value);
					maxValue = Math.max(maxValue, value);
				}

				int row = groupTable.row_increment();
				groupTable.putInt(row, groupIndexColumn, groupValue);
				groupTable.putInt(row, minValueColumn, minValue);
				groupTable.putInt(row, maxValueColumn, maxValue);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void rebuildTraceTable() {
		try {
			traceTable.row_clear(false);
			if (!hasGroups)
				return;

			clampSelectedGroup();
			EnsembleGroupManager.GroupInfo group = (EnsembleGroupManager.GroupInfo) groupManager.groups.get(selectedGroup);
			Ensemble ensemble = group.ensemble;
			// Sorting before the copy makes the table rows and the rowKeys/rowValues arrays follow
			// the sorted trace order.
			ensemble.sortInt(0, strings[18], strings[22], strings[7], strings[17]);

			traceCount = ensemble.traceCount();
			// Both arrays grow together with 200 slots of headroom, so 1500 traces gives arrays of
			// 1700; they are never shrunk.
			if (traceCount > rowKeys.length) {
				rowKeys = new int[traceCount + 200];
				rowValues = new int[traceCount + 200];
			}

			// Header entry indices are resolved once per rebuild rather than once per trace.
			int firstKeyIndex = ensemble.dictionary().getEntryIndex(strings[7], strings[22]);
			int secondKeyIndex = ensemble.dictionary().getEntryIndex(strings[7], strings[17]);
			int thirdKeyIndex = ensemble.dictionary().getEntryIndex(strings[7], strings[5]);
			int fourthKeyIndex = ensemble.dictionary().getEntryIndex(strings[7], strings[6]);
			int fifthKeyIndex = ensemble.dictionary().getEntryIndex(strings[15], strings[19]);
			int sixthKeyIndex = ensemble.dictionary().getEntryIndex(strings[16], strings[4]);
			int seventhKeyIndex = ensemble.dictionary().getEntryIndex(strings[16], strings[0]);

			for (int i = 0; i < traceCount; i++) {
				int row = traceTable.row_increment();
				EnsembleTrace trace = ensemble.trace(i);
				Column_Abstract header = trace.header();

				int keyValue = header.getInt(firstKeyIndex);
				int rowID = header.getInt(secondKeyIndex);
				rowKeys[i] = keyValue;
				rowValues[i] = rowID;

				traceTable.putInt(row, firstKeyColumn, header.getInt(firstKeyIndex));
				traceTable.putInt(row, secondKeyColumn, header.getInt(secondKeyIndex));
				traceTable.putInt(row, thirdKeyColumn, header.getInt(thirdKeyIndex));
				traceTable.putInt(row, fourthKeyColumn, header.getInt(fourthKeyIndex));
				traceTable.putInt(row, fifthKeyColumn, header.getInt(fifthKeyIndex));
				traceTable.putLong(row, sixthKeyColumn, header.getLong(sixthKeyIndex));
				traceTable.putLong(row, seventhKeyColumn, header.getLong(seventhKeyIndex));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	// String table, decoded from two XOR-encoded blocks of length-prefixed chunks
	static {
		// Fills the slots in order. Each pass reads chunkLength characters after the current
		// position, XORs each one with the seed combined with a key that cycles over seven values
		// by its place in the chunk, and interns the result. The character after a chunk gives the
		// next chunk's length. When a block is used up, the second block is loaded with its own
		// starting length and seed, and the loop ends after that block.
		String[] decoded = new String[25];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		int seed = 48;
		boolean lastBlock = false;
		while (true) {
			position++;
			if (position + chunkLength > dataLength) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int key;
				switch (k % 7) {
				case 0:
					key = 28;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 66;
					break;
				case 4:
					key = 23;
					break;
				case 5:
					key = 127;
					break;
				default:
					key = 88;
					break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\r';
			position = -1;
			seed = 12;
			lastBlock = true;
		}
		strings = decoded;
	}
}
