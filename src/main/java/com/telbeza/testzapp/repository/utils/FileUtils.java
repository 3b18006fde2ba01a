/*
 * Reads a file into a String by decoding it as UTF-8 in chunks of 4096 chars, and deletes a file
 * by its path.
 */
package com.telbeza.testzapp.repository.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Reads a whole file as UTF-8 text.
     */
    public static String readFile(Context context, String path) throws IOException {
        StringBuilder content = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            int count;
            // read returns -1 at end of stream; only count chars of each chunk are appended,
            // because the last read may not fill the buffer.
            while ((count = reader.read(buffer)) != -1) {
                content.append(buffer, 0, count);
            }
        }
        return content.toString();
    }

    public static boolean deleteFile(String path) {
        // Returns false rather than throwing when the file is missing or cannot be removed.
        return new File(path).delete();
    }
}
