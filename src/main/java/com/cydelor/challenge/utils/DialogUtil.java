package com.cydelor.challenge.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.cydelor.challenge.R;

/**
 * The dialogs of the social module.
 */
public class DialogUtil {

    public interface OnDialogListener {
        void onConfirmClick();

        void onCancelClick();
    }

    public interface OnGenderEditCallback {
        /**
         * 0 both, 1 male, 2 female.
         */
        void onGenderEdited(int gender);
    }

    public static Dialog getLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }

    public static void close(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows msg with a cancel and an ok button; a button with an empty text is left out.
     */
    public static Dialog showDialog(Context context, String msg, String cancel, String ok,
                                    DialogInterface.OnClickListener onCancel,
                                    DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg);
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, onCancel);
        }
        if (!TextUtils.isEmpty(ok)) {
            builder.setPositiveButton(ok, onOk);
        }
        return builder.show();
    }

    /**
     * Shows a titled message; the ok and cancel buttons both call listener, an empty text leaves
     * its button out. noShow is the text of a "don't show again" button, none when empty.
     */
    public static Dialog showNormalAlterDialog(Context context, String title, String content, String noShow,
                                               String ok, String cancel,
                                               DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content);
        if (!TextUtils.isEmpty(ok)) {
            builder.setPositiveButton(ok, listener);
        }
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, listener);
        }
        if (!TextUtils.isEmpty(noShow)) {
            builder.setNeutralButton(noShow, listener);
        }
        return builder.show();
    }

    /**
     * A message with confirm and cancel; null texts take the default OK and Cancel.
     */
    public static Dialog getMsgDialog(Context context, String msg, String confirm, String cancel,
                                      final OnDialogListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(confirm != null ? confirm : context.getString(R.string.text_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onConfirmClick();
                            }
                        })
                .setNegativeButton(cancel != null ? cancel : context.getString(R.string.text_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancelClick();
                            }
                        })
                .create();
    }

    /**
     * A choice of male and female, and of both when showBoth; current is checked.
     */
    public static Dialog getGenderEditDialog(Context context, final OnGenderEditCallback callback,
                                             int current, boolean showBoth) {
        final int[] genders = showBoth ? new int[]{1, 2, 0} : new int[]{1, 2};
        String[] names = new String[genders.length];
        int checked = -1;
        for (int i = 0; i < genders.length; i++) {
            names[i] = context.getString(genders[i] == 1 ? R.string.dialog_edit_gender_male
                    : genders[i] == 2 ? R.string.dialog_edit_gender_female : R.string.dialog_edit_gender_both);
            if (genders[i] == current) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(context)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onGenderEdited(genders[which]);
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
