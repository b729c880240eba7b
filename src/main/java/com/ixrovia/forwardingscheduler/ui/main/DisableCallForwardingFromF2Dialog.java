/*
 * Asks the user to confirm, then dials the code of the first entry in MainActivity's F2AL list
 * through vUtils.dialCode. In F2RVAdapter, row 0's context-menu entry uses the same label as this
 * dialog's positive button.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.MainActivity;
import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.vUtils;

public class DisableCallForwardingFromF2Dialog extends DialogFragment {
    TextView TV;
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TV = new TextView(getActivity());
        TV.setText(R.string.DisableCallForwardingFromF2TV);
        // Padding is in pixels, so its on-screen size varies with screen density.
        TV.setPadding(20,20,20,20);
        builder.setTitle(R.string.DisableCallForwardingFromF2);
        builder.setView(TV);
        builder.setPositiveButton(R.string.DisableCallForwardingFromF2Positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads entry 0, so F2AL must be non-empty and the host must be MainActivity, or
                // this throws.
                vUtils.dialCode(getActivity(),((MainActivity)getActivity()).F2AL.get(0).rawcode);
            }
        });
        builder.setNegativeButton(R.string.first_bottomsheet_cancel,null);
        return builder.create();
    }
}
