/*
 * Checks that the licence panel's Save copies the panel's fields back into the LicenseManager and
 * retries the checkout. After each test the panel's stored strings are put back to null.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Application.Environment;

class LicenseTest
{
    @AfterEach
    void clearStoredStrings()
    {
        // the checkout sets the panel's switch; later tests start from null as the program does
        ConfigPanel.setStrings(null);
    }

    /// The preference keys are hidden strings (null at run time), so what saveSettings writes and
    /// loadSettings reads back cannot be observed; the test checks what Save stores in the LicenseManager
    /// and that the retried checkout reaches the licence server, which refuses.
    @Test
    void saveStoresTheFieldsAndTheRefusedCheckoutLeavesItUnsaved(@TempDir Path dir) throws Exception
    {
        File licenseFile = dir.resolve("license.dat").toFile();
        assertTrue(licenseFile.createNewFile());

        // Initialises the environment with no arguments before the manager is built.
        Environment.init(new String[0]);
        LicenseManager manager = new LicenseManager();
        manager.featureName = "statics";
        manager.featureVersion = "1.0";
        manager.setPrimaryServer("alpha");
        manager.setSecondaryServer("beta");
        manager.setLastServer("omega");
        manager.setLastPort("27001");
        manager.setLicenseFile(licenseFile.getPath());

        // The panel takes its field values from the manager now, so the later changes to the
        // manager are not seen by the panel.
        ConfigPanel panel = new ConfigPanel(manager);
        // changed behind the panel: Save puts the panel's fields back
        manager.setPrimaryServer("changed");
        manager.setLastPort("");
        manager.setLicenseFile("");

        // Save writes the panel's fields into the manager and tries a checkout, which is refused.
        panel.save();

        // A refused checkout leaves the panel unsaved and nothing checked out.
        assertFalse(panel.getSaved());
        assertFalse(manager.isCheckedOut());
        assertEquals("alpha", manager.getPrimaryServer());
        assertEquals("beta", manager.getSecondaryServer());
        assertEquals("omega", manager.getLastServer());
        assertEquals("27001", manager.getLastPort());
        // The primary port was never set, so it stays empty.
        assertEquals("", manager.getPrimaryPort());
        assertEquals(licenseFile.getPath(), manager.getLicenseFile());
        // the licence file was handed to the server, which refused it
        assertTrue(manager.getErrorMessage().contains(licenseFile.getPath()));
    }
}
