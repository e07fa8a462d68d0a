/*
 * Static helpers for file names, deleting files and directory trees, copying streams, reading a
 * line and zipping a directory. The delete helpers call one another: deleteDirectory empties a
 * directory through deleteContents and deleteFilteredContents, which call forceDelete on each
 * entry. forceDelete calls deleteDirectory again for subdirectories, so a tree is removed depth
 * first. Zipping has the same recursive shape: zipDirectory opens the stream, addToZip and
 * addDirectoryToZip walk the tree, and writeZipEntry copies each file's bytes into its own entry.
 */
package com.valrara.thin.util.os;

import android.util.Log;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * Being zero-length, this shared array has no elements that a caller could change.
     */
    public static final File[] emptyFiles = new File[0];

    /**
     * Uses the absolute path, so a relative File still yields its last path component.
     */
    public static String getName(File file) {
        return getName(file.getAbsolutePath());
    }

    /**
     * Cuts at the last dot only when that dot is not the first character, so "a.tar.gz" gives
     * "a.tar", while ".profile" and "README" come back unchanged.
     */
    public static String removeExtension(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot > 0 ? filename.substring(0, dot) : filename;
    }

    /**
     * A missing directory is not an error; the contents are removed first because File.delete
     * fails on a non-empty directory.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        deleteContents(directory);
        if (!directory.delete()) {
            throw new IOException("Unable to delete directory " + directory + ".");
        }
    }

    /**
     * Unlike forceDelete, this returns silently when nothing exists at the path.
     */
    public static void deleteRecursively(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            deleteDirectory(file);
            return;
        }

        if (!file.delete()) {
            throw new IOException("Unable to delete file: " + file);
        }
    }

    /**
     * Renames the target to its path with the current millisecond time appended, empties that path
     * if it is a directory, and returns the result of deleting it. Errors while emptying are
     * swallowed; null returns false.
     */
    public static boolean deleteByRename(File targetFile) {
        if(targetFile == null){
            return false;
        }
        File newFile = new File(targetFile.getAbsolutePath() + System.currentTimeMillis());
        targetFile.renameTo(newFile);
        try {
            if (newFile.isDirectory()) {
                deleteContents(newFile);
            }
        } catch (Exception ignore) {
        }
        try {
            return newFile.delete();
        } catch (Exception e) {
            Log.w("FileUtils", "Delete file failed: " + newFile, e);
        }
        return false;
    }

    /**
     * Directories go through deleteDirectory; a plain file that does not exist throws
     * FileNotFoundException.
     */
    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            if (!file.exists()) {
                throw new FileNotFoundException("File does not exist: " + file);
            }
            if (!file.delete()) {
                throw new IOException("Unable to delete file: " + file);
            }
        }
    }

    /**
     * Keeps the text after the last separator only when that separator sits past index 0, so
     * "dir/a.txt" gives "a.txt".
     */
    public static String getName(String filename) {
        int index = filename.lastIndexOf(File.separatorChar);

        if (index > 0) {
            filename = filename.substring(index + 1);
        }
        return filename;
    }

    public static void deleteContents(File directory) throws IOException {
        deleteFilteredContents(directory, null);
    }

    /**
     * Delete all files from the specified directory, but only those that
     * satisfy the filter.
     * If filter is null, then this method deletes all files in the directory.
     *
     * @param directory Directory to delete files from
     * @param filter    FilenameFilter used to determine which files to delete, null to delete everything
     * @throws IOException if there is a problem deleting files, an exception is thrown at the last problem
     *                     encountered
     */
    public static void deleteFilteredContents(File directory, FilenameFilter filter)
            throws IOException {
        if (!directory.exists()) {
            throw new IllegalArgumentException(directory + " does not exist");
        }
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory + " is not a directory");
        }

        File[] files;
        // The filter applies only to direct children; a matching subdirectory is then deleted
        // whole, since forceDelete empties it without the filter.
        if (filter == null) {
            files = directory.listFiles();
        } else {
            files = directory.listFiles(filter);
        }

        if (files == null) {  // i.e. an IOException occurred
            throw new IOException("Failed to list contents of " + directory);
        }

        IOException exception = null;
        // A failure does not stop the loop, so every entry is tried before an error is reported.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            try {
                forceDelete(file);
            } catch (IOException ioe) {
                exception = ioe;
            }
        }

        if (null != exception) {
            throw exception;
        }
    }

    public static boolean zipDirectory(String directory, String zipName) {
        File zip = new File(directory);
        File zipFile = new File(zipName);
        return zipDirectory(zip, zipFile);
    }

    public static boolean zipDirectory(File directory, File zipFile) {
        return zipDirectory(directory, zipFile, Deflater.BEST_COMPRESSION);
    }

    /**
     * The level goes to the Deflater (0 to 9). Any exception, including one from close inside the
     * try, is logged and gives false. The finally closes the stream again quietly, which matters
     * when an exception skipped the first close. The "Done" line is logged on failure too.
     */
    public static boolean zipDirectory(File directory, File zipFile, int level) {
        Log.d("FileUtils", "Compressing directory " + directory.getAbsolutePath() + " to " + zipFile);
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            zos.setLevel(level);
            addToZip(zos, directory);
            zos.close();
            return true;
        } catch (Exception e) {
            Log.w("FileUtils", "zip " + directory + " failed", e);
            return false;
        } finally {
            if (zos != null) {
                closeQuietly(zos);
            }
            Log.d("FileUtils", "Done compressing directory " + directory);
        }
    }


    /**
     * The root directory's own name does not appear in entry names: zipping logs, which holds
     * a.txt and sub/b.txt, yields entries "a.txt" and "sub/b.txt". A single file gets its base
     * name. Failures throw rather than return false.
     */
    public static boolean addToZip(ZipOutputStream zos, File file) throws IOException {
        if (file.isDirectory()) {
            addDirectoryToZip(zos, file, null);
        } else {
            addEntryToZip(zos, file);
        }
        return true;
    }

    /**
     * Catches every Throwable, so a null argument's NullPointerException is swallowed too.
     */
    public static void closeQuietly(final Closeable closeable) {
        try {
            closeable.close();
        } catch (final Throwable ignore) {
        }
    }

    public static int copy(InputStream in, OutputStream out) throws IOException {
        return copy(in, out, 4096);
    }

    /**
     * Reads until read returns -1, then flushes out but closes neither stream. With the 4096
     * default, 10000 bytes are read as 4096, 4096 and 1808, and the method returns 10000.
     */
    public static int copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        int length = 0;
        byte[] buffer = new byte[bufferSize];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
            length += n;
        }
        out.flush();
        return length;
    }

    /**
     * Each byte becomes one char with no charset decoding. End of stream before a newline throws
     * EOFException and discards the partial text. One trailing '\r' is stripped, so "ab\r\n" gives
     * "ab".
     */
    public static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder(80);
        while (true) {
            int rc = in.read();
            if (rc == -1) {
                throw new EOFException();
            } else if (rc == '\n') {
                break;
            } else {
                sb.append((char) rc);
            }
        }
        int len = sb.length();
        if (len > 0) {
            if (sb.charAt(len - 1) == '\r') {
                sb.setLength(len - 1);
            }
        }
        return sb.toString();
    }

    /**
     * name is null only at the root, so top-level children keep their bare names. Empty
     * directories add no entry, and entries that are neither files nor directories are skipped.
     */
    public static void addDirectoryToZip(ZipOutputStream zos, File file, String name) throws IOException {
        for (File child : file.listFiles()) {
            String childName = (null == name ? child.getName() : (name + "/" + child.getName()));
            if (child.isDirectory()) {
                addDirectoryToZip(zos, child, childName);
            } else if (child.isFile()) {
                addFileToZip(zos, child, childName);
            }
        }
    }

    public static void addEntryToZip(ZipOutputStream zos, File file) throws IOException {
        addFileToZip(zos, file, getName(file));
    }

    /**
     * The input stream is closed in finally even when writing the entry fails.
     */
    public static void addFileToZip(ZipOutputStream zos, File file, String path) throws IOException {
        Log.d("FileUtils", "Adding " + file.getAbsolutePath() + " ...");
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            writeZipEntry(zos, is, path);
        } finally {
            if (is != null) {
                closeQuietly(is);
            }
        }

        Log.d("FileUtils", "Added " + file.getAbsolutePath() + " as " + path);
    }

    /**
     * copy flushes but does not close zos, so the zip stream stays open for further entries once
     * closeEntry ends this one.
     */
    public static void writeZipEntry(ZipOutputStream zos, InputStream is, String path) throws IOException {
        ZipEntry ze = new ZipEntry(path);
        zos.putNextEntry(ze);
        copy(is, zos);
        zos.closeEntry();
    }
}
