/*
 * Runs the noise QC over the open project's trace table. execute looks up the session's table and
 * passes it to the protected overload. That overload configures one QualityControlTool from
 * qcParameters and appends the flag column when one is named. It then reads ROWS_PER_BLOCK rows at
 * a time into a reused ensemble, runs the tool, and counts and writes each trace's result by row.
 * The table section is saved only after every block has run; a cancel or a tool failure returns
 * early, before that save.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.Worker.QC.QualityControlTool;
import com.BrasaLin.Refraction.RefractionSession;

/// \brief Runs the noise QC (noise level and DC bias) over every trace of the project, block by block of the
/// trace table, and marks each trace that fails it in the trace table's QC column
public class QualityControlAction extends ActionBase
{
    /// Rows of the trace table read, with their samples, at once
    public static final int ROWS_PER_BLOCK = 1000;

    /// The settings the QC runs with
    protected QcParameters qcParameters;
    /// The trace-table column that gets 1 for a trace that fails the QC, 0 for one that passes; the program names
    /// it with its hidden texts, so it is null (no column written) unless set
    public String flagColumn = null;
    /// What the last run found: traces checked and traces that failed
    public long checkedCount = 0;
    public long flaggedCount = 0;

    /// \brief The QC with the noise QC's own defaults
    public QualityControlAction()
    {
        // Delegates with a fresh QcParameters, so the run uses that class's field defaults.
        this(new QcParameters());
    }

    public QualityControlAction(QcParameters qcParameters)
    {
        this.qcParameters = qcParameters;
        runInBackground = true;
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            RefractionSession session = RefractionSession.getInstance();
            ITraceTable table = session.getTraceSource().traceTable();
            return execute(session, table, monitor);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            hasError = true;
            errorMessage = e.getMessage();
            return false;
        }
    }

    /// \brief Run the QC over the rows of the table, reading their traces through the session
    protected boolean execute(RefractionSession session, ITraceTable table, IProgressMonitor monitor) throws Exception
    {
        QualityControlTool tool = new QualityControlTool();
        tool.parameters = qcParameters.parameters;
        tool.setFlagEnabled(qcParameters.tertiaryEnabled);
        tool.setMinimumWindow(qcParameters.tertiaryValue);

        // −1 means no column is written; the per-trace loop checks it.
        int column = -1;
        if (flagColumn != null)
            column = table.column_append(flagColumn, DataType.Int);
        // Counts are reset at the start, so they describe only this run.
        checkedCount = 0;
        flaggedCount = 0;
        Ensemble ensemble = new Ensemble();
        for (long first = 0; first < table.rowCount(); first += ROWS_PER_BLOCK)
        {
            if (cancelled)
                return false;
            // The last block may hold fewer traces than ROWS_PER_BLOCK.
            session.readEnsemble(ensemble, first, ROWS_PER_BLOCK, true);
            tool.performWork(ensemble);
            // The tool's own message becomes the action's, and the run stops without saving the
            // table.
            if (!tool.workSucceeded)
            {
                hasError = true;
                errorMessage = tool.errorMessage;
                return false;
            }
            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace trace = ensemble.trace(i);
                boolean failed = !trace.traceOkay();
                checkedCount++;
                if (failed)
                    flaggedCount++;
                if (column >= 0)
                    table.putInt(first + i, column, failed ? 1 : 0);
            }
            if (monitor != null)
                monitor.setPercentDone(100.0 * Math.min(table.rowCount(), first + ROWS_PER_BLOCK) / table.rowCount());
        }
        table.saveCurrentSection();
        return true;
    }
}
