/*
 * Carries progress from a worker thread to a display. Every method is synchronized on the
 * instance, so texts, fraction and start time are always seen together. setFieldText marks a field
 * changed and getFieldText clears the mark, so a reader can poll isFieldChanged and fetch only the
 * texts that moved. A fraction below zero means no percent is known; restart resets it together
 * with the clock, and the speed and time-left texts are derived from both.
 */
package com.BrasaLin.Action;

/// \brief Progress of a running batch, written by its thread and read by the window that shows it
/// Fields: 0 status, 1 action, 2 source (first message level), 3 target (second message level).
public class ProgressStatus
{
    /**
     * Indexed 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
     */
    protected final String[] fields = { "", "", "", "" };
    protected final boolean[] changed = new boolean[4];
    /**
     * Starts true, so the first poll redraws the table; only callers set or clear it.
     */
    protected boolean tableChanged = true;
    protected double fraction = -1.0;
    protected long startTime = System.currentTimeMillis();

    public synchronized void setFieldText(int field, String text)
    {
        // Null is stored as an empty string, so readers never get null.
        fields[field] = text == null ? "" : text;
        changed[field] = true;
    }

    public synchronized boolean isFieldChanged(int field)
    {
        return changed[field];
    }

    /// \brief The field's text; reading it clears its changed mark
    public synchronized String getFieldText(int field)
    {
        changed[field] = false;
        return fields[field];
    }

    /// \brief Start timing a new action
    public synchronized void restart()
    {
        startTime = System.currentTimeMillis();
        fraction = -1.0;
    }

    public synchronized void setFraction(double percent)
    {
        fraction = percent;
    }

    public synchronized boolean hasFraction()
    {
        return fraction >= 0.0;
    }

    /// \return percent done of the running action
    public synchronized double getFraction()
    {
        return fraction;
    }

    public synchronized boolean isTableChanged()
    {
        return tableChanged;
    }

    public synchronized void setTableChanged(boolean value)
    {
        tableChanged = value;
    }

    /// \brief Percent done per minute of the running action
    public synchronized String getSpeedText()
    {
        double minutes = (System.currentTimeMillis() - startTime) / 60000.0;
        if (!hasFraction() || minutes <= 0.0)
            return "";
        // 30 percent after 2 minutes gives "15.0 %/min".
        return String.format("%.1f %%/min", fraction / minutes);
    }

    /// \brief Time left for the running action at its speed so far, as h:mm:ss
    public synchronized String getTimeRemainingText()
    {
        long elapsed = System.currentTimeMillis() - startTime;
        if (!hasFraction() || fraction <= 0.0)
            return "";
        // 25 percent after 60000 ms gives 60000 × 75 / 25 / 1000 = 180 s, shown as "0:03:00". A
        // zero fraction returns empty above, so this never divides by zero.
        long seconds = (long) (elapsed * (100.0 - fraction) / fraction / 1000.0);
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
