/*
 * Reads and writes files as raw bytes or UTF-8 text; an I/O failure is logged through Logger and
 * answered with null or false. readLines builds on readBytes. writeFile creates missing parent
 * directories through createDirs before opening its stream. Both streams are closed in finally
 * blocks by a helper that ignores close errors.
 */
package com.lanmera.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers; a failure is logged and answered with null or false.
 */
public class FileUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Makes the directory and its parents; true when it exists afterwards.
     */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static byte[] readBytes(File file) {
        if (file == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.error(e);
            return null;
        } finally {
            // Runs on success and failure alike; close skips the null stream left when the
            // FileInputStream constructor threw.
            close(in);
        }
    }

    /**
     * The file's lines, or null when it cannot be read.
     */
    public static List<String> readLines(String path) {
        byte[] bytes = readBytes(new File(path));
        if (bytes == null) {
            return null;
        }
        String text = new String(bytes, UTF_8);
        // Splitting on \n keeps any \r of CRLF endings and drops trailing empty lines, so "a\nb\n"
        // gives [a, b]; empty text gives an empty list rather than the [""] that split would
        // return.
        return text.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(text.split("\n")));
    }

    public static boolean writeFile(String path, String content, boolean append) {
        OutputStream out = null;
        try {
            File file = new File(path);
            // A bare file name has no parent, so no directory is made for it; the result of
            // createDirs is not checked, and a directory that could not be made shows up as an
            // IOException from FileOutputStream.
            if (file.getParentFile() != null) {
                createDirs(file.getParent());
            }
            out = new FileOutputStream(file, append);
            out.write(content.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            Logger.error(e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Close errors are dropped so they cannot replace the result the caller already has.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
