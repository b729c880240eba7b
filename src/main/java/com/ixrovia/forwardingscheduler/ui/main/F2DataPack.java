/*
 * Holds a label, raw code and template read from a three-entry string array in that index order;
 * only label and raw code appear on the card.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.content.Context;

public class F2DataPack {
    public String label;
    public String rawcode;
    public String template;
    public static int numberOfAttributes = 3;

    CharSequence generateHTMLCharSeq(Context context) {
        return F2CardView.getSpanned1TVSeq(context,label,rawcode);
    }
    public F2DataPack(String[] initFromThis) {
        label = initFromThis[0];
        rawcode = initFromThis[1];
        template = initFromThis[2];
    }
}
