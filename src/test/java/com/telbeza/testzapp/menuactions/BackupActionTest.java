/*
 * Starts QuestionActivity for user 7 with the restore and backup flags written straight into the
 * preferences file and keys that PrefUtils reads, runs the Backup item's action from the live
 * menu, and checks the outcome. With neither flag set, BackupService starts with the user id. With
 * either flag set, an alert titled with the app's short name appears and no service starts.
 * Setting both flags checks that the restore message is the one shown.
 */
package com.telbeza.testzapp.menuactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.library.elasticmenu.menuitem.MenuItem;
import com.telbeza.testzapp.R;
import com.telbeza.testzapp.activities.QuestionActivity;
import com.telbeza.testzapp.service.BackupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupActionTest {

    @Test
    public void backupItemStartsBackupServiceForTheUser() {
        Activity activity = startQuestionScreen(false, false);

        // getNextStartedService takes the first service intent the activity started; the Backup
        // action already ran inside startQuestionScreen.
        Intent started = shadowOf(activity).getNextStartedService();

        assertEquals(BackupService.class.getName(), started.getComponent().getClassName());
        // The activity's int user_id extra must reach the service intent as the same value, 7.
        assertEquals(7, started.getIntExtra("user_id", 0));
    }

    @Test
    public void backupInProgressShowsItsMessageAndStartsNothing() {
        Activity activity = startQuestionScreen(false, true);

        assertDialog(activity, R.string.msg_backup_progress);
    }

    @Test
    public void restoreInProgressShowsTheRestoreMessageFirst() {
        Activity activity = startQuestionScreen(true, true);

        assertDialog(activity, R.string.msg_restore_progress);
    }

    /** Sets the flags as the app keeps them, starts the screen for user 7 and picks Backup in its menu. */
    private static Activity startQuestionScreen(boolean restoreInProgress, boolean backupInProgress) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flags are in place before the menu action reads
        // them.
        context.getSharedPreferences("testzapp_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("restore_in_progress", restoreInProgress)
                .putBoolean("backup_in_progress", backupInProgress).commit();
        Activity activity = Robolectric.buildActivity(QuestionActivity.class,
                new Intent(context, QuestionActivity.class).putExtra("user_id", 7)).setup().get();
        RelativeLayout menuLayout = activity.findViewById(R.id.menuLayout);
        // menuItemList is private to the menu view, so it is read by reflection; the menu view is
        // the first child of menuLayout.
        List<MenuItem> menuItems = ReflectionHelpers.getField(menuLayout.getChildAt(0), "menuItemList");
        for (MenuItem menuItem : menuItems) {
            if (menuItem.getMenuItemName().equals("Backup")) {
                // The action is invoked directly, so these tests do not depend on where the item
                // is drawn.
                menuItem.getMenuItemAction().invoke();
            }
        }
        return activity;
    }

    private static void assertDialog(Activity activity, int messageId) {
        // The most recent alert dialog shown during the test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.shortName), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(messageId), shadowOf(dialog).getMessage().toString());
        // Null means no service was started at all, either before or after the dialog.
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
