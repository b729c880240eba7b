/*
 * Stand-in for Google Play services' open-source licences screen (play-services-oss-licenses),
 * which no registry here serves. It lists the libraries this app is built with and their
 * licences, read from the text resource res/raw/third_party_licenses that ships with the app.
 */
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrovia.forwardingscheduler.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class OssLicensesMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(22, 22, 22, 22);
        text.setText(readLicences());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    String readLicences() {
        try (InputStream in = getResources().openRawResource(R.raw.third_party_licenses)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return e.toString();
        }
    }
}
