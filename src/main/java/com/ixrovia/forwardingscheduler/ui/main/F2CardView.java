/*
 * A card with one TextView showing a large bold label over a bold code caption and the code. The
 * one-argument constructor leaves the text empty for F2RVAdapter to fill on bind, while the
 * label-and-code constructor sets it at once.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.content.Context;
import android.text.Html;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixrovia.forwardingscheduler.R;

public class F2CardView extends CardView {
    TextView TV;

    public F2CardView(Context context, String label,String code) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        TV = new TextView(context);
        TV.setText(getSpanned1TVSeq(context,label,code));
        TV.setPadding(30,10,10,30);
        addView(TV);
    }
    public F2CardView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        TV = new TextView(context);
        TV.setPadding(30,10,10,30);
        addView(TV);
    }
    /**
     * Also used by F2DataPack.generateHTMLCharSeq, so list cards and directly built cards share
     * one layout.
     */
    public static CharSequence getSpanned1TVSeq(Context context,String label, String code) {
        return Html.fromHtml("<big><big><b>" + label  + "</b></big></big><br><b>" + context.getResources().getString(R.string.second_bottomsheet_code) + "</b> " + code,Html.FROM_HTML_MODE_COMPACT);
    }
}
