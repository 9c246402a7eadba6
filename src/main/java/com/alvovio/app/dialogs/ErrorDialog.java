/*
 * Builds an alert that shows a failed request's message with Retry and Cancel buttons, and keeps
 * the failed action string so the activity can read it back through getAction. Call setMsg and
 * setAction before the dialog is shown, because onCreateDialog reads msg when it builds the alert.
 * Both buttons cast the hosting activity to ErrorDialogListener and pass this fragment, so an
 * activity without that interface throws ClassCastException on a click.
 */
package com.alvovio.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alvovio.app.R;

/**
 * Shows the message of a failed request and keeps its action, so that Retry can send it again.
 * The activity must implement ErrorDialogListener.
 */
public class ErrorDialog extends DialogFragment {

    /**
     * Body text of the alert; it stays null, giving an alert with no message, unless setMsg was
     * called.
     */
    protected String msg;
    protected String action;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.err_title)
                .setMessage(msg)
                .setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ErrorDialogListener) getActivity()).onRetry(ErrorDialog.this);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ErrorDialogListener) getActivity()).onCancel(ErrorDialog.this);
                    }
                })
                .create();
    }

    public interface ErrorDialogListener {
        void onRetry(android.app.DialogFragment dialog);

        void onCancel(android.app.DialogFragment dialog);
    }
}
