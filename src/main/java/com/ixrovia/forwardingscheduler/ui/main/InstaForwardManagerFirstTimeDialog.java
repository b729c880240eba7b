/*
 * The same contact-destination dialog as InstaForwardManagerDialog, reading the same
 * DrawerContactName and DrawerContactNumber preferences. The only difference is the request code,
 * 21812 instead of 21895, which lets the activity's result handler tell which dialog started the
 * pick.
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

public class InstaForwardManagerFirstTimeDialog extends DialogFragment {
    String recipentName;
    String recipentNumber;
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.DrawerDialogTitle);
        // A missing number reads as "NOTSET" and shows the not-set message; that word in any
        // letter case counts the same.
        if (vUtils.getStringFromSharedPrefs(getActivity(),"forwardingscheduler","DrawerContactNumber","NOTSET").equalsIgnoreCase("NOTSET")) {
            builder.setMessage(R.string.DrawerDialogNotSet);
        } else {
            builder.setMessage("Current settings:\n\nName: " + vUtils.getStringFromSharedPrefs(getActivity(),"forwardingscheduler","DrawerContactName","") + "\n\nNumber: " + vUtils.getStringFromSharedPrefs(getActivity(),"forwardingscheduler","DrawerContactNumber",""));
        }
        builder.setPositiveButton(R.string.DrawerDialogSetDestination, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // Calling startActivityForResult on the activity routes the picked phone entry to
                // the activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 21812);
            }
        } );
        // Cancel has no listener and only dismisses, leaving the preferences unchanged.
        builder.setNegativeButton(R.string.first_bottomsheet_cancel,null);
        return builder.create();
    }
}
