package net.bribenor.service;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

/**
 * The dialog shown while a call is under way; the caller dismisses it.
 */
public class LoadingDialog {

    public static AlertDialog showDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(new ProgressBar(context))
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }
}
