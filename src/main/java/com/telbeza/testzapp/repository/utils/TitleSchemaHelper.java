package com.telbeza.testzapp.repository.utils;

import android.content.Context;

import java.io.File;

/**
 * Where titles live in the app's files: the titles folder holds the title manifests and a folder
 * per user (its Receipts and purchased editions); a user's sample has a folder of its own.
 */
public class TitleSchemaHelper {

    private static final String TITLES_FOLDER = "titles";
    private static final String SAMPLE_SUFFIX = "_sample";

    public static String getTitleManifestStorePath(Context context) {
        return createdPath(new File(context.getFilesDir(), TITLES_FOLDER));
    }

    public static String getTitleStorePath(Context context, String userId, boolean isPurchasedUser) {
        // A purchased user's folder is the user id alone, a sample user's adds "_sample", e.g.
        // "erin" and "frank_sample".
        String folder = isPurchasedUser ? userId : userId + SAMPLE_SUFFIX;
        return createdPath(new File(getTitleManifestStorePath(context), folder));
    }

    private static String createdPath(File folder) {
        // mkdirs returns false when the folder already exists; the result is ignored, so the path
        // comes back either way.
        folder.mkdirs();
        return folder.getPath();
    }
}
