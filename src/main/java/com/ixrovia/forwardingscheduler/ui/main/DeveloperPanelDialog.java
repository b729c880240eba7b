/*
 * Offers three actions on a debug log kept in the "forwardingscheduler" shared preferences: email
 * the log, switch logging on or off, or go back. The on/off button is chosen from the isLogginOn
 * flag when the dialog is built, so its label and action match the state at opening, and a change
 * shows only after the dialog is reopened. Turning logging on seeds debuggingLog with a header
 * from vUtils.collectHeader, and turning it off clears the log to an empty string.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.vUtils;

public class DeveloperPanelDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.DeveloperPanelDialogTitle);
        builder.setMessage(R.string.DeveloperPanelDialogMessage);
        // The send action sits in the negative slot, while Back takes the positive one.
        builder.setNegativeButton(R.string.DeveloperPanelDialogSend, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps;
                // recipient, subject and body come from the extras.
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"developer@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Debugging log");
                // When no debuggingLog is stored, the body ends with the default "LOG EMPTY" after
                // the preamble.
                emailIntent.putExtra(Intent.EXTRA_TEXT,"Below is a debugging log collected for diagnostic purposes. If you're not comfortable sharing any of the information in the log, please delete it.\n " + vUtils.getStringFromSharedPrefs(getActivity(),"forwardingscheduler","debuggingLog","LOG EMPTY"));
                // Checking for a handler first avoids the ActivityNotFoundException that
                // startActivity throws when no email app is installed; the toast tells the user
                // instead.
                if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) startActivity(emailIntent);
                else Toast.makeText(getActivity(), R.string.NoMailApp, Toast.LENGTH_LONG).show();
            }
        });

        if (vUtils.getBooleanFromSharedPrefs(getActivity(),"forwardingscheduler","isLogginOn",false)) {
            builder.setNeutralButton(R.string.DeveloperPanelDialogDisableLogging, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    vUtils.saveBooleanSharedPrefs(getActivity(),"forwardingscheduler",false,"isLogginOn",true);
                    // Disabling also erases the collected log, so a later send carries only the
                    // preamble text.
                    vUtils.saveStringSharedPrefs(getActivity(),"forwardingscheduler","","debuggingLog",true);
                    Toast.makeText(getActivity(),"Logging disabled",Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            builder.setNeutralButton(R.string.DeveloperPanelDialogEnableLogging, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    vUtils.saveBooleanSharedPrefs(getActivity(),"forwardingscheduler",true,"isLogginOn",true);
                    vUtils.saveStringSharedPrefs(getActivity(),"forwardingscheduler",vUtils.collectHeader(getActivity()),"debuggingLog",true);
                }
            });
        }
        builder.setPositiveButton(R.string.DeveloperPanelDialogBack, null);
        return builder.create();
    }
}
