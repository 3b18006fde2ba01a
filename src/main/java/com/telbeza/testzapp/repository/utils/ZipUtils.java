/*
 * Streams a zip file entry by entry and writes each file entry under destDir, overwriting any file
 * already at that path.
 */
package com.telbeza.testzapp.repository.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts every entry of the zip into destDir, creating the folders that the entries name.
     */
    public static void unzip(Context context, String zipPath, String destDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            // Entries arrive in stream order, and the same 8KB buffer serves every entry.
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Creates parent folders for file entries even when the zip has no directory entry
                // for them, as with a lone entry such as book/ch1/data.bin.
                target.getParentFile().mkdirs();
                try (OutputStream output = new FileOutputStream(target)) {
                    int count;
                    // zip.read returns -1 at the end of the current entry, not of the whole
                    // archive, so this loop copies just this one entry.
                    while ((count = zip.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}
