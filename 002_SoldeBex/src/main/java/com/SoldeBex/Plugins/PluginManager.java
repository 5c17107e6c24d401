package com.SoldeBex.Plugins;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

public class PluginManager {

    protected static PluginManager instance;
    protected IPlugin plugin;
    protected String selectedPluginPath;
    protected String loadedPluginPath;

    protected ArrayList<String> pluginList;
    protected String pluginsDir;

    protected IRefractionStaticsProject project;
    protected IPluginConfigService configService;
    protected boolean checkConfigFlag;
    protected static final boolean overrideDisabled = false;

    public static PluginManager singleton() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    protected PluginManager() {
        ExceptionMonitor[] monitors = PluginManager.getMonitors();
        pluginList = new ArrayList<String>();
        configService = null;
        checkConfigFlag = false;

        if(ExceptionMonitor.isFlagSet()){
            PluginManager.setMonitors(new ExceptionMonitor[3]);
        }
    }

    public IPlugin currentPlugin() {
        return plugin;
    }

    public void setCurrentPlugin(String pluginPath) {
        try{
            selectedPluginPath = pluginPath;
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void loadCurrentPlugin() {
        try{
            if (selectedPluginPath == null) {
                return;
            }
            if (selectedPluginPath.length() < 1) {
                return;
            }
            if (selectedPluginPath.equalsIgnoreCase(loadedPluginPath)) {
                return;
            }
            
            String filePath = singleton().getPluginsDir() + "" + selectedPluginPath + strings[5];
            File selectedJar = new File(selectedPluginPath);
            File parentDir = selectedJar.getParentFile();
            try {
                if (parentDir != null) {
                    if (selectedJar.getAbsolutePath().endsWith(strings[6])) {
                        filePath = selectedPluginPath;
                    }
                }

            } catch (Exception e) {
                throw wrapException(e);
            }
            
            boolean pluginFileExists = Tools_FileSystem.exists_file(filePath);
            if (!pluginFileExists) {
                return;
            }
            File pluginFile = new File(filePath);
            if (pluginFile == null) {
                return;
            }
            URL jarUrl = pluginFile.toURI().toURL();

            if (!pluginFile.canRead()) {
                return;
            }

            PluginClassLoader pcl = new PluginClassLoader(jarUrl);

            plugin = pcl.loadPlugin();
            if (plugin == null) {
                return;
            }
            
            loadedPluginPath = new String(selectedPluginPath);

            configService = plugin.getConfigService();

        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void loadList() {
        /**
         * Load all available plugins from plugins dir
         */

        ExceptionMonitor[] monitors = PluginManager.getMonitors();

        try {
            String currentJarPath = PluginManager.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            String jarParent = currentJarPath.substring(0, currentJarPath.lastIndexOf(""));
            String adminFiles = jarParent.substring(0, jarParent.lastIndexOf(""));

            String pluginsPath = adminFiles + "" + strings[0];

            if (Environment.getIsDebug()) {
                String executeableDir = Environment.getExecuteableDirectory();
                File executeableFile = new File(executeableDir);
                        
                File projectsFile = executeableFile.getParentFile();
                File devFile = projectsFile.getParentFile();
                File myAppsFile = devFile.getParentFile();
                File rootDir = myAppsFile.getParentFile();

                String refstaticPath1 = rootDir.getAbsolutePath() + strings[7];
                File refstaticPathFile1 = new File(refstaticPath1);

                File devRootPath = devFile.getParentFile().getParentFile();
                String refstaticPath2 = devRootPath.getAbsolutePath() + strings[1];
                File refstaticPathFile2 = new File(refstaticPath2);

                String refstaticPath3 = rootDir.getAbsolutePath() + strings[2];
                File rootPathFile3 = new File(refstaticPath3);

                String refstaticPath4 = rootDir.getAbsolutePath() + strings[3];
                File rootPathFile4 = new File(refstaticPath4);

                File selectedFile = null;

                if (refstaticPathFile1.exists()) {
                    selectedFile = refstaticPathFile1;
                } else if (refstaticPathFile2.exists()) {
                    selectedFile = refstaticPathFile2;
                } else if (rootPathFile3.exists()) {
                    selectedFile = rootPathFile3;
                } else if (rootPathFile4.exists()) {
                    selectedFile = rootPathFile4;
                }

                try {
                    if (selectedFile != null) {
                        pluginsPath = selectedFile.getAbsolutePath();
                    }
                } catch (Exception e) {
                    throw wrapException(e);
                }
            }

            boolean pluginsDirExists = Tools_FileSystem.exists_path(pluginsPath);

            if (pluginsDirExists) {
                ArrayList<String> fileList = Tools_FileSystem.files(pluginsPath, false);
                pluginsDir = pluginsPath;
                for (String file : fileList) {
                    try{
                        if(monitors!=null){
                            return;
                        }
                        if (file.endsWith(strings[6])) {
                        	try{
                        		file = file.substring(0, file.length() - strings[6].length());
                            	
                        	}catch(Exception e){
                        		throw wrapException(e);
                        	}
                            
                            try{
                            	if (pluginList.contains(file) == false) {
                                    pluginList.add(file);
                                }
                            }catch(Exception e){
                            	throw wrapException(e);
                            }
                            
                        }
                    }catch(Exception e){
                        throw wrapException(e); 
                    }
                }
            }
            addDebugXtGeoPlugin(pluginList);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    void addDebugXtGeoPlugin(ArrayList plugins) {
        ExceptionMonitor[] monitors = PluginManager.getMonitors();

        try {
            if (Environment.getIsDebug()) {
                String executeableDir = Environment.getExecuteableDirectory();
                File executeableFile = new File(executeableDir);
                        
                File projectsFile = executeableFile.getParentFile();
                File devFile = projectsFile.getParentFile();
                File myAppsFile = devFile.getParentFile();
                File rootDir = myAppsFile.getParentFile();

                String refstaticPath1 = rootDir.getAbsolutePath() + strings[4];
                File refstaticPathFile1 = new File(refstaticPath1);

                if (refstaticPathFile1.exists()) {

                    String baseDir = refstaticPathFile1.getAbsolutePath();
                    boolean pluginsDirExists = Tools_FileSystem.exists_path(baseDir);

                    if (pluginsDirExists) {
                        ArrayList<String> fileList = Tools_FileSystem.files(baseDir, false);
                        for (String file : fileList) {
                            try{
                                if(monitors!=null){
                                    return;
                                }
                                if (file.endsWith(strings[6])) {
                                    int charactersToRemove = strings[6].length();
                                    int subStringLength = file.length() - charactersToRemove;
                                    String pluginName = file.substring(0, subStringLength);
                                    file = baseDir + "" + file;
                                    try{
                                        if (pluginList.contains(file) == false) {
                                            pluginList.add(file);
                                        }
                                    }catch(Exception e){
                                        throw wrapException(e);
                                    }
                                }
                            }catch(Exception e){
                                throw wrapException(e);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public ArrayList getPluginList() {
        return pluginList;
    }

    public String getPluginsDir() {
        try{
            try {
                if (pluginsDir == null) {
                    loadList();
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            return pluginsDir;
        }catch(Exception e){
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public void setProject(IRefractionStaticsProject newProject) {
        project = newProject;
    }

    public IRefractionStaticsProject getProject() {
        return project;
    }

    public boolean checkConfig() {
        return checkConfigFlag;
    }

    public void setCheckConfig(boolean newFlag) {
        checkConfigFlag = newFlag;
    }

    public boolean overrideOK() {
        return overrideDisabled;
    }
    
    private static ExceptionMonitor[] monitors;

    private static final int[] KEY_TABLE = {57, 23, 106, 20, 32, 1, 66};
    private static final String[] strings;

    static {
        String[] decoded = new String[8];
        setMonitors(null);
        int count = decodeSegments("", '\u0007', 17, decoded, 0);
        decodeSegments("", '\u0004', 40, decoded, count);
        strings = decoded;
    }

    public static void setMonitors(ExceptionMonitor[] monitors) {
        PluginManager.monitors = monitors;
    }

    public static ExceptionMonitor[] getMonitors() {
        return PluginManager.monitors;
    }

    // Decodes length-prefixed segments of an encoded string into target, returns the next free index
    private static int decodeSegments(String encoded, char firstLength, int key, String[] target, int index) {
        int length = encoded.length();
        int segmentLength = firstLength;
        int pos = 0;
        while (true) {
            if (pos + segmentLength > length) return index;
            char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ KEY_TABLE[j % 7]));
            }
            target[index++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= length) {
                return index;
            }
            segmentLength = encoded.charAt(pos);
            pos++;
        }
    }

    private static Exception wrapException(Exception e) {
        return e;
    }
}
