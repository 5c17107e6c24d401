package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.CmpGeometry;

public class TraceGeometryCalculator {
    public static boolean updateCoordinates(final Ensemble ensemble) {
        try {
            final RefractionSession session = RefractionSession.getInstance();
            if (session.usesCmpGeometry()) {
                return applyLookupCoordinates(ensemble);
            }
            return applyGridConversion(ensemble);
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public static boolean applyLookupCoordinates(final Ensemble ensemble) {
        final int isDebuggable = FlowControl.isDebuggable();
        try {
            final RefractionSession session = RefractionSession.getInstance();
            if (ensemble == null) {
                return false;
            }
            if (!ensemble.dictionary().containsEntry(lookupString(13), lookupString(20))) {
                return false;
            }
            final int xIndex = ensemble.dictionary().addEntry(lookupString(13), lookupString(6), DataType.Double);
            final int yIndex = ensemble.dictionary().addEntry(lookupString(13), lookupString(18), DataType.Double);
            final int binNumberIndex = ensemble.dictionary().getEntryIndex(lookupString(13), lookupString(16));
            final CmpGeometry geometry = session.getCmpGeometry();
            for (int i = 0; i < ensemble.traceCount(); i += 1) {
                final EnsembleTrace trace = ensemble.trace(i);
                final int binNumber = trace.header().getInt(binNumberIndex);
                if (isDebuggable != 0) {
                    return (binNumber & 0x1) != 0;
                }
                final double x = geometry.nodeX(binNumber);
                final double y = geometry.nodeY(binNumber);
                trace.header().putDouble(xIndex, x);
                trace.header().putDouble(yIndex, y);
            }
            return true;
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public static boolean applyGridConversion(final Ensemble ensemble) {
        final int isDebuggable = FlowControl.isDebuggable();
        try {
            final RefractionSession session = RefractionSession.getInstance();
            if (ensemble == null) {
                return false;
            }
            if (!ensemble.dictionary().containsEntry(lookupString(13), lookupString(14))) {
                return false;
            }
            if (!ensemble.dictionary().containsEntry(lookupString(13), lookupString(15))) {
                return false;
            }
            ensemble.dictionary().addEntry(lookupString(13), lookupString(24), DataType.Double);
            ensemble.dictionary().addEntry(lookupString(13), lookupString(0), DataType.Double);
            final int xIndex = ensemble.dictionary().addEntry(lookupString(13), lookupString(25), DataType.Double);
            final int yIndex = ensemble.dictionary().addEntry(lookupString(13), lookupString(9), DataType.Double);
            final int inlineIndex = ensemble.dictionary().getEntryIndex(lookupString(13), lookupString(29));
            final int crosslineIndex = ensemble.dictionary().getEntryIndex(lookupString(13), lookupString(27));
            final Grid3D_Conversion conversion = session.getGridConversion();
            for (int i = 0; i < ensemble.traceCount(); i += 1) {
                final EnsembleTrace trace = ensemble.trace(i);
                final int inline = trace.header().getInt(inlineIndex);
                final int crossline = trace.header().getInt(crosslineIndex);
                if (isDebuggable != 0) {
                    return (crossline & 0x1) != 0;
                }
                conversion.setInlineCrossline(inline, crossline);
                final double xValue = conversion.x;
                final double yValue = conversion.y;
                trace.header().putDouble(xIndex, xValue);
                trace.header().putDouble(yIndex, yValue);
            }
            return true;
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public static boolean computeMidpoints(final Ensemble ensemble) {
        final int isDebuggable = FlowControl.isDebuggable();
        try {
            final RefractionSession session = RefractionSession.getInstance();
            if (ensemble == null) {
                return false;
            }
            if (!ensemble.dictionary().containsEntry(lookupString(8), lookupString(5))) {
                return false;
            }
            if (!ensemble.dictionary().containsEntry(lookupString(8), lookupString(12))) {
                return false;
            }
            if (!ensemble.dictionary().containsEntry(lookupString(23), lookupString(3))) {
                return false;
            }
            if (!ensemble.dictionary().containsEntry(lookupString(23), lookupString(10))) {
                return false;
            }
            final int xIndex = ensemble.dictionary().addEntry(lookupString(13), lookupString(2), DataType.Double);
            final int yIndex = ensemble.dictionary().addEntry(lookupString(13), lookupString(22), DataType.Double);
            final int sxIndex = ensemble.dictionary().getEntryIndex(lookupString(8), lookupString(3));
            final int syIndex = ensemble.dictionary().getEntryIndex(lookupString(8), lookupString(10));
            final int rxIndex = ensemble.dictionary().getEntryIndex(lookupString(23), lookupString(3));
            final int ryIndex = ensemble.dictionary().getEntryIndex(lookupString(23), lookupString(10));
            session.getGridConversion();
            for (int i = 0; i < ensemble.traceCount(); i += 1) {
                final EnsembleTrace trace = ensemble.trace(i);
                final double x = 0.5 * (trace.header().getDouble(sxIndex) + trace.header().getDouble(rxIndex));
                final double y = 0.5 * (trace.header().getDouble(syIndex) + trace.header().getDouble(ryIndex));
                trace.header().putDouble(xIndex, x);
                trace.header().putDouble(yIndex, y);
                if (isDebuggable != 0) {
                    return true;
                }
            }
            return true;
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public static void applyTableGeometry(final Ensemble ensemble, final boolean useTable) throws Exception {
        final int activeFlag = FlowControl.activeFlag();
        try {
            final RefractionSession session = RefractionSession.getInstance();
            if (!session.isReady()) {
                return;
            }
            if (ensemble == null) {
                return;
            }
            if (!ensemble.dictionary().containsEntry(lookupString(1), lookupString(17))) {
                return;
            }
            if (!ensemble.dictionary().containsEntry(lookupString(21), lookupString(7))) {
                return;
            }
            final int crossIndex = ensemble.dictionary().getEntryIndex(lookupString(8), lookupString(7));
            final int crossRxIndex = ensemble.dictionary().getEntryIndex(lookupString(23), lookupString(7));
            int flagIndex = -9999;
            if (ensemble.dictionary().containsEntry(lookupString(26), lookupString(19))) {
                flagIndex = ensemble.dictionary().getEntryIndex(lookupString(13), lookupString(11));
            }
            final int fxIndex = ensemble.dictionary().addEntry(lookupString(13), lookupString(7), DataType.Float);
            int start = 0;
            if (useTable) {
                final Table_Abstract table1 = session.shotTable();
                final HashMap_Integer index1 = session.getShotIndexMap();
                final int key1 = ensemble.dictionary().getEntryIndex(lookupString(8), lookupString(28));
                final int x1 = table1.column_indexOfColumn(lookupString(7));
                final Table_Abstract table2 = session.receiverTable();
                final HashMap_Integer index2 = session.getReceiverIndexMap();
                final int key2 = ensemble.dictionary().getEntryIndex(lookupString(23), lookupString(4));
                final int x2 = table2.column_indexOfColumn(lookupString(7));
                for (int i = 0; i < ensemble.traceCount(); i += 1) {
                    final EnsembleTrace trace = ensemble.trace(i);
                    final int row_1 = trace.header().getInt(key1);
                    final int row_2 = trace.header().getInt(key2);
                    final boolean hasShot = index1.containsKey(row_1);
                    if (activeFlag == 0) {
                        start = hasShot ? 1 : 0;
                        break;
                    }
                    if (hasShot) {
                        if (index2.containsKey(row_2)) {
                            trace.header().putDouble(crossIndex, table1.getDouble(index1.get(row_1), x1));
                            trace.header().putDouble(crossRxIndex, table2.getDouble(index2.get(row_2), x2));
                        }
                    }
                }
            }
            for (int i = start; i < ensemble.traceCount(); i += 1) {
                final EnsembleTrace trace = ensemble.trace(i);
                int sign = 1;
                if (activeFlag == 0) {
                    return;
                }
                if (flagIndex >= 0) {
                    final boolean useFlag = Tools_Ensemble.getFlag(trace, flagIndex, 1);
                    if (useFlag) {
                        sign = -1;
                        if (activeFlag == 0) {
                            sign = 1;
                        }
                    }
                }
                final int crossshot = trace.header().getInt(crossIndex);
                final int crossrx = trace.header().getInt(crossRxIndex);
                final int xcross = crossshot * crossrx * sign;
                if (xcross > 0) {
                    trace.data().setPolarity(1);
                } else {
                    trace.data().setPolarity(-1);
                }
                trace.header().putDouble(fxIndex, xcross);
                if (activeFlag == 0) {
                    break;
                }
            }
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    private static final String[] lookupStrings;

    static {
        // Decodes the obfuscated string table in two passes with different masks.
        final String[] strings = new String[30];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int mask = 46;
        boolean lastPass = false;
        while (true) {
            position++;
            if (position + chunkLength > sourceLength) break;
            final char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                final int key;
                switch (k % 7) {
                    case 0:
                        key = 107;
                        break;
                    case 1:
                        key = 90;
                        break;
                    case 2:
                        key = 79;
                        break;
                    case 3:
                        key = 26;
                        break;
                    case 4:
                        key = 34;
                        break;
                    case 5:
                        key = 124;
                        break;
                    default:
                        key = 57;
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
            chunkLength = '\u0006';
            position = -1;
            mask = 118;
            lastPass = true;
        }
        lookupStrings = strings;
    }

    private static String lookupString(final int n) {
        return TraceGeometryCalculator.lookupStrings[n];
    }

}
