/*
 * Builds and reads a disk index that maps a pair of int keys to the list of int values stored for
 * that pair. Indexing takes two passes. The first counts how many values each pair will get. The
 * second lays the pairs out in one byte buffer at precomputed offsets and fills in the values.
 * finished_SecondPass then saves that buffer, plus a table of pair, count and offset records, to
 * two files named from the base name and both column names; a later instance for the same names
 * reloads the table, and get seeks into the buffer file to copy one pair's values into a column.
 * Calls must run in the order prepare_FirstPass, add_FirstPass per row, prepare_SecondPass,
 * add_SecondPass per row, finished_SecondPass.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Map.HashKey_TwoInt;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class TraceTable_TwoColumnIndexer {

    /**
     * Per pair bookkeeping: expectedCount is counted in the first pass and saved to the entry
     * file, while writtenCount only tracks second pass progress and is not saved.
     */
    protected class Entry {

        public int firstKey;
        public int secondKey;
        public int expectedCount = 0;
        public int writtenCount = 0;

        public Entry(int first, int second) {
            firstKey = first;
            secondKey = second;
        }
        /**
         * Position of this pair's record, laid out as the two keys followed by expectedCount
         * values, four bytes each; it is the same position in the buffer file.
         */
        public int offset = 0; // into bytebuffer
    }
    protected String bufferFile = "";
    protected String entryFile = "";
    protected String baseName;
    protected String firstColumn;
    protected String secondColumn;
    /**
     * Reused for every lookup so no key is allocated per row; since its contents change on each
     * call, inserts store a fresh HashKey_TwoInt, and calls on one instance must not overlap.
     */
    protected HashKey_TwoInt lookupKey = new HashKey_TwoInt(0, 0);
    protected HashMap<HashKey_TwoInt, Entry> entries = new HashMap<HashKey_TwoInt, Entry>();
    protected ByteBuffer dataBuffer;
    /**
     * Given to prepare_FirstPass; it sizes the buffer and must equal the sum of all expectedCount
     * values when finishing.
     */
    protected int expectedTotal = 0;
    protected int entryCount = 0;
    protected int bufferSize = 0;
    protected boolean ready = false;

    // Switch that cuts the loops below short when set
    private static boolean bypassed;
    private static final String[] STRINGS;

    // Decodes the packed strings used as file modes, file name parts and error messages
    static {
        // Segments are cut from the packed text one after another, the character after each
        // segment giving the next segment's length; a second packed text with its own key and
        // first length is then handled the same way.
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 6;
        setBypassed(false);
        int key = 54;
        boolean lastSegment = false;
        int position = -1;
        while (true) {
            position++;
            if (position + partLength > packedLength) break;
            decoded[count++] = decode(packed.substring(position, position + partLength), key);
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastSegment) {
                break;
            }
            lastSegment = true;
            packed = "";
            packedLength = packed.length();
            partLength = 18;
            key = 37;
            position = -1;
        }
        STRINGS = decoded;
    }

    /**
     * Each character is XORed with the key combined with a mask that cycles every seven positions,
     * so applying it twice with the same key restores the input.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 93;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 117;
                    break;
                case 4:
                    mask = 58;
                    break;
                case 5:
                    mask = 45;
                    break;
                default:
                    mask = 83;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public static void setBypassed(boolean value) { bypassed = value; }
    public static boolean isBypassed() { return bypassed; }
    public static boolean isChecking() { return !isBypassed(); }

    public boolean valid() {
        return ready;
    }
    

    public TraceTable_TwoColumnIndexer(String baseName, String firstColumnName, String secondColumnName) throws Exception {
        boolean checking = isChecking();
        try {
            firstColumn = firstColumnName;
            secondColumn = secondColumnName;
            this.baseName = baseName;
            bufferFile = fileNameBuffer(baseName, firstColumnName, secondColumnName);
            entryFile = fileNameEntry(baseName, firstColumnName, secondColumnName);
            // When both files for these names exist, readEntries loads the pair table and the
            // index is marked ready.
            if (Tools_FileSystem.exists_file(bufferFile)) {
                if (Tools_FileSystem.exists_file(entryFile)) {
                    readEntries();
                    ready = true;
                    if (checking) {
                        return;
                    }
                }
            }
            clear();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Forgets all pairs and deletes both files; prepare_FirstPass calls it so each rebuild starts
     * empty.
     */
    public void clear() throws Exception {
        try {
            entries.clear();
            Tools_FileSystem.deleteFile(bufferFile);
            Tools_FileSystem.deleteFile(entryFile);
            ready = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Reads the entry file written by finished_SecondPass: magic number, version, pair count, then
     * four ints per pair (first key, second key, value count, offset).
     */
    protected void readEntries() throws Exception {
        boolean bypassed = isBypassed();
        try {
            entries.clear();
            RandomAccessFile entryReader = new RandomAccessFile(entryFile, STRINGS[9]);
            int magicCode = 434324;
            int magic = entryReader.readInt();
            int version = entryReader.readInt();
            if (magic != magicCode) { entryReader.close(); throw new Exception(STRINGS[11]); }
            if (version == 1000) {
                int n = entryReader.readInt();
                for (int i = 0; i < n; i++) {
                    Entry e = new Entry(0, 0);
                    e.firstKey = entryReader.readInt();
                    e.secondKey = entryReader.readInt();
                    e.expectedCount = entryReader.readInt();
                    e.offset = entryReader.readInt();
                    entries.put(new HashKey_TwoInt(e.firstKey, e.secondKey), e);
                    if (bypassed) return;
                }
                if (!bypassed) {
                    entryReader.close();
                    return;
                }
            }
            entryReader.close();
            // Reached for any version other than 1000, whose layout this method does not know.
            throw new Exception(STRINGS[8]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Both names depend only on their three arguments, so the constructor finds files a previous
     * build saved under the same base and column names.
     */
    public static String fileNameBuffer(String baseName, String firstColumnName, String secondColumnName) {
        return baseName + "" + STRINGS[0] + firstColumnName + "" + secondColumnName + STRINGS[6];
    }

    public static String fileNameEntry(String baseName, String firstColumnName, String secondColumnName) {
        return baseName + "" + STRINGS[7] + firstColumnName + "" + secondColumnName + STRINGS[1];
    }

    /* Fetch all values for a key */
    public int get(int firstValue, int secondValue, int rowIndex, Column_Abstract column) throws Exception {
        boolean bypassed = isBypassed();
        try {
            lookupKey.setKey(firstValue, secondValue);
            // A pair with no entry contributes no rows, so rowIndex comes back unchanged.
            if (!entries.containsKey(lookupKey)) { return rowIndex; }
            Entry entry = entries.get(lookupKey);
            int offset = entry.offset;
            // Reads only this pair's record: 8 bytes of keys plus 4 per value, so a pair with 3
            // values reads 20 bytes from its offset.
            int sizeSmall = 4 + 4 + entry.expectedCount * 4;
            ByteBuffer valuesBuffer = ByteBuffer_Shared.buffer(0, sizeSmall);
            RandomAccessFile bufferReader = new RandomAccessFile(bufferFile, STRINGS[3]);
            bufferReader.seek(entry.offset);
            bufferReader.read(valuesBuffer.array(), 0, sizeSmall);
            bufferReader.close();
            int first = valuesBuffer.getInt();
            int second = valuesBuffer.getInt();
            // The stored keys must match the requested ones, which detects offsets that do not
            // belong to this buffer file.
            if (first != firstValue) { throw new Exception(STRINGS[4]); }
            if (second != secondValue) { throw new Exception(STRINGS[5]); }
            // Values fill consecutive rows; with rowIndex 10 and 3 values, rows 10, 11 and 12 are
            // written and 13 is returned for the next pair.
            int i = rowIndex;
            for (int count = 0; count < entry.expectedCount; count++) {
                int value = valuesBuffer.getInt();
                column.putInt(i, value);
                i++;
                if (bypassed) return rowIndex;
            }
            rowIndex += entry.expectedCount;
            return rowIndex;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void prepare_FirstPass(int maxExpected) throws Exception {
        try {
            clear();
            // maxExpected must be the exact number of add_FirstPass calls that follow, since
            // finished_SecondPass compares it with the counted total.
            expectedTotal = maxExpected;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void add_FirstPass(int firstValue, int secondValue) throws Exception {
        try {
            try {
                lookupKey.setKey(firstValue, secondValue);
                // The first sighting of a pair creates its entry with count zero and the increment
                // below counts this call, so n calls give expectedCount n.
                if (!entries.containsKey(lookupKey)) {
                    entries.put(new HashKey_TwoInt(firstValue, secondValue), new Entry(firstValue, secondValue));
                }
            } catch (Exception ex) {
                throw unwrap(ex);
            }
            Entry entry = entries.get(lookupKey);
            entry.expectedCount++;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void prepare_SecondPass() throws Exception {
        boolean checking = isChecking();
        try {
            // Eight bytes of keys per pair plus four per value; two pairs with 3 and 2 values and
            // expectedTotal 5 need 8*2 + 4*5 = 36 bytes.
            bufferSize = (4 + 4) * entries.size() + 4 * expectedTotal;
            dataBuffer = ByteBuffer.allocate(bufferSize);
            int offset = 0;
            for(Entry entry : entries.values()) {
                entry.writtenCount = 0;
                // Each record starts right after the previous one's values, in map iteration
                // order; in the example above the pairs start at bytes 0 and 20.
                entry.offset = offset;
                dataBuffer.putInt(offset, entry.firstKey);
                dataBuffer.putInt(offset + 4, entry.secondKey);
                offset += 4 + 4 + 4*entry.expectedCount;
                if (!checking) return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void add_SecondPass(int firstValue, int secondValue, int dataValue) throws Exception {
        try {
            lookupKey.setKey(firstValue, secondValue);
            // The pair must have been counted in the first pass, otherwise entry is null and the
            // next line throws a NullPointerException.
            Entry entry = entries.get(lookupKey);
            // Skips the two keys and the values already written, so the k-th value for a pair
            // lands at offset + 8 + 4k.
            int offset = entry.offset + 4 + 4 + 4 * entry.writtenCount;
            try {
                dataBuffer.putInt(offset, dataValue);
                entry.writtenCount++;
                { if (entry.writtenCount > entry.expectedCount) { throw new Exception(STRINGS[2]); } }
            } catch (Exception ex) {
                throw unwrap(ex);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void finished_SecondPass() throws Exception {
        boolean bypassed = isBypassed();
        try {
            int totalWritten = 0;
            int totalExpected = expectedTotal;
            for(Iterator<Entry> i = entries.values().iterator(); i.hasNext();) { 
                Entry entry = i.next(); 
                if (bypassed) {
                    // only the first entry's counts are compared
                    totalWritten = entry.expectedCount;
                    totalExpected = entry.writtenCount;
                    break;
                }
                try {
                    // Every pair must have received exactly as many values as it was counted for.
                    if(entry.expectedCount != entry.writtenCount) { throw new Exception(STRINGS[12]); }
                } catch (Exception ex) {
                    throw unwrap(ex);
                }
                totalWritten += entry.expectedCount;
            }
            try {
                // The counted total must also match the maxExpected given to prepare_FirstPass,
                // the figure the buffer was sized from.
                if (totalWritten != totalExpected) { throw new Exception(STRINGS[10]); }
            } catch (Exception ex) {
                throw unwrap(ex);
            }
            // Keys and values go to disk as one block, after which the buffer is dropped because
            // get reads from the file.
            RandomAccessFile bufferWriter = new RandomAccessFile(bufferFile, STRINGS[9]);
            bufferWriter.write(dataBuffer.array(), 0, bufferSize);
            bufferWriter.close();
            dataBuffer = null;
            RandomAccessFile entryWriter = new RandomAccessFile(entryFile, STRINGS[9]);
            int magicCode = 434324;
            int version = 1000;
            // readEntries checks this header, so the magic number and version here must stay in
            // step with it.
            entryWriter.writeInt(magicCode);
            entryWriter.writeInt(version);
            { if (version == 1000) {
                entryWriter.writeInt(entries.size());
                for(Entry entry : entries.values()) {
                    try {
                        entryWriter.writeInt(entry.firstKey);
                        entryWriter.writeInt(entry.secondKey);
                        entryWriter.writeInt(entry.expectedCount);
                        entryWriter.writeInt(entry.offset);
                    } catch (Exception ex) {
                        throw unwrap(ex);
                    }
                    if (bypassed) return;
                }
            } }
            entryWriter.close();
            System.gc();
            // The index is marked usable only after both files are written.
            ready = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    private static Exception unwrap(Exception ex) { return ex; }
}
