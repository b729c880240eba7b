/*
 * Lets the user choose the retry count from 1 to 10 with a NumberPicker that starts at the stored
 * value. Save writes the value to shared preferences and shows it on the settings screen's button.
 * Cancel only dismisses the dialog and keeps the old setting.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.SettsActivity;
import com.ixrovia.forwardingscheduler.vUtils;

public class RetryCountDialog extends DialogFragment {
    NumberPicker numberPicker;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        numberPicker = new NumberPicker(getActivity());
        // The picker limits choices to 1 through 10, and NumberPicker moves a stored value outside
        // that range back into it.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(10);
        numberPicker.setValue(vUtils.getRetryCountSettingFromSharedPrefs(getActivity()));

        builder.setTitle(R.string.SettsActivityRetryCountPicker);
        builder.setView(numberPicker);
        builder.setPositiveButton(R.string.first_bottomsheet_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Stores the value first, then updates the button. The cast requires the dialog to
                // be shown from SettsActivity.
                vUtils.saveRetryCountSettingInSharedPrefs(getActivity(), numberPicker.getValue());
                ((SettsActivity) getActivity()).DeferringCountBT.setText(""+numberPicker.getValue());
            }
        });
        // A null listener means Cancel just closes the dialog and saves nothing.
        builder.setNegativeButton(R.string.first_bottomsheet_cancel, null);

        return builder.create();
    }
}
