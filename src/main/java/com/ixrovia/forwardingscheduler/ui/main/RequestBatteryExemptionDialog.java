/*
 * Explains the battery optimization exemption and offers to open the system battery optimization
 * settings. The positive button opens that settings list without waiting for a result. "No thanks"
 * only dismisses the dialog, while back or an outside tap closes the host activity.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.R;

public class RequestBatteryExemptionDialog extends DialogFragment {
    Context c; public RequestBatteryExemptionDialog(Context c) { this.c = c; }
    /** Android recreates the dialog through this constructor. */
    public RequestBatteryExemptionDialog() {}

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Unlike the "No thanks" button, a cancel ends the host activity.
        getActivity().finish();
    }

    TextView TV;
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TV = new TextView(getActivity());
        TV.setText(getActivity().getString(R.string.BatteryExemptionDialogExplain));
        TV.setPadding(20, 20, 20, 20);

        builder.setTitle(R.string.BatteryExemptionDialogAndroid13);
        builder.setView(TV);
        builder.setPositiveButton(R.string.RequestAutoRemovalExemptionDialogButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // open the battery optimization settings
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                // Launched from the fragment with startActivity, so no result comes back and
                // nothing checks whether the exemption was granted.
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.BatteryExemptionNoThanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Do nothing
            }
        });
        return builder.create();
    }
}
