/*
 * Indexes the receiver table's rows by line and point, logging every repeat of a point, and then
 * maps a record's channel to a receiver row through the relation rows' channel and point ranges.
 * The constructor checks the required columns of both tables, resolves their indexes and builds
 * the index, and it sets loaded only when all of that succeeds. findRow relies on those column
 * indexes and on the index, so its answers only mean something on a loaded instance. Failures set
 * errorMessage and are sent to the ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/// \brief Receiver side of a created geometry: the receiver points indexed by line and point, and the channel ranges of
/// the relation records, which give the receiver point of each channel of a record
public class ReceiverGeometry {

    /// \brief Columns of the receiver table
    public static final String LINE = "Line";
    public static final String POINT = "Point";
    /// \brief Columns of the relation table: per record, a channel range laid along a range of points of one line
    public static final String RECEIVER_LINE = "ReceiverLine";
    public static final String FROM_CHANNEL = "FromChannel";
    public static final String TO_CHANNEL = "ToChannel";
    public static final String CHANNEL_INCREMENT = "ChannelIncrement";
    public static final String FROM_RECEIVER = "FromReceiver";
    public static final String TO_RECEIVER = "ToReceiver";
    /// \brief Optional column of the receiver table: id of the file a row was read from
    public static final String FILE_ID = "FileId";

    /**
     * Set last in the constructor, so it stays false when a column is missing or the indexing
     * throws.
     */
    protected boolean loaded = false;
    protected String errorMessage = "";
    protected Table_Abstract receiverTable;
    protected Table_Abstract relationTable;
    protected Table_Abstract resultTable = new Table_Memory();
    /**
     * Holds the row of the first receiver row met for each (line, point) pair; later rows with the
     * same pair are logged in resultTable, not indexed.
     */
    protected HashMap_Integers<Integer> rowsByPoint = new HashMap_Integers<>();
    protected int lineColumn, pointColumn;
    /**
     * Only incrementColumn starts at -1, which findRow reads as having no ChannelIncrement column
     * and so a step of 1; the other indexes keep 0 until the column checks pass.
     */
    protected int receiverLineColumn, fromChannelColumn, toChannelColumn, incrementColumn = -1, fromReceiverColumn,
            toReceiverColumn;

    /// \param names : file names by file id, to name the files of repeated points
    public ReceiverGeometry(Table_Abstract receiverTable, Table_Abstract relationTable, HashMap_Integers<String> names) {
        try {
            this.receiverTable = receiverTable;
            this.relationTable = relationTable;
            // The result table gets its columns before the checks below, so it has them even when
            // the constructor returns early with an error.
            resultTable.setName("ReceiverMatches");
            int lineOut = resultTable.column_append(LINE, DataType.Int);
            int pointOut = resultTable.column_append(POINT, DataType.Int);
            int fileOut = resultTable.column_append("File", DataType.Text);
            int matchOut = resultTable.column_append("MatchFile", DataType.Text);

            for (String column : new String[] {LINE, POINT})
                if (!receiverTable.column_exists(column)) {
                    errorMessage = "Receiver table has no column " + column;
                    return;
                }
            for (String column : new String[] {RECEIVER_LINE, FROM_CHANNEL, TO_CHANNEL, FROM_RECEIVER, TO_RECEIVER})
                if (!relationTable.column_exists(column)) {
                    errorMessage = "Relation table has no column " + column;
                    return;
                }
            lineColumn = receiverTable.column_indexOfColumn(LINE);
            pointColumn = receiverTable.column_indexOfColumn(POINT);
            receiverLineColumn = relationTable.column_indexOfColumn(RECEIVER_LINE);
            fromChannelColumn = relationTable.column_indexOfColumn(FROM_CHANNEL);
            toChannelColumn = relationTable.column_indexOfColumn(TO_CHANNEL);
            fromReceiverColumn = relationTable.column_indexOfColumn(FROM_RECEIVER);
            toReceiverColumn = relationTable.column_indexOfColumn(TO_RECEIVER);
            if (relationTable.column_exists(CHANNEL_INCREMENT))
                incrementColumn = relationTable.column_indexOfColumn(CHANNEL_INCREMENT);
            // This is -1 when rows carry no file id; repeats are then still logged, but no file
            // names are written for them.
            int fileColumn = receiverTable.column_exists(FILE_ID) ? receiverTable.column_indexOfColumn(FILE_ID) : -1;

            // index the points; a point met again is logged with the files of both rows
            for (int row = 0; row < receiverTable.row_count(); ++row) {
                int line = receiverTable.getInt(row, lineColumn);
                int point = receiverTable.getInt(row, pointColumn);
                Integer first = rowsByPoint.get(line, point);
                if (first == null) {
                    rowsByPoint.put(row, line, point);
                    continue;
                }
                int out = resultTable.row_increment();
                resultTable.putInt(out, lineOut, line);
                resultTable.putInt(out, pointOut, point);
                if (fileColumn >= 0) {
                    resultTable.putString(out, fileOut, names.get(receiverTable.getInt(row, fileColumn)));
                    resultTable.putString(out, matchOut, names.get(receiverTable.getInt(first, fileColumn)));
                }
            }
            loaded = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // String.valueOf turns an exception without a message into the text "null", so
            // errorMessage is never null.
            errorMessage = String.valueOf(e.getMessage());
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /// \return the repeated points, with the files they were read from
    public Table_Abstract getResultTable() {
        return resultTable;
    }

    /// \return the receiver row of that channel of a record, -1 when no relation row of the record covers the
    /// channel or its point is not in the receiver table
    /// \param relationRows : the record's rows of the relation table
    public int findRow(ArrayList<Integer> relationRows, int channel) {
        try {
            // Relation rows are tried in list order, and the first one that covers the channel and
            // whose point is indexed wins; a row that covers the channel but names an unindexed
            // point does not stop the search.
            for (int row : relationRows) {
                int from = relationTable.getInt(row, fromChannelColumn);
                int to = relationTable.getInt(row, toChannelColumn);
                // The sign of the increment is dropped and 0 becomes 1, so a missing or zero
                // increment means every channel of the range.
                int increment = incrementColumn >= 0 ? Math.abs(relationTable.getInt(row, incrementColumn)) : 1;
                if (increment == 0)
                    increment = 1;
                // Ranges may run either way, so the bounds come from min and max; a range from 10
                // to 1 covers channel 7 just as one from 1 to 10 does.
                if (channel < Math.min(from, to) || channel > Math.max(from, to))
                    continue;
                int step = Math.abs(channel - from);
                // Channels between the increments are skipped: from 1 with increment 2, channel 4
                // gives step 3 and is not covered.
                if (step % increment != 0)
                    continue;
                // The number of increments across the range; it is 0 when from equals to, and then
                // every covered channel goes to fromPoint.
                int steps = Math.abs(to - from) / increment;
                int fromPoint = relationTable.getInt(row, fromReceiverColumn);
                int toPoint = relationTable.getInt(row, toReceiverColumn);
                // The point is interpolated linearly from the channel's share of the range and
                // rounded. Example: channels 1 to 9 by 2 over points 101 to 105, channel 5 gives
                // step 4, which is 2 of 4 increments, so 101 + round(4 * 2 / 4) = 103. Because
                // step is a multiple of increment here, step / increment divides exactly.
                int point = steps == 0 ? fromPoint
                        : fromPoint + (int) Math.round((double) (toPoint - fromPoint) * (step / increment) / steps);
                Integer found = rowsByPoint.get(relationTable.getInt(row, receiverLineColumn), point);
                if (found != null)
                    return found;
            }
        } catch (Exception e) {
            // A failure while reading ends the search and gives -1, as running out of relation
            // rows does.
            ExceptionMonitor.add(e);
        }
        return -1;
    }
}
