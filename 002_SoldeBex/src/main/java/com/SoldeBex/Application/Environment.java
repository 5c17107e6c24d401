/*
 * Gathers facts about the running machine into static fields when the class loads: host name,
 * operating system, architecture, Java runtime, user and a hardware address, plus the program
 * version from ChangeLog_Flatirons. init stores the command-line arguments by position in e, and
 * print writes the machine facts one per line. The state array and the debug flag are static
 * values shared by every caller; nothing in this class sets isDebug.
 */
package com.SoldeBex.Application;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

import com.SoldeBex.Shared.ChangeLog_Flatirons;

/// \brief What the program knows of the machine it runs on
/// The state and the stored registration are the code's own switches: they hold what is set and start as null.
public class Environment
{
    protected static String[] state = null;
    protected static boolean isDebug = false;

    /**
     * These are computed once, in declaration order, when the class is first used; a host or
     * address that cannot be read becomes an empty text.
     */
    public static final String hostDetail = host();
    public static final String systemDetail = System.getProperty("os.name") + " " + System.getProperty("os.version");
    public static final String platformDetail = System.getProperty("os.arch");
    public static final String runtimeDetail = System.getProperty("java.vendor") + " " + System.getProperty("java.version");
    public static final String userDetail = System.getProperty("user.name");
    /// The hardware address of the first network interface that has one, as 12 hex digits; empty when none has
    public static final String macAddress = mac();

    /// The command-line arguments by position, set by init
    public static HashMap<Integer, String> e = new HashMap<>();
    /// The program's version, for window titles
    public static String version = String.valueOf(ChangeLog_Flatirons.singleton().currentVersion());

    /// \brief Take the command-line arguments
    public static void init(String[] args)
    {
        // Clearing first drops arguments from an earlier call, so "a b" after "x y z" leaves keys
        // 0 and 1 only.
        e.clear();
        for (int i = 0; i < args.length; i++)
            e.put(i, args[i]);
    }

    /// \brief Print what is known of the machine
    public static void print()
    {
        System.out.println(hostDetail);
        System.out.println(systemDetail);
        System.out.println(platformDetail);
        System.out.println(runtimeDetail);
        System.out.println(userDetail);
        // An empty address prints as an empty line.
        System.out.println(macAddress);
    }

    public static String[] getState()
    {
        return state;
    }

    public static void setState(String[] newState)
    {
        // The array is stored as given, so later changes to it show through getState.
        state = newState;
    }

    /// \return registration data stored on this machine; none is
    public static String[] getStoredRegistration()
    {
        // Always returns null.
        return null;
    }

    public static boolean getIsDebug()
    {
        return isDebug;
    }

    /// \return the directory that holds the program's classes or jar
    public static String getExecuteableDirectory()
    {
        try
        {
            File location = new File(Environment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // Running from a jar gives the jar's folder; running from a class directory gives that
            // directory itself.
            return (location.isFile() ? location.getParentFile() : location).getPath();
        }
        catch (Exception e)
        {
            // Any failure, such as a code location that is not a file URI, falls back to the
            // working directory.
            return System.getProperty("user.dir");
        }
    }

    protected static String host()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    protected static String mac()
    {
        try
        {
            // Interfaces are tried in the order the system lists them, and the first one that
            // passes the checks wins.
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                byte[] address = network.getHardwareAddress();
                // Only non-loopback interfaces with a 6-byte address count; all others are
                // skipped.
                if (address == null || address.length != 6 || network.isLoopback())
                    continue;
                StringBuilder hex = new StringBuilder();
                for (byte b : address)
                    hex.append(String.format("%02X", b));
                return hex.toString();
            }
        }
        catch (Exception e)
        {
        }
        // Reached when no interface qualifies or the listing throws.
        return "";
    }
}
