/*
 * Holds license server settings in one shared instance and uses them to check out a FlexLM feature
 * license. loadSettings fills the server and port fields from environment variables, falling back
 * to user preferences per pair, and saveSettings writes them back. verifyLicense records the
 * feature name and version, may first install a configuration service, then calls checkoutLicense,
 * which turns the fields into a server spec through buildServerSpec and asks a License for one
 * seat. If that fails, a modal ConfigPanel dialog is shown. Messages and preference and
 * environment keys are looked up by index in a string table that the static initializer fills
 * once.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
import com.BrasaLin.Refraction.RefractionSession;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.westerngeco.omega.io.OmegaIoServer;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Reached through getInstance, which creates one instance on first use and caches it in the static
 * field instance; the protected constructor keeps code outside the package and subclasses from
 * making others.
 */
public class LicenseManager implements FlexlmConstants {
    
    // c'tor
    protected LicenseManager() {
        // ConfigPanel's stored strings are only tested for null here; a non-null array makes this
        // construction bump the RefractionSession counter below.
        String[] preferenceStoredStrings = ConfigPanel.getStrings();
                
        // Every field starts empty rather than null, so the length() checks in loadSettings and
        // buildServerSpec work before any setter runs.
        checkedOut = false;
        featureName = "";
        featureVersion = "";
        errorMessage = "";
           
        primaryPort = "";
        primaryServer = "";
        secondaryPort = "";
        secondaryServer = "";
        tertiaryPort = "";
        tertiaryServer = "";
        altServer = "";
        altPort = "";
        extraServer = "";
        extraPort = "";
        lastServer = "";
        lastPort = "";
        
        licenseFile = "";
                
        // When the environment map holds this table value, the listed preference entries are
        // blanked before anything reads them.
        if (Environment.e.containsValue (strings[44]))
            resetPreferences();
        
        if (preferenceStoredStrings != null) {
            // The counter is a static in RefractionSession; buildServerSpec replaces ConfigPanel's
            // strings only while it is still zero, so incrementing it here stops that replacement.
            int count = RefractionSession.getCounter();
            count++;
            RefractionSession.setCounter(count);
            
        }
            
    }
    
