/*
 * Stores values in a double array that grows on writes past its end, with a parallel String array
 * that is created only on the first putString. Every numeric get and put goes through getDouble
 * and putDouble, so ints, longs, floats and booleans are all held as doubles. Reads past the end
 * return 0 instead of failing.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

/// \brief A growable vector of values addressed by index: a table column, or the header values of one trace
/// Numbers are held as doubles, texts beside them; a put past the end grows the vector.
public class Column_Abstract
{
    protected double[] values;
    /**
     * Null until a text is first stored; once made, it is kept the same length as values.
     */
    protected String[] texts;

    public Column_Abstract()
    {
        this(0);
    }

    public Column_Abstract(int size)
    {
        values = new double[size];
    }

    public int size()
    {
        return values.length;
    }

    public void resize(int size)
    {
        // Shrinking drops the trailing values; growing pads with 0 and with null texts.
        values = Arrays.copyOf(values, size);
        if (texts != null)
            texts = Arrays.copyOf(texts, size);
    }

    protected void ensure(int index)
    {
        if (index >= values.length)
            resize(Math.max(index + 1, values.length * 2));
    }

    /// \brief Remove the value at index, moving the later ones down
    public void remove(int index)
    {
        if (index >= values.length)
            return;
        // The size stays the same; the freed last slot is reset to 0 and a null text.
        System.arraycopy(values, index + 1, values, index, values.length - index - 1);
        values[values.length - 1] = 0.0;
        if (texts != null)
        {
            System.arraycopy(texts, index + 1, texts, index, texts.length - index - 1);
            texts[texts.length - 1] = null;
        }
    }

    public double getDouble(int index)
    {
        return index < values.length ? values[index] : 0.0;
    }

    public void putDouble(int index, double value)
    {
        ensure(index);
        values[index] = value;
        if (texts != null)
            texts[index] = null;
    }

    public float getFloat(int index)
    {
        return (float) getDouble(index);
    }

    public void putFloat(int index, float value)
    {
        putDouble(index, value);
    }

    public int getInt(int index)
    {
        // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return (int) getDouble(index);
    }

    public void putInt(int index, int value)
    {
        putDouble(index, value);
    }

    public long getLong(int index)
    {
        return (long) getDouble(index);
    }

    public void putLong(int index, long value)
    {
        putDouble(index, value);
    }

    public boolean getBool(int index)
    {
        return getDouble(index) != 0.0;
    }

    public void putBool(int index, boolean value)
    {
        putDouble(index, value ? 1.0 : 0.0);
    }

    public String getString(int index)
    {
        if (texts != null && index < texts.length && texts[index] != null)
            return texts[index];
        // Without a text the number is shown with Double.toString, so 3 reads as "3.0".
        return Double.toString(getDouble(index));
    }

    public void putString(int index, String value)
    {
        ensure(index);
        if (texts == null)
            texts = new String[values.length];
        texts[index] = value;
    }
}
