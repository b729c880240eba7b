/*
 * Explains the phone permissions the app needs and asks for them when OK is pressed. The results
 * go to the host activity with request code 1. The isRepeated flag travels in the fragment
 * arguments, so a rebuilt dialog keeps it, and when set it adds the refusal text. Pressing No or
 * cancelling closes the host activity.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.R;

public class RequestPermissionsDialog extends DialogFragment {
    boolean isRepeated;
    public RequestPermissionsDialog(boolean isRepeated) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("isRepeated", isRepeated);
        setArguments(arguments);
    }
    /** Android recreates the dialog through this constructor. */
    public RequestPermissionsDialog() {}

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }

    TextView TV;
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments, because an instance built by the no-argument constructor would
        // otherwise leave the flag false.
        isRepeated = getArguments().getBoolean("isRepeated");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TV = new TextView(getActivity());
        // The repeated form shows the normal text, a blank line, then the refusal text.
        if (isRepeated) { TV.setText( getActivity().getString(R.string.RequestPermissionsDialogTV) + "\n\n" + getActivity().getString(R.string.RequestPermissionsDialogRefusal)); }
        else     { TV.setText( R.string.RequestPermissionsDialogTV); }
        TV.setPadding(20, 20, 20 ,20);

        builder.setTitle(R.string.RequestPermissionsDialogTitle);
        builder.setView(TV);
        builder.setPositiveButton(R.string.RequestPermissionsDialogOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // request the permissions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The outcome arrives in the activity's permission result callback with
                    // request code 1.
                    ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS}, 1);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, 1);
                }
            }
        });
        builder.setNegativeButton(R.string.RequestPermissionsDialogNO, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Refusing the permissions closes the host activity.
                getActivity().finish();
            }
        });
        return builder.create();
    }
}
