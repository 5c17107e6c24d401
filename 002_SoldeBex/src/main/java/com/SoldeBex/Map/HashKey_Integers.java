/*
 * Key made of an int tuple compared element by element, so order and length both count: (1, 2) and
 * (2, 1) are different keys.
 */
package com.SoldeBex.Map;

import java.util.Arrays;

/// \brief Hash key made of any number of integers; setKey lets one instance serve for lookups
public class HashKey_Integers
{
    protected int[] keys;

    public HashKey_Integers(int... keys)
    {
        setKey(keys);
    }

    public void setKey(int... keys)
    {
        // The clone stops later changes to the caller's array from altering the key or its hash.
        this.keys = keys.clone();
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof HashKey_Integers && Arrays.equals(keys, ((HashKey_Integers) other).keys);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(keys);
    }
}
