/*
 * Explains why the app needs an exemption from the system removing the permissions of unused apps,
 * and offers to open that settings page. The positive button opens the page for this package with
 * request code 123, so the result reaches the activity. The negative button and a cancel both
 * close the host activity.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.IntentCompat;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.R;

public class RequestAutoRemovalExemptionDialog extends DialogFragment {
    /**
     * c is the MainActivity that shows the dialog. The positive button uses the dialog's current
     * activity instead, which is a new one after a recreation.
     */
    Context c; public RequestAutoRemovalExemptionDialog(Context c) { this.c = c; }
    /** Android recreates the dialog through this constructor. */
    public RequestAutoRemovalExemptionDialog() {}

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Closing by back or an outside tap ends the activity, so the user cannot go on without
        // choosing.
        getActivity().finish();
    }

    TextView TV;
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TV = new TextView(getActivity());
        TV.setText(getActivity().getString(R.string.RequestAutoRemovalExemptionDialogTV));
        TV.setPadding(20, 20, 20, 20);

        builder.setTitle(R.string.RequestAutoRemovalExemptionDialogTitle);
        builder.setView(TV);
        builder.setPositiveButton(R.string.RequestAutoRemovalExemptionDialogButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Started from the activity, so the activity, not this fragment, receives the
                // result with code 123.
                getActivity().startActivityForResult(IntentCompat.createManageUnusedAppRestrictionsIntent(getActivity(), getActivity().getPackageName()), 123);
            }
        });
        builder.setNegativeButton(R.string.RequestPermissionsDialogNO, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Refusing the exemption closes the host activity.
                getActivity().finish();
            }
        });
        return builder.create();
    }
}
