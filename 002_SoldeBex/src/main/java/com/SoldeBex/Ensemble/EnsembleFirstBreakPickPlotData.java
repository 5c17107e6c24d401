/*
 * Keeps two independent lists for an ensemble's picks: entries, which hold the draw style of each
 * pick column, and requiredPicks, which hold the names of the pick columns carried. Both lists are
 * keyed by name: add replaces an existing style, and addRequiredPick ignores a name already
 * listed. clear and clearRequiredList each empty one list and leave the other alone.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Objects;

/// \brief The first-break picks shown with an ensemble: the pick columns drawn, each with its colour, size and symbol,
/// and the pick columns that the ensemble carries for the steps after the one that made them
public class EnsembleFirstBreakPickPlotData
{
    /// \brief How one pick column is drawn
    public static class Entry
    {
        public final String name;
        public final Color color;
        public final int size;
        public final Java2D_PointSymbol symbol;

        Entry(String name, Color color, int size, Java2D_PointSymbol symbol)
        {
            this.name = name;
            this.color = color;
            this.size = size;
            this.symbol = symbol;
        }
    }

    /// The pick columns drawn, in the order added
    public final ArrayList<Entry> entries = new ArrayList<>();
    /// The pick columns the ensemble carries, each once
    public final ArrayList<String> requiredPicks = new ArrayList<>();

    /// \brief Draw the pick column name with that colour, size (pixels) and symbol, in place of how it was drawn
    public void add(String name, Color color, int size, Java2D_PointSymbol symbol)
    {
        // The old style is removed and the new one appended, so re-adding a column moves it to the
        // end of the drawing order: adding A, B, then A again leaves B, A.
        entries.removeIf(entry -> Objects.equals(entry.name, name));
        entries.add(new Entry(name, color, size, symbol));
    }

    /// \brief Draw no pick column (used by the volume's first-break repick, which draws its own)
    public void clear()
    {
        entries.clear();
    }

    /// \brief Note that the ensemble carries the pick column name
    public void addRequiredPick(String name)
    {
        // The contains test, by String.equals, keeps each name once, in the order it was first
        // added.
        if (!requiredPicks.contains(name))
            requiredPicks.add(name);
    }

    /// \brief Forget the pick columns that the ensemble carries (used by the shot image export, which reads each shot afresh)
    public void clearRequiredList()
    {
        requiredPicks.clear();
    }
}
