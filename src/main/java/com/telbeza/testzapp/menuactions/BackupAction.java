/*
 * Menu action that starts BackupService for a given user id, unless PrefUtils reports a restore or
 * a backup in progress. In that case it shows an alert titled with the app's short name instead.
 */
package com.telbeza.testzapp.menuactions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.telbeza.testzapp.R;
import com.telbeza.testzapp.service.BackupService;
import com.telbeza.testzapp.util.DialogUtils;
import com.telbeza.testzapp.util.PrefUtils;

public class BackupAction implements MenuItemAction {
	private int mOriginalUserId;
	private Context mContext;

	public BackupAction(Activity act, int originalUserId) {
		mOriginalUserId = originalUserId;
		mContext = act;
	}

	/**
	 * Starts the backup service for the user, unless a restore or a
	 * backup is already in progress, in which case a message is shown.
	 */
	@Override
	public boolean invoke() {

		// Both flags are read first, and restore is checked first, so when both are set only the
		// restore message appears.
		boolean isRestoreInProgress = PrefUtils.isRestoreInProgress();
		boolean isBackupInProgress = PrefUtils.isBackupInProgress();
		if (isRestoreInProgress) {
			String str = mContext.getResources().getString(
					R.string.msg_restore_progress);
			showDialogWithMessage(str);
		} else {
			if (isBackupInProgress) {
				String str = mContext.getResources().getString(
						R.string.msg_backup_progress);
				showDialogWithMessage(str);
			} else {
				Intent serviceIntent = new Intent(mContext, BackupService.class);
				// The user id given at construction travels to the service under the "user_id"
				// key.
				serviceIntent.putExtra("user_id", mOriginalUserId);
				mContext.startService(serviceIntent);
			}
		}
		// True is returned on every path, including when only a dialog was shown.
		return true;
	}

	private void showDialogWithMessage(String strMessage) {
		String dialogTitle = mContext.getResources().getString(R.string.shortName);
		DialogUtils.showAlertDialog(mContext, dialogTitle, strMessage);
	}
}
