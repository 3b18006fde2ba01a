/*
 * Runs on the IntentService worker thread. For each start intent it takes the integer user id,
 * sets the backup flag in PrefUtils, and copies that user's folder under the titles folder into
 * backup/<userId> in the app's files folder. The flag is cleared in finally whether the copy
 * succeeds or fails. PrefUtils is initialised in onCreate because the flag calls need its
 * preferences.
 */
package com.telbeza.testzapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.telbeza.testzapp.repository.utils.TitleSchemaHelper;
import com.telbeza.testzapp.util.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a user's folder of titles (receipts and downloaded editions) into the app's backup
 * folder, with the backup flag set while it runs.
 */
public class BackupService extends IntentService {

    private static final String BACKUP_FOLDER = "backup";

    public BackupService() {
        super("BackupService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PrefUtils.init(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without the extra the id is 0, so the folder named 0 is the one copied.
        String userId = String.valueOf(intent.getIntExtra("user_id", 0));
        PrefUtils.setBackupInProgress(true);
        try {
            File userFolder = new File(TitleSchemaHelper.getTitleManifestStorePath(this), userId);
            copy(userFolder, new File(new File(getFilesDir(), BACKUP_FOLDER), userId));
        } catch (IOException e) {
            Log.e("BackupService", "Backup failed: " + e.getLocalizedMessage());
        } finally {
            // Cleared in finally, so an IOException or any other exception does not leave the flag
            // set.
            PrefUtils.setBackupInProgress(false);
        }
    }

    /**
     * Works depth-first: folders are created at the target and filled child by child, and files
     * are copied with REPLACE_EXISTING, so a later backup overwrites earlier copies while files
     * since removed from the source stay in the backup.
     */
    private void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            target.mkdirs();
            for (File child : source.listFiles()) {
                copy(child, new File(target, child.getName()));
            }
        } else {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
