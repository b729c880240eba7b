package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.vUtils;

/**
 * Region picker. Save, Cancel and dismissal all call startupAlgorithmNode3, so startup always
 * continues.
 */
public class RegionDialog extends DialogFragment {
    boolean enableCancellation;
    /**
     * c only controls whether a Cancel button appears; back or an outside tap still reaches
     * onCancel.
     */
    public RegionDialog(boolean c) {
        enableCancellation = c;
    }
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.regionpicker_please_select);
        // -1 means nothing is checked at first. Indexes are 0 America, 1 EU, 2 other.
        builder.setSingleChoiceItems(new CharSequence[] {getResources().getString(R.string.regionpicker_america), getResources().getString(R.string.regionpicker_eu), getResources().getString(R.string.regionpicker_other)}, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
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
        if (enableCancellation) {
            builder.setNegativeButton(R.string.first_bottomsheet_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    vUtils.startupAlgorithmNode3(getActivity());
                }
            });
        }

        return builder.create();
    }
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        vUtils.startupAlgorithmNode3(getActivity());
    }
    /**
     * Defaults to 0, so saving without tapping an item stores the first region.
     */
    int finalChoiceIndex;
}
