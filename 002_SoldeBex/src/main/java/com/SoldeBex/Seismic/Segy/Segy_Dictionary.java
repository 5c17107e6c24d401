/*
 * Maps fields of the 240-byte SEG-Y trace header to ensemble header entries, reads them into a
 * trace's header, and saves the mapping to XML and loads it back. Entries are built by addEntry,
 * by the default sets or from a file. prepareSeismicHeaderDictionary must run after the last
 * change to the entries and before fillTraceHeader, because the indices it keeps pair one-to-one
 * with the entry list by position. Each entry read converts the raw field, scales it by a
 * trace-header scalar when asked, and multiplies it by the entry's factor. The exporter reads the
 * same entry list directly to write headers back.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/// \brief Maps byte positions of the 240-byte SEG-Y trace header to ensemble header entries (group, name, type)
/// The dictionary is saved to and read from an XML file whose name it holds.
public class Segy_Dictionary
{
    /// Extension of dictionary files, with its dot
    public static final String FILE_EXTENSION = ".sgydict";
    /// Extensions of dictionary files for file filters, without the dot
    public static final String[] FILE_EXTENSIONS = { "sgydict" };

    /// \brief How a value read from the trace header is changed before it goes into the ensemble
    public enum Modification
    {
        /**
         * The value is used as read, and only the factor changes it.
         */
        None,
        /// Scaled by the coordinate scalar of trace-header bytes 71-72
        CoordinateScalar,
        /// Scaled by the elevation scalar of trace-header bytes 69-70
        ElevationScalar
    }

    /// Byte offsets, from 0, of the scalars in the trace header
    protected static final int ELEVATION_SCALAR_POSITION = 68;
    protected static final int COORDINATE_SCALAR_POSITION = 70;

    /**
     * One mapping from a trace-header field to an ensemble entry; find treats group and name
     * together as the key.
     */
    protected static class Entry
    {
        String group;
        String name;
        /// Type in the ensemble header
        DataType type;
        /// Type in the trace header
        DataType segyType;
        /// Byte offset in the trace header, from 0
        int position;
        Modification modification;
        /// Multiplies the value after the modification
        double factor;
    }

    /**
     * Order matters: headerIndices[i] and the exporter's index arrays refer to entries[i], and
     * replacing an entry keeps its place in the list.
     */
    protected final ArrayList<Entry> entries = new ArrayList<>();
    /**
     * Null until a file is saved to or read; a failed read sets it back to null.
     */
    protected String fileName = null;
    /// Index of each entry in the ensemble dictionary that prepareSeismicHeaderDictionary last prepared
    protected int[] headerIndices = null;

    /// \brief Add an entry, or replace the one of the same group and name
    public void addEntry(String group, String name, DataType type, DataType segyType, int position, Modification modification, double factor)
    {
        // A new Entry is built on every call, so a replaced entry is never changed in place.
        Entry entry = new Entry();
        entry.group = group;
        entry.name = name;
        entry.type = type;
        entry.segyType = segyType;
        entry.position = position;
        entry.modification = modification;
        entry.factor = factor;
        // A matching group and name replace the old entry at the same index, which keeps the
        // list's order and makes repeated calls (e.g. addDefaultEntries_SEI2D after
        // addDefaultEntries) add no duplicates.
        int index = find(group, name);
        if (index >= 0)
            entries.set(index, entry);
        else
            entries.add(entry);
        // The entries changed, so the kept indices no longer match; fillTraceHeader throws until
        // prepareSeismicHeaderDictionary runs again.
        headerIndices = null;
    }

    /**
     * Linear search; Objects.equals lets a null group or name match an entry whose group or name
     * is also null, as happens when a loaded entry lacks that attribute.
     */
    protected int find(String group, String name)
    {
        for (int i = 0; i < entries.size(); i++)
            if (Objects.equals(entries.get(i).group, group) && Objects.equals(entries.get(i).name, name))
                return i;
        return -1;
    }

    public boolean hasEntry(String group, String name)
    {
        return find(group, name) >= 0;
    }

    public void removeAll()
    {
        entries.clear();
        headerIndices = null;
    }

    /// \brief The standard (rev 1) positions of a pre-stack file: record and channel, source and receiver positions and elevations, offset, sampling
    public void addDefaultEntries()
    {
        String source = Tools_Ensemble.GROUP_SOURCE;
        String receiver = Tools_Ensemble.GROUP_RECEIVER;
        String trace = Tools_Ensemble.GROUP_TRACE;
        // Positions count from 0, so 8 is the 4-byte field at bytes 9-12 and 12 is the field at
        // bytes 13-16.
        addEntry(trace, "FieldRecord", DataType.Int, DataType.Int, 8, Modification.None, 1);
        addEntry(trace, "Channel", DataType.Int, DataType.Int, 12, Modification.None, 1);
        addEntry(trace, "Cdp", DataType.Int, DataType.Int, 20, Modification.None, 1);
        // The offset is read as a 4-byte integer but kept as a double, so a factor other than 1
        // can give fractions.
        addEntry(trace, Tools_Ensemble.NAME_OFFSET, DataType.Double, DataType.Int, 36, Modification.None, 1);
        // Elevations at 40, 44 and 48 are divided or multiplied by the short at offset 68; the X
        // and Y values at 72-87 use the short at offset 70.
        addEntry(receiver, "Elevation", DataType.Double, DataType.Int, 40, Modification.ElevationScalar, 1);
        addEntry(source, "Elevation", DataType.Double, DataType.Int, 44, Modification.ElevationScalar, 1);
        addEntry(source, "Depth", DataType.Double, DataType.Int, 48, Modification.ElevationScalar, 1);
        addEntry(source, Tools_Ensemble.NAME_X, DataType.Double, DataType.Int, 72, Modification.CoordinateScalar, 1);
        addEntry(source, Tools_Ensemble.NAME_Y, DataType.Double, DataType.Int, 76, Modification.CoordinateScalar, 1);
        addEntry(receiver, Tools_Ensemble.NAME_X, DataType.Double, DataType.Int, 80, Modification.CoordinateScalar, 1);
        addEntry(receiver, Tools_Ensemble.NAME_Y, DataType.Double, DataType.Int, 84, Modification.CoordinateScalar, 1);
        // Sample count and interval are 2-byte fields (bytes 115-116 and 117-118), read as shorts
        // and kept as ints.
        addEntry(trace, "SampleCount", DataType.Int, DataType.Short, 114, Modification.None, 1);
        addEntry(trace, "SampleInterval", DataType.Int, DataType.Short, 116, Modification.None, 1);
    }

    /// \brief The default entries and those of a 2-D line: the source point number and the CDP position
    public void addDefaultEntries_SEI2D()
    {
        addDefaultEntries();
        String trace = Tools_Ensemble.GROUP_TRACE;
        // Adds entries on top of the default set; the CdpX and CdpY names are the ones the
        // post-stack check looks for.
        addEntry(Tools_Ensemble.GROUP_SOURCE, "Station", DataType.Int, DataType.Int, 16, Modification.None, 1);
        addEntry(trace, "CdpX", DataType.Double, DataType.Int, 180, Modification.CoordinateScalar, 1);
        addEntry(trace, "CdpY", DataType.Double, DataType.Int, 184, Modification.CoordinateScalar, 1);
    }

    /// \return true when the entries give the source and receiver positions that a pre-stack import needs
    public boolean isValidPreStack()
    {
        // Only the presence of the four entries is checked, not their positions or types.
        return hasEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X) && hasEntry(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y)
                && hasEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X) && hasEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y);
    }

    /// \brief Add every entry to an ensemble's dictionary, and keep their indices for fillTraceHeader
    public void prepareSeismicHeaderDictionary(EnsembleHeaderDictionary dictionary)
    {
        // indices[i] receives the ensemble index of entries[i]; the array is stored only after
        // every entry has been added.
        int[] indices = new int[entries.size()];
        for (int i = 0; i < indices.length; i++)
            indices[i] = dictionary.addEntry(entries.get(i).group, entries.get(i).name, entries.get(i).type);
        headerIndices = indices;
    }

    /// \brief Put the values of the trace header that starts at traceOffset of buffer into a trace's header
    /// The buffer is set to the file's byte order; the indices are those of the last prepareSeismicHeaderDictionary.
    public void fillTraceHeader(ByteBuffer buffer, int traceOffset, Column_Abstract header) throws Exception
    {
        int[] indices = headerIndices;
        // A null array, or one whose length differs from the entry count, means no preparation
        // happened after the last change, so the old indices cannot be used.
        if (indices == null || indices.length != entries.size())
            throw new Exception("The SEG-Y dictionary has not been prepared for the ensemble");
        for (int i = 0; i < indices.length; i++)
        {
            Entry entry = entries.get(i);
            // Absolute reads leave the buffer's position unchanged, and the buffer's byte order
            // decides how the bytes are read.
            double value = read(buffer, traceOffset + entry.position, entry.segyType);
            // The scalar is read from the same trace's header, e.g. X 123456 with coordinate
            // scalar -100 gives 1234.56, and then factor 1 leaves it as it is.
            if (entry.modification == Modification.CoordinateScalar)
                value = scale(value, buffer.getShort(traceOffset + COORDINATE_SCALAR_POSITION));
            else if (entry.modification == Modification.ElevationScalar)
                value = scale(value, buffer.getShort(traceOffset + ELEVATION_SCALAR_POSITION));
            // The factor is applied after the scalar; an entry loaded with factor 0 would always
            // give 0.
            value *= entry.factor;
            // The ensemble type chooses how the value is stored: integer types are rounded (12.5
            // gives 13), Bool is any non-zero value, and every other type is stored as a double.
            switch (entry.type)
            {
                case Int:
                case Short:
                    header.putInt(indices[i], (int) Math.round(value));
                    break;
                case Long:
                    header.putLong(indices[i], Math.round(value));
                    break;
                case Float:
                    header.putFloat(indices[i], (float) value);
                    break;
                case Bool:
                    header.putBool(indices[i], value != 0.0);
                    break;
                default:
                    header.putDouble(indices[i], value);
                    break;
            }
        }
    }

    /**
     * The segyType gives the width read: 2 bytes for Short, 4 for Int and Float, 8 for Long and
     * Double, and 1 signed byte for Bool; other types throw.
     */
    protected static double read(ByteBuffer buffer, int at, DataType type) throws Exception
    {
        switch (type)
        {
            case Short:
                return buffer.getShort(at);
            case Int:
                return buffer.getInt(at);
            case Long:
                return buffer.getLong(at);
            case Float:
                return buffer.getFloat(at);
            case Double:
                return buffer.getDouble(at);
            case Bool:
                return buffer.get(at);
            default:
                throw new Exception("A SEG-Y trace header holds no " + type.Description + " values");
        }
    }

    /// \brief A SEG-Y scalar multiplies when positive and divides by its magnitude when negative; 0 leaves the value
    protected static double scale(double value, int scalar)
    {
        // E.g. 1500 with scalar 10 gives 15000, and with scalar -10 gives 150.
        if (scalar > 0)
            return value * scalar;
        if (scalar < 0)
            return value / -scalar;
        return value;
    }

    public String getFileName()
    {
        return fileName;
    }

    /// \return true when the dictionary's file exists
    public boolean isFileNameValid()
    {
        return Tools_FileSystem.exists_file(fileName);
    }

    /// \brief Take a new file name and save the dictionary to it
    public void setFileName(String fileName) throws Exception
    {
        // The name is set before save, so a save that throws still leaves the new name.
        this.fileName = fileName;
        save();
    }

    /// \brief Read the dictionary from a file and take its name; a file that cannot be read leaves no entries and no name
    public void setOpenFileName(String fileName)
    {
        // Entries and name are cleared first, so a missing or unreadable file leaves an empty
        // dictionary with no name.
        removeAll();
        this.fileName = null;
        if (!Tools_FileSystem.exists_file(fileName))
            return;
        try
        {
            Element root = Tools_XML.readDocument(fileName).getDocumentElement();
            // Every entry child is added in file order, and a later one with the same group and
            // name replaces an earlier one; a missing numeric or enum attribute reads as "" and
            // fails to parse, which the catch handles.
            for (Element element : Tools_XML.getChildListWithTagName(root, "entry"))
                addEntry(attribute(element, "group"), attribute(element, "name"),
                        DataType.typeFromDescription(element.getAttribute("type")),
                        DataType.typeFromDescription(element.getAttribute("segyType")),
                        Integer.parseInt(element.getAttribute("position")),
                        Modification.valueOf(element.getAttribute("modification")),
                        Double.parseDouble(element.getAttribute("factor")));
            // The name is kept only once every entry has been read.
            this.fileName = fileName;
        }
        catch (Exception e)
        {
            // Entries already added from a partly read file are dropped; fileName is still null.
            removeAll();
        }
    }

    protected static String attribute(Element element, String name)
    {
        // An absent attribute becomes null, not "", so a null group or name that save omitted
        // comes back as null.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /// \brief Write the entries to the dictionary's file
    public void save() throws Exception
    {
        // save needs a name; setFileName or a successful setOpenFileName provides one.
        if (fileName == null)
            throw new Exception("The SEG-Y dictionary has no file name");
        Document document = Tools_XML.createDocument();
        Element root = document.createElement("segyDictionary");
        document.appendChild(root);
        for (Entry entry : entries)
        {
            Element element = document.createElement("entry");
            if (entry.group != null)
                element.setAttribute("group", entry.group);
            if (entry.name != null)
                element.setAttribute("name", entry.name);
            // Types are written by description and modifications by enum name, which are the forms
            // typeFromDescription and valueOf parse on load.
            element.setAttribute("type", entry.type.Description);
            element.setAttribute("segyType", entry.segyType.Description);
            element.setAttribute("position", Integer.toString(entry.position));
            element.setAttribute("modification", entry.modification.name());
            // Double.toString gives text that parseDouble reads back to the same double.
            element.setAttribute("factor", Double.toString(entry.factor));
            root.appendChild(element);
        }
        Tools_XML.writeDocumentToFile(document, fileName);
    }

    /// \return for a post-stack file, true when the entries give each trace's bin (inline, crossline) and CDP position;
    /// for a pre-stack one, what isValidPreStack answers
    public boolean isValidPostStack(boolean postStack)
    {
        // Both branches set errorMessage, so it always describes the last call.
        if (!postStack)
        {
            boolean valid = isValidPreStack();
            errorMessage = valid ? "" : "The dictionary gives no source and receiver X and Y of the traces";
            return valid;
        }
        String trace = Tools_Ensemble.GROUP_TRACE;
        // A post-stack trace needs inline and crossline plus the CdpX and CdpY entries that
        // addDefaultEntries_SEI2D adds.
        boolean valid = hasEntry(trace, Tools_Ensemble.NAME_INLINE) && hasEntry(trace, Tools_Ensemble.NAME_CROSSLINE)
                && hasEntry(trace, "CdpX") && hasEntry(trace, "CdpY");
        errorMessage = valid ? "" : "The dictionary gives no inline, crossline, CdpX and CdpY of the traces";
        return valid;
    }

    /// Why the last isValidPostStack answered false; "" when it answered true (used by the volume import)
    public String errorMessage = "";
}
