package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

class SegyImportActionTest
{
    @TempDir
    Path dir;

    static final IProgressMonitor QUIET = new IProgressMonitor()
    {
        public void setPercentDone(double percent) {}
        public void setMessage_Level1(String message) {}
        public void setMessage_Level2(String message) {}
    };

    /// An IEEE float SEG-Y file of 4-sample traces, one per sample value given
    Path segy(float... traceValues) throws Exception
    {
        ByteBuffer buffer = ByteBuffer.allocate(3600 + traceValues.length * (240 + 16));
        buffer.putShort(3216, (short) 2000).putShort(3220, (short) 4).putShort(3224, (short) 5);
        for (int t = 0; t < traceValues.length; t++)
            for (int s = 0; s < 4; s++)
                buffer.putFloat(3600 + t * 256 + 240 + 4 * s, traceValues[t]);
        Path file = dir.resolve("line.sgy");
        Files.write(file, buffer.array());
        return file;
    }

    SegyImportAction action(Path file) throws Exception
    {
        SegyImportAction action = new SegyImportAction();
        action.dictionary = new Segy_Dictionary();
        action.dictionary.addDefaultEntries();
        action.parameters.string_put(SegyImportAction.PROJECTS_PATH, dir.toString());
        action.parameters.string_put(SegyImportAction.PROJECT_NAME, "line1");
        action.parameters.stringList_put(SegyImportAction.FILES, new ArrayList<>(List.of(file.toString())));
        return action;
    }

    /// The project creator asks for header entries under hidden names, which no dictionary holds: it refuses, and no project is left
    @Test
    void importStopsWithTheCreatorsRefusal() throws Exception
    {
        SegyImportAction action = action(segy(1, 2));
        assertFalse(action.execute(QUIET));
        assertTrue(action.hasError);
        assertFalse(Files.exists(dir.resolve("line1")));
    }

    @Test
    void emptyTracesAreLeftOut() throws Exception
    {
        Path file = segy(1, 0, 3);
        SegyImportAction action = action(file);
        action.skipEmpty = true;
        Segy segy = new Segy();
        segy.setFileName(file.toString());
        segy.setSegyDictionary(action.dictionary);
        Ensemble block = action.readBlock(segy, 0, 3);
        assertEquals(2, block.traceCount());
        assertEquals(3f, block.trace(1).data().getSample(0));
        assertEquals(2f, block.trace(0).data().getSampleInterval());
    }

    @Test
    void missingFileIsAnError() throws Exception
    {
        SegyImportAction action = action(dir.resolve("none.sgy"));
        assertFalse(action.execute(QUIET));
        assertTrue(action.errorMessage.contains("none.sgy"));
    }

    /// SegyImportAction2, the marine 2D import: its parameter keys are hidden strings (null), so one text stands for
    /// all of them; it opens the dictionary and counts the traces of its files, then finds no input folder under that text
    @Test
    void marineImportReadsItsFilesThenStopsAtTheHiddenInputFolder() throws Exception
    {
        Path file = segy(1, 2, 3);
        Segy_Dictionary dictionary = new Segy_Dictionary();
        dictionary.addDefaultEntries();
        String dictionaryFile = dir.resolve("line" + Segy_Dictionary.FILE_EXTENSION).toString();
        dictionary.setFileName(dictionaryFile);
        SegyImportAction2 action = new SegyImportAction2();
        action.parameters.string_put(null, dictionaryFile);
        action.parameters.stringList_put(null, new ArrayList<>(List.of(file.toString())));
        assertFalse(action.execute(QUIET));
        assertTrue(action.hasError);
        assertEquals(3, action.totalTraceCount);
        assertEquals(1, action.segyFiles.size());
    }

    /// The marine import reads a file's traces through a stream opened in a hidden (blank) mode, which fails: the scan
    /// and the append hand the failure to execute, which reports it instead of saving the data set without those traces
    @Test
    void marineImportPassesOnAFailureToReadAFilesTraces() throws Exception
    {
        SegyImportAction2 action = new SegyImportAction2();
        action.segyDictionary.addDefaultEntries();
        action.fileIdColumn = action.fileTable.column_append("Id", DataType.Int);
        action.fileNameColumn = action.fileTable.column_append("Name", DataType.Text);
        action.fileFolderColumn = action.fileTable.column_append("Folder", DataType.Text);
        Segy segy = new Segy();
        segy.setFileName(segy(1, 2, 3).toString());
        segy.setSegyDictionary(action.segyDictionary);
        assertThrows(IllegalArgumentException.class, () -> action.scanSegyBounds(segy, QUIET));
        assertThrows(IllegalArgumentException.class, () -> action.appendSegyTraces(segy, QUIET));
        assertEquals(0, action.tracesWritten);
    }
}
