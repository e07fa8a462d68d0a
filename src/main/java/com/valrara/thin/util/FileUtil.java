/*
 * File-system helpers: a reusable temporary image path, pruning of week-old entries,
 * parent-directory creation, line writing, a regular-file existence check and depth-first
 * deletion. writeLines prepares the target's directory through ensureDirExists, which takes the
 * parent from getParentPath, and deleteOldFiles hands each old entry to deleteRecursively.
 */
package com.valrara.thin.util;

import android.content.Context;

import com.valrara.thin.config.PathConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class FileUtil {
    public static File createImageFile(Context context) {
        File dir = new File(PathConfig.tempPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Every call returns the same tmp.jpg path and deletes any file already there, so each new
        // capture replaces the previous one.
        File target = new File(PathConfig.tempPath + "tmp.jpg");
        if (target.exists()) {
            target.delete();
        }
        return target;
    }

    public static void deleteOldFiles(File dir) {
        if (dir == null) return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                long time = f.lastModified();
                // Entries modified more than seven days (604,800,000 ms) ago are removed, and
                // directories go with all their contents.
                if(System.currentTimeMillis() - time > 1000L * 3600 * 24 * 7 && f.exists()) {
                    deleteRecursively(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                        //empty
                    }
                }
            }
        }
    }

    /**
     * 如果指定路径的父目录不存在，则新建该目录
     *
     * @param dir 文件路径
     * @return 如果父目录已经存在或新建成功，返回true；否则，返回false
     */
    public static boolean ensureDirExists(String dir)
    {
        String parent = getParentPath(dir);
        // A path without a separator has an empty parent, so nothing is created and false is
        // returned.
        if (StringUtil.isEmpty((CharSequence) parent))
            return false;

        File file = new File(parent);
        if(file.exists() && file.isDirectory())
            return true;

        return file.mkdirs();
    }

    public static boolean writeLines(String file, List<String> lines, boolean append)
    {
        // A null or empty list returns false without touching the file.
        if (lines == null || lines.size() == 0)
            return false;

        FileWriter writer = null;
        try
        {
            ensureDirExists(file);
            // If the parent cannot be created, the FileWriter constructor fails and its
            // IOException leaves as a RuntimeException rather than a false result.
            writer = new FileWriter(file, append);
            int i = 0;
            for (String str : lines)
            {
                // Lines are joined by CRLF with no trailing break; in append mode the first line
                // follows the existing content directly.
                if (i++ > 0)
                    writer.write("\r\n");
                writer.write(str);
            }

            return true;
        }
        catch (IOException e)
        {
            throw new RuntimeException("IOException occurred. ", e);
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    public static boolean exists(String filePath)
    {
        if (StringUtil.isNullOrEmpty(filePath))
        {
            return false;
        }

        File f = new File(filePath);
        if (f.exists() && f.isFile())
        {
            return true;
        }

        return false;
    }

    public static boolean writeLines(String file, List<String> lines)
    {
        return writeLines(file, lines, false);
    }

    public static void deleteRecursively(File file)
    {
        if (file == null) {
            return;
        }

        // listFiles returns null for a plain file, so a plain file skips the loop and is deleted
        // at the end. Children go first, so each directory is empty when its own delete runs.
        File subFiles[] = file.listFiles();
        if (null != subFiles)
        {
            for (File f : subFiles)
            {
                if (f.isDirectory())
                {
                    deleteRecursively(f);
                    try
                    {
                        f.delete();
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    if (f.exists())
                    {
                        deleteRecursively(f);
                        try
                        {
                            f.delete();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }

        try
        {
            file.delete();
        }
        catch (Exception e)
        {
        }
    }

    public static String getParentPath(String path) {
        if (StringUtil.isEmpty((CharSequence) path))
            return path;
        // Splits at the last platform separator: a/b/c.txt gives a/b, while /a gives an empty
        // string because the separator is at index 0.
        int i = path.lastIndexOf(File.separator);

        if (i == -1)
            return "";
        else
            return path.substring(0, i);
    }

}
