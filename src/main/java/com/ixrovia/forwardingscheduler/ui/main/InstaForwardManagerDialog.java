/*
 * Shows the saved forwarding contact, or a not-set message, and its positive button opens the
 * system contact picker for phone numbers. The pick is started from the activity, not the
 * fragment, so the result goes to the activity's onActivityResult under request code 21895.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.vUtils;

public class InstaForwardManagerDialog extends DialogFragment {
    String recipentName;
    String recipentNumber;
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.DrawerDialogTitle);
        // "NOTSET" is the default when no number is stored; the case-insensitive match also treats
        // a stored "notset" as unset.
        if (vUtils.getStringFromSharedPrefs(getActivity(),"forwardingscheduler","DrawerContactNumber","NOTSET").equalsIgnoreCase("NOTSET")) {
         builder.setMessage(R.string.DrawerDialogNotSet);
        } else {
            // Name and number default to empty strings, so a stored number with no stored name
            // shows a blank name.
            builder.setMessage("Current settings:\n\nName: " + vUtils.getStringFromSharedPrefs(getActivity(),"forwardingscheduler","DrawerContactName","") + "\n\nNumber: " + vUtils.getStringFromSharedPrefs(getActivity(),"forwardingscheduler","DrawerContactNumber",""));
        }
        builder.setPositiveButton(R.string.DrawerDialogSetDestination, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // Setting the phone content type makes the picker list phone entries rather than
                // whole contacts.
                getActivity().startActivityForResult(intent, 21895);
            }
        } );
        builder.setNegativeButton(R.string.first_bottomsheet_cancel,null);
        return builder.create();
    }

}
