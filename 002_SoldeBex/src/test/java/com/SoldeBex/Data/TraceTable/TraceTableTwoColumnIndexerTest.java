/*
 * Fills a TraceTable_TwoColumnIndexer in two passes: the first counts how often each pair of a and
 * b values occurs, and the second supplies one value for each counted occurrence. The helper
 * counts the pair (1,2) twice and the pair (3,4) once.
 */
package com.SoldeBex.Data.TraceTable;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTableTwoColumnIndexerTest
{
    @TempDir
    Path dir;

    TraceTable_TwoColumnIndexer firstPass() throws Exception
    {
        TraceTable_TwoColumnIndexer indexer = new TraceTable_TwoColumnIndexer(dir.resolve("t").toString(), "a", "b");
        indexer.prepare_FirstPass(3);
        indexer.add_FirstPass(1, 2);
        indexer.add_FirstPass(1, 2);
        indexer.add_FirstPass(3, 4);
        indexer.prepare_SecondPass();
        return indexer;
    }

    @Test
    void moreValuesThanCountedForAPairIsRefused() throws Exception
    {
        TraceTable_TwoColumnIndexer indexer = firstPass();
        indexer.add_SecondPass(3, 4, 9);
        // The pair (3,4) was counted once, so a second value for it is refused.
        assertThrows(Exception.class, () -> indexer.add_SecondPass(3, 4, 10));
    }

    @Test
    void missingValueFailsTheFinish() throws Exception
    {
        TraceTable_TwoColumnIndexer indexer = firstPass();
        indexer.add_SecondPass(1, 2, 7);
        indexer.add_SecondPass(3, 4, 9);
        // The pair (1,2) was counted twice but given only one value, so finishing fails and the
        // indexer is left invalid.
        assertThrows(Exception.class, indexer::finished_SecondPass);
        assertFalse(indexer.valid());
    }
}
