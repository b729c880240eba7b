/*
 * Asks the user to turn off airplane mode and will not let startup go on until it is off. Both the
 * OK button and a cancel run the same check. If airplane mode is still on, a fresh copy of the
 * dialog is shown. Otherwise, unless vUtils.displayMsgIfCarrierIsUnsupported returns true, the
 * carrier is detected and startup continues in vUtils.startupAlgorithmNode3.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.vUtils;

public class PlaneModeDialog extends DialogFragment {
    TextView TV;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TV = new TextView(getActivity());
        TV.setText(R.string.PlaneModeDialogTV);
        TV.setPadding(20, 20, 20 ,20);

        builder.setTitle(R.string.PlaneModeDialogTitle);
        builder.setView(TV);
        builder.setPositiveButton(R.string.PlaneModeDialogOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!vUtils.isAirplaneModeOff(getActivity())) {
                    // A new instance is shown because this one is being dismissed, so the prompt
                    // repeats until airplane mode is off.
                    new PlaneModeDialog().show(getActivity().getSupportFragmentManager(), "a");
                } else {
                    // Carrier detection and startup run only when this returns false.
                    if (!vUtils.displayMsgIfCarrierIsUnsupported(getActivity())) {
                        // we can now detect the carrier:
                        vUtils.detectCarrierAndSetUpCodesAccordingly(getActivity());

                        // call algorithm:
                        vUtils.startupAlgorithmNode3(getActivity());
                    }
                }
            }
        });

        return builder.create();
    }
    /**
     * Back or an outside tap takes the same path as OK, so dismissing the dialog does not skip the
     * airplane-mode check.
     */
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (!vUtils.isAirplaneModeOff(getActivity())) {
            new PlaneModeDialog().show(getActivity().getSupportFragmentManager(), "a");
        } else {
            if (!vUtils.displayMsgIfCarrierIsUnsupported(getActivity())) {
                // we can now detect the carrier:
                vUtils.detectCarrierAndSetUpCodesAccordingly(getActivity());

                // call algorithm:
                vUtils.startupAlgorithmNode3(getActivity());
            }
        }
    }
}
