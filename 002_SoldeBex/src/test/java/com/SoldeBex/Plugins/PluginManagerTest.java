/*
 * Checks that loading a plug-in jar that holds no plug-in leaves the shared singleton manager with
 * no current plug-in and no loaded path. The test points the manager at a temporary folder, so it
 * saves the three paths first and restores them in finally, so later users of the singleton see
 * them unchanged.
 */
package com.SoldeBex.Plugins;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginManagerTest
{
    @TempDir
    Path folder;

    @Test
    void aJarWithNoPluginIsNotMarkedLoaded() throws Exception
    {
        PluginManager manager = PluginManager.singleton();
        String pluginsDir = manager.pluginsDir;
        String selected = manager.selectedPluginPath;
        String loaded = manager.loadedPluginPath;
        try
        {
            // A name without a folder is looked for in the plug-ins folder, followed by the jar extension, a hidden text
            manager.pluginsDir = folder.toString() + File.separator;
            // Closing the stream with no entries written leaves a jar archive that contains no
            // classes.
            new JarOutputStream(new FileOutputStream(folder.resolve("empty" + (String) null).toFile())).close();
            manager.setCurrentPlugin("empty");
            // The plug-in must be selected before loading, since loading reads the selection.
            manager.loadCurrentPlugin();
            assertNull(manager.currentPlugin());
            assertNull(manager.loadedPluginPath);
        }
        finally
        {
            manager.pluginsDir = pluginsDir;
            manager.selectedPluginPath = selected;
            manager.loadedPluginPath = loaded;
        }
    }
}
