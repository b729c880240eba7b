/*
 * Lists help items in a RecyclerView built in code and acts on their buttons. The
 * QuestionRVAdapter is given this activity as its BT1ClickedInterface and reports a button number
 * back. onBT1Clicked maps that number to one of several actions: opening settings, the tutorial,
 * open-source notices or the privacy policy, dialing one of two fixed codes through vUtils, or
 * composing a support e-mail. Any number not handled there does nothing.
 */
package com.ixrovia.forwardingscheduler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovia.forwardingscheduler.ui.main.QuestionRVAdapter;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

public class QuestionMarkActivity extends AppCompatActivity implements QuestionRVAdapter.BT1ClickedInterface {

    RecyclerView RV;
    QuestionRVAdapter adapter;
    RecyclerView.LayoutManager RVLM;
    Button OpenSettingsBT;

    @Override
    public void onBT1Clicked(int buttonNumber) {

        // These button numbers must match the ones the adapter sends; a renumbered item there
        // would silently do nothing here.
        if (buttonNumber == 11) {
            startActivity(new Intent(this, SettsActivity.class));
        } else if (buttonNumber == 2) {
            vUtils.dialCode(this, "##21#");
        } else if (buttonNumber == 3) {
            vUtils.dialCode(this, "#21#");
        } else if (buttonNumber == 8) {
            startActivity(new Intent(this, TutorialActivity.class));
        } else if (buttonNumber == 17) {

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI limits the choice to e-mail apps; the
            // recipient and subject travel as extras instead of in the URI.
            emailIntent.setData(Uri.parse("mailto:"));

            String[] to = {"support@mail.example"};

            // The subject is the prefix string followed directly by the carrier text from
            // vUtils.getCurrentCarrier.
            String subject = getResources().getString(R.string.MailSubjectPrefix) + vUtils.getCurrentCarrier(this);

            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            //add the "resolveActivity" condition in case there's no e-mail app
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            } else {
                Toast.makeText(this, R.string.NoMailApp, Toast.LENGTH_LONG).show();
            }
        } else if (buttonNumber == 20) {
            //show the Google Open Source Notices screen
            startActivity(new Intent(this, OssLicensesMenuActivity.class));
        } else if (buttonNumber == 20) {
            startActivity(new Intent(this, OssLicensesMenuActivity.class));
        } else if (buttonNumber == 21) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RV = new RecyclerView(this);
        RV.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        RVLM = new LinearLayoutManager(this);
        RV.setLayoutManager(RVLM);

        // Passing this activity lets the adapter call onBT1Clicked when an item's button is
        // pressed.
        adapter = new QuestionRVAdapter(QuestionMarkActivity.this);
        RV.setAdapter(adapter);

        setContentView(RV);
    }
}
