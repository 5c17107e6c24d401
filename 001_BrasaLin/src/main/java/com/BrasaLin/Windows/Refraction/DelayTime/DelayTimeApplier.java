/*
 * Computes delay-time values from an ensemble's traces and writes them into either the shot table
 * or the receiver table of the refraction session, and also into the database. A static
 * initializer fills a fifteen-entry string table that supplies the frame title, subtitle, icon
 * name and the names passed to header, table and database lookups. Both correction methods follow
 * the same path. They resolve header indexes and a percentage scalar, then map each trace id to a
 * table row. For traces with a small offset they compute observed time plus scalar times offset,
 * clamp negatives to zero, and store the result.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

public class DelayTimeApplier extends DialogUtils implements ApplicationFrame {

    /**
     * Filled once by the static initializer. The getters and both correction methods read fixed
     * slots, so every entry must stay at its index.
     */
    private static final String[] STRINGS;

    // decodes the packed string table used for titles and header lookups
    static {
        String[] decoded = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Sets the length of the first chunk. Each later length is read from the packed character
        // just after the previous chunk, so the data is a run of length-prefixed segments.
        char chunkLength = '\b';
        int position = -1;
        outer: while (true) {
            int key = 35;
            position++;
            // Stops decoding when the next chunk would run past the end, leaving any slots not yet
            // filled as they are.
            if (position + chunkLength > packedLength) { STRINGS = decoded; break outer; }
            String chunk = packed.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        // pass starts at -1, so the first source goes through the default branch.
                        // When that source runs out, the loop reloads, sets key 98 and pass 0, and
                        // the next time that source ends, decoding stops.
                        switch (pass) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\b';
                                position = -1;
                                break;
                        }
                        key = 98;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    // Each character is XORed with the key combined with one of seven masks picked
                    // by its position modulo 7, so the mask pattern repeats every seven
                    // characters.
                    switch (index % 7) {
                        case 0:
                            mask = 96;
                            break;
                        case 1:
                            mask = 44;
                            break;
                        case 2:
                            mask = 68;
                            break;
                        case 3:
                            mask = 119;
                            break;
                        case 4:
                            mask = 124;
                            break;
                        case 5:
                            mask = 113;
                            break;
                        default:
                            mask = 16;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    @Override public String getTitle()           { return STRINGS[10]; }
    @Override public String getSubtitle()     { return STRINGS[11]; }
    @Override public String getIconName()         { return STRINGS[4]; }
    @Override public boolean isFrameEnabled()          { return true; }

    public DelayTimeApplier() {
        super(1000);
    }

    /**
     * Writes a delay time for each trace into the shot table row keyed by the trace id, and into
     * the database.
     */
    @Override public void correctShotStatics()
    {
        try {

            // An empty ensemble returns before any session, table or header lookup takes place.
            if (ensemble.traceCount() < 1)
                return;

            // get reference to the shot table. get column of shot table that
            // will be updated.

            RefractionSession session = RefractionSession.getInstance();
            String colNameDelayedT = Pecos.getColNameDT(delayTimeColumn);

            // get header indexes for offset distance and observed time, and the
            // scalar to apply to offsets.

            EnsembleHeaderDictionary dic = ensemble.dictionary();
            dic.getEntryIndex(STRINGS[8], STRINGS[5]);
            int offsetIndex = dic.getEntryIndex(STRINGS[3], STRINGS[0]);
            int observedIndex = dic.getEntryIndex(STRINGS[9], STRINGS[2]);
            // The percentage comes from percentWidget, with 50, 10 and 100 passed as arguments,
            // and is turned into a fraction: 50 gives a scalar of 0.5.
            double scalar = 0.01 * Tools_Widget.extractDouble (percentWidget, 50.0, 10.0, 100.0);

            // get a hashmap that is used to get shot row for each trace.

            HashMap_Integer shotMap = session.getShotIndexMap();
            Table_Abstract shotTable = session.shotTable();
            int dtColIndex = shotTable.column_indexOfColumn(colNameDelayedT);

            // for each trace with an offset inside +/-300, get shot row and apply delay time value to table and object.

            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace trace = ensemble.trace(i);
                // Each trace id must map to a row of the shot table through the session's shot
                // index map.
                int shotRow = shotMap.get(trace.id);
                double offset = trace.header().getDouble(offsetIndex);
                double observed = trace.header().getDouble(observedIndex);

                // The bounds are strict, so offsets of exactly -300 or 300 are skipped and their
                // rows keep their old values.
                if (offset > -300 && offset < 300) {
                    // With scalar 0.5, observed 40 and offset 200, dt is 140. With offset -120, dt
                    // is -20, which the next check turns into 0.
                    double dt = observed + scalar * offset;

                    if (dt < 0)
                        dt = 0.0;

                    // The in-memory table is written first and the database second, so a failure
                    // in the database update leaves the table already changed for that trace.
                    shotTable.putDouble(shotRow, dtColIndex, dt);
                    getDatabase().updateValue(STRINGS[9], colNameDelayedT, trace.id, dt);
                }
            }
        }
        catch (Exception ex) {
            // Any exception ends the loop at that trace. Rows written before it keep their new
            // values, and the exception goes to the monitor instead of the caller.
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Mirrors correctShotStatics but targets the receiver table and receiver index map, using a
     * different set of header and database names.
     */
    @Override public void correctReceiverStatics()
    {
        try {

            if (ensemble.traceCount() < 1)
                return;

            // get reference to the receiver table. get column of receiver table that
            // will be updated.

            RefractionSession session = RefractionSession.getInstance();
            String colNameDelayedT = Pecos.getColNameDT(delayTimeColumn);

            // get header indexes for offset distance and observed time, and the
            // scalar to apply to offsets.

            EnsembleHeaderDictionary dic = ensemble.dictionary();
            dic.getEntryIndex(STRINGS[13], STRINGS[1]);
            int offsetIndex = dic.getEntryIndex(STRINGS[6], STRINGS[7]);
            int observedIndex = dic.getEntryIndex(STRINGS[12], STRINGS[14]);
            // Uses the same widget and arguments as the shot path, so both corrections apply the
            // same percentage.
            double scalar = 0.01 * Tools_Widget.extractDouble (percentWidget, 50.0, 10.0, 100.0);

            // get a hashmap that is used to get receiver row for each trace.

            HashMap_Integer receiverMap = session.getReceiverIndexMap();
            Table_Abstract receiverTable = session.receiverTable();
            int dtColIndex = receiverTable.column_indexOfColumn(colNameDelayedT);

            // for each trace with an offset inside +/-300, get receiver row and apply delay time value to table and object.

            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace trace = ensemble.trace(i);
                int receiverRow = receiverMap.get(trace.id);
                double offset = trace.header().getDouble(offsetIndex);
                double observed = trace.header().getDouble(observedIndex);

                if (offset > -300 && offset < 300) {
                    // Same formula and clamp as the shot path. For example, observed 10, offset
                    // -50 and scalar 1.0 give -40, which is stored as 0.
                    double dt = observed + scalar * offset;

                    if (dt < 0)
                        dt = 0.0;

                    receiverTable.putDouble(receiverRow, dtColIndex, dt);
                    // The database row is keyed by the trace id rather than the receiver row index
                    // used for the table write.
                    getDatabase().updateValue(STRINGS[12], colNameDelayedT, trace.id, dt);
                }
            }
        }
        catch (Exception ex) {
            // As in the shot path, a failure part way through leaves the earlier receiver rows
            // already updated.
            ExceptionMonitor.add(ex);
        }
    }
}
