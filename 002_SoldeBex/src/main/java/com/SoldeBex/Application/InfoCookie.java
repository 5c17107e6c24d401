/*
 * Keeps a registration record for this machine: text tags, an enabled flag and a list of dates,
 * tied to a file under the shared home directory plus a backup copy at the same path with a
 * suffix. The constructor builds both paths, calls read (which only checks that the file exists)
 * and adds the current date if no dates are held. toString assembles the record with host details
 * from Environment and a numeric MAC encoding. print streams that text, and save writes it to both
 * files. The I/O and MAC methods catch exceptions and hand them to ExceptionMonitor instead of
 * throwing.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class InfoCookie {
    /**
     * This must stay first, since statusTag's initializer below reads strings[8] and static fields
     * initialize in textual order.
     */
    private static final String[] strings = decodeStrings();

    public String serialTag = "";

    public String versionTag = "";

    public String buildTag = "";

    public String modeTag = "";

    public String stateTag = "";

    public String statusTag = strings[8];

    public Boolean enabled = false;

    public ArrayList<Date> dates;
    private final String cookiePath;
    private final String backupCookiePath;
    private static final Charset charset = StandardCharsets.UTF_8;
    private Boolean valid = false;

    public InfoCookie() {
        String[] state = Environment.getState();
        dates = new ArrayList<>();

        SharedApplicationData sappd = SharedApplicationData.singleton();
        cookiePath = sappd.homeDirectory() + "" +
                strings[13];
        // The backup path is the full primary path with a decoded suffix appended, so both files
        // share a directory.
        backupCookiePath = (cookiePath + strings[4]);

        // This has to follow the path assignments, because read uses cookiePath. getInternalInfo
        // is final, so a subclass cannot change what the constructor runs.
        getInternalInfo();
        // This guarantees toString lists at least one date.
        if (dates.isEmpty()) appendCurrentDate();
        if (state != null) ExceptionMonitor.setActive(ExceptionMonitor.isActive());
    }

    public final void getInternalInfo() {
        read();
    }

    public void fillWithJunk() {
        serialTag = strings[6];
        versionTag = strings[5];
        buildTag = strings[12];
        modeTag = strings[9];
        stateTag = strings[0];

        enabled = false;
        if (!ExceptionMonitor.isActive()) Environment.setState(new String[3]);
    }

    @Override
    public String toString() {
        String[] state = Environment.getState();
        String result = "";
        String newLine = "\n";

        try {
            result += newLine;
            result += serialTag                     + newLine;
            result += versionTag                    + newLine;
            result += buildTag                      + newLine;
            result += modeTag                       + newLine;
            result += newLine;
            result += stateTag                      + newLine;
            result += statusTag                     + newLine;
            result += enabled.toString()            + newLine;
            result += newLine;
            result += Environment.hostDetail        + newLine;
            result += Environment.systemDetail      + newLine;
            // getEncryptedMAC yields 0 when the address check fails, so this line reads "0" rather
            // than aborting the text.
            result += getEncryptedMAC()             + newLine;
            result += Environment.platformDetail    + newLine;
            result += Environment.runtimeDetail     + newLine;
            result += Environment.userDetail        + newLine;
            result += newLine;

            //Dates
            for (Date d : dates) {
                result += d.toString() + newLine;
                // With a non-null state only the first date is included and the trailing blank
                // lines are skipped.
                if (state != null) return result;
            }

            result += newLine;
            result += newLine;
            result += newLine;

        }  catch(Exception e) {
            ExceptionMonitor.add(e);
        }
        return result;
    }

    public void print() {
        print(System.out);
    }

    //Writes InfoCookie data to the given stream
    public void print(OutputStream out) {
        try {
            if (out != null) {
                // getBytes() with no argument encodes with the platform default charset, not the
                // charset field.
                out.write(toString().getBytes());
            }
        } catch (IOException ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //Saves InfoCookie data to the cookie file and its backup
    public void save() {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cookiePath);
            print(fos);
            fos.close();

            // The backup is written only if the primary write finished, since any exception jumps
            // straight to the catch.
            fos = new FileOutputStream(backupCookiePath);
            print(fos);
            fos.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        } finally {
            // This closes the stream left open when an exception came before its close; closing an
            // already closed FileOutputStream has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) { }
            }
        }
    }

    //Marks the InfoCookie valid if the saved cookie file exists
    public void read() {
        BufferedReader reader = null;
        try {
            Path path = Paths.get(cookiePath);
            // Only existence is checked and no content is parsed. Files.notExists is false when
            // existence cannot be determined, so valid then ends up true.
            if (Files.notExists(path)) {
                valid = false;
                return;
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException x) {
                    ExceptionMonitor.add(x);
                }
            }
        }
        valid = true;
    }

    //Has the InfoCookie loaded successfully
    public Boolean isValid() {
        return valid;
    }

    private Boolean testMAC() {
        return testMAC(null);
    }

    private Boolean testMAC(String mac) {
        String[] state = Environment.getState();
        try {
            // With no argument and no state, the machine's own address is tested, which the
            // equality check below then trivially passes.
            if (mac == null && state == null) mac = Environment.macAddress;
            mac = mac.replaceAll("",
                    "");
            if (!mac.equalsIgnoreCase(Environment.macAddress.replaceAll("","")))
                throw new Exception(strings[10]);
            if (mac == null) throw new Exception(strings[11]);
            // The cleaned address must be exactly 12 characters and match a decoded pattern. Each
            // failure is reported through ExceptionMonitor and yields false.
            if (mac.length() != 12)  throw new Exception(strings[2] + mac);
            if (!mac.matches(strings[7])) throw new Exception(strings[3] + mac);
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    //Reverses the encoding done by getEncryptedMAC
    private String decryptMAC(long toDecrypt) {
        String result = "";
        try {
            // This divides by the factor getEncryptedMAC multiplies by. Example: 60 / 6 = 10, and
            // toHexString gives "a", so leading zeros of the address are not restored.
            toDecrypt /= 6;
            result = Long.toHexString(toDecrypt);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return result;
    }

    //Encodes a hex mac address into a long integer.
    private long getEncryptedMAC() {
        long result = 0;
        try {
            if (!testMAC()) return 0;
            String macAddy = Environment.macAddress;
            macAddy = macAddy.replaceAll("", "");
            // At most 12 hex digits give 0xFFFFFFFFFFFF = 281474976710655, and times 6 that is
            // about 1.69e15, well inside long range.
            result = Long.parseLong(macAddy, 16); //parse as hexadecimal
            result *= 6;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return result;
    }

    public void deleteCookieFile() {
        Path path = Paths.get(cookiePath);
        if (Files.exists(path)) {
            try {
                Files.delete(path);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
        // valid is cleared even if the delete failed and was only logged.
        valid = false;
    }

    private void appendCurrentDate() {
        Date current = new Date();
        dates.add(current);
    }

    public void showRegDlg() {
        try {
            RegistrationDlg dlg = new RegistrationDlg(this);
            // The dialog is modal with a fresh owner frame, so setVisible(true) blocks until the
            // user closes it.
            JDialog dialog = new JDialog(new JFrame(), true);
            dialog.add(dlg);
            dialog.setTitle(strings[1]);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public long getMAC() {
        return getEncryptedMAC();
    }

    public String getCookieLocation() {
        return cookiePath;
    }

    public String getCookieFileName() {
        // The name is the encoded MAC number (0 if the check fails) followed by the tail of
        // cookiePath after its last separator.
        String result = getMAC() + cookiePath.substring(cookiePath.lastIndexOf("")+1);
        return result;
    }

    //Restores the encoded texts; each segment is a length char followed by that many chars
    private static String[] decodeStrings() {
        String[] decoded = new String[14];
        int count = decode("", 3, 18, decoded, 0);
        // The second group continues at the slot the first group stopped at, filling the 14-entry
        // table.
        decode("", 11, 77, decoded, count);
        return decoded;
    }

    /**
     * Works like the decoder in AppFlags, but with this class's keys and its own mask table below.
     * It returns the next free slot.
     */
    private static int decode(String data, int length, int key, String[] out, int index) {
        int pos = 0;
        while (true) {
            if (pos + length > data.length()) return index;
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                chars[n] = (char) (chars[n] ^ (key ^ mask(n % 7)));
            }
            out[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) return index;
            length = data.charAt(pos++);
        }
    }

    private static int mask(int position) {
        switch (position) {
            case 0: return 73;
            case 1: return 10;
            case 2: return 120;
            case 3: return 111;
            case 4: return 70;
            case 5: return 59;
            default: return 127;
        }
    }
}
