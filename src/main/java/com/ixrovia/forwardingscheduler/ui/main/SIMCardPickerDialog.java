/*
 * Lets the user pick which SIM the app should use, offering a default entry followed by one entry
 * per SIM, and stores the choice when Save is pressed. The first constructor builds the labels and
 * puts them in the arguments, so an instance recreated through the empty constructor reads the
 * same list in onCreateDialog. The tapped row is kept in finalChoiceIndex and survives recreation
 * through the saved state. It reaches the settings through vUtils, and the host's DualSIMBT
 * button, only on Save.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.SettsActivity;
import com.ixrovia.forwardingscheduler.vUtils;

public class SIMCardPickerDialog extends DialogFragment {
    CharSequence[] choiceItems;
    String localizedWordForDefault;
    int finalChoiceIndex;

    public SIMCardPickerDialog(int numberOfSIMs,int preferredIndex,String localizedDefaultWord) {
        // Must run before getChoiceItems, because that method reads this word into the first
        // entry.
        this.localizedWordForDefault = localizedDefaultWord;
        this.choiceItems = getChoiceItems(numberOfSIMs);
        this.finalChoiceIndex = preferredIndex;
        Bundle arguments = new Bundle();
        arguments.putCharSequenceArray("choiceItems", choiceItems);
        setArguments(arguments);
    }
    /** Android recreates the dialog through this constructor; the items come from the arguments. */
    public SIMCardPickerDialog() {}
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        choiceItems = getArguments().getCharSequenceArray("choiceItems");
        // After a recreation the choice the user had tapped is in the saved state.
        if (savedInstanceState != null) finalChoiceIndex = savedInstanceState.getInt("finalChoiceIndex");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.SettsActivitySelectSIMCard);
        builder.setSingleChoiceItems(choiceItems, finalChoiceIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping only moves the selection; nothing is stored until Save is pressed.
                finalChoiceIndex=which;
            }
        });
        // The host must be a SettsActivity, since Save casts it to reach its DualSIMBT button.
        builder.setPositiveButton(R.string.first_bottomsheet_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ((SettsActivity)getActivity()).DualSIMBT.setText(choiceItems[finalChoiceIndex]);
                // Index 0 is the default entry. Any other index k is SIM k, stored as slot k-1, so
                // with two SIMs choosing SIM 2 (index 2) stores slot 1.
                if(finalChoiceIndex ==0) {
                    vUtils.setIsUsingDefaultTelephonyManager(getActivity(),true,true);

                }else{

                    vUtils.setIsUsingDefaultTelephonyManager(getActivity(),false,true);
                    vUtils.setPreferredSIMSlotIndex(getActivity(),finalChoiceIndex-1,true);


                }

            }
        });
        builder.setNegativeButton(R.string.first_bottomsheet_cancel,null);
        return builder.create();
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("finalChoiceIndex", finalChoiceIndex);
    }
    /**
     * Builds n+1 labels, for example the default word, "SIM 1" and "SIM 2" when n is 2.
     */
    public CharSequence[] getChoiceItems(int n){
        String[] items = new String[1+n];
        items[0] = localizedWordForDefault;
        for(int i=1;i<1+n;i++){
            items[i] = "SIM "+i;
        }
        return items;
    }

}
