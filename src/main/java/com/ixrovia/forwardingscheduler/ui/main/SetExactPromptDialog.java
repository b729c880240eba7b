/*
 * Asks the user to grant the exact-alarm scheduling permission and leaves the host activity if
 * they refuse. Creating the dialog records through vUtils that the prompt was shown. The positive
 * button opens the system screen for this package's exact-alarm permission, while the negative
 * button and cancelling both finish the host activity.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.vUtils;

public class SetExactPromptDialog extends DialogFragment {
    TextView TV;
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Dismissing with back or an outside tap counts as a refusal, the same as the negative
        // button.
        getActivity().finish();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // This runs on every creation, including when the dialog is recreated.
        vUtils.theUserWasShownTheSetExactPermissionDialog(getActivity());

        TV = new TextView(getActivity());
        TV.setText(getActivity().getString(R.string.SetExactPromptDialog_TV));
        TV.setPadding(20, 20, 20, 20);

        builder.setTitle(R.string.SetExactPromptDialog_Title);
        builder.setView(TV);
        builder.setPositiveButton(R.string.RequestPermissionsDialogOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The package: URI points the settings screen at this app's own entry.
                getActivity().startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + getActivity().getPackageName())));

            }
        });
        builder.setNegativeButton(R.string.RequestPermissionsDialogNO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });

        return builder.create();

    }
}
