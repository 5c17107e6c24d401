/*
 * Builds a table with one row per distinct hash key by walking the traces of each ensemble passed
 * to mapEnsemble. The constructor appends two integer columns. Each mapEnsemble call appends a
 * column for every dictionary entry in one group, then takes a hash key for each trace. In header
 * mode the key is read from the trace header; otherwise a sequential key is given to each distinct
 * pair of source header values. The first trace with a key adds a row copying its header values,
 * and every trace gets its key written back into its header. rowsByKey, keyPairs and nextKey
 * persist across calls.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

public class EnsembleTableMapper {

    public Table_Abstract table;
    /**
     * Starts at 1000 and goes up by one for each new row added.
     */
    public int outputRowCount = 1000;
    public int keyColumn;
    public int groupColumn;
    /**
     * Maps a hash key to its table row; because it persists, a key seen in an earlier ensemble
     * adds no row in a later one.
     */
    protected HashMap_Integers<Integer> rowsByKey = new HashMap_Integers<>();
    protected HashKey_Integer hashKey = new HashKey_Integer(1);
    protected HashMap_Integer integerMap = new HashMap_Integer();
    protected boolean headerMode;
    /**
     * Maps a pair of source header values to its assigned key; with nextKey starting at 1, the
     * first distinct pair gets 1 and the second gets 2.
     */
    protected HashMap_Integers<Integer> keyPairs = new HashMap_Integers<>();
    protected int nextKey = 1;

    /**
     * These three arrays are parallel and indexed by table entry; mapEnsemble regrows them when
     * the dictionary has more entries than they hold.
     */
    protected int destColumns[] = new int[60]; // output column
    protected int sourceIndices[] = new int[60]; // ensemble header column
    protected DataType dataTypes[] = new DataType[60];
    public boolean processAll = false;

    private static final String[] STRINGS;

    /**
     * decode cycles through these seven values by character position.
     */
    private static final int[] MASK = {38, 85, 4, 103, 97, 18, 96};

    // decodes the packed string table
    static {
        // The second unpack call starts at the slot count returned by the first, so both fill one
        // array.
        String[] strings = new String[12];
        int count = 0;
        count = unpack(strings, count, "", 9, 94);
        unpack(strings, count, "", 3, 33);
        STRINGS = strings;
    }

    // each chunk after the first is preceded by one char holding its length
    private static int unpack(String[] out, int count, String packed, int firstLength, int key) {
        // The first chunk has a given length, and each later one takes its length from a single
        // char. With firstLength 9, chars 0 to 8 form a chunk, char 9 gives length n, and the next
        // chunk is chars 10 to 9+n. Stops when too few chars remain.
        int length = firstLength;
        int pos = 0;
        while (true) {
            if (pos + length > packed.length()) return count;
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length())
                return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Each char is XORed with key and MASK[i % 7]; position 8 uses MASK[1]. The result is
     * interned.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ (key ^ MASK[i % 7]));
        return new String(chars).intern();
    }


    /**
     * Exceptions go to ExceptionMonitor instead of propagating, and the column indices then stay
     * at their default 0.
     */
    public EnsembleTableMapper(Table_Abstract table, boolean headerMode) {
        try {
            this.headerMode = headerMode;
            this.table = table;
            keyColumn = this.table.column_append(STRINGS[2], DataType.Int);
            groupColumn = this.table.column_append(STRINGS[6], DataType.Int);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void mapEnsemble(Ensemble ensemble) {
        try {
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();

            // -9999 marks an unset index; a negative groupSource makes every trace count as group
            // 1.
            int ffidSource = -9999, keySource = -9999, groupSource = -9999;
            if (headerMode) {
                if (!dictionary.containsEntry(STRINGS[10], STRINGS[6]))
                    return; // nothing to map without the hash key entry
            }
            else {
                keySource = dictionary.getEntryIndex(STRINGS[6], STRINGS[1]);
                ffidSource = dictionary.getEntryIndex(STRINGS[6], STRINGS[7]);
            }
            dictionary.getEntryIndex(STRINGS[3], STRINGS[9]);
            dictionary.getEntryIndex(STRINGS[8], STRINGS[11]);

            if (ensemble.dictionary().containsEntry(STRINGS[8], STRINGS[0]))
                groupSource = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[4]);

            // addEntry gives the header indices where the hash key, key and group values are
            // written back.
            int hashKeySource = dictionary.addEntry(STRINGS[6], STRINGS[6], DataType.Int);
            int keyDestination = dictionary.addEntry(STRINGS[6], STRINGS[5], DataType.Int);
            int groupDestination = dictionary.addEntry(STRINGS[8], STRINGS[2], DataType.Int);

            // Growing to entryCount + 10 discards the old contents, which the loop below refills
            // anyway.
            if (destColumns.length < dictionary.entryCount()) {
                destColumns = new int[dictionary.entryCount() + 10];
                sourceIndices = new int[dictionary.entryCount() + 10];
                dataTypes = new DataType[dictionary.entryCount() + 10];
            }

            // every header entry of the matching group gets its own table column
            int tableEntries = 0;
            // Columns are appended on every call, so each ensemble adds a fresh set.
            for (int d = 0; d < dictionary.entryCount(); d++) {
                EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(d);
                if (entry.group.equalsIgnoreCase(STRINGS[6])) {
                    sourceIndices[tableEntries] = entry.index;
                    dataTypes[tableEntries] = entry.type;
                    destColumns[tableEntries] = table.column_append(entry.name, entry.type);
                    tableEntries++;
                }
            }

            for (int t = 0; t < ensemble.traceCount(); t++) {
                Column_Abstract header = ensemble.trace(t).header();
                int hashKey = -9999;
                if (headerMode)
                    hashKey = header.getInt(hashKeySource);
                else {
                    int keySourceValue = header.getInt(keySource); // read the header of the source column to map
                    int ffidSourceValue = header.getInt(ffidSource); // read the header of the source column to map
                    // Pairs (5,7), (5,8), (5,7) get keys 1, 2, 1.
                    if (keyPairs.containsKey(keySourceValue, ffidSourceValue))
                        hashKey = (Integer) keyPairs.get(keySourceValue, ffidSourceValue);
                    else {
                        hashKey = nextKey;
                        keyPairs.put(new Integer(hashKey), keySourceValue, ffidSourceValue);
                        nextKey++;
                    }
                    header.putInt(hashKeySource, hashKey); // write the hash key to the source header
                }

                int group = 1;
                if (groupSource >= 0)
                    group = header.getInt(groupSource);

                int key = -9999;
                // Unless processAll is set, only group 1 traces are mapped; other traces get key
                // -9999.
                if (processAll || group == 1) {
                    // On a key's first occurrence, key equals hashKey, so keyColumn and
                    // groupColumn both hold it.
                    if (!rowsByKey.containsKey(hashKey)) {
                        key = hashKey;
                        int row = table.row_increment();
                        // assign the header values to the table row
                        for (int c = 0; c < tableEntries; c++) {
                            if (dataTypes[c] == DataType.Int || dataTypes[c] == DataType.Short) {
                                int value = header.getInt(sourceIndices[c]);
                                table.putInt(row, destColumns[c], value);
                            }
                            else {
                                double value = header.getDouble(sourceIndices[c]);
                                table.putDouble(row, destColumns[c], value);
                            }
                        }
                        table.putInt(row, keyColumn, key);
                        table.putInt(row, groupColumn, hashKey);
                        rowsByKey.put(new Integer(row), hashKey);
                        outputRowCount++;
                    }
                    else {
                        // On a repeat, the key is read back from the stored row's keyColumn.
                        int row = (Integer) rowsByKey.get(hashKey);
                        key = table.getInt(row, keyColumn);
                        header.putInt(groupDestination, key);
                    }
                }
                // Every trace, mapped or not, gets its key in both destination entries.
                header.putInt(groupDestination, key);
                header.putInt(keyDestination, key);
            }
        }
        catch (Exception e) {
            // Traces handled before the failure keep their header writes and table rows.
            ExceptionMonitor.add(e);
        }
    }

}
