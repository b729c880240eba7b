/*
 * Shows a fixed message about an unrecognised carrier in a plain text view, with a single button
 * that closes the dialog.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.R;

public class UnknownCarrierDialog extends DialogFragment {
    TextView TV;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TV = new TextView(getActivity());
        TV.setText(R.string.UnknownCarrierDialogBody);
        builder.setTitle(R.string.UnknownCarrierDialogTitle);
        builder.setView(TV);
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton(R.string.UnknownCarrierDialogOK,null);
        return builder.create();

    }
}
