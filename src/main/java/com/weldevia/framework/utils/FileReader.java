package com.weldevia.framework.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * File helpers: reading text (whole, first line, matching lines, last lines), writing text,
 * copying, creating directories and deleting. Text is UTF-8. Reads do not throw: a file that
 * cannot be read gives "" (or null / an empty list where stated).
 */
public final class FileReader {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private FileReader() {
    }

    public static String readString(File file) {
        List<String> lines = readLines(file);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    public static String readString(String path) {
        return readString(new File(path));
    }

    /** The first line, or null when the file cannot be read or is empty. */
    public static String readLine(String path) {
        List<String> lines = readLines(new File(path));
        return lines.isEmpty() ? null : lines.get(0);
    }

    /** The first line that starts with key (leading blanks ignored), or null. */
    public static String readMatchingLine(String path, String key) {
        for (String line : readLines(new File(path))) {
            if (line.trim().startsWith(key)) {
                return line;
            }
        }
        return null;
    }

    /** Every line that starts with key (leading blanks ignored), in file order. */
    public static List<String> readMatchingLines(String path, String key) {
        List<String> result = new ArrayList<>();
        for (String line : readLines(new File(path))) {
            if (line.trim().startsWith(key)) {
                result.add(line);
            }
        }
        return result;
    }

    /** The last count lines, each ended by '\n', so that more lines can be appended after them. */
    public static String readTail(String path, int count) {
        LinkedList<String> tail = new LinkedList<>();
        for (String line : readLines(new File(path))) {
            tail.add(line);
            if (tail.size() > count) {
                tail.removeFirst();
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String line : tail) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    /** Replaces the file's content with text; the parent directory is created if needed. */
    public static boolean writeString(String text, File file) {
        makeDir(file.getParentFile());
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file, false), UTF_8);
            out.write(text == null ? "" : text);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        makeDir(dst.getParentFile());
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            copy(in, out, -1L);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Copies at most limit bytes (all when limit is negative); returns the count copied. */
    public static long copy(InputStream in, OutputStream out, long limit) throws IOException {
        byte[] buffer = new byte[8192];
        long copied = 0;
        while (limit < 0 || copied < limit) {
            int want = limit < 0 ? buffer.length : (int) Math.min(buffer.length, limit - copied);
            int read = in.read(buffer, 0, want);
            if (read < 0) {
                break;
            }
            out.write(buffer, 0, read);
            copied += read;
        }
        out.flush();
        return copied;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean makeDirs(String path) {
        return path != null && makeDir(new File(path)) != null;
    }

    /** Creates the directory and its parents; returns it, or null when it cannot exist. */
    public static File makeDir(File dir) {
        if (dir == null) {
            return null;
        }
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        return null;
    }

    /** Deletes a regular file; a directory is left alone (see deleteDirectory). */
    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /** Deletes a directory with everything in it. */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    private static List<String> readLines(File file) {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // A missing or unreadable file reads as empty.
        } finally {
            closeQuietly(reader);
        }
        return lines;
    }
}
