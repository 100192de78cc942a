/*
 * Packs a file or directory tree into a zip and extracts a zip into a folder. compressFile opens
 * the output and hands the source's parent and name to zipFile, which recurses so that entry names
 * start with the source's own name. unzipFile walks the entries and passes each name through
 * entryFile, which rejects paths that resolve outside the destination.
 */
package com.weldevia.android.util;

import android.util.Log;

import com.weldevia.framework.utils.FileReader;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static final int BUFFER_SIZE = 4096;

    public static File compressFile(String srcFilePath,String destFilePath) {
        File saveZipFile = new File(destFilePath);

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(saveZipFile));
            File file = new File(srcFilePath);
            // Splitting the path keeps the parent out of entry names: /sdcard/logs gives entries
            // such as logs/a.txt.
            zipFile(file.getParent(), file.getName(), zos);
            zos.finish();

        } catch (Exception e) {
            e.printStackTrace();
            // A failed archive is not handed on as if it were complete.
            saveZipFile.delete();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // After a failure, the returned File points to a deleted archive, so callers must check
        // exists() rather than null.
        return saveZipFile;
    }

    private static void zipFile(String zipPath, String entryName,ZipOutputStream zos) throws IOException {
        if (zos == null) {
            return;
        }
        try {
            File file = new File(zipPath + File.separator + entryName);
            if (file.isFile()) {
                ZipEntry zipEntry = new ZipEntry(entryName);

                // The input stream is closed in finally even when writing fails; closeEntry runs
                // only after a full copy.
                FileInputStream fis = new FileInputStream(file);
                try {
                    zos.putNextEntry(zipEntry);

                    byte[] buffer = new byte[BUFFER_SIZE];
                    int size;
                    while ((size = fis.read(buffer)) != -1) {
                        zos.write(buffer, 0, size);
                    }
                } finally {
                    fis.close();
                }
                zos.closeEntry();
            } else {
                // A source path that does not exist is neither a file nor listable, so list()
                // gives null. The resulting exception is rethrown up to compressFile, which
                // deletes the archive.
                String[] fileList = file.list();
                //添加空目录
                if (fileList.length <= 0) {
                    ZipEntry zipEntry = new ZipEntry(entryName);
                    zos.putNextEntry(zipEntry);
                    zos.closeEntry();
                }
                //添加非空目录
                for (int i = 0; i < fileList.length; i++) {
                    zipFile(zipPath, entryName + File.separator + fileList[i], zos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static boolean unzipFile(File srcZipFile,File destFolder){
        if (srcZipFile == null || !srcZipFile.exists()){
            return  false;
        }

        // A null destination, or one that is an existing regular file, returns false before
        // anything is created.
        if (destFolder == null ||(destFolder.exists() &&
            destFolder.isFile())){
            return false;
        }

        FileReader.makeDir(destFolder);

        try (ZipFile zipFile = new ZipFile(srcZipFile)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Log.d("decompressZipFile", entry.getName());
                if (entry.isDirectory()) {
                    File folder = entryFile(destFolder, entry.getName());
                    FileReader.makeDir(folder);
                } else {
                    File file = entryFile(destFolder, entry.getName());
                    FileReader.makeDirs(file.getParent());
                    InputStream in = zipFile.getInputStream(entry);
                    FileOutputStream out = new FileOutputStream(file);
                    FileReader.copy(in, out, -1L);
                    FileReader.closeQuietly((Closeable) in);
                    FileReader.closeQuietly(out);
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static File entryFile(File destFolder, String entryName) throws IOException {
        File file = new File(destFolder, entryName);
        String base = destFolder.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String path = file.getCanonicalPath();
        // Comparing canonical paths resolves .. and links: with destination /data/out, ../x
        // becomes /data/x and is rejected. Adding the separator to the prefix keeps /data/outside
        // from passing as inside /data/out.
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Zip entry outside target folder: " + entryName);
        }
        return file;
    }



}
