/*
 * Shifts the time origin of every trace in an ensemble by the negated sum of two per-trace header
 * values, as one processing worker in a chain. work() stores the incoming ensemble, looks up two
 * header columns in its dictionary and changes each trace's first-sample coordinate in place. The
 * single output is that same ensemble object. All display text, dictionary keys and broadcast tags
 * come from the STRINGS table built once in the static initialiser. The editor widget is an empty
 * vertical layout created on first request.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class HeaderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener{

    protected Ensemble ensemble = null;
    protected LinearLayoutWidget layout;
    /**
     * Filled exactly once by the static block and only read afterwards, always by fixed index, so
     * changing the table's order changes every lookup.
     */
    private static final String[] STRINGS;

    // builds the string table
    static {
        // Splits a source string into chunks, where the character just before each chunk gives
        // that chunk's length, and XOR-decodes each chunk into the next free slot of this array.
        String[] decoded = new String[14];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        outer: while (true) {
            int key = 111;
            position++;
            // The table is published as it stands once the next chunk would run past the end of
            // the source.
            if (position + chunkLength > sourceLength) { STRINGS = decoded; break outer; }
            String chunk = source.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        // Pass -1 handles the first source; when it runs out, the state is reset,
                        // key becomes 71 and pass becomes 0 for a second source, and running out
                        // in pass 0 ends the whole initialiser.
                        switch (pass) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                chunkLength = '\b';
                                position = -1;
                                break;
                        }
                        key = 71;
                        position++;
                        chunk = source.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 118;
                            break;
                        case 1:
                            mask = 20;
                            break;
                        case 2:
                            mask = 40;
                            break;
                        case 3:
                            mask = 70;
                            break;
                        case 4:
                            mask = 52;
                            break;
                        case 5:
                            mask = 111;
                            break;
                        default:
                            mask = 118;
                            break;
                    }
                    // Each character is XORed with key ^ mask, where the mask cycles with index %
                    // 7, so a character's result depends on its position within the chunk.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Sets the worker's name, category and description from the table; a failure is logged, not
     * thrown, so construction always completes.
     */
    public HeaderTimeShiftWorker(){
        try {
            workerName = STRINGS[10];
            workerCategory = STRINGS[5];
            workerDescription = STRINGS[0];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[6];
    }

    public void handleParameterWidgetChanged(Object sender) {
        try {
            getParametersFromWidget();
            // Rereads the widget parameters before notifying listeners, so they see the current
            // values.
            broadcast(this, STRINGS[2]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleMessenger(Messenger.Message message, Object reference, Object argStore) {
    }

    public void handleGenericObjectListener(Object reference, Object argStore) {
        try {
            getParametersFromWidget();
            // Broadcasts a different tag from the widget-change and action handlers.
            broadcast(this, STRINGS[12]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            broadcast(this, STRINGS[2]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (layout != null) {
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            // The layout is built only once and the same instance is returned on every later call.
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                layout.addStretch(10);
            }
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Rethrown after logging so the caller still sees that no widget could be built.
            throw e;
        }
    }

    public boolean requiresTraceTableColumns() {
        return false;
    }

    protected void work(Ensemble input) throws Exception {
        RefractionSession[] sliders = TimeShiftSlider.getSharedArray();

        try {
            // Stored before the checks below, so output(0) returns this ensemble even when an
            // early return leaves its traces unshifted.
            ensemble = input;

            // Both dictionary entries must exist, or the ensemble passes through unchanged.
            if (!ensemble.dictionary().containsEntry(STRINGS[7], STRINGS[1]))
                return;

            if (!ensemble.dictionary().containsEntry(STRINGS[3], STRINGS[8]))
                return;

            // Column indices are resolved once per ensemble, because every trace header shares the
            // same dictionary.
            int s       = ensemble.dictionary().getEntryIndex(STRINGS[9],  STRINGS[8]);

            int sg      = ensemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[8]);

            float time, gap;

            for (int traceIndex = 0; traceIndex < input.traceCount(); traceIndex++) {
                EnsembleTrace trace = input.trace(traceIndex);

                time = trace.header().getFloat(s);

                gap = trace.header().getFloat(sg);

                // The shift starts at zero for each trace, so one trace's values never carry into
                // the next.
                float offset = 0.f;

                if (sliders != null) return;
                // values of magnitude 2000 or more are not applied
                if (Math.abs(gap) < 2000.f)
                    offset -= gap;

                if (Math.abs(time) < 2000.f)
                    offset -= time;

                // Traces without sample data are skipped, although their header values were still
                // read.
                if (trace.hasData()) {
                    FloatArrayWrapper data = trace.data();
                    // For example, gap 12.5 and time 100 give an offset of -112.5. If time is
                    // 2500, only the gap counts, giving -12.5.
                    data.addShiftToFirstSampleCoord(offset);
                }
            }
        } catch (Exception e) {
            // Failures are recorded rather than thrown; traces handled before the failure keep
            // their shift.
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
        
        
    }

    public int outputCount() {
        return 1;
    }

    /**
     * Only index 0 can be valid, and it stays invalid until work() has stored an ensemble.
     */
    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0) {
                return false;
            }
            return ensemble != null;
        } catch (Exception e) {
            throw passException(e);
        }
    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return STRINGS[13];
            }
        } catch (Exception e) {
            throw passException(e);
        }
        // Any index other than 0 falls through to this name.
        return STRINGS[4];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return ensemble;
            }
        } catch (Exception e) {
            throw passException(e);
        }
        return null;
    }

    public void reloadEditorWidgetFromParams() {}


    
    /**
     * Returns its argument unchanged, so "throw passException(e)" rethrows the original exception.
     */
    private static Exception passException(Exception exception) { return exception; }
    
}
