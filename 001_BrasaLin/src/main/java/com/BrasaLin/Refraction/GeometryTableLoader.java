package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

public class GeometryTableLoader {


    public static void loadTables() {
        try {
            final RefractionSession session = RefractionSession.getInstance();
            loadFileIntoColumn(lookupString(2), session.receiverTable());
            loadFileIntoColumn(lookupString(4), session.shotTable());
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public static void loadFileIntoColumn(final String filename, final Table_Abstract table) {
        final int activeFlag = FlowControl.activeFlag();
        try {
            final RefractionSession session = RefractionSession.getInstance();
            final HashMap_Integer index = new HashMap_Integer();
            final int key = table.column_indexOfColumn(lookupString(1));
            int x = 0;
            int start = 0;
            boolean appendColumn = true;
            for (int r = 0; r < table.row_count(); r += 1) {
                final int row = table.getInt(r, key);
                final boolean duplicate = index.containsKey(row);
                if (activeFlag == 0) {
                    x = r;
                    start = duplicate ? 1 : 0;
                    appendColumn = false;
                    break;
                }
                if (duplicate) {
                    System.out.println(lookupString(3) + row);
                }
                index.put(row, r);
            }
            if (appendColumn) {
                x = table.column_append(lookupString(0), DataType.Double);
            }
            for (int r = start; r < table.row_count(); r += 1) {
                table.putDouble(r, x, -9999.0);
                if (activeFlag == 0) {
                    return;
                }
            }
            try (final BufferedReader br = new BufferedReader(new FileReader(filename))) {
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    if (activeFlag == 0) {
                        return;
                    }
                    if (line.startsWith("") && line.length() >= 35) {
                        final String id_string = line.substring(12, 20);
                        final String value_string = line.substring(25, 35);
                        final int id = Integer.parseInt(id_string.trim());
                        final double value = Double.parseDouble(value_string);
                        if (index.containsKey(id)) {
                            final int row_1 = index.get(id);
                            table.putDouble(row_1, x, value);
                        }
                    }
                }
            }
            session.getEditor().columnModified(table, lookupString(5));
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] lookupStrings;

    static {
        // Decodes the obfuscated string table in two passes with different masks.
        final String[] strings = new String[6];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u000e';
        int position = -1;
        int mask = 101;
        boolean lastPass = false;
        while (true) {
            position++;
            if (position + chunkLength > sourceLength) break;
            final char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                final int key;
                switch (k % 7) {
                    case 0:
                        key = 46;
                        break;
                    case 1:
                        key = 89;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 82;
                        break;
                    case 4:
                        key = 72;
                        break;
                    case 5:
                        key = 31;
                        break;
                    default:
                        key = 38;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (mask ^ key));
            }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastPass) {
                break;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = ';';
            position = -1;
            mask = 107;
            lastPass = true;
        }
        lookupStrings = strings;
    }

    private static String lookupString(final int n) {
        return GeometryTableLoader.lookupStrings[n];
    }

}
