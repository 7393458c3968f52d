/*
 * Packs a map of names to byte arrays into an in-memory zip archive, and unpacks a zip stream into
 * a directory on disk. unzip passes the stream to extractZip with no fixed name, so each entry
 * keeps its own decoded name. Any IOException from either side is wrapped in
 * ZipOperationException, the only checked exception the public methods throw.
 */
package com.zalvirix.mydrumpad.utils;

import android.net.Uri;
import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Utility for zip/unzip
 */
public final class ZipUtils {
    private static final String TAG = ZipUtils.class.getSimpleName();

    private ZipUtils() {
    }

    /**
     * Entries are written in the map's iteration order, which HashMap does not fix, so equal maps
     * can give different bytes. An empty map still yields a complete archive with no entries,
     * because finish writes the closing directory.
     */
    public static byte[] zip(HashMap<String, byte[]> contentMap) throws ZipOperationException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        ZipOutputStream zos = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            zos = new ZipOutputStream(byteArrayOutputStream);
            byte[] buffer = new byte[2048];
            for (Map.Entry<String, byte[]> entry : contentMap.entrySet()) {
                String name = entry.getKey();
                zos.putNextEntry(new ZipEntry(name));
                ByteArrayInputStream bais = null;
                try {
                    bais = new ByteArrayInputStream(entry.getValue());
                    int numBytesRead;
                    // Copies the value in 2048-byte chunks; an empty array returns -1 on the first
                    // read, which gives a zero-length entry.
                    while ((numBytesRead = bais.read(buffer)) > 0) {
                        zos.write(buffer, 0, numBytesRead);
                    }
                    zos.closeEntry();
                } finally {
                    IOUtils.closeQuietly(bais);
                }
            }
            // finish completes the archive without closing the byte stream, so toByteArray below
            // sees every byte written.
            zos.finish();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw new ZipOperationException("Failed to create zip file", e);
        } finally {
            IOUtils.closeQuietly(byteArrayOutputStream);
            IOUtils.closeQuietly(zos);
        }
    }

    public static void unzip(InputStream inputStream, File path) throws ZipOperationException {
        extractZip(null, path, inputStream);
    }

    /**
     * A non-empty filename makes every entry write to that one name under path; unzip always
     * passes null. Files written before a failure stay on disk.
     */
    private static void extractZip(String filename, File path, InputStream inputStream) throws ZipOperationException {
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        byte[] buffer = new byte[1024];
        int count = 0;
        int totalCount = 0;
        try {
            // The trailing separator keeps a sibling such as /data/out2 from passing the prefix
            // test for /data/out.
            String targetDir = path.getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String unzipfilename = null;
                if (filename == null || filename.isEmpty()) {
                    // Entry names are percent-decoded, so an entry named a%20b.wav is written as a
                    // b.wav.
                    unzipfilename = Uri.decode(zipEntry.getName());
                } else {
                    unzipfilename = filename;
                }

                Log.i(TAG, "filename:" + unzipfilename);
                // The canonical form collapses "..", so an entry named ../x.wav resolves outside
                // path and fails the check below.
                File file = new File(path, unzipfilename);
                // Refuse entries that would be written outside the target directory
                if (!file.getCanonicalPath().startsWith(targetDir)) {
                    throw new IOException("Zip entry outside of target directory: " + unzipfilename);
                }
                // A folder entry holds no data; each file makes the folders above it.
                if (zipEntry.isDirectory()) {
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // Reading stops at the end of the current entry, not the archive; totalCount
                    // sums bytes over all entries for the final log.
                    while ((count = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, count);
                        totalCount += count;
                    }
                } finally {
                    fileOutputStream.close();
                }
            }

            Log.d(TAG, "Unzip done:" + totalCount);
        } catch (IOException e) {
            throw new ZipOperationException("Failed to unzip zip data", e);
        }
    }

    public static class ZipOperationException extends Exception {
        public ZipOperationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
