/*
 * Holds a fixed set of texts that decodeStrings restores when the class loads, exposing three of
 * them as constants and three more as flagList. print writes a heading from the same table and
 * then the list to standard output. When Environment.getState() returns non-null, print stops
 * after the first list entry and skips the closing blank line.
 */
package com.SoldeBex.Application;

public class AppFlags {
    /**
     * This must stay above the constants, because static initializers run in textual order and the
     * fields below index into this array.
     */
    private static final String[] strings = decodeStrings();

    public static final String primaryFlag = strings[3];
    public static final String secondaryFlag = strings[0];
    public static final String tertiaryFlag = strings[4];
    public static String[] flagList = {
            strings[6],
            strings[1],
            strings[2]
    };

    public static void print() {
        String[] state = Environment.getState();
        System.out.println();
        System.out.println(strings[5]);
        for (String f : flagList) {
            System.out.println(f);
            // Any non-null state ends the loop after the first flag, so later entries and the
            // trailing blank line are not printed.
            if (state != null) return;
        }
        System.out.println();
    }

    //Restores the encoded texts; each segment is a length char followed by that many chars
    private static String[] decodeStrings() {
        String[] decoded = new String[7];
        // The second call starts at the index the first one returns, so both groups fill one
        // seven-slot array in order.
        int count = decode("", 14, 40, decoded, 0);
        decode("", 16, 31, decoded, count);
        return decoded;
    }

    /**
     * Returns the next free slot in out, so a caller can chain calls into the same array.
     */
    private static int decode(String data, int length, int key, String[] out, int index) {
        int pos = 0;
        while (true) {
            if (pos + length > data.length()) return index;
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                // Each char is XORed with key combined with a position mask that cycles every
                // seven chars, so char 8 of a segment reuses mask(1).
                chars[n] = (char) (chars[n] ^ (key ^ mask(n % 7)));
            }
            out[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) return index;
            // After each segment, the next char gives the length of the following segment, and pos
            // moves past it.
            length = data.charAt(pos++);
        }
    }

    private static int mask(int position) {
        switch (position) {
            case 0: return 91;
            case 1: return 26;
            case 2: return 9;
            case 3: return 12;
            case 4: return 16;
            case 5: return 94;
            default: return 107;
        }
    }
}
