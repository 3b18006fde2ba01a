/*
 * Process-wide holder of a single-thread executor, so download tasks submitted from anywhere run
 * one after another in submission order.
 */
package com.telbeza.testzapp.repository.utils;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared download executor: one download runs at a time.
 */
public class DownloadUtils {

    private static DownloadUtils sInstance;

    /**
     * Each task waits for the one before it to finish, so a task that blocks holds up every task
     * submitted after it.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private DownloadUtils() {
    }

    public static synchronized DownloadUtils getSingleInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadUtils();
        }
        return sInstance;
    }

    public ExecutorService getExecutor() {
        return mExecutor;
    }
}
