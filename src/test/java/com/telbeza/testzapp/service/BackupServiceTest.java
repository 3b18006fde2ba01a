/*
 * Runs BackupService's intent handling under Robolectric and checks that it copies a user's folder
 * from the titles store to files/backup/<user id>, keeping nested paths. Every change written to
 * the testzapp_prefs preferences is recorded as a boolean in backupFlags. From that list the tests
 * check that the in-progress flag goes true and then false, both when the copy succeeds and when
 * the user has no folder.
 */
package com.telbeza.testzapp.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telbeza.testzapp.repository.utils.FileUtils;
import com.telbeza.testzapp.repository.utils.TitleSchemaHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Boolean> backupFlags = new ArrayList<>();
    /** Held in a field: SharedPreferences keeps its listeners weakly. */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener =
            (preferences, key) -> backupFlags.add(preferences.getBoolean(key, false));

    @Test
    public void copiesTheUsersFolderWhileFlaggedInProgress() throws Exception {
        File user = new File(TitleSchemaHelper.getTitleManifestStorePath(context), "7");
        new File(user, "Receipts").mkdirs();
        Files.write(new File(user, "Receipts/receipt.json").toPath(), "{\"productId\":\"ed20\"}".getBytes());
        new File(user, "ed20/pages").mkdirs();
        Files.write(new File(user, "ed20/pages/one.txt").toPath(), "page one".getBytes());

        runBackupFor(7);

        File copy = new File(context.getFilesDir(), "backup/7");
        assertEquals("{\"productId\":\"ed20\"}", FileUtils.readFile(context, new File(copy, "Receipts/receipt.json").getPath()));
        assertEquals("page one", FileUtils.readFile(context, new File(copy, "ed20/pages/one.txt").getPath()));
        // Exactly two preference changes are expected: true before the copy and false after it.
        assertEquals(Arrays.asList(true, false), backupFlags);
    }

    @Test
    public void clearsTheFlagWhenTheBackupFails() {
        runBackupFor(8); // user 8 has no folder to copy

        assertEquals(Arrays.asList(true, false), backupFlags);
    }

    private void runBackupFor(int userId) {
        // The listener must be registered before the service runs, or the first write of true
        // would be missed.
        context.getSharedPreferences("testzapp_prefs", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(listener);
        // handleIntent runs onHandleIntent on the test thread, so the copy and both flag writes
        // finish before this returns.
        Robolectric.buildIntentService(BackupService.class,
                new Intent(context, BackupService.class).putExtra("user_id", userId)).create().handleIntent();
    }
}
