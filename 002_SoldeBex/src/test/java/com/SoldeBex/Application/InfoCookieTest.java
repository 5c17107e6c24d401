/*
 * Points the shared application data at an empty temporary home directory, then expects a freshly
 * built InfoCookie to report itself not valid.
 */
package com.SoldeBex.Application;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Shared.SharedApplicationData;

class InfoCookieTest
{
    @Test
    void noCookieIsNotValid(@TempDir Path home)
    {
        SharedApplicationData.singleton().setHomePath(home.toString());
        assertFalse(new InfoCookie().isValid());
    }
}
