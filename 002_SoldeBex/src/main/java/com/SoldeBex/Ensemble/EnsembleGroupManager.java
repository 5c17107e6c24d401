/*
 * Builds groups from the parent set by setParentEnsemble, which must come before any prepare call;
 * with no parent, every prepare leaves groups empty. Each prepare first clears groups, then fills
 * new ensembles that share the parent's trace objects and start with a copy of its header entry
 * list. An entry added later through a group's dictionary is not in the parent's, though the
 * values written for it land in the shared traces.
 */
package com.SoldeBex.Ensemble;

import java.util.ArrayList;
import java.util.TreeMap;

/// \brief Splits an ensemble into groups of its traces: by the value of an integer header, by count, or one group of all
/// Each group is an ensemble of the parent's own trace objects with the parent's header entries, so work done on a
/// group's traces is done on the parent's.
public class EnsembleGroupManager
{
    /// \brief One group: the header value its traces share (or its number) and the ensemble of its traces
    public static class GroupInfo
    {
        public int groupValue;
        public Ensemble ensemble = new Ensemble();

        public GroupInfo(int groupValue)
        {
            this.groupValue = groupValue;
        }
    }

    protected Ensemble parent = null;

    /// The groups last prepared, in ascending order of groupValue
    public final ArrayList<GroupInfo> groups = new ArrayList<>();

    public void setParentEnsemble(Ensemble ensemble)
    {
        parent = ensemble;
    }

    /// \brief One group per value of the integer header (group, name); none when the parent lacks that header
    public void prepareGroupsBasedOnInteger(String group, String name)
    {
        groups.clear();
        if (parent == null || !parent.dictionary().containsEntry(group, name))
            return;
        int index = parent.dictionary().find(group, name);
        TreeMap<Integer, GroupInfo> byValue = new TreeMap<>();
        for (int t = 0; t < parent.traceCount(); t++)
        {
            EnsembleTrace trace = parent.trace(t);
            int value = trace.header().getInt(index);
            // The TreeMap keeps the groups in ascending value order whatever order the traces come
            // in: values 5, 3, 5 give group 3 with trace 1 and group 5 with traces 0 and 2.
            byValue.computeIfAbsent(value, this::newGroup).ensemble.traces.add(trace);
        }
        groups.addAll(byValue.values());
    }

    /// \brief Groups of count consecutive traces (the last may hold fewer), numbered from 0
    public void prepareGroupsBasedOnCount(int count)
    {
        groups.clear();
        if (parent == null)
            return;
        // A count of 0 or less is treated as 1, one trace per group, which also keeps t % count
        // from dividing by zero.
        count = Math.max(1, count);
        for (int t = 0; t < parent.traceCount(); t++)
        {
            // A new group starts every count traces: 7 traces with count 3 give groups 0, 1 and 2
            // holding 3, 3 and 1 traces.
            if (t % count == 0)
                groups.add(newGroup(t / count));
            groups.get(groups.size() - 1).ensemble.traces.add(parent.trace(t));
        }
    }

    /// \brief One group, 0, of all the parent's traces
    public void prepareNoGrouping()
    {
        groups.clear();
        if (parent == null)
            return;
        GroupInfo all = newGroup(0);
        all.ensemble.traces.addAll(parent.traces);
        groups.add(all);
    }

    protected GroupInfo newGroup(int value)
    {
        GroupInfo info = new GroupInfo(value);
        // The entry list is copied rather than shared, so the group's entries keep the parent's
        // indices. This reads parent, which every caller has checked for null.
        info.ensemble.dictionary.entries.addAll(parent.dictionary.entries);
        return info;
    }
}
