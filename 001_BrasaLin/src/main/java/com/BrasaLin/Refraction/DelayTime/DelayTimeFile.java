/*
 * Keeps the model's layers as velocity and thickness pairs in depth order. read replaces them all
 * from a text file and addLayer appends below the last one, so the order of reading or adding sets
 * the depth order. swap is the only way to reorder layers once they are in.
 */
package com.BrasaLin.Refraction.DelayTime;

import java.util.ArrayList;

/// \brief The layers of the session's delay-time model, from the surface down: each layer's velocity and thickness
/// The last layer is the half-space below the deepest refractor; its thickness is not used.
public class DelayTimeFile
{
    /**
     * Each entry is { velocity, thickness }, and index 0 is the top layer.
     */
    protected final ArrayList<double[]> layers = new ArrayList<>();

    /// \return the number of layers
    public int layerCount()
    {
        return layers.size();
    }

    /// \brief Add a layer below the others
    /// \param velocity : m/s
    /// \param thickness : m
    public void addLayer(double velocity, double thickness)
    {
        layers.add(new double[] { velocity, thickness });
    }

    /// \return the velocity (m/s) of layer i, 0 at the surface
    public double velocity(int i)
    {
        // An index out of range throws the list's IndexOutOfBoundsException, here and in
        // thickness.
        return layers.get(i)[0];
    }

    /// \return the thickness (m) of layer i
    public double thickness(int i)
    {
        return layers.get(i)[1];
    }

    /// \brief Swap two layers (used by the delay-time solver, which swaps the pick columns of two refractors)
    /// \throws IllegalArgumentException when either is not a layer of the file
    public void swap(int first, int second)
    {
        if (first < 0 || first >= layers.size() || second < 0 || second >= layers.size())
            throw new IllegalArgumentException("Layers " + first + " and " + second + " are not both in a file of " + layers.size());
        java.util.Collections.swap(layers, first, second);
    }

    /// \brief Take the layers of a delay-time file, replacing these: a text file of one layer a line, its velocity
    /// (m/s) and thickness (m) separated by blanks or a comma; blank lines and lines starting with # are skipped.
    /// A file that does not exist leaves no layers (a project folder without a delay-time solution).
    /// \throws Exception when a line does not hold two numbers
    public void read(String path) throws Exception
    {
        // The layers are cleared before the file check, so a missing file leaves none, and a bad
        // line part-way through leaves only the layers read before it.
        layers.clear();
        java.io.File file = new java.io.File(path);
        if (!file.isFile())
            return;
        for (String line : java.nio.file.Files.readAllLines(file.toPath()))
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            // Any run of blanks and commas separates fields, so "1500, 10" and "1500 10" both give
            // two fields. Fields after the second are ignored, and a field that is not a number
            // throws NumberFormatException.
            String[] fields = line.split("[\\s,]+");
            if (fields.length < 2)
                throw new Exception("A delay-time layer needs a velocity and a thickness: " + line);
            addLayer(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]));
        }
    }
}
