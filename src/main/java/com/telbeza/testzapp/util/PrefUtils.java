package com.telbeza.testzapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The backup and restore flags, kept in the app's SharedPreferences; init is called at start so
 * the flags can be read without a Context.
 */
public class PrefUtils {

    private static final String PREFS_NAME = "testzapp_prefs";
    private static final String KEY_RESTORE_IN_PROGRESS = "restore_in_progress";
    private static final String KEY_BACKUP_IN_PROGRESS = "backup_in_progress";

    private static SharedPreferences sPreferences;

    /**
     * Holds the application context's preferences, so no Activity is kept alive; init must run
     * before any getter or setter.
     */
    public static void init(Context context) {
        sPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isRestoreInProgress() {
        return sPreferences.getBoolean(KEY_RESTORE_IN_PROGRESS, false);
    }

    public static boolean isBackupInProgress() {
        return sPreferences.getBoolean(KEY_BACKUP_IN_PROGRESS, false);
    }

    public static void setBackupInProgress(boolean inProgress) {
        // commit writes synchronously, so the flag is stored before the caller goes on.
        sPreferences.edit().putBoolean(KEY_BACKUP_IN_PROGRESS, inProgress).commit();
    }
}
