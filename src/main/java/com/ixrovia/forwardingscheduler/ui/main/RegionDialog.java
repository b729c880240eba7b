/*
 * Lets the user choose a region: America, EU or other. The tapped index is kept in
 * finalChoiceIndex and survives recreation through onSaveInstanceState. Save stores the index and
 * continues startup. Cancel, back and an outside tap continue startup without storing anything.
 * Every exit path calls vUtils.startupAlgorithmNode3.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.vUtils;

public class RegionDialog extends DialogFragment {
    boolean enableCancellation;
    /**
     * enableCancellation only controls whether a Cancel button appears; back or an outside tap
     * still reaches onCancel.
     */
    public RegionDialog(boolean enableCancellation) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("enableCancellation", enableCancellation);
        setArguments(arguments);
    }
    /** Android recreates the dialog through this constructor. */
    public RegionDialog() {}
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        enableCancellation = getArguments().getBoolean("enableCancellation");
        // Restores the choice made before a rotation, so the same item stays checked.
        if (savedInstanceState != null) finalChoiceIndex = savedInstanceState.getInt("finalChoiceIndex");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.regionpicker_please_select);
        // finalChoiceIndex is -1 at first, so nothing is checked. Indexes are 0 America, 1 EU, 2 other.
        builder.setSingleChoiceItems(new CharSequence[] {getResources().getString(R.string.regionpicker_america), getResources().getString(R.string.regionpicker_eu), getResources().getString(R.string.regionpicker_other)}, finalChoiceIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only records the tap. Nothing is stored until Save is pressed.
                finalChoiceIndex = which;
            }
        });
        builder.setPositiveButton(R.string.first_bottomsheet_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Save
                vUtils.saveRegionInSharedPrefs(getActivity(), finalChoiceIndex);
                vUtils.startupAlgorithmNode3(getActivity());
            }
        });
        // The Cancel button appears only when the caller asked for it, but it continues startup
        // just as onCancel does.
        if (enableCancellation) {
            builder.setNegativeButton(R.string.first_bottomsheet_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    vUtils.startupAlgorithmNode3(getActivity());
                }
            });
        }

        return builder.create();
    }
    /**
     * Continues startup without saving a region.
     */
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        vUtils.startupAlgorithmNode3(getActivity());
    }
    /**
     * Pairs with the restore in onCreateDialog, and both use the key "finalChoiceIndex".
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("finalChoiceIndex", finalChoiceIndex);
    }
    /**
     * Starts at -1, so saving without tapping an item stores no region and the picker shows again.
     */
    int finalChoiceIndex = -1;
}
