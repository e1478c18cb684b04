package com.norrinex.mobilecommerce.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.norrinex.mobilecommerce.R;

/**
 * Dialogs shown by the screens
 */
public class Dialogs {

    /**
     * Shows that the connection failed.
     * @param activity
     * @param retry handler that gets an empty message when the user taps "Tentar novamente";
     *              null shows just an OK button
     */
    public static void connectionError(Activity activity, final Handler retry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_connection_error_title);
        builder.setMessage(R.string.dialog_connection_error_message);
        if (retry != null) {
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retry.sendEmptyMessage(0);
                }
            });
        } else {
            builder.setPositiveButton(R.string.dialog_ok, null);
        }
        builder.show();
    }

    /**
     * Shows a question with a yes and a no option.
     * @param activity
     * @param title the question
     * @param yes text of the yes option
     * @param no text of the no option
     * @param onYes handler that gets an empty message when the user chooses yes
     */
    public static void createDialogWithTitleAndOptions(Activity activity, String title, String yes, String no, final Handler onYes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onYes.sendEmptyMessage(0);
            }
        });
        builder.setNegativeButton(no, null);
        builder.show();
    }
}
