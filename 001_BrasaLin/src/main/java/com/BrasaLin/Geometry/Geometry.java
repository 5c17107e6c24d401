/*
 * Collects an input and an output file for a new imported geometry and copies their contents into
 * its folder. The constructor gives every GeometryFileKind one GeometryFile, and each file is read
 * by prepareInput or prepareOutput. process then writes each kind's lines to "<side>.txt" and
 * records that copy's path in the definition under the side's key.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/// \brief An imported geometry being made from an input and an output text file: the files are checked, then copied
/// into the geometry's folder, which from then on holds them
public class Geometry extends GeometryData {

    protected EnumMap<GeometryFileKind, GeometryFile> files = new EnumMap<>(GeometryFileKind.class);

    public Geometry(String geometryName) {
        super(geometryName);
        for (GeometryFileKind kind : GeometryFileKind.values())
            files.put(kind, new GeometryFile(kind));
    }

    /// \brief Name the file of that kind
    public void setFileName(GeometryFileKind kind, String path) {
        files.get(kind).path = path;
    }

    public GeometryFile getFile(GeometryFileKind kind) {
        return files.get(kind);
    }

    /// \brief Copy each prepared file into the geometry's folder under its side's name and point the side's path at
    /// the copy
    /// \return false when a file was not prepared
    public boolean process() {
        try {
            for (GeometryFile file : files.values()) {
                // The first unprepared file ends the run with false; files of earlier kinds, in
                // enum order, may already have been copied.
                if (file.lines == null)
                    return false;
                String copy = directory + file.kind.side() + ".txt";
                Files.write(new File(copy).toPath(), file.lines, StandardCharsets.ISO_8859_1);
                // Only the definition in memory changes, so saveParameters must still run to keep
                // the new paths.
                definition.string_put(file.kind.side(), copy);
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    /// \brief One file of the geometry: its path and, once prepared, its lines
    public class GeometryFile {
        public final GeometryFileKind kind;
        public String path = "";
        public List<String> lines = null;

        public GeometryFile(GeometryFileKind kind) {
            this.kind = kind;
        }

        /// \brief Read the lines of a file that must exist
        public void prepareInput() throws Exception {
            File file = new File(path);
            if (!file.isFile())
                throw new Exception("Geometry input file not found: " + path);
            lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        }

        /// \brief Read the lines of a file that may not exist yet: it then starts empty
        public void prepareOutput() throws Exception {
            File file = new File(path);
            // A missing output file gives an empty list rather than null, so process still copies
            // it, as an empty file.
            lines = file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1) : new ArrayList<>();
        }
    }
}
