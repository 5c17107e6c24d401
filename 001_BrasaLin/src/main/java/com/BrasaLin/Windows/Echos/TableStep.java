/*
 * Shows, as a wizard page, the records read from the settings' survey in a two-column table of id
 * and line, with a text field for the project column that will hold the ids. The constructor picks
 * which EchoSeries the step edits. loadSettings refills the series and the table from the survey.
 * isPageComplete checks the column text and, when required is set, that records exist.
 * saveSettings writes the column back and hands the series to EchoSeries.setPreviousSeries.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchoRecord;
import com.BrasaLin.Echos.EchoSeries;
import com.BrasaLin.Echos.EchosLibraryLoader;
import com.BrasaLin.Echos.XtParadigmFileRec;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/// \brief Echos comparison step: the records of the survey (one per trace-file record, with the line it lies on) and
/// the project table column that holds their ids
public class TableStep extends LinearLayoutWidget implements WizardPage
{
	protected final boolean required;
	protected final EchoSettings settings;
	protected final DataSource source;
	protected final JTextField columnField;
	protected final DefaultTableModel model = new DefaultTableModel(new Object[] { "Id", "Line" }, 0);
	protected EchoSeries series;

	/// \param required : the step is complete only when the survey gave records
	/// \param title : title of the step's border
	/// \param column : the project column proposed for the ids
	/// \param loaded : start from the series the last wizard filled
	public TableStep(boolean required, String title, String column, EchoSettings settings, DataSource source,
			boolean loaded)
	{
		super(Direction.Vertical, 4, title);
		this.required = required;
		this.settings = settings;
		this.source = source;
		// The previous series is reused only when loaded is set and one exists; otherwise the
		// settings' next series is used, and failing both a new one comes from
		// EchoSeries.getNextSeries.
		series = loaded && settings.previousSeries != null ? settings.previousSeries : settings.nextSeries;
		if (series == null)
			series = EchoSeries.getNextSeries();
		// The proposed column fills only an empty column, so a column the series already holds
		// wins over the constructor argument.
		if (column != null && series.getColumn().isEmpty())
			series.setColumn(column);
		columnField = createSubTextField("Column", series.getColumn(), null);
		addComponent(new JScrollPane(new JTable(model)), 1);
	}

	/// \return the records and the column that the step holds
	public EchoSeries getSeries()
	{
		return series;
	}

	@Override
	public boolean isPageComplete()
	{
		// A blank or whitespace-only column never completes the page; with required false, an
		// empty record list still completes it.
		if (columnField.getText().trim().isEmpty())
			return false;
		return !required || !series.getRecords().isEmpty();
	}

	@Override
	public void saveSettings()
	{
		series.setColumn(columnField.getText().trim());
		EchoSeries.setPreviousSeries(series);
	}

	/// \brief Read the records of the settings' survey into the series and the table
	@Override
	public void loadSettings()
	{
		// The series and the table are both emptied first, so repeated loads don't duplicate rows;
		// with no survey the step stays empty.
		series.getRecords().clear();
		model.setRowCount(0);
		if (settings.survey == null)
			return;
		try
		{
			XtParadigmFileRecList list = settings.survey.getFileRecList();
			for (int i = 0; i < list.size(); i++)
			{
				XtParadigmFileRec rec = list.get(i);
				// The id is the record's trace key written as a decimal string; the line is looked
				// up in the survey from the record's sequence.
				EchoRecord record = new EchoRecord(Long.toString(rec.getTraceKey()),
						EchosLibraryLoader.getLineValue(rec.getSequence(), settings.survey));
				series.getRecords().add(record);
				model.addRow(new Object[] { record.getId(), record.getLine() });
			}
		}
		catch (Exception ex)
		{
			// A failure part way keeps the records added so far, in both the series and the table,
			// and is only reported to ExceptionMonitor.
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void refreshVisibility()
	{
	}

	@Override
	public GenericObjectListener getGenericObjectListener()
	{
		return null;
	}
}
