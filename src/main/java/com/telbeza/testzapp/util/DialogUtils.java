/*
 * Shows an alert with the given title and message and an OK button that only dismisses it; the
 * context must be able to host a dialog, such as an activity.
 */
package com.telbeza.testzapp.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
