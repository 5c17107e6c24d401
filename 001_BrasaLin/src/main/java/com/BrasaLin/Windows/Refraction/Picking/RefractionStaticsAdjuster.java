package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.DelayTime.DialogUtils;

public class RefractionStaticsAdjuster extends DialogUtils implements ApplicationFrame {

    private static final String[] keys;

    @Override
    public String getTitle() {
        return keys[11];
    }

    @Override
    public String getIconName() {
        return keys[10];
    }

    @Override
    public String getSubtitle() {
        return keys[2];
    }

    @Override
    public boolean isFrameEnabled() {
        return true;
    }

    public RefractionStaticsAdjuster() {
        super(3000);
        try {
            RefractionSession sess = RefractionSession.getInstance();
            sess.addReceiverColumn(keys[8], 0.0);
            sess.addShotColumn(keys[8], 0.0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void correctShotStatics() {
        int[] frames = PickControl.getFlags();
        try {
            if (this.ensemble.traceCount() < 1) {
                return;
            }
            RefractionSession sess = RefractionSession.getInstance();
            sess.addReceiverColumn(keys[4], 0.0);
            sess.addShotColumn(keys[8], 0.0);
            int oldIndex = this.ensemble.dictionary().getEntryIndex(keys[7], keys[3]);
            int newIndex = this.ensemble.dictionary().getEntryIndex(keys[6], keys[8]);
            HashMap_Integer shotMap = sess.getShotIndexMap();
            Table_Abstract shotTable = sess.shotTable();
            int ssIndex = shotTable.column_indexOfColumn(keys[8]);
            double div = 0.01d * Tools_Widget.extractDouble(this.percentWidget, 50.0d, 5.0d, 100.0d);
            for (int i = 0; i < this.ensemble.traceCount(); i++) {
                EnsembleTrace trc = this.ensemble.trace(i);
                int shot = shotMap.get(trc.id);
                double ss = trc.header().getDouble(oldIndex);
                double der = trc.header().getDouble(newIndex);
                if (frames != null) {
                    try {
                        if (ss > -3000.0d && ss < 3000.0d) {
                            ss = der + (ss * div);
                            shotTable.putDouble(shot, ssIndex, ss);
                            getDatabase().updateValue(keys[0], keys[8], trc.id, ss);
                        }
                    } catch (Exception e) {
                        throw asException(e);
                    }
                }
                if (frames == null) {
                    return;
                }
            }
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    @Override
    public void correctReceiverStatics() {
        int[] frames = PickControl.getFlags();
        try {
            if (this.ensemble.traceCount() < 1) {
                return;
            }
            RefractionSession sess = RefractionSession.getInstance();
            sess.addReceiverColumn(keys[8], 0.0);
            sess.addShotColumn(keys[8], 0.0);
            int oldIndex = this.ensemble.dictionary().getEntryIndex(keys[5], keys[9]);
            int newIndex = this.ensemble.dictionary().getEntryIndex(keys[12], keys[8]);
            HashMap_Integer recMap = sess.getReceiverIndexMap();
            Table_Abstract recTable = sess.receiverTable();
            int recIndex = recTable.column_indexOfColumn(keys[8]);
            double div = 0.01d * Tools_Widget.extractDouble(this.percentWidget, 50.0d, 5.0d, 100.0d);
            for (int i = 0; i < this.ensemble.traceCount(); i++) {
                EnsembleTrace trc = this.ensemble.trace(i);
                int rec = recMap.get(trc.id);
                double gs = trc.header().getDouble(oldIndex);
                double de = trc.header().getDouble(newIndex);
                if (frames != null) {
                    try {
                        if (gs > -3000.0d && gs < 3000.0d) {
                            gs = de + (gs * div);
                            recTable.putDouble(rec, recIndex, gs);
                            getDatabase().updateValue(keys[1], keys[8], trc.id, gs);
                        }
                    } catch (Exception e) {
                        throw asException(e);
                    }
                }
                if (frames == null) {
                    return;
                }
            }
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    // Passes the exception through unchanged for rethrowing.
    private static Exception asException(Exception e) {
        return e;
    }

    // Decodes the string table.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0004';
        int pos = -1;
        outer: while (true) {
            int key = 91;
            pos++;
            if (pos + chunkLength > packedLength) { keys = decoded; break outer; }
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                keys = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = 'K';
                                pos = -1;
                                break;
                        }
                        key = 25;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 36;
                            break;
                        case 1:
                            mask = 29;
                            break;
                        case 2:
                            mask = 26;
                            break;
                        case 3:
                            mask = 2;
                            break;
                        case 4:
                            mask = 23;
                            break;
                        case 5:
                            mask = 12;
                            break;
                        default:
                            mask = 21;
                            break;
                    }
                    chars[index] = (char) (current ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
