/*
 * Builds each dialog, shows it at once and hands it back, so the caller keeps the Dialog to
 * dismiss it later.
 */
package com.melnetor.selfie.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * The selfie side's dialogs.
 */
public class NoticeDialog {

    /**
     * Shows a spinner that a back press can't close, so the caller must keep the returned dialog
     * and dismiss it when the work ends.
     */
    public static Dialog showLoadingDlg(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Shows content with a confirm and a cancel button (R.id.alter_dialog_confirm and
     * R.id.alter_dialog_cancel); a null listener leaves the button to the caller.
     */
    public static Dialog showNormalAlterDialog(Context context, String content, String confirm, String cancel,
                                               View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_notice);
        ((TextView) dialog.findViewById(R.id.alter_dialog_content)).setText(content);
        TextView confirmView = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        confirmView.setText(confirm);
        // The listeners are set as given and dismiss nothing themselves, so a listener that should
        // close the dialog must call dismiss on the returned one.
        confirmView.setOnClickListener(onConfirm);
        TextView cancelView = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        cancelView.setText(cancel);
        cancelView.setOnClickListener(onCancel);
        dialog.show();
        return dialog;
    }
}
