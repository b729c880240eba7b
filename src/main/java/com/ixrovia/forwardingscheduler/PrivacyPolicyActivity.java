/*
 * Shows the privacy policy string in a padded TextView wrapped in a ScrollView, so long text can
 * scroll; the whole screen is built in code.
 */
package com.ixrovia.forwardingscheduler;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView TV = new TextView(this);
        // These padding values are raw pixels, so the visible margin shrinks on denser screens.
        TV.setPadding(22, 22, 22, 22);
        TV.setText(R.string.PrivacyPolicyFullText);
        ScrollView SV = new ScrollView(this);
        SV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        SV.addView(TV);
        setContentView(SV);
    }

}
