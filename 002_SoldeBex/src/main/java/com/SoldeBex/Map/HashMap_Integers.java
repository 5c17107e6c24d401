/*
 * Keeps values under int tuples in a LinkedHashMap and builds a fresh HashKey_Integers for every
 * call, so no key object is ever shared with a caller.
 */
package com.SoldeBex.Map;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/// \brief Map from a tuple of integers to a value; values come back in the order they were first put
public class HashMap_Integers<V>
{
    protected final LinkedHashMap<HashKey_Integers, V> map = new LinkedHashMap<>();

    /// \brief Store the value under the keys, replacing what they held
    public void put(V value, int... keys)
    {
        // Putting under keys already present replaces the value but keeps the entry's first
        // position in the order.
        map.put(new HashKey_Integers(keys), value);
    }

    /// \return the value under the keys, null when there is none
    public V get(int... keys)
    {
        return map.get(new HashKey_Integers(keys));
    }

    public boolean containsKey(int... keys)
    {
        return map.containsKey(new HashKey_Integers(keys));
    }

    /// \return the values, in the order their keys were first put
    public ArrayList<V> getValues()
    {
        // A new list, so changing it leaves the map as it is.
        return new ArrayList<>(map.values());
    }

    public int size()
    {
        return map.size();
    }

    public void clear()
    {
        map.clear();
    }
}
