/*
 * Lets callers walk items in order and restart from the first; every call may throw.
 */
package com.SoldeBex.Data;

/// \brief Goes through items one by one, and can start over from the first
public interface ResetableIterator<T>
{
    boolean hasNext() throws Exception;

    T next() throws Exception;

    /// \brief Start over: the next item is the first again
    void reset() throws Exception;
}
