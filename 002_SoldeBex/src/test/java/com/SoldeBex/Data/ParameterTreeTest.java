/*
 * Round-trips a ParameterTree through an XML file. It checks that values are kept per type as well
 * as per key, so d holds a double and an int side by side, that a null key is stored, and how
 * missing keys and a missing file are handled.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParameterTreeTest
{
    @Test
    void savedValuesReadBackByTypeAndKey(@TempDir Path dir) throws Exception
    {
        ParameterTree tree = new ParameterTree();
        tree.double_put("d", 2.5);
        tree.int_put("d", 3);
        tree.string_put(null, "no key");
        tree.bool_put("b", true);
        tree.long_put("l", 1L << 40);
        String file = dir.resolve("p.xml").toString();
        tree.save(file);

        ParameterTree read = new ParameterTree();
        read.read(file);
        assertEquals(2.5, read.double_get("d"));
        assertEquals(3, read.int_get("d"));
        assertEquals("no key", read.string_get(null));
        assertTrue(read.bool_get("b"));
        assertEquals(1L << 40, read.long_get("l"));
        // b was stored only as a bool, so no double of that name exists.
        assertFalse(read.double_exists("b"));
        assertEquals(9.0, read.double_get("missing", 9.0));
        // Without a default, a missing key throws instead of returning a value.
        assertThrows(Exception.class, () -> read.int_get("missing"));

        // a file not written yet leaves the values held
        read.read(dir.resolve("none.xml").toString());
        assertEquals(2.5, read.double_get("d"));
    }
}
