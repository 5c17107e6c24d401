package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ClassNameMapper;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginClassLoader extends URLClassLoader {
    protected String className;
    protected String jarPath;
    protected URL jarUrl;

    private static final int[] KEY_TABLE = {33, 27, 96, 123, 125, 11, 117};
    private static final String[] strings;

    static {
        String[] decoded = new String[10];
        int count = decodeSegments("", '\u001d', 33, decoded, 0);
        decodeSegments("", '\u000b', 45, decoded, count);
        strings = decoded;
    }

    public PluginClassLoader(URL url) {
        super(new URL[] { url }, PluginClassLoader.class.getClassLoader());
        ExceptionMonitor[] monitors = PluginManager.getMonitors();
        className = "";
        jarUrl = url;
        jarPath = url.getPath();

        if(monitors!=null){
            ExceptionMonitor.setFlag(ExceptionMonitor.isFlagSet());
        }
    }

    public IPlugin loadPlugin() {

        ExceptionMonitor[] monitors = PluginManager.getMonitors();

        try {

            jarPath = URLDecoder.decode(jarPath, strings[9]);

            JarFile jf = new JarFile(jarPath);
            Enumeration e = jf.entries();
            String entryName = null;

            while (e.hasMoreElements()) {
                JarEntry je = (JarEntry) e.nextElement();
                String name = je.getName();
                try{                
                    if(monitors!=null){
                        entryName = name;
                        break;
                    }
                    if (name.contains(strings[3])) {
                    	continue;
                    }
                    if (name.endsWith(strings[5])) {			                    
	                    if(name.contains(strings[4]) || name.contains(strings[7]) || name.contains(strings[8]) || name.contains(strings[1])){
	                    	className = name;
	                    }
	        		}      
                }catch(Exception ex){
                    throw wrapException(ex);
                }
            }        

            if (entryName == null) {
                // Remove the file extension
                className = className.substring(0, className.length() - 6);
                className = className.replace("", "");
                entryName = className;
            }

            Class cls = Class.forName(ClassNameMapper.map(entryName), true, this);
            if (cls == null) {
                return null;
            }
            System.out.println(strings[6] + cls.getCanonicalName());
            Object obj = cls.newInstance();
            
            System.out.println(strings[0] + IPlugin.class.getName());

            if (obj instanceof IPlugin) {
                IPlugin plugin = (IPlugin) obj;
                return plugin;
            } else {
                System.out.println(strings[2]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
        return null;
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
