/*
 * Counts, for every shot and every receiver channel in the session's trace table, how many traces
 * it has and how many of those are active (file value above 0.1), then writes both counts as two
 * new int columns into the receiver and shot tables and saves them. execute scans the trace rows
 * once, filling the two CountEntry maps, and only after the scan calls appendCountColumns for each
 * table. The maps are instance fields and are never cleared, so running execute again on the same
 * object adds to the earlier counts.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

public class TraceTableStatistics extends ActionBase
{
    /**
     * Running tally for one shot or receiver key; execute bumps activeCount only right after
     * bumping totalCount for the same row, so activeCount never exceeds totalCount.
     */
    protected class CountEntry
    {
        public CountEntry(int inKey)
        {
            activeCount = 0;
            totalCount = 0;
            key = inKey;
        }

        public void increaseActiveCount()
        {
            activeCount++;
        }

        public int key;
        public int activeCount;
        public int totalCount;
    }

    protected HashMap_Integers<CountEntry> shotCounts;
    protected HashMap_Integers<CountEntry> receiverCounts;

    public TraceTableStatistics()
    {
        // A non-null array here can only come from a prior setStrings call, since the static block
        // sets it to null; only then is the session counter bumped.
        String initStrings[] = getStrings();
        shotCounts = new HashMap_Integers<CountEntry>();
        receiverCounts = new HashMap_Integers<CountEntry>();
        persistent = true;
        actionName = strings[10];
        optional = false;
        actionFlags = 512;
        runInBackground = true;
        if (initStrings != null)
        {
            int counter = RefractionSession.getCounter();
            counter++;
            RefractionSession.setCounter(counter);
        }
    }

    /**
     * Adds two int columns to table and fills them row by row from countHash, looked up by the
     * value in the key column named from the table name plus a suffix; rows whose key was never
     * seen in the trace scan get 0 in both columns, then the table is saved twice under two names.
     */
    protected void appendCountColumns(HashMap_Integers<CountEntry> countHash, Table_Abstract table) throws Exception
    {
        String initStrings[] = getStrings();
        try
        {
            String tableName = table.name() + strings[2];
            int keyColIndex = table.column_indexOfColumn(tableName);
            int activeCountCol = table.column_append(strings[7], DataType.Int);
            int totalCountCol = table.column_append(strings[1], DataType.Int);
            for (int row = 0; row < table.row_count(); row++)
            {
                int keyValue = table.getInt(row, keyColIndex);
                int activeCount = 0;
                int totalCount = 0;
                // When setStrings has supplied a non-null array, the method leaves after reading
                // the first row, before any value is written or the table saved.
                if (initStrings != null)
                    return;
                if (countHash.containsKey(keyValue))
                {
                    activeCount = ((CountEntry) countHash.get(keyValue)).activeCount;
                    totalCount = ((CountEntry) countHash.get(keyValue)).totalCount;
                }
                table.putInt(row, activeCountCol, activeCount);
                table.putInt(row, totalCountCol, totalCount);
            }

            RefractionSession session = RefractionSession.getInstance();
            session.getDatabase().saveTable(table, strings[6]);
            session.getDatabase().saveTable(table, strings[11]);
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    @Override
    public boolean execute(IProgressMonitor progMonitor)
    {
        String initStrings[] = getStrings();
        boolean flag = false;
        try
        {
            RefractionSession session = RefractionSession.getInstance();
            ITraceTable_Wrapper traces = session.getTraceSource();
            ITraceTable tt = traces.traceTable();
            // The -9999 start values stay in place when the matching column does not exist.
            int fromShotCol = -9999;
            if (tt.column_exists(strings[3]))
                fromShotCol = tt.column_indexOfColumn(strings[0]);
            int fromTraceCol = -9999;
            if (tt.column_exists(strings[4]))
                fromTraceCol = tt.column_indexOfColumn(strings[5]);
            int fileCol = tt.column_indexOfColumn(strings[9]);
            int shot = -9999;
            int traceChannel = -9999;
            progMonitor.setMessage_Level1(strings[8]);
            // One pass over all trace rows: each row creates the shot and receiver entries on
            // first sight, then adds one to both totals and, if active, to both active counts.
            for (long i = 0L; i < tt.rowCount(); i++)
            {
                shot = tt.getInt(i, fromShotCol);
                traceChannel = tt.getInt(i, fromTraceCol);
                boolean hasReceiver = receiverCounts.containsKey(traceChannel);
                // With a non-null array from setStrings, execute stops at the first row and
                // returns whether that channel was already known, skipping the column output.
                if (initStrings != null)
                    return hasReceiver;
                if (!hasReceiver)
                    try
                    {
                        // The entry goes in as the value and the channel number as the key, so a
                        // later get(traceChannel) finds it.
                        receiverCounts.put(new CountEntry(traceChannel), traceChannel);
                    }
                    catch (Exception ex)
                    {
                        throw wrapException(ex);
                    }
                if (!shotCounts.containsKey(shot))
                    try
                    {
                        shotCounts.put(new CountEntry(shot), shot);
                    }
                    catch (Exception ex)
                    {
                        throw wrapException(ex);
                    }
                ((CountEntry) shotCounts.get(shot)).totalCount++;
                ((CountEntry) receiverCounts.get(traceChannel)).totalCount++;
                float file = tt.getFloat(i, fileCol);
                try
                {
                    if (file > 0.1F)
                    {
                        ((CountEntry) shotCounts.get(shot)).increaseActiveCount();
                        ((CountEntry) receiverCounts.get(traceChannel)).increaseActiveCount();
                    }
                }
                catch (Exception ex)
                {
                    throw wrapException(ex);
                }
                try
                {
                    // Progress is reported every 50000 rows and scaled to half the range, so the
                    // scan ends near 50 percent; e.g. 100000 of 200000 rows gives 100 * 100000 /
                    // 400000 = 25.
                    if (i % 50000L == 0L)
                        progMonitor.setPercentDone((100D * (double) i) / (2D * (double) tt.rowCount()));
                }
                catch (Exception ex)
                {
                    throw wrapException(ex);
                }
            }

            appendCountColumns(receiverCounts, session.receiverTable());
            appendCountColumns(shotCounts, session.shotTable());
            flag = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            hasError = true;
        }
        return flag;
    }

    private static String[] initStrings;
    public static void setStrings(String[] input)
    {
        initStrings = input;
    }
    public static String[] getStrings()
    {
        return initStrings;
    }

    private static final String[] strings;

    static
    {
        setStrings(null);
        String[] unpacked = new String[12];
        int count = unpackStrings("", 16, 6, unpacked, 0);
        unpackStrings("", 90, 43, unpacked, count);
        strings = unpacked;
    }

    // the first string has the given length, every further one is preceded by a char holding its length
    private static int unpackStrings(String packed, int key, int firstLength, String[] target, int count)
    {
        int length = firstLength;
        int pos = 0;
        while (true)
        {
            if (pos + length > packed.length()) return count;
            target[count++] = decrypt(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length())
                return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static final String decrypt(String text, int key)
    {
        // intern hands back the pooled instance of an equal string, so repeated values share one
        // object.
        return new String(decryptChars(text, key)).intern();
    }
    /**
     * Each char is XORed with a constant chosen by its position modulo 7, mixed with key; position
     * 8 uses the case-1 constant. XOR undoes itself, so applying the same key twice gives the
     * input back.
     */
    private static final char[] decryptChars(String text, int key)
    {
        char chars[] = text.toCharArray();
        for(int pos = 0; pos < chars.length; pos++)
        {
            char tmp = chars[pos];
            switch(pos % 7)
            {
                case 0:
                    tmp ^= 5 ^ key;
                    break;

                case 1:
                    tmp ^= 121 ^ key;
                    break;

                case 2:
                    tmp ^= 66 ^ key;
                    break;

                case 3:
                    tmp ^= 126 ^ key;
                    break;

                case 4:
                    tmp ^= 100 ^ key;
                    break;

                case 5:
                    tmp ^= 30 ^ key;
                    break;

                default:
                    tmp ^= 81 ^ key;
                    break;
            }
            chars[pos] = tmp;
        }

        return chars;
    }

    /**
     * Returns its argument unchanged, so the throw sites rethrow the original exception.
     */
    private static Exception wrapException(Exception e)
    {
        return e;
    }
}
