/*
 * Builds a no-network alert from string resources. Its Settings button casts the hosting activity
 * to NetworkDialogListener and calls onSettings, so what Settings opens is left to the activity.
 * Unlike ErrorDialog, it extends the support-library DialogFragment, so it is shown through the
 * support FragmentManager.
 */
package com.alvovio.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alvovio.app.R;

/**
 * Tells that there is no network; Settings hands over to the activity, which must implement
 * NetworkDialogListener.
 */
public class NetworkDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.network_title)
                .setMessage(R.string.network_message)
                .setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((NetworkDialogListener) getActivity()).onSettings();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }

    public interface NetworkDialogListener {
        void onSettings();
    }
}
