package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

/// The dictionary page of the SEG-Y import on dictionary files that the test writes
class SegyFilePageTest
{
    /// A dictionary file without the source and receiver positions holds the page; the standard entries complete it
    @Test
    void aDictionaryThatIsNoPreStackOneLeavesThePageIncomplete(@TempDir Path dir) throws Exception
    {
        SegyWizardSettings settings = new SegyWizardSettings();
        SegyFilePage page = new SegyFilePage(settings);
        settings.dictionary.setFileName(dir.resolve("empty" + Segy_Dictionary.FILE_EXTENSION).toString());
        assertFalse(page.isPageComplete());
        assertFalse(page.nextButton.isEnabled());

        settings.dictionary.addDefaultEntries();
        settings.dictionary.setFileName(dir.resolve("standard" + Segy_Dictionary.FILE_EXTENSION).toString());
        assertTrue(page.isPageComplete());
    }
}
