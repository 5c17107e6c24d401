/*
 * For each trace of an incoming ensemble, runs a short-window FFT analysis and, for each row of
 * the resulting amplitude array, finds the peak inside a frequency band, then attaches per-sample
 * peak-frequency and peak-amplitude arrays to the trace as supplemental data. The same ensemble is
 * handed on unchanged as the single output once work has run. An editor of six text fields writes
 * block length, block step and two band edge pairs into the parameter tree, which work reads back.
 * Parameter keys, labels and names all come from lookupStrings, built in the static initializer. A
 * shared static state value decides whether the trace loops and the peak scan run.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.PeakFinder;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Acts as an ensemble worker, and also as the listener for its own editor fields.
 */
public class FFTPeakAttribute extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
     /**
      * Name, category and description are picked from lookupStrings; any failure is logged to
      * ExceptionMonitor, and the worker is still constructed with those fields unset.
      */
     public FFTPeakAttribute()
     {
          try {
               String[] d = lookupStrings;

               workerName= d[13];
               workerCategory= d[29];
               workerDescription= d[24];
               enabled=true;
          }
          catch (Exception ex) {
               ExceptionMonitor.add(ex);
          }
     }


     @Override
     public String uniqueID()
     {
          // The worker's identity is table entry 19, so it depends on the static initializer
          // having filled the table.
          return lookupStrings[19];
     }


     @Override
     public void handleParameterWidgetChanged(Object
          source)
     {
          try {
               // Parameter-widget changes and Enter in a text field (see actionPerformed) both end
               // in applyWidgetValues, so either path stores the same six values.
               applyWidgetValues();
          }
          catch (Exception ex) {
               ExceptionMonitor.add(ex);
          }
     }

     @Override
     public void actionPerformed(ActionEvent e)
     {
          try {
               applyWidgetValues();
          }
          catch (Exception ex) {
               ExceptionMonitor.add(ex);
          }
     }





     /**
      * One analysis object is reused for every trace; each trace's data replaces the previous
      * one's via insertTraceData.
      */
     protected FFT_ShortWindowAnalysis
          fftAnalysis = new FFT_ShortWindowAnalysis();

     /**
      * Set by work and returned by output(0); while null, outputValid reports no valid output.
      */
     protected Ensemble inputEnsemble = null;
     /**
      * Scratch buffer for the current trace's samples, resized through ensureCapacity.
      */
     protected float[] traceSamples = null;


     //==========================
     //==     Worker
     //==========================



     protected void applyWidgetValues()
     {
          try {
               // Each field is read as a double with three extra arguments; for each high edge the
               // third argument is its low edge plus one, so the low edges must be read first.
               float f1 =
               (float) Tools_Widget.extractDouble(
                    firstBandLowField, 35, 0,
                    120);

               float f2 =
               (float) Tools_Widget.extractDouble(
                    firstBandHighField, 80,
                    f1 + 1, 240);

               float f3 =
               (float) Tools_Widget.extractDouble(
                    secondBandLowField, 0,
                    0, 120);

               float f4 =
               (float) Tools_Widget.extractDouble(
                    secondBandHighField, 25,
                    f3 + 1, 240);


               // w is the FFT block length and s the block step later passed to computeAllData.
               float w = (float) Tools_Widget.extractDouble(
                    blockLengthField, 64,
                    10, 1020);

               float s =
               (float) Tools_Widget.extractDouble(
                    blockStepField, 12, 4,
                    100);


               // Nothing is stored unless all six fields were read without an exception, since the
               // puts follow every extraction.
               ParameterTree T=parameters;
               String[] z = lookupStrings;

               T.double_put(z[30], w);
               T.double_put(z[26], s);
               T.double_put(z[22], f1);
               T.double_put(z[4], f2);
               T.double_put(z[2], f3);
               T.double_put(z[9], f4);

               // Listeners are told of the change with table entry 12 only after all six values
               // are in the tree.
               broadcast(this, z[12]);
          }
          catch (Exception ex) {
               ExceptionMonitor.add(ex);
          }
     }


     @Override
     public void getParametersFromWidget()
     {
          try {
               // The text fields are created only by editorWidget, so before that there is nothing
               // to read.
               if (editorLayout == null) return;
               applyWidgetValues();
          }
          catch (Exception ex) {
               ExceptionMonitor.add(ex);
          }
     }


     @Override
     public boolean hasEditorWidget()
     {
          return true;
     }

     @Override
     public JComponent
          editorWidget() throws Exception
     {
          // The shared state is captured before building so the increment below starts from the
          // value seen on entry.
          int stateCode = getState();

          try {
               // The layout is built only once; later calls return the same widget, and
               // reloadEditorWidgetFromParams does nothing, so the fields keep their first text.
               if (editorLayout == null) {
                    editorLayout =
                       new LinearLayoutWidget(
                         LinearLayoutWidget.Direction.Vertical, 0, null);

                    ParameterTree T=parameters;
                    String[] z=lookupStrings;

                    // Initial field text comes from the parameter tree with defaults 64, 12, 35,
                    // 80, 5 and 25.
                    float
                         w=(float)T.double_get(z[8], 64),
                         s=(float)T.double_get(z[3], 12),

                         f1=(float)T.double_get(z[20], 35),
                         f2=(float)T.double_get(z[28], 80),
                         f3=(float)T.double_get(z[6], 5),
                         f4=(float)T.double_get(z[14], 25);

                    blockLengthField =
                       new JTextField(
                          Float.toString(w));

                    blockStepField =
                      new JTextField(
                         Float.toString(s));

                    firstBandLowField =
                      new JTextField(
                         Float.toString(f1));

                    firstBandHighField =
                      new JTextField(
                         Float.toString(f2));

                    secondBandLowField =
                      new JTextField(
                         Float.toString(f3));

                    secondBandHighField =
                      new JTextField(
                         Float.toString(f4));

                    // Registering this object on every field makes Enter in any of them call
                    // actionPerformed.
                    blockLengthField
                         .addActionListener(this);

                    blockStepField
                         .addActionListener(this);

                    firstBandLowField
                         .addActionListener(this);

                    firstBandHighField
                         .addActionListener(this);

                    secondBandLowField
                         .addActionListener(this);

                    secondBandHighField
                         .addActionListener(this);


                    GridLayoutWidget gridLayout;
                    // Three titled groups are built in turn: block settings, first band, second
                    // band; each new grid replaces the local reference to the previous one.
                    gridLayout =
                       editorLayout.createGridLayoutWidget(
                            3, z[7], 0);

                    gridLayout.addSimple(1,
                       new JLabel(z[10]),
                            blockLengthField);

                    gridLayout.addSimple(2,
                       new JLabel(z[17]),
                            blockStepField);


                    gridLayout= editorLayout
                         .createGridLayoutWidget(
                            3, z[18], 0);

                    gridLayout.addSimple(1,
                       new JLabel(z[ 0]),
                            firstBandLowField);

                    gridLayout.addSimple(2,
                       new JLabel(z[25]),
                            firstBandHighField);


                    gridLayout = editorLayout
                         .createGridLayoutWidget(
                            3, z[23], 0);

                    // The second band's rows are passed as 3 and 4, unlike the 1 and 2 of the
                    // other groups.
                    gridLayout.addSimple(3,
                       new JLabel(z[16]),
                            secondBandLowField);

                    gridLayout.addSimple(4,
                       new JLabel(z[21]),
                            secondBandHighField);


                    // A stretch at the end keeps the groups packed at the top of the vertical
                    // layout.
                    editorLayout.addStretch(10);
               }
          }
          catch (Exception ex) {
               ExceptionMonitor.add(ex);
               throw ex;
          }

          // When the refraction session counter is zero, the shared state is raised by one from
          // the value read on entry.
          int count = RefractionSession.getCounter();
          if (count==0) {
               stateCode++;
               setState(stateCode);
          }
          return editorLayout;
     }

     protected
     void scanPeaks(float[] amp,
                    float df, float f1, float f2,
                    boolean logAmp)
     {
          // stateCode() is 0 whenever the shared state is nonzero and 86 when it is zero, so the
          // scan proceeds only while the state is nonzero.
          int stateCode = stateCode();

          try {
               // Only the first half of the amplitude row is treated as usable, so n caps the
               // highest bin index.
               int i1,i2, n=amp.length/2;

               // Band edges are rounded to the nearest bin: with df 2.5, f1 35 gives 14.0 and bin
               // 14, f2 80 gives 32.0 and bin 32.
               i1= (int)(0.5 + f1/df);
               i2= (int)(0.5 + f2/df);

               // Clamping keeps the bin range inside the row: low at 0, high at n.
               if (i1<0)i1=0;
               if (i2>n) i2= n;

               // Clears the previous scan so peaks from an earlier row or trace do not carry over.
               peakFinder.reset();

               // Both edge bins are included, so bins 14 to 32 give 19 points.
               for (int k=i1; k<=i2; k++) {
                    float X = amp[k];

                    // An early return here skips finish, leaving peakFinder as reset plus any
                    // points already added.
                    if (stateCode != 0) return;

                    // work passes false, so raw amplitudes are scanned there.
                    if (logAmp)
                         X= (float)Math.log10(X);

                    // Points are placed on a frequency axis, bin k at df times k.
                    peakFinder.addPoint(df*k,X);
               }

               // After finish, work reads peakAmplitude and peakFrequency from the finder.
               peakFinder.finish();
          }
          catch (Exception ex) {
               ExceptionMonitor.add(ex);
          }
     }


     //  Allocate space if needed

     protected
     float[] ensureCapacity(int n,
                            float[] X)
     {
          try {
               // Sizes below 10 are raised to 10, so a 4-sample trace still gets a 10-element
               // array.
               n= Math.max(10,n);

               if (X==null)
                    return new float[n];

               // An existing array is kept only on an exact length match; otherwise a new
               // zero-filled array is returned and old contents are not carried over.
               if (X.length==n)
                    return X;

               return new float[n];
          }
          catch (Exception ex) {
               ExceptionMonitor.add(ex);
               // Even on failure the caller receives an array of the adjusted length.
               return new float[n];
          }
     }





     protected void work(Ensemble ensemble)
         throws Exception
     {
          // State is read once; the trace loops stop when this captured value is zero.
          int stateCode = getState();

          try {
               // Stored before any trace is processed, so output(0) returns this ensemble even if
               // processing fails partway.
               inputEnsemble= ensemble;

               ParameterTree T = parameters;
               String[] z = lookupStrings;

               T.int_get(z[1], 21);

               // Band edges and block settings are read under the same keys applyWidgetValues
               // writes, with defaults 35, 80, 5, 25, 64 and 12.
               float f1=(float)T.double_get(z[22], 35);
               float f2=(float)T.double_get(z[ 4], 80);
               float f3=(float)T.double_get(z[ 2], 5);
               float f4=(float)T.double_get(z[ 9], 25);

               float w = (float)
                       T.double_get(z[30], 64);

               float s = (float)
                       T.double_get(z[26], 12);

               // Placeholders only; each trace with data resizes them to its sample count.
               float[] f = new float[10];
               float[] A = new float[10];

               //=========================
               //== Process the traces
               //=========================

               for (int k=0; k<ensemble.traceCount(); k++)
               {
                    EnsembleTrace trace =
                       ensemble.trace(k);

                    if (stateCode==0) {
                         break;
                    }

                    // Traces without data are skipped and receive no supplemental arrays.
                    if (!trace.hasData())
                         continue;


                    FloatArrayWrapper
                       src = trace.data();

                    //  Extract the trace samples

                    f = ensureCapacity(
                            src.length(),f);
                    // f and A are sized from the sample count, giving one peak slot per sample
                    // index.
                    A = ensureCapacity(
                            src.length(),A);
                    traceSamples = ensureCapacity(
                            src.length(),traceSamples);

                    // Samples are copied into the reusable buffer before being handed to the
                    // analysis.
                    src.copyToArray(traceSamples);


                    //  Build the picks
                    //
                    fftAnalysis.insertTraceData(
                         traceSamples,
                         src.getFirstSampleCoord_WithShifts(),
                         src.getSampleInterval()    );

                    // The order matters: data is inserted, the resampled trace computed, then all
                    // blocks analysed with length w and step s.
                    fftAnalysis.computeResampledTrace();

                    fftAnalysis.computeAllData(w, s, true);

                    // One amplitude row per analysis position, indexed by i below.
                    float[][] amp = fftAnalysis.fftAmp();

                    for (int i=0; i<src.length(); i++)
                    {
                         if (stateCode==0) {
                              break;
                         }
                         // Only the first band (f1 to f2) is scanned, on linear amplitudes.
                         scanPeaks(
                              amp[i], fftAnalysis.frequencyIncrement(),
                              f1, f2, false );

                         // Results are read from the shared finder right after each scan.
                         A[i]= (float)peakFinder.peakAmplitude;
                         f[i]= (float)peakFinder.peakFrequency;
                    }

                    // Stopping here leaves the current trace without new supplemental data.
                    if (stateCode==0) {
                         break;
                    }

                    // The output arrays use the trace's sample interval and first sample
                    // coordinate so each value lines up with a sample.
                    float d = src.getSampleInterval();
                    float c = src.getFirstSampleCoord_WithShifts();


                    //  Output the supplemental data arrays

                    trace.putSupplementalData(z[27], f,d,c);
                    // Peak frequencies go under key 27 and peak amplitudes under key 15.
                    trace.putSupplementalData(z[15], A,d,c);
               }
          }
          catch (Exception ex) {
               // Failure is logged and reported through workSucceeded and errorMessage; traces
               // finished earlier keep their supplemental data.
               ExceptionMonitor.add(ex);
               workSucceeded = false;
               errorMessage = ex.getMessage();
          }
     }



     //==========================
     //==     Ensemble i/o
     //==========================

     //
     //   Number of output sinks
     //
     public int outputCount()
     {
          // Exactly one sink, at index 0.
          return 1;
     }


     //
     //   Is valid sink index
     //
     public boolean outputValid(
         int index) throws Exception
     {
          try {
               // Valid only for index 0 and only after work has stored an ensemble.
               if (index != 0)
                    return false;

               return inputEnsemble != null;
          }
          catch (Exception ex) {
               throw ex;
          }
     }


     //
     //   Sink name for valid indices
     //
     public String outputName(
         int index) throws Exception
     {
          try {
               // Index 0 is named by table entry 5; every other index gets entry 11.
               if (index==0)
                    return lookupStrings[5];
          }
          catch (Exception ex) {
               throw ex;
          }

          return lookupStrings[11];
     }


     //
     //   Get the output (source) ensemble
     //
     @Override
     public Ensemble output(
         int index)
         throws Exception
     {
          try {
               // The input ensemble itself is passed through, now carrying the supplemental
               // arrays.
               if (index==0) {
                    return inputEnsemble;
               }
               else {
                    return null;
               }
          }
          catch (Exception ex) {
               throw ex;
          }
     }




     //==========================
     //==     Widget
     //==========================

     public void reloadEditorWidgetFromParams()
     {
     }




