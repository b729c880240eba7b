/*
 * Shows a fixed HTML-formatted message in one padded TextView built in code, and closes when back
 * is pressed.
 */
package com.ixrovia.forwardingscheduler;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UnsupportedCarrierActivity extends AppCompatActivity {

    TextView TV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TV=new TextView(this);
        // fromHtml in compact mode turns the big, b and br tags into styled text; the message is
        // written inline rather than taken from a string resource, so it is not translated with
        // the rest of the app.
        TV.setText(Html.fromHtml("<big><big><b>Unfortunately, your carrier is not compatible with this app</b></big></big><br><br>It appears that your mobile carrier does not support call forwarding manipulation via MMI codes, the method this application employs to turn call forwarding on and off.<br><br>Therefore, <b>this software will not function at all</b> with your carrier.<br><br>We apologize for the inconvenience.", Html.FROM_HTML_MODE_COMPACT));
        TV.setPadding(10,10,10,10);
        setContentView(TV);
    }

    @Override
    public void onBackPressed() {
        //close this screen instead of the default back handling
        finish();
    }
}
