/*
 * Decodes big-endian IBM System/360 floats, one at a time or into an array from the start of a
 * buffer.
 */
package com.SoldeBex.Tools;

/// \brief Helpers that read values out of byte arrays
public class Tools_ByteArray
{
    /// \brief The IBM System/360 single-precision float at offset of bytes, big-endian: sign, base-16 exponent biased by
    /// 64, 24-bit fraction
    public static float extractFloatUsingIBM(byte[] bytes, int offset)
    {
        int bits = ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16) | ((bytes[offset + 2] & 0xff) << 8)
                | (bytes[offset + 3] & 0xff);
        int fraction = bits & 0x00ffffff;
        // A zero fraction gives +0, whatever the sign and exponent bits.
        if (fraction == 0)
            return 0.0f;
        int exponent = (bits >>> 24) & 0x7f;
        // The value is fraction × 16^(exponent−64) ÷ 2^24. Bytes 41 10 00 00 give exponent 65 and
        // fraction 2^20, so 2^20 × 2^(4−24) = 1.0.
        double value = Math.scalb((double) fraction, 4 * (exponent - 64) - 24);
        // Magnitudes beyond float range become infinity on the cast; the sign bit is applied last.
        return (float) (bits < 0 ? -value : value);
    }

    /// \brief Fill values with the IBM floats that bytes holds, four bytes each
    public static void populateFloatUsingIBM(byte[] bytes, float[] values)
    {
        // Trailing bytes short of four are ignored, and values beyond count keep what they held.
        int count = Math.min(values.length, bytes.length / 4);
        for (int i = 0; i < count; i++)
            values[i] = extractFloatUsingIBM(bytes, 4 * i);
    }
}
