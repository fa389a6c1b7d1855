/*
 * Static helpers for zip archives and temporary files. One extracts a whole archive to a folder.
 * The others locate one entry by scanning a zip stream and return either that open stream or its
 * text. Another copies a stream into a temporary file.
 */
package net.bribenor.app.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.IOUtils;

public class FileUtil {

    /**
     * A ZipException is rethrown unchecked, so callers don't have to declare it.
     */
    public static void extractZipToFolder (File zip, String destination) {
        try {
            ZipFile zipFile = new ZipFile(zip);
            zipFile.extractAll(destination);
        } catch (ZipException e) {
            throw new RuntimeException(e);
        }
    }

    public static File getFileFromInputStream(InputStream in) throws IOException {
        // The temporary file always gets the ".svg" suffix and is removed when the JVM exits. The
        // input stream is not closed here.
        File tempFile = File.createTempFile("temp", ".svg");
        tempFile.deleteOnExit();
        FileOutputStream out = new FileOutputStream(tempFile);
        IOUtils.copy(in,out);
        out.close();
        return tempFile;
    }

    /**
     * The returned stream is the ZipInputStream itself, positioned at the matching entry, so
     * reading it yields only that entry's bytes. The caller must close it. Names are matched
     * exactly, directory prefix included.
     */
    public static InputStream getInputStreamFromFileInZip(File zip, String entry) throws IOException {
        ZipInputStream zin;

        zin = new ZipInputStream(new FileInputStream(zip));
        ZipEntry e;
        while ((e = zin.getNextEntry()) != null) {
            if (e.getName().equals(entry)) {
                return zin;
            }
        }

        // Thrown when no entry matches; the zip stream is closed first.
        zin.close();
        throw new EOFException("Cannot find " + entry);
    }

    /**
     * The text of the matching entry, read as UTF-8; the zip stream is closed after it.
     */
    public static String getStringFromFileInZip(File zip, String entry) throws IOException {
        try (InputStream in = getInputStreamFromFileInZip(zip, entry)) {
            return IOUtils.toString(in, "UTF-8");
        }
    }
}
