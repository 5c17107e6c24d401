/*
 * Keeps named curves in insertion order and fills them with computed signals, all with x in
 * milliseconds: Gaussian pulses, a linear sweep and Ricker wavelets. Generating under a name
 * already held replaces that curve's samples and recolours it, because curve reuses the map entry.
 * applyCutoff, scaleTo and resample each work on every held curve at once. save and load
 * round-trip the whole map through a tab-separated text format. paint and extent combine the
 * curves, so the layer's extent is the union of theirs.
 */
package com.BrasaLin.Windows.Synthetic;

import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/// \brief The synthetic curves of the synthetic 2D window: generated pulse trains, sweeps and wavelets, drawn together
/// Times are in milliseconds along x.
public class SyntheticGenerator extends PaintableLayer
{
    /**
     * Insertion order fixes both the drawing order and the order in which save writes the curves.
     */
    protected final LinkedHashMap<String, DataSeriesPaintable2> curves = new LinkedHashMap<>();

    protected DataSeriesPaintable2 curve(String name, Color color)
    {
        // The colour is overwritten on every call, so a curve takes the colour of whichever method
        // filled it last.
        DataSeriesPaintable2 curve = curves.computeIfAbsent(name, key -> new DataSeriesPaintable2());
        curve.color = color;
        return curve;
    }

    /// \brief Three Gaussian pulses of an amplitude and a width, one every separation, sampled at rate samples per second
    public void generate(double amplitude, double rate, double width, double separation)
    {
        // Samples cover four separations, so the third pulse at 3 × separation has room to decay;
        // separation 100 ms at 1000 samples per second gives 401 samples from 0 to 400 ms.
        int count = (int) (4 * separation * rate / 1000.0) + 1;
        DataSeriesPaintable2 curve = curve("Pulses", Color.blue);
        curve.x = new double[count];
        curve.y = new double[count];
        for (int i = 0; i < count; i++)
        {
            // The sample index becomes milliseconds as i × 1000 / rate.
            curve.x[i] = i * 1000.0 / rate;
            for (int k = 1; k <= 3; k++)
                curve.y[i] += amplitude * Math.exp(-Math.pow((curve.x[i] - k * separation) / width, 2));
        }
    }

    /// \brief A sweep over duration milliseconds whose frequency goes from s1 to s2 Hz and whose amplitude goes from e1 to e2
    public void generateSource(double s1, double s2, double e1, double e2, double duration)
    {
        // One sample per millisecond, so a duration of 500 gives 501 samples from 0 to 500 ms.
        int count = (int) duration + 1;
        DataSeriesPaintable2 curve = curve("Sweep", Color.red);
        curve.x = new double[count];
        curve.y = new double[count];
        for (int i = 0; i < count; i++)
        {
            double t = i / 1000.0;
            // f runs from 0 at the first sample to 1 at the last; it drives both the amplitude
            // ramp and the frequency change.
            double f = (i / duration);
            // This phase integrates a frequency that rises linearly. Its derivative is s1 + (s2 −
            // s1) × f, so the frequency goes from s1 at the start to s2 at the end; 10 to 50 Hz
            // over 1000 ms is 30 Hz at 500 ms.
            double phase = 2 * Math.PI * (s1 * t + 0.5 * (s2 - s1) * t * f);
            curve.x[i] = i;
            curve.y[i] = (e1 + (e2 - e1) * f) * Math.sin(phase);
        }
    }

    /// \brief A Ricker wavelet of a peak frequency (Hz) lasting duration seconds, scaled in amplitude and delayed (ms), of count samples
    public void addPulse(String name, double frequency, double duration, double scale, double delay, int count)
    {
        // String.valueOf turns a null name into the key "null" instead of a null map key.
        DataSeriesPaintable2 curve = curve(String.valueOf(name), Color.green.darker());
        curve.x = new double[count];
        curve.y = new double[count];
        for (int i = 0; i < count; i++)
        {
            // t spans −duration/2 to +duration/2 seconds in even steps. The floor of 1 on count −
            // 1 keeps a single sample from dividing by zero and places it at −duration/2.
            double t = -duration / 2 + duration * i / Math.max(1, count - 1);
            double a = Math.pow(Math.PI * frequency * t, 2);
            // The shift starts the wavelet at delay ms and puts its peak at delay + 500 × duration
            // ms; duration 0.1 s with delay 20 gives x from 20 to 120, peaking at 70.
            curve.x[i] = delay + 1000.0 * (t + duration / 2);
            // With a = (π × frequency × t)², the value is scale at t = 0 and dips negative on both
            // sides.
            curve.y[i] = scale * (1 - 2 * a) * Math.exp(-a);
        }
    }

    /// \brief Set to zero the values below cutoff percent of each curve's largest
    public void applyCutoff(double cutoff)
    {
        for (DataSeriesPaintable2 curve : curves.values())
        {
            // The threshold is cutoff percent of the largest absolute value: a largest value of 8
            // with cutoff 25 zeroes every sample with |v| < 2. A curve of all zeros stays
            // unchanged.
            double max = 0;
            for (double v : curve.y)
                max = Math.max(max, Math.abs(v));
            for (int i = 0; i < curve.y.length; i++)
                if (Math.abs(curve.y[i]) < cutoff / 100.0 * max)
                    curve.y[i] = 0;
        }
    }

