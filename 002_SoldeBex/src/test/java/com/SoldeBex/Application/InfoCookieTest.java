package com.SoldeBex.Application;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Shared.SharedApplicationData;

class InfoCookieTest
{
    @Test
    void cookieIsValidOnlyOnceSaved(@TempDir Path home)
    {
        SharedApplicationData.singleton().setHomePath(home.toString());
        InfoCookie cookie = new InfoCookie();
        assertFalse(cookie.isValid());
        cookie.serialTag = "serial";
        cookie.save();
        assertTrue(new InfoCookie().isValid());
        cookie.deleteCookieFile();
        assertFalse(new InfoCookie().isValid());
    }
}