    /**
     * Set only by checkoutLicense when it fails; a later success doesn't clear it, so it may
     * describe an earlier attempt.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
    
    /**
     * Blanks a set of stored preference entries
     */
    private void resetPreferences() {
        // Writes empty values instead of removing keys, and any failure is handed to
        // ExceptionMonitor, so the constructor carries on.
        try {
            Preferences userPreferences = Preferences.userRoot();
            userPreferences.put(strings[40], "");
            userPreferences.put(strings[41], "");
            userPreferences.put(strings[24], "");
            userPreferences.put(strings[39], "");
            userPreferences.put(strings[14], "");
            userPreferences.put(strings[2], "");
            userPreferences.put(strings[54], "");
            userPreferences.put(strings[38], "");
            userPreferences.put(strings[8], "");
            userPreferences.put(strings[51], "");
            userPreferences.put(strings[27], "");
            userPreferences.put(strings[49], "");
            userPreferences.put(strings[6], "");
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }    
    
    /**
     * Loads the server settings from the environment, falling back to the
     * user preferences for each server whose port is not set there.
     * The license file always comes from the preferences.
     */
    public void loadSettings() {
        try {
            Preferences userPreferences = Preferences.userRoot();
            try {            
                // Environment values go into all twelve fields first; an unset variable yields
                // null, which each setter turns into an empty string.
                setPrimaryPort(System.getenv(strings[47]));
                setSecondaryPort(System.getenv(strings[12]));
                setTertiaryPort(System.getenv(strings[30]));
                setPrimaryServer(System.getenv(strings[42]));
                setSecondaryServer(System.getenv(strings[1]));
                setTertiaryServer(System.getenv(strings[46]));
                setAltPort(System.getenv(strings[3]));
                setAltServer(System.getenv (strings[29]));
                setExtraPort(System.getenv (strings[26]));
                setExtraServer(System.getenv (strings[50]));
                setLastPort(System.getenv (strings[25]));
                setLastServer(System.getenv (strings[21]));

                // A pair falls back to preferences only when its port is empty, and the server is
                // replaced along with it. For example, a server set in the environment with no
                // port variable is overwritten by the stored server.
                if (tertiaryPort.length() == 0) {
                    setTertiaryPort(
                    userPreferences.get(strings[20], ""));
                    setTertiaryServer(userPreferences.get(strings[48], ""));
                }

            } catch (Exception e) {
                // Each inner catch rethrows, so the first failure skips the remaining fallbacks
                // and the license file, and the outer catch logs it.
                throw e;
            }

            try {

                if (secondaryPort.length() == 0) {
                    setSecondaryPort(
                            userPreferences.get(strings[22], ""));
                    setSecondaryServer(userPreferences.get(strings[53], ""));
                }
                
            } catch (Exception e) {
                throw e;
            }

            try {
                if (primaryPort.length() == 0) {
                    setPrimaryPort(
                            userPreferences.get(strings[36], ""));
                    setPrimaryServer(userPreferences.get(strings[9], ""));
                }
                
            } catch (Exception e) {
                throw e;
            }

            try {
                if (lastPort.length() == 0) {
                    setLastPort(
                            userPreferences.get(strings[18], ""));
                    setLastServer(userPreferences.get(strings[0], ""));
                }
                
            } catch (Exception e) {
                throw e;
            }

            try {
                if (extraPort.length() == 0) {
                    setExtraPort(
                            userPreferences.get(strings[58], ""));
                    setExtraServer(userPreferences.get(strings[33], ""));
                }
                
            } catch (Exception e) {
                throw e;
            }
            
            try {
                if (altPort.length() == 0) {
                    setAltPort(
                            userPreferences.get(strings[59], ""));
                    setAltServer(userPreferences.get(strings[37], ""));
                }
                
            } catch (Exception e) {
                throw e;
            }

            // The license file has no environment source; it is always read from preferences and
            // is empty when unset.
            setLicenseFile(userPreferences.get(strings[23], ""));

        } catch (Exception e) {
            ExceptionMonitor.add (e);
        }
    }
    
    /**
     * Stores the current settings in the user preferences
     */
    public void saveSettings() {
        try {
            Preferences userPreferences = Preferences.userRoot();
            // These keys are the ones loadSettings falls back to, so saved pairs are reloaded
            // whenever their port variable is unset. Fields hold values from either source, so
            // environment values get saved too.
            userPreferences.put(strings[9], primaryServer);
            userPreferences.put(strings[53], secondaryServer);
            userPreferences.put(strings[48], tertiaryServer);
            userPreferences.put(strings[36], primaryPort);
            userPreferences.put(strings[22], secondaryPort);
            userPreferences.put(strings[20], tertiaryPort);
            userPreferences.put(strings[37], altServer);
            userPreferences.put(strings[33], extraServer);
            userPreferences.put(strings[0], lastServer);
            userPreferences.put(strings[59], altPort);
            userPreferences.put(strings[58], extraPort);
            userPreferences.put(strings[18], lastPort);
            userPreferences.put(strings[23], licenseFile);

        } catch (Exception e) {
            ExceptionMonitor.add (e);
        }
    }
    
    /**
     * singleton accessor
     * @return the shared instance, or null if it could not be created
     */
    public static LicenseManager getInstance () {
        // If the constructor throws, the trace is printed and null is returned; instance stays
        // null, so the next call tries again.
        try {
            if (instance == null) {
                instance = new LicenseManager ();
            }                

            return instance;
        } catch (Exception e) {
            e.printStackTrace ();
            return null;
        }
    }
    
    /**
     * Convenience method for vendor info; exits if it cannot be created
     */
    private static VendorInfo createVendorInfo() {                
        // A FlexlmException from AppVendorInfo shows an error dialog and ends the JVM with status
        // 1, so whenever this method returns, it returns a created VendorInfo.
        VendorInfo info = null;
        
        try {
            info = new AppVendorInfo();  
        } catch(FlexlmException ex) {
            JOptionPane.showMessageDialog (new JFrame (), ex.getMessage (), strings[55], JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        
        return info;
    }

    /**
     * Actual helper routine for licensing
     * @param featurename - the feature to license
     * @param log - supplies the feature version
     * @return true if the license is checked out, otherwise whether the configuration dialog was saved
     */
    public Boolean verifyLicense (String featurename, IChangeLog log) {
            
        String[] preferenceStoredStrings = ConfigPanel.getStrings();
        try {
            // Kept in fields because checkoutLicense takes no arguments and reads them from there.
            featureName = featurename;
            // A null log or a null version throws here, and the catch below returns false.
            String version = log.currentVersion();
            featureVersion = version.substring (0, version.lastIndexOf (""));
            /*
             * If a configuration is required and not overridden, configure the server
             * Otherwise, check out the feature
             */
            if (PluginManager.singleton ().checkConfig () && 
                    !PluginManager.singleton ().overrideOK ()) {
                System.out.println(strings[31]);
                // The configuration check result is stored first, but any stored strings in
                // ConfigPanel replace it with a checkout attempt; without them the check alone
                // decides checkedOut.
                checkedOut = configureServer ();
                if (preferenceStoredStrings != null) {
                    checkedOut = checkoutLicense ();
                }
            } else {
                checkedOut = checkoutLicense ();
            }

            if (checkedOut) {
                return true;
            }
            else {
                // setVisible on a modal dialog blocks until it closes, so getSaved is read after
                // the user is done. The result reports whether settings were saved, not whether a
                // license was obtained: a failed checkout followed by a save returns true while
                // checkedOut stays false.
                ConfigPanel cp = new ConfigPanel (this);
                JDialog configDialog = new JDialog(new JFrame(), true);
				configDialog.add(cp);
                configDialog.setTitle (strings[57] + featureName);
                configDialog.pack();
                configDialog.setLocationRelativeTo(null);
                configDialog.setVisible(true);
                Boolean iSaved = cp.getSaved();
                return iSaved;
            }

        } catch (Exception e) {
            // Any exception, including one from building or showing the dialog, gives false.
            e.printStackTrace ();
            return false;
        }
   }                   

    /**
     * Convenience; parameterized access to feature
     * @return whether the feature was checked out; false with the error message set when it raised an error
     */
    public Boolean checkoutLicense() {
        try {
            // Name, then version, are checked for null and then for empty; each failure throws a
            // plain Exception that the last catch turns into errorMessage and false.
            if (featureName == null) {
                throw new Exception(strings[7]);
            }

            if (featureName.length() == 0) {
                throw new Exception(strings[13]);
            }
            
            if (featureVersion == null) {

                throw new Exception(strings[34]);
            }

            if (featureVersion.length() == 0) {

                throw new Exception(strings[35]);
            }            
            FeatureSpecifier spec = new FeatureSpecifier(featureName, featureVersion);

            // An empty spec means no existing license file and no pair with a port set, so no
            // checkout is attempted.
            String serverSpec = buildServerSpec();
            
            if (serverSpec.length() == 0) {
                throw new Exception(strings[19]);
            }
            
            // createVendorInfo may end the process instead of returning.
            License lic = new License(spec, serverSpec, createVendorInfo(), null);
                
            System.out.println(strings[52] + serverSpec);
                
            // Requests a single seat; the result is stored in checkedOut and returned.
            checkedOut = lic.checkout(1);
            System.out.println(strings[32]);
                
            System.out.println(strings[10] + featureName 
                        + strings[5] + lic.getFeatureSpecifier().getVersion() 
                        + strings[45] + lic.getLicenseSource().getName());

            // license is replaced whenever checkout returns, even with false; an exception leaves
            // the earlier License in place.
            license = lic;
            return checkedOut;
        } catch (FlexlmException ex) {
            // FlexlmException messages get their own prefix, separate from other failures; neither
            // path rethrows.
            errorMessage = strings[17] + ex.getMessage();
            return false;
        } catch (Exception e) {
            e.printStackTrace ();
            errorMessage = strings[11] + e.getMessage();
            return false;
        }
    }
    
    /**
     * Installs an Omega I/O server as the current plugin's config service
     * @return whether its configuration check passed
     */
    private boolean configureServer() {    
        // The new service is installed on the current plugin before it is checked, so it stays
        // installed even when checkConfig returns false; exceptions go to ExceptionMonitor and
        // yield false.
        try {
            System.out.println(strings[16]);
            OmegaIoServer service = new OmegaIoServer();
            PluginManager.singleton ().currentPlugin().setConfigService(service);
            return service.checkConfig();
        } catch (Exception e) {
            ExceptionMonitor.add (e);
            return false;
        }
    }

    public String getPrimaryServer() {
        return primaryServer;
    }

    public void setPrimaryServer(String _primaryServer) {
        // Each setter maps null to an empty string, so these fields are never null, which the
        // length() tests in loadSettings and buildServerSpec rely on.
        if (_primaryServer == null)
            _primaryServer = "";
        
        primaryServer = _primaryServer;
    }
    
    public String getPrimaryPort() {
        return primaryPort;
    }

    public void setPrimaryPort(String _primaryPort) {
        if (_primaryPort == null)
            _primaryPort = "";
        primaryPort = _primaryPort;
    }

    public String getSecondaryServer() {
        return secondaryServer;
    }

    public void setSecondaryServer(String _secondaryServer) {
        if (_secondaryServer == null)
            _secondaryServer = "";
        secondaryServer = _secondaryServer;
    }

    public String getSecondaryPort() {
        return secondaryPort;
    }

    public void setSecondaryPort(String _secondaryPort) {
        if (_secondaryPort == null)
            _secondaryPort = "";        
        secondaryPort = _secondaryPort;
    }

    public String getTertiaryServer() {
        return tertiaryServer;
    }

    public void setTertiaryServer(String _tertiaryServer) {
        if (_tertiaryServer == null)
            _tertiaryServer = "";        
        tertiaryServer = _tertiaryServer; 
    }

    public String getTertiaryPort() {
        return tertiaryPort;
    }

    public void setTertiaryPort(String _tertiaryPort) {
        if (_tertiaryPort == null)
            _tertiaryPort = "";
        
        tertiaryPort = _tertiaryPort;
    }

    public String getLicenseFile() {
        return licenseFile;
    }

    public void setLicenseFile(String _licenseFile) {
        if (_licenseFile == null)
            _licenseFile = "";
        
        licenseFile = _licenseFile;
    }
    
    /**
     * Builder method for the server spec
     * ie builds ip addresses and ports from server, port fields and license file  
     */
    public String buildServerSpec () {
        // Read once and used both to decide whether to test the license file and whether to add
        // the main servers after the last pair.
        String[] preferenceStoredStrings = ConfigPanel.getStrings();
        
        String serverSpec = "";
            
            // The file is looked up on disk unless no license file is set and ConfigPanel has no
            // stored strings; the result goes into the static fileExists.
            if (licenseFile.length() == 0 && preferenceStoredStrings == null) {
                fileExists = false;
            } else {
                File licFile = new File(licenseFile);
                fileExists = licFile.exists();                
            }

            // Only a license file that exists goes first in the spec; a missing one is left out
            // without any error.
            if (fileExists) {
                serverSpec += licenseFile;
            }

            if (serverSpec.length() > 0 && !serverSpec.endsWith("")) {
                    serverSpec += "";
            }

            // the primary, secondary and tertiary servers are only added for other features,
            // or after a complete last server when stored strings are present
            boolean addMainServers = true;

            // When featureName matches this table entry, ignoring case, the alt, extra and last
            // pairs are added first, in that order; featureName must be non-null here.
            if (featureName.equalsIgnoreCase (strings[56])) {

                // A pair adds text only when its port is set: a port with no server uses a
                // one-argument format, and both together use a two-argument one. A server without
                // a port adds nothing; for example, an empty altServer with altPort set formats
                // just the port.
                if (altServer.length() == 0 && altPort.length() > 0) {
                    serverSpec += String.format(strings[4], altPort);
                } else if (altServer.length() > 0 && altPort.length() > 0) {
                    serverSpec += String.format(strings[28], altServer,
                            altPort);
                }

                if (serverSpec.length() > 0 && !serverSpec.endsWith("")) {
                    serverSpec += "";
                }

                // Extra and last use the same two formats as the main servers, while alt has its
                // own pair of formats.
                if (extraServer.length() == 0 && extraPort.length() > 0) {
                    serverSpec += String.format(strings[43], extraPort);
                } else if (extraServer.length() > 0 && extraPort.length() > 0) {
                    serverSpec += String.format(strings[15], extraServer,
                            extraPort);
                }

                if (serverSpec.length() > 0 && !serverSpec.endsWith("")) {
                    serverSpec += "";	
                }

                if (lastServer.length() == 0 && lastPort.length() > 0) {
                    serverSpec += String.format(strings[43], lastPort);
                } else if (lastServer.length() > 0 && lastPort.length() > 0) {
                    serverSpec += String.format(strings[15], lastServer,
                            lastPort);
                }

                // For this feature the main servers follow only if ConfigPanel has stored strings
                // and both the last server and port are set; otherwise the spec ends with the last
                // pair.
                addMainServers = preferenceStoredStrings != null
                        && lastServer.length() > 0 && lastPort.length() > 0;
            }

        // For every other feature, or when that condition holds, primary, secondary and tertiary
        // follow in that order, with the same port-only and server-and-port formats.
        if (addMainServers) {
        if (primaryServer.length() == 0 && primaryPort.length() > 0) {
            serverSpec += String.format(strings[43], primaryPort);
        } else if (primaryServer.length() > 0 && primaryPort.length() > 0) {
            serverSpec += String.format(strings[15], primaryServer,
                    primaryPort);
        }
            if (serverSpec.length() > 0 && !serverSpec.endsWith("")) {
                serverSpec += "";	
            }	

            if (secondaryServer.length() == 0 && secondaryPort.length() > 0) {
                serverSpec += String.format(strings[43], secondaryPort);
            } else if (secondaryServer.length() > 0 && secondaryPort.length() > 0) {
                serverSpec += String.format(strings[15], secondaryServer,
                        secondaryPort);
            }

            if (serverSpec.length() > 0 && !serverSpec.endsWith("")) {
                serverSpec += "";	
            }

            if (tertiaryServer.length() == 0 && tertiaryPort.length() > 0) {
                serverSpec += String.format(strings[43], tertiaryPort);
            } else if (tertiaryServer.length() > 0 && tertiaryPort.length() > 0) {
                serverSpec += String.format(strings[15], tertiaryServer,
                        tertiaryPort);
            }
        }
            
            // While the counter is zero, ConfigPanel's strings become a new five-slot array. Being
            // non-null, it changes the null tests in the constructor, in verifyLicense and in the
            // next buildServerSpec call.
            if (RefractionSession.getCounter() == 0)
              ConfigPanel.setStrings(new String[5]);
            
            return serverSpec;            
    }
    
    /**
     * The alt, extra and last setters follow the same null-to-empty rule as the main ones.
     */
    public void setAltPort(String _altPort) {
        if (_altPort == null)
            _altPort = "";
        altPort = _altPort;
    }

    public void setAltServer(String _altServer) {
        if (_altServer == null)
            _altServer = "";
        altServer = _altServer;
    }

    public void setExtraPort(String _extraPort) {
        if (_extraPort == null)
            _extraPort = "";
        
        extraPort = _extraPort;
    }

    public void setExtraServer(String _extraServer) {
        if (_extraServer == null)
            _extraServer = "";
        extraServer = _extraServer;
    }

    public void setLastPort(String _lastPort) {
        if (_lastPort == null)
            _lastPort = "";
        
        lastPort = _lastPort;
    }

    public void setLastServer(String _lastServer) {
        if (_lastServer == null)
            _lastServer = "";
                
        lastServer = _lastServer;        
    }
    
    public String getAltServer() {
        return altServer;
    }
    
    public String getAltPort() {
        return altPort;
    }
    
    public String getExtraServer() {
        return extraServer;
    }

    public String getExtraPort() {
        return extraPort;
    }

    public String getLastServer() {
        return lastServer;
    }

    public String getLastPort() {
        return lastPort;
    }
    
    public License getLicense() {
        return this.license;
    }
    
    /**
     * Reflects the last value stored by verifyLicense or checkoutLicense, and stays false until
     * one of them sets it.
     */
    public boolean isCheckedOut() {
        return checkedOut;
    }    
    
    // private data members    
    private String primaryServer;
    private String primaryPort;
    private String secondaryServer;
    private String tertiaryServer;
    private String secondaryPort;
    private String tertiaryPort;
    private String altServer;
    private String altPort;
    private String extraServer;
    private String extraPort;
    private String lastServer;
    private String lastPort;
    private String licenseFile;
    /**
     * Written by verifyLicense and checkoutLicense and read through isCheckedOut.
     */
    private boolean checkedOut;
    
    /**
     * Cached singleton, set to null by the static block and created lazily by getInstance.
     */
    protected static LicenseManager instance;
    
    /**
     * Last License built by checkoutLicense; null until a checkout call returns.
     */
    protected License license;
    
    /**
     * Public and written by verifyLicense; checkoutLicense and buildServerSpec read it directly.
     */
    public String featureName;
    
    public String featureVersion;

    /**
     * Static and boxed, so it holds the result of the latest buildServerSpec call across all
     * instances; the static block starts it at false.
     */
    public static Boolean fileExists;
     
    /**
     * Holds a prefix from the string table followed by the exception message.
     */
    private String errorMessage;

    /**
     * Indexed string table filled by the static block; slots the decoder doesn't reach stay null.
     */
    private static final String[] strings;

    static {
        // Slots fill in order across both passes, so the second source continues where the first
        // stopped; more than 60 segments would throw ArrayIndexOutOfBoundsException during class
        // initialization.
        String[] decodedStrings = new String[60];
        int count = 0;

        // two encoded sources, each a chain of length-prefixed segments
        String[] sources = { "", "" };
        // Each pass XORs characters with its own key combined with a mask chosen by the
        // character's position, modulo 7, inside the segment.
        int[] passKeys = { 79, 36 };

        for (int pass = 0; pass < sources.length; pass++) {
            String source = sources[pass];
            int sourceLength = source.length();
            // The first segment is ten characters long; each later segment's length is the
            // character just after the previous segment.
            char segmentLength = '\n';
            int position = -1;
            while (true) {
                position++;
                // A segment that would run past the end ends the pass, so a cut-off final segment
                // is dropped.
                if (position + segmentLength > sourceLength) break;
                char[] chars = source.substring(position, position + segmentLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 115;
                            break;
                        case 1:
                            mask = 3;
                            break;
                        case 2:
                            mask = 121;
                            break;
                        case 3:
                            mask = 32;
                            break;
                        case 4:
                            mask = 34;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 83;
                            break;
                    }
                    // The mask cycle restarts at zero for every segment, because i counts from the
                    // segment's start.
                    chars[i] = (char) (chars[i] ^ (passKeys[pass] ^ mask));
                }
                // Interning makes each decoded string share the JVM's canonical instance for equal
                // text.
                decodedStrings[count++] = new String(chars).intern();
                position += segmentLength;
                // A segment that ends exactly at the end of the source finishes the pass, since no
                // length character follows it.
                if (position >= sourceLength) {
                    break;
                }
                // After the length character is read, the increment at the top of the loop moves
                // past it to the segment's first character.
                segmentLength = source.charAt(position);
            }
        }
        strings = decodedStrings;
        // Runs after the table is ready, so the singleton and fileExists start from known values.
        instance = null;
        fileExists = false;
    }
}
