/*
 * Shows a multi-choice list of weekday names with tick boxes. On Save it writes the ticks back to
 * MainActivity twice: as readable text on the F1ExceptBT button and as a string in F1SelectedDay.
 * The day names and ticks travel in the fragment arguments, and onCreateDialog reads them from
 * there rather than from the constructor's fields, so a dialog rebuilt through the empty
 * constructor still has its data. Cancel only dismisses and leaves MainActivity untouched.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.MainActivity;
import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.vUtils;

public class DOTWPickerDialog extends DialogFragment {

    /**
     * Tick state per day, index-aligned with days and edited in place as boxes are ticked.
     */
    boolean [] dayboo;
    String [] days;


    public DOTWPickerDialog(boolean [] dayFlags, String [] dayNames) {
        dayboo = dayFlags;

        days = dayNames;
        // Both arrays go into the arguments because a recreated dialog runs only the empty
        // constructor, which sets neither field.
        Bundle arguments = new Bundle();
        arguments.putBooleanArray("dayboo", dayboo);
        arguments.putStringArray("days", days);
        setArguments(arguments);
    }
    /** Android recreates the dialog through this constructor; the days and ticks come from the arguments. */
    public DOTWPickerDialog() {}

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        dayboo = getArguments().getBooleanArray("dayboo");
        days = getArguments().getStringArray("days");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.first_bottomsheet_select_days);
        // `which` indexes both days and dayboo, so the two arrays need the same length.
        builder.setMultiChoiceItems(days, dayboo, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                dayboo[which] = isChecked;
            }
        }
        );
        // The host must be MainActivity, or both casts in this handler throw ClassCastException.
        builder.setPositiveButton(R.string.first_bottomsheet_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity)getActivity()).F1ExceptBT.setText(vUtils.binaryDayArrayToHumanReadable(dayboo,getActivity()));
                ((MainActivity)getActivity()).F1SelectedDay = vUtils.binaryArrayToString(dayboo);
            }
        });
        builder.setNegativeButton(R.string.first_bottomsheet_cancel, null);
        return builder.create();
    }
}
