/*
 * Builds a CoordinatorLayout that fills its parent, plus an AppBarLayout that spans the full width
 * and holds a centred TextView showing the app name.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ixrovia.forwardingscheduler.R;
import com.google.android.material.appbar.AppBarLayout;

public class rootCoordinator extends CoordinatorLayout {
    AppBarLayout appBar;
    TextView TVTitle;


    public rootCoordinator(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        appBar = new AppBarLayout(context);

        appBar.setLayoutParams(new AppBarLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TVTitle = new TextView(context);
        TVTitle.setText(getResources().getString(R.string.app_name));
        TVTitle.setLayoutParams(new AppBarLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Gravity centres the text inside the view's own wrap-content bounds.
        TVTitle.setGravity(Gravity.CENTER);
        appBar.addView(TVTitle);

    }


}
