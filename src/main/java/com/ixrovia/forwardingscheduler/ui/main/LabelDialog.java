/*
 * Shows a pick list of the given labels plus one final "forward to" entry, and acts on the tapped
 * row. The constructor stores the list in the fragment arguments, and onCreateDialog reads it
 * back, so a dialog rebuilt by Android shows the same rows. Tapping a label writes that label and
 * its raw code into MainActivity's F1 fields. Tapping the last row opens the contact picker
 * through the activity. On Android 13 and later, it first asks for contacts access if that has not
 * been granted.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.MainActivity;
import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.vUtils;

import java.util.ArrayList;

public class LabelDialog extends DialogFragment {

    /** Android recreates the dialog through this constructor; the list comes from the arguments. */
    public LabelDialog() {}

    /**
     * Copies the labels in order and appends the "forward to" text last. For example, three labels
     * give four entries, and the contact entry sits at index 3.
     */
    public LabelDialog(String[] labels, MainActivity activity) {
        for (int i = 0; i < labels.length; i++) {
            codes.add(labels[i]);
        }
        codes.add(activity.getResources().getString(R.string.LabelDialogForwardTo));
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("codes", codes);
        setArguments(arguments);
    }

    public ArrayList<String> codes = new ArrayList<>();

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Replaces the field with the list from the arguments, because an instance built by the
        // no-argument constructor starts with an empty list.
        codes = getArguments().getStringArrayList("codes");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.LabelDialogSelectAction));
        builder.setItems(arrItems(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which describes the index of the item that was selected
                codes.trimToSize();
                // The last index means the contact entry. With four entries, which is 3 and 3 + 1
                // == 4.
                if (which + 1 == codes.size()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Asks only when the permission is missing and the stored flag is still
                        // false. The return stops the picker from opening now, and the permission
                        // result with code 67 goes to the activity.
                        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED && !vUtils.getBooleanFromSharedPrefs(getActivity(), "forwardingscheduler", "hasSuccededInGettingContacts", false)) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_CONTACTS}, 67);
                            return; }
                    }
                    // request the information from the user
                    Intent getContact = new Intent(Intent.ACTION_PICK);
                    getContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    // Started from the activity, so the picked contact arrives in MainActivity's
                    // activity result with code 21893, not in this fragment.
                    getActivity().startActivityForResult(getContact, 21893);
                } else {
                    // The tap index is looked up in vUtils.getCompleteALWithF2Datapacks rather
                    // than in codes. That list must therefore hold the entries in the same order
                    // as the labels given to the constructor.
                    String SelectedLabel = vUtils.getCompleteALWithF2Datapacks(getContext()).get(which).label;
                    ((MainActivity) getActivity()).F1CodeBT.setText(SelectedLabel);
                    ((MainActivity) getActivity()).F1SelectedLabel = SelectedLabel;
                    ((MainActivity) getActivity()).F1SelectedCode = vUtils.getCompleteALWithF2Datapacks(getContext()).get(which).rawcode;
                    // Copies the label into the name field only when that field holds fewer than 3
                    // characters, so a longer name the user typed is kept.
                    if (((MainActivity) getActivity()).F1LabelET.getText().length() < 3) {
                        ((MainActivity) getActivity()).F1LabelET.setText(SelectedLabel);
                    }
                }
            }
        });
        return builder.create();
    }

    /**
     * Turns the list into the array that setItems needs, with one row per entry and the contact
     * entry last.
     */
    String[] arrItems() {
        codes.trimToSize();
        return codes.toArray(new String[0]);
    }
}
