/*
 * Shows the file records of an XtParadigmSurvey in a read-only, single-selection JTable and
 * reports the choice through the SELECTED_IDS property. setSurvey fills records and the table rows
 * in the same order, so a model row index is also the id passed to getEchoName, getStartTime and
 * getDuration. Both a new survey and each finished selection change fire the property, with the
 * current ids as the new value.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.XtParadigmFileRec;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;

import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/// \brief List of the echoes of a survey, one of which the user chooses
/// An echo is one trace-file record of the survey; its id is the record's index. A change of the
/// survey or of the choice is announced as a change of the property SELECTED_IDS.
public class EchoListPanel extends LinearLayoutWidget
{
	public static final String SELECTED_IDS = "selectedIds";

	protected XtParadigmSurvey survey;
	protected ArrayList<XtParadigmFileRec> records;
	protected DefaultTableModel tableModel;
	protected JTable table;

	public EchoListPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		tableModel = new DefaultTableModel(new Object[] { "File", "Trace key", "Sequence" }, 0)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				// Every cell is read-only.
				return false;
			}
		};
		table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(e -> {
			// Events while a selection is still adjusting are skipped, so one event fires per
			// finished change. An old value of null means the event fires even when the ids are
			// unchanged.
			if (!e.getValueIsAdjusting())
				firePropertyChange(SELECTED_IDS, null, getSelectedIds());
		});
		addComponent(new JScrollPane(table), 10);
	}

	/// \brief Show the echoes of the survey; nothing is chosen then. The list stays as it is when the survey is the one shown
	public void setSurvey(XtParadigmSurvey newSurvey)
	{
		try
		{
			// The same non-null survey with records already read returns early, and so does null
			// after null. The same survey whose records are still null is read again.
			if (newSurvey == survey && (newSurvey == null || records != null))
				return;
			survey = newSurvey;
			records = null;
			// Removing the rows also removes the selection, so nothing is chosen afterwards.
			tableModel.setRowCount(0);
			if (survey != null)
			{
				records = new ArrayList<XtParadigmFileRec>();
				XtParadigmFileRecList list = survey.getFileRecList();
				for (int i = 0; i < list.size(); i++)
				{
					XtParadigmFileRec record = list.get(i);
					records.add(record);
					tableModel.addRow(new Object[] { record.getPath(), record.getTraceKey(), record.getSequence() });
				}
			}
			// Fires even for a null survey; the new value is then null.
			firePropertyChange(SELECTED_IDS, null, getSelectedIds());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return the ids of the chosen echoes; null when no survey is shown
	public int[] getSelectedIds()
	{
		// Null here means no survey is shown; an empty array means a survey is shown but nothing
		// is chosen.
		if (records == null)
			return null;
		int[] rows = table.getSelectedRows();
		int[] ids = new int[rows.length];
		for (int i = 0; i < rows.length; i++)
			ids[i] = table.convertRowIndexToModel(rows[i]);
		return ids;
	}

	/// \return the path of the echo's trace file
	public String getEchoName(int id)
	{
		// Valid only for an id from getSelectedIds for the current survey.
		return records.get(id).getPath();
	}

	/// \return the trace key of the echo's trace file
	public long getStartTime(int id)
	{
		return records.get(id).getTraceKey();
	}

	/// \return the sequence number of the echo in its survey
	public int getDuration(int id)
	{
		return records.get(id).getSequence();
	}
}
