/*
 * Maps (group, name) pairs to header indices by a linear search of an append-only list, where each
 * entry's index equals its position. addEntry is the only way in, and it returns the existing
 * index for a pair already known. For an unknown pair, getEntryIndex throws while find and
 * containsEntry answer -1 or false, so callers choose whether absence is an error.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;

import java.util.ArrayList;
import java.util.Objects;

/// \brief The header entries of an ensemble: each a group and a name with a type, at an index of every trace's header
public class EnsembleHeaderDictionary
{
    /// \brief An entry: its group, name and type, and its index into the trace headers
    public static class Entry
    {
        public final String group;
        public final String name;
        public final DataType type;
        public final int index;

        Entry(String group, String name, DataType type, int index)
        {
            this.group = group;
            this.name = name;
            this.type = type;
            this.index = index;
        }
    }

    protected final ArrayList<Entry> entries = new ArrayList<>();

    protected int find(String group, String name)
    {
        // Objects.equals lets a null group or name match a null one, and the first match wins.
        for (int i = 0; i < entries.size(); i++)
            if (Objects.equals(entries.get(i).group, group) && Objects.equals(entries.get(i).name, name))
                return i;
        return -1;
    }

    /// \brief Add an entry, or find the one that is there
    /// \return the entry's index into the trace headers
    public int addEntry(String group, String name, DataType type)
    {
        // A pair already present returns its old index and keeps its first type, so asking again
        // with another type changes nothing.
        int index = find(group, name);
        if (index >= 0)
            return index;
        // The stored index is the position the entry is appended at, so Entry.index and the list
        // position agree while entries are only appended or all cleared.
        entries.add(new Entry(group, name, type, entries.size()));
        return entries.size() - 1;
    }

    public boolean containsEntry(String group, String name)
    {
        return find(group, name) >= 0;
    }

    public int getEntryIndex(String group, String name) throws Exception
    {
        int index = find(group, name);
        if (index < 0)
            throw new Exception("No header entry " + group + " " + name);
        return index;
    }

    public int entryCount()
    {
        return entries.size();
    }

    public String entryGroup(int index)
    {
        return entries.get(index).group;
    }

    public String entryName(int index)
    {
        return entries.get(index).name;
    }

    public DataType entryType(int index)
    {
        return entries.get(index).type;
    }

    public DataType getPreferredType(String group, String name) throws Exception
    {
        // Throws, through getEntryIndex, when the pair is unknown.
        return entries.get(getEntryIndex(group, name)).type;
    }

    /// \return the entry at an index into the trace headers
    public Entry getEntry(int index)
    {
        return entries.get(index);
    }
}
