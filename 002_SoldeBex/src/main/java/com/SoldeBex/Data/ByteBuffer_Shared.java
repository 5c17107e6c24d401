/*
 * Hands out one reusable ByteBuffer per integer slot and replaces it with a larger one only when a
 * bigger size is asked for; access to the map is synchronized. Callers sharing a slot get the same
 * buffer, so its contents last only until the next request for that slot.
 */
package com.SoldeBex.Data;

import java.nio.ByteBuffer;
import java.util.HashMap;

/// \brief Byte buffers kept for reuse, one per slot, grown as asked
public class ByteBuffer_Shared
{
    protected static final HashMap<Integer, ByteBuffer> buffers = new HashMap<>();

    /// \return the slot's buffer, cleared, holding at least size bytes
    public static synchronized ByteBuffer buffer(int slot, int size)
    {
        ByteBuffer buffer = buffers.get(slot);
        // Asking for 100 and then 50 bytes on one slot returns the same 100-byte buffer, whose
        // limit after clear is 100, not 50.
        if (buffer == null || buffer.capacity() < size)
        {
            buffer = ByteBuffer.allocate(size);
            buffers.put(slot, buffer);
        }
        buffer.clear();
        return buffer;
    }
}
