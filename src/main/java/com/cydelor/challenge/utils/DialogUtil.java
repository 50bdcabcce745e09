/*
 * Builds the social module's dialogs on AlertDialog and plain Dialog, reporting picks through the
 * listener interfaces below or platform click listeners. The show* methods display the dialog
 * before returning it. The get* methods return it unshown, so the caller decides when to show it.
 * close dismisses either kind only while it is showing. The report dialog hands the picked
 * reason's index and text to ReportManager.
 */
package com.cydelor.challenge.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.ReportManager;

/**
 * The dialogs of the social module.
 */
public class DialogUtil {

    /**
     * Callbacks for the two buttons of getMsgDialog.
     */
    public interface OnDialogListener {
        void onConfirmClick();

        void onCancelClick();
    }

    /**
     * Callbacks for the two menu items of showChatMatchMoreDialog.
     */
    public interface OnDialogMatchMoreListener {
        void onReportClick();

        void onUnMatchClick();
    }

    /**
     * Used by getGenderEditDialog, which dismisses its dialog right after calling it.
     */
    public interface OnGenderEditCallback {
        /**
         * 0 both, 1 male, 2 female.
         */
        void onGenderEdited(int gender);
    }

    /**
     * Not cancelable, so back and outside taps leave it up; the caller must end it with close or
     * dismiss.
     */
    public static Dialog getLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }

    public static void close(Dialog dialog) {
        // The null and isShowing checks let callers close a dialog that was never created or was
        // already dismissed.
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
        return showWithButtons(new AlertDialog.Builder(context).setMessage(msg), cancel, ok, onCancel, onOk);
    }

    /**
     * Like showDialog, with a title and an image above the message.
     */
    public static Dialog showTipsDialog(Context context, String title, String msg, int imageRes,
                                        boolean cancelable, String cancel, String ok,
                                        DialogInterface.OnClickListener onCancel,
                                        DialogInterface.OnClickListener onOk) {
        return showWithButtons(new AlertDialog.Builder(context).setIcon(imageRes).setTitle(title)
                .setMessage(msg).setCancelable(cancelable), cancel, ok, onCancel, onOk);
    }

    /**
     * Shared by showDialog and showTipsDialog. Only buttons with non-empty text are added. With
     * both texts empty the dialog has no buttons and closes only by back or an outside tap, and
     * only while cancelable.
     */
    private static Dialog showWithButtons(AlertDialog.Builder builder, String cancel, String ok,
                                          DialogInterface.OnClickListener onCancel,
                                          DialogInterface.OnClickListener onOk) {
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, onCancel);
        }
        if (!TextUtils.isEmpty(ok)) {
            builder.setPositiveButton(ok, onOk);
        }
        // show() creates and displays the dialog in one step and returns it.
        return builder.show();
    }

    /**
     * The chat page's menu: report and unmatch.
     */
    public static Dialog showChatMatchMoreDialog(Context context, final OnDialogMatchMoreListener listener) {
        // The item order sets the index: 0 is report, and any other index is unmatch.
        String[] items = {context.getString(R.string.text_report), context.getString(R.string.text_unmatch)};
        return new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    listener.onReportClick();
                } else {
                    listener.onUnMatchClick();
                }
            }
        }).show();
    }

    /**
     * The reasons to report the user uid for, in the order of ChallengeAPIService.REPORT_TYPE_*;
     * a pick sends the report.
     */
    public static Dialog showReportDialog(final Context context, final String uid) {
        // The clicked index goes to ReportManager as the type, and the same index picks the reason
        // text, so a tap on item 0 sends 0 with reasons[0].
        final String[] reasons = context.getResources().getStringArray(R.array.report_reasons);
        return new AlertDialog.Builder(context).setTitle(R.string.text_report)
                .setItems(reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReportManager.report(context, uid, which, reasons[which]);
                    }
                }).show();
    }

    /**
     * The voice record dialog; the chat page looks up and drives its views.
     */
    public static Dialog getRecordeDialog(Context context) {
        // Built like getLoadingDialog but with the recorder layout; it is returned unshown and
        // back cannot cancel it.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_recorder);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Shows a titled message; the ok and cancel buttons both call listener, an empty text leaves
     * its button out. noShow is the text of a "don't show again" button, none when empty.
     */
    public static Dialog showNormalAlterDialog(Context context, String title, String content, String noShow,
                                               String ok, String cancel,
                                               DialogInterface.OnClickListener listener) {
        // All three buttons share listener, so it tells them apart by its which argument:
        // positive, negative or neutral.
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
        // Built with create() rather than show(), so the caller must show it. listener must be
        // non-null, since both buttons call it without a check.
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
        // genders maps list positions to codes; with showBoth, positions 0, 1 and 2 give 1 (male),
        // 2 (female) and 0 (both).
        final int[] genders = showBoth ? new int[]{1, 2, 0} : new int[]{1, 2};
        String[] names = new String[genders.length];
        // Stays -1 when current matches no listed code, e.g. current 0 without showBoth, so no
        // item starts checked.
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
                        // which is a list position and is turned back into a gender code through
                        // genders before the callback.
                        callback.onGenderEdited(genders[which]);
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
