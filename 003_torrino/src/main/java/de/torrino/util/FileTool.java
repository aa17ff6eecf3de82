package de.torrino.util;

import de.torrino.annotation.NotNull;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * File utilities.
 */
public final class FileTool {

    /**
     * Only static helpers, so no instances.
     */
    private FileTool() {
    }

    /**
     * Find the first position where two files differ.
     * @param file1 path of first file
     * @param file2 path of second file
     * @return position of the first differing byte (or the length of the shorter file if it is a
     *         prefix of the other), {@code -1} if the files are equal
     * @throws IOException on read errors
     */
    public static long firstDiff(@NotNull String file1, @NotNull String file2) throws IOException {
        return firstDiff(new File(file1), new File(file2));
    }

    /**
     * Find the first position where two files differ.
     * @param file1 first file
     * @param file2 second file
     * @return position of the first differing byte (or the length of the shorter file if it is a
     *         prefix of the other), {@code -1} if the files are equal
     * @throws IOException on read errors
     */
    public static long firstDiff(@NotNull File file1, @NotNull File file2) throws IOException {
        // Both streams are closed. If opening file2 fails, in1 is still closed.
        try (InputStream in1 = new BufferedInputStream(new FileInputStream(file1));
             InputStream in2 = new BufferedInputStream(new FileInputStream(file2))) {
            long pos = 0;
            while (true) {
                // Single-byte reads stay cheap because of the buffering.
                final int b1 = in1.read();
                final int b2 = in2.read();
                // -1 at the end of one file differs from any byte of the other, so a prefix
                // returns its length. Example: "ab" against "abc" gives 2.
                if (b1 != b2) {
                    return pos;
                }
                // b1 equals b2 here, so both files ended at the same position.
                if (b1 < 0) {
                    return -1;
                }
                ++pos;
            }
        }
    }

    /**
     * @param file file
     * @return extension of the file name (without dot), empty if it has none
     */
    @NotNull
    public static String getExtension(@NotNull File file) {
        final String name = file.getName();
        final int dot = name.lastIndexOf('.');
        // dot > 0 means a leading dot is not an extension. ".profile" gives "", "a.tar.gz" gives
        // "gz", and "name." gives "".
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    /**
     * Call a consumer for a file, or for all files below a directory (in name order).
     * @param root     file or directory
     * @param consumer consumer called for each file
     */
    public static void walkTree(@NotNull File root, @NotNull Consumer<File> consumer) {
        if (root.isDirectory()) {
            final File[] files = root.listFiles();
            // listFiles returns null on an I/O error. That directory is then skipped silently.
            if (files != null) {
                // File.compareTo is system-dependent and case-sensitive on Unix, so the order can
                // differ between platforms.
                Arrays.sort(files);
                for (File file : files) {
                    walkTree(file, consumer);
                }
            }
        } else if (root.isFile()) {
            consumer.accept(root);
        }
    }

    /**
     * Write bytes to a file, replacing its content.
     * @param file file
     * @param data bytes
     * @throws IOException on write errors
     */
    public static void store(@NotNull File file, @NotNull byte[] data) throws IOException {
        // FileOutputStream creates the file or truncates an existing one before writing.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