    /// \brief Scale each curve so that its largest value within the selection's x range is fullScale
    public void scaleTo(DataSeriesPaintable2 selection, double fullScale)
    {
        // The first two extent entries are taken as the lower and upper x bound, matching the
        // order that extent below merges.
        double[] range = selection.extent();
        for (DataSeriesPaintable2 curve : curves.values())
        {
            double max = 0;
            for (int i = 0; i < curve.x.length; i++)
                if (curve.x[i] >= range[0] && curve.x[i] <= range[1])
                    max = Math.max(max, Math.abs(curve.y[i]));
            // A curve with no nonzero sample inside the range is left as it is. Samples outside
            // the range are scaled too, although only those inside set the factor: a largest value
            // of 4 inside the range with fullScale 1 multiplies every y by 0.25.
            if (max > 0)
                for (int i = 0; i < curve.y.length; i++)
                    curve.y[i] *= fullScale / max;
        }
    }

    /// \brief Resample each curve within the selection's x range at rate samples per second, by linear interpolation
    public void resample(DataSeriesPaintable2 selection, double rate)
    {
        double[] range = selection.extent();
        for (DataSeriesPaintable2 curve : curves.values())
        {
            // Interpolation needs two points, so shorter curves are kept unchanged.
            if (curve.x.length < 2)
                continue;
            // The new samples span only the overlap of the selection's range and the curve's own x
            // span.
            double start = Math.max(range[0], curve.x[0]);
            double end = Math.min(range[1], curve.x[curve.x.length - 1]);
            // At least one sample is made even when the overlap is empty or reversed; 0 to 100 ms
            // at 1000 samples per second gives 101 samples.
            int count = Math.max(1, (int) ((end - start) * rate / 1000.0) + 1);
            double[] x = new double[count];
            double[] y = new double[count];
            int j = 0;
            for (int i = 0; i < count; i++)
            {
                x[i] = start + i * 1000.0 / rate;
                // j only moves forward because the new x values increase, which assumes curve.x is
                // ascending. Stopping at length − 2 keeps j + 1 a valid index.
                while (j < curve.x.length - 2 && curve.x[j + 1] < x[i])
                    j++;
                // The 1e-12 floor stops a division by zero when two neighbouring x values are
                // equal.
                double f = (x[i] - curve.x[j]) / Math.max(1e-12, curve.x[j + 1] - curve.x[j]);
                // Clamping f to 0..1 holds values flat before the first and after the last
                // original point instead of extrapolating.
                y[i] = curve.y[j] + Math.max(0, Math.min(1, f)) * (curve.y[j + 1] - curve.y[j]);
            }
            curve.x = x;
            curve.y = y;
        }
    }

    /// \brief Write the curves as text: a line with a curve's name and point count, then a line per point
    public void save(String path) throws Exception
    {
        try (PrintWriter out = new PrintWriter(new FileWriter(path)))
        {
            for (Map.Entry<String, DataSeriesPaintable2> entry : curves.entrySet())
            {
                // Each curve starts with a header line of name, tab, point count; load relies on
                // that count to know how many point lines follow.
                out.println(entry.getKey() + "\t" + entry.getValue().x.length);
                for (int i = 0; i < entry.getValue().x.length; i++)
                    out.println(entry.getValue().x[i] + "\t" + entry.getValue().y[i]);
            }
        }
    }

    /// \brief Read the curves that save wrote, in place of those held
    public void load(String path) throws Exception
    {
        // The map is cleared before reading, so a read that fails partway leaves only the curves
        // read so far.
        curves.clear();
        try (BufferedReader in = new BufferedReader(new FileReader(path)))
        {
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                String[] head = line.split("\t");
                // Colours are not stored in the file, so every loaded curve is blue.
                DataSeriesPaintable2 curve = curve(head[0], Color.blue);
                int count = Integer.parseInt(head[1]);
                curve.x = new double[count];
                curve.y = new double[count];
                for (int i = 0; i < count; i++)
                {
                    // Each point line is x, tab, y. A file with fewer point lines than its header
                    // count ends in an exception, because readLine returns null.
                    String[] point = in.readLine().split("\t");
                    curve.x[i] = Double.parseDouble(point[0]);
                    curve.y[i] = Double.parseDouble(point[1]);
                }
            }
        }
    }

    @Override
    public void paint(Graphics2D g, PlotCanvas canvas)
    {
        for (DataSeriesPaintable2 curve : curves.values())
            curve.paint(g, canvas);
    }

    @Override
    public double[] extent()
    {
        // Stays null when no curve reports an extent. Otherwise entries 0 and 2 take the minimum
        // and entries 1 and 3 the maximum over all curves.
        double[] extent = null;
        for (DataSeriesPaintable2 curve : curves.values())
        {
            double[] e = curve.extent();
            if (e != null)
                extent = extent == null ? e : new double[] { Math.min(extent[0], e[0]), Math.max(extent[1], e[1]), Math.min(extent[2], e[2]), Math.max(extent[3], e[3]) };
        }
        return extent;
    }
}
