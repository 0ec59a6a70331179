/*
 * Zipping walks a folder tree recursively through addToZip, which writes an empty entry ending in
 * '/' for each folder and streams each file's bytes through the shared 8 KB copy loop. copyFile
 * uses the same loop, and deletion recurses so that a folder is emptied before it is removed
 * itself.
 */
package com.syvitia.android.battlemobile.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File steps of the crash upload: zip a dump, keep a copy, delete the original.
 */
public class FileHelp {

    /**
     * Writes a zip archive at zipPath holding the file or folder at srcPath (folders with their
     * contents, under the folder's name).
     */
    public static void ZipFolder(String srcPath, String zipPath) throws Exception {
        File src = new File(srcPath);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            addToZip(zip, src, src.getName());
        } finally {
            zip.close();
        }
    }

    private static void addToZip(ZipOutputStream zip, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Entry names use '/' as the separator, e.g. folder 'dump' holding 'a.txt' gives the
            // entries 'dump/' and 'dump/a.txt'.
            zip.putNextEntry(new ZipEntry(entryName + "/"));
            zip.closeEntry();
            // listFiles returns null when the folder cannot be listed; the folder's own entry has
            // been written by then.
            if (children != null) {
                for (File child : children) {
                    addToZip(zip, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, zip);
        } finally {
            in.close();
        }
        zip.closeEntry();
    }

    public static void copyFile(String fromPath, String toPath) throws Exception {
        InputStream in = new FileInputStream(fromPath);
        try {
            OutputStream out = new FileOutputStream(toPath);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void DeleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // For a plain file listFiles returns null, so only the delete runs; the result of each
        // delete is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream, and n may be smaller than the buffer, so only n
        // bytes are written each time.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
