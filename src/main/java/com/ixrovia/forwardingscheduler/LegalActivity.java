/*
 * Shows the legal text string in one TextView inside a vertical LinearLayout built in code, with
 * no layout file. Both views are kept in fields but are only used while onCreate builds the
 * screen.
 */
package com.ixrovia.forwardingscheduler;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LegalActivity extends Activity {

    LinearLayout LL;
    TextView TV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LL = new LinearLayout(this);
        LL.setOrientation(LinearLayout.VERTICAL);
        TV = new TextView(this);
        TV.setText(R.string.legal_full);
        LL.addView(TV);
        setContentView(LL);
    }

}
