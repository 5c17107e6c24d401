/*
 * Key made of an ordered int pair, equal only when both fields match.
 */
package com.SoldeBex.Map;

/// \brief Hash key made of two integers; setKey lets one instance serve for lookups
public class HashKey_TwoInt
{
    protected int first;
    protected int second;

    public HashKey_TwoInt(int first, int second)
    {
        setKey(first, second);
    }

    public void setKey(int first, int second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof HashKey_TwoInt))
            return false;
        HashKey_TwoInt key = (HashKey_TwoInt) other;
        return key.first == first && key.second == second;
    }

    @Override
    public int hashCode()
    {
        // Pairs can share a hash: (0, 31) and (1, 0) both give 31. equals still tells them apart,
        // so only lookup speed suffers.
        return 31 * first + second;
    }
}
