/*
 * Wraps one int as a map key whose hash is the int itself.
 */
package com.SoldeBex.Map;

/// \brief Hash key made of one integer; setKey lets one instance serve for lookups
public class HashKey_Integer
{
    protected int key;

    public HashKey_Integer(int key)
    {
        setKey(key);
    }

    public void setKey(int key)
    {
        // Don't call this on an instance stored as a map key: its hash would change and the entry
        // could no longer be found.
        this.key = key;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof HashKey_Integer && ((HashKey_Integer) other).key == key;
    }

    @Override
    public int hashCode()
    {
        return key;
    }
}
