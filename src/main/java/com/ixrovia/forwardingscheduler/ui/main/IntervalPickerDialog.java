/*
 * Lets the user choose the retry interval in minutes, from 10 to 60, starting at the stored
 * setting. Save stores the value through vUtils and writes it, with the minutes word, onto
 * SettsActivity's DeferringIntervalBT button; Cancel changes nothing. The host must be
 * SettsActivity, or the cast on save throws.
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

public class IntervalPickerDialog extends DialogFragment {
    NumberPicker numberPicker;
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // SETTING UP THE NUMBERPICKER
        numberPicker = new NumberPicker(getActivity());
        // Minimum and maximum are set before setValue so the stored value is applied against the
        // 10 to 60 range.
        numberPicker.setMinValue(10);
        numberPicker.setMaxValue(60);
        numberPicker.setValue(vUtils.getRetryIntervalSettingFromSharedPrefs(getActivity()));
        builder.setTitle(R.string.SettsActivityMinutesPicker);
        builder.setView(numberPicker);
        builder.setPositiveButton(R.string.first_bottomsheet_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, picking 15 saves 15 and sets the button to "15 " followed by the
                // minutes string.
                vUtils.saveRetryIntervalSettingInSharedPrefs(getActivity(),numberPicker.getValue());
                ((SettsActivity) getActivity()).DeferringIntervalBT.setText(numberPicker.getValue() + " " + getActivity().getResources().getString(R.string.SettsActivityMinutes));
            }
        });
        builder.setNegativeButton(R.string.first_bottomsheet_cancel, null);
        return builder.create();
    }
}
