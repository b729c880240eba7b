/*
 * A card holding a single TextView that shows one scheduled item: a large bold label, then trigger
 * time, selected days and the code to dial. F1RVAdapter creates cards with the one-argument
 * constructor and fills the text on bind. It gets that text from F1DataPack.generateHTMLCharSeq,
 * which passes its own fields to getSpannedCharSeqFor1SubTV. The card fills the parent's width and
 * wraps its content's height.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.content.Context;
import android.text.Html;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixrovia.forwardingscheduler.R;
import com.ixrovia.forwardingscheduler.vUtils;

public class F1CardView extends CardView {

    /**
     * Shared with F1RVAdapter's view holder, which writes the card text into it.
     */
    TextView TVOneTextView;

    public F1CardView(Context context) {
        super(context);
        TVOneTextView = new TextView(context);
        TVOneTextView.setPadding(30,10,10,30);
        addView(TVOneTextView);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public F1CardView(Context context, String mmiLabel,String hourToTrigger, String minToTrigger, String binaryDay,String rawCode ) {
        super(context);

        // setUpOneSubTextView creates TVOneTextView, so it has to run before addView; in the other
        // order addView would fail on a null child.
        setUpOneSubTextView(context,mmiLabel,hourToTrigger,minToTrigger,binaryDay,rawCode);
        addView(TVOneTextView);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    void setUpOneSubTextView(Context context,String mmiLabel,String hourToTrigger, String minToTrigger, String binaryDay, String rawCode) {
        TVOneTextView = new TextView(context);
        TVOneTextView.setPadding(30,10,10,30);
    }
    /**
     * Builds the card text: the label in large bold, then trigger time, days and code to dial.
     * hour and minute must be integer strings, or parseInt throws; for example "7" and "5" reach
     * getReadableTime as 7 and 5. binaryDay is the binary day string.
     */
    public static CharSequence getSpannedCharSeqFor1SubTV(Context context,String label, String hour, String minute, String binaryDay, String code) {
        // The trigger-time label is followed by a space but the day and code labels are not, so
        // any gap after those comes from the string resources. binaryDay is turned into a boolean
        // array and then into readable day text.
        return Html.fromHtml("<big><big><b>" + label  + "</b></big></big><br>"+ "<b>" + context.getResources().getString(R.string.fone_triggerat) + "</b> " + vUtils.getReadableTime(Integer.parseInt(hour),Integer.parseInt(minute),context) + "<br><b>" + context.getResources().getString(R.string.fone_day) + "</b>" + vUtils.binaryDayArrayToHumanReadable(vUtils.binaryDayStringToArray(binaryDay),context) + "<br><b>" + context.getResources().getString(R.string.fone_codetodial) + "</b>" + code,Html.FROM_HTML_MODE_COMPACT);
    }

}
