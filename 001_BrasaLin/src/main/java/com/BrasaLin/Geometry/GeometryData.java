/*
 * Reads and writes an imported geometry's two file paths in its definition, keyed by side, and
 * turns them into the labels and hints that its side editors show.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

/// \brief An imported geometry: a pair of text files (input on the left, output on the right) whose paths its
/// definition keeps, and the tables parsed from them
public class GeometryData extends ExecutionGuard {

    public GeometryData(String geometryName) {
        // Opens the geometry's folder, creating it if needed, as soon as the object is built.
        open(geometryName);
    }

    /// \return the path of the file of that side (LEFT or RIGHT), "" when none is set
    public String getPath(String side) {
        return definition.string_get(side, "");
    }

    /// \brief Set the path of the file of that side and store the definition
    public void setPath(String side, String path) {
        try {
            definition.string_put(side, path);
            // Every change is written at once, together with all cached formats.
            saveParameters();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /// \return the label of the side's editor: the name of its file, or the side when none is set
    public String getLabel(String side) {
        String path = getPath(side);
        // Shows only the last path element, e.g. "dir/lines.txt" gives "lines.txt"; getHint gives
        // the full path.
        return path.isEmpty() ? side : new File(path).getName();
    }

    /// \return the hint of the side's editor: the full path of its file
    public String getHint(String side) {
        return getPath(side);
    }
}
