/*
 * Wraps java.io.File and java.nio.file for the program's file work: existence tests, deletion,
 * sorted directory listings, tree and file copies, and extracting a class-path resource to a
 * temporary file. Listings return empty lists when a directory cannot be read, and deletions
 * ignore failures, while the creation and copy methods throw. Only confirmSubDirectoryExists
 * appends a trailing separator; listing paths come from File.getPath without one.
 */
package com.SoldeBex.Tools;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/// \brief File and directory helpers
/// Directory paths that these return end with the file separator, so that a name can be appended directly.
public class Tools_FileSystem
{
    public static boolean exists_file(String path)
    {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).isFile();
    }

    public static boolean exists_path(String path)
    {
        return path != null && new File(path).isDirectory();
    }

    /// \return the name of the file or directory the path ends in (used by the seismic lines)
    public static String getObjectName(String path)
    {
        return new File(path).getName();
    }

    public static void deleteFile(String path)
    {
        // Only regular files are deleted; a directory path is left alone, and a failed delete is
        // not reported.
        if (exists_file(path))
            new File(path).delete();
    }

    /// \brief Create basePath/subName when missing
    /// \return the sub-directory's path, ending with the separator; basePath itself where subName is null
    public static String confirmSubDirectoryExists(String basePath, String subName) throws Exception
    {
        File directory = new File(basePath, subName == null ? "" : subName);
        // mkdirs also creates any missing parent directories.
        if (!directory.isDirectory() && !directory.mkdirs())
            throw new Exception("Cannot create directory " + directory);
        // The separator is appended so that callers can add a file name directly: "base" and "sub"
        // give "base/sub/" on Unix.
        return directory.getPath() + File.separator;
    }

    /// \brief Delete a file, or a directory with all it holds
    public static void deletePathIfExists(String path)
    {
        if (path != null)
            deleteRecursively(new File(path));
    }

    protected static void deleteRecursively(File file)
    {
        // listFiles is null for a plain file or an unreadable directory, so the recursion stops
        // there; children go first because a directory that still holds entries cannot be deleted.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        file.delete();
    }

    /// \brief The files in a directory, sorted by name
    /// \param fullPath : true for full paths, false for the names alone
    public static ArrayList<String> files(String path, boolean fullPath)
    {
        ArrayList<String> result = new ArrayList<>();
        // listFiles is null when path is not a readable directory, which yields an empty list.
        File[] list = new File(path).listFiles(File::isFile);
        if (list == null)
            return result;
        // File sorts by path string, which here orders by name; whether case counts depends on the
        // platform.
        Arrays.sort(list);
        for (File file : list)
            result.add(fullPath ? file.getPath() : file.getName());
        return result;
    }

    /// \brief The files in a directory, sorted by name, and with recursive those of its sub-directories after them
    /// \param fullPath : true for full paths, false for the names relative to path
    public static ArrayList<String> files(String path, boolean fullPath, boolean recursive)
    {
        ArrayList<String> result = files(path, fullPath);
        if (!recursive)
            return result;
        // The top directory's files come first, then each sub-directory depth-first; the recursive
        // call returns names relative to the sub-directory, so the sub name is prefixed here. For
        // d holding a.txt and s/b.txt the relative result is a.txt, s/b.txt.
        for (String sub : subdirectories(path, false))
            for (String name : files(new File(path, sub).getPath(), false, true))
                result.add(fullPath ? new File(new File(path, sub), name).getPath() : new File(sub, name).getPath());
        return result;
    }

    /// \brief The sub-directories of a directory, sorted by name
    /// \param fullPath : true for full paths, false for the names alone
    public static ArrayList<String> subdirectories(String path, boolean fullPath)
    {
        ArrayList<String> result = new ArrayList<>();
        File[] list = new File(path).listFiles(File::isDirectory);
        if (list == null)
            return result;
        Arrays.sort(list);
        for (File directory : list)
            result.add(fullPath ? directory.getPath() : directory.getName());
        return result;
    }

    /// \brief Copy fromPath/name, with all it holds, to toPath/name
    public static void copySubdirectory(String fromPath, String toPath, String name) throws Exception
    {
        java.nio.file.Path source = new File(fromPath, name).toPath();
        java.nio.file.Path target = new File(toPath, name).toPath();
        // Files.walk visits a directory before what it holds, so each target folder exists before
        // its files are copied; relativizing the source against itself gives an empty path, which
        // resolves to the target root.
        try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(source))
        {
            for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) paths::iterator)
            {
                java.nio.file.Path destination = target.resolve(source.relativize(path).toString());
                // Existing target files are overwritten, and target files with no source
                // counterpart stay.
                if (Files.isDirectory(path))
                    Files.createDirectories(destination);
                else
                    Files.copy(path, destination, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /// \brief The path with '/' as its separator
    public static String convertToUnixFileName(String path)
    {
        return path.replace('\\', '/');
    }

    /// \brief Copy a class-path resource to a temporary file
    /// \return the file, or null when there is no such resource
    public static File createTempFileFromResource(String resourceName) throws Exception
    {
        if (resourceName == null)
            return null;
        try (InputStream in = Tools_FileSystem.class.getResourceAsStream(resourceName))
        {
            // A name without a leading slash is looked up relative to this class's package.
            if (in == null)
                return null;
            String name = new File(resourceName).getName();
            int dot = name.lastIndexOf('.');
            // "table.csv" yields a temporary file named table_…csv; a name without a dot gets the
            // default .tmp suffix.
            File file = File.createTempFile(dot > 0 ? name.substring(0, dot) + "_" : name + "_", dot > 0 ? name.substring(dot) : null);
            file.deleteOnExit();
            // createTempFile has already made an empty file, so the copy must replace it.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        }
    }

    /// \brief Copy a file to a path, replacing what is there (used by the trace sort)
    public static void copyFile(String fromPath, String toPath) throws Exception
    {
        // The target's directory must already exist.
        java.nio.file.Files.copy(new File(fromPath).toPath(), new File(toPath).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