/**
 * These fields stay null until editorWidget builds them.
 */
protected JTextField
          blockLengthField;

protected JTextField
          blockStepField;

protected JTextField
          firstBandLowField;

protected JTextField
          firstBandHighField;

protected JTextField
          secondBandLowField;

protected JTextField
          secondBandHighField;

protected LinearLayoutWidget
          editorLayout;

/**
 * Shared between scanPeaks, which fills it, and work, which reads its peak results.
 */
protected PeakFinder
          peakFinder = new PeakFinder();


    /**
     * Static, so every instance shares it; the static initializer sets it to 90 and editorWidget
     * may raise it.
     */
    private static int state;
    /**
     * Holds 31 entries used as parameter keys, labels and names throughout the class.
     */
    private static final String[] lookupStrings;

    //  Decodes the encoded string table
    static {
        String[] d = new String[31];
        int ip = 0;
        String src = "";
        int srcLength = "".length();
        setState(90);
        // The first segment length is 13; each later length is read from the character that
        // follows a segment.
        char segLength = '\r';
        int pos = -1;
        outer:
        while (true) {
            // The first source is processed with key 63 and the second with key 109.
            int key = 63;
            pos++;
            // Stops once the next segment would run past the end of the current source.
            if (pos + segLength > src.length()) break;
            String segment = src.substring(pos, pos + segLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] z = segment.toCharArray();
                int zi = 0;
                while (true) {
                    if (z.length <= zi) {
                        String value = new String(z).intern();
                        // The default branch handles the first source, moving to the next segment
                        // or else switching to the second source with a segment length of 17; case
                        // 0 handles the second source and leaves the outer loop when it runs out.
                        switch (currentMode) {
                            case 0:
                                d[ip++] = value;
                                if ((pos += segLength) < srcLength) {
                                    segLength = src.charAt(pos);
                                    break;
                                }
                                break outer;
                            default:
                                d[ip++] = value;
                                if ((pos += segLength) < srcLength) {
                                    segLength = src.charAt(pos);
                                    continue outer;
                                }
                                src = "";
                                srcLength = "".length();
                                segLength = '\u0011';
                                pos = -1;
                                break;
                        }
                        key = 109;
                        pos++;
                        segment = src.substring(pos, pos + segLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    // The mask cycles through seven values by character position, and each
                    // character is XORed with key XOR mask.
                    switch (zi % 7) {
                        case 0:
                            mask = 125;
                            break;
                        case 1:
                            mask = 50;
                            break;
                        case 2:
                            mask = 87;
                            break;
                        case 3:
                            mask = 101;
                            break;
                        case 4:
                            mask = 107;
                            break;
                        case 5:
                            mask = 33;
                            break;
                        default:
                            mask = 119;
                            break;
                    }
                    z[zi] = (char) (z[zi] ^ (key ^ mask));
                    zi++;
                }
            }
        }
        lookupStrings = d;
    }

    public static void setState(int value) {
        state = value;
    }

    public static int getState() {
        return state;
    }

    /**
     * Inverts the shared state into a code: 86 when the state is zero, otherwise 0.
     */
    public static int stateCode() {
        if (getState() == 0) {
            return 86;
        }
        return 0;
    }
}
