/*
 * Holds one scheduled item parsed from an eight-entry string array and renders it for a card
 * through F1CardView.
 */
package com.ixrovia.forwardingscheduler.ui.main;

import android.content.Context;
import android.util.Log;

public class F1DataPack {
public String label;
public int hourToTriggerAt;
public int minuteToTriggerAt;
public String day;
public String mmiLabel;
public String rawCompleteCode;

public boolean isEnabled;
public String requestCode;

/**
 * Count of entries the constructor reads, by index 0 to 7.
 */
public static int numberOfAttributes = 8;
CharSequence generateHTMLCharSeq(Context context) {
    // Hour and minute go back to strings here because F1CardView parses them again with parseInt.
    return F1CardView.getSpannedCharSeqFor1SubTV(context,label,""+hourToTriggerAt,""+minuteToTriggerAt,""+day,rawCompleteCode);
}
public F1DataPack (String [] initFromThis) {
    label = initFromThis[0];

    Log.d("f1fail2",initFromThis[0]);


    hourToTriggerAt = Integer.parseInt(initFromThis[1]);
    minuteToTriggerAt = Integer.parseInt(initFromThis[2]);
    day = initFromThis[3];
    mmiLabel = initFromThis[4];
    rawCompleteCode = initFromThis[5];
    // Only "true", in any letter case, gives true; any other value, null included, gives false.
    isEnabled = Boolean.parseBoolean(initFromThis[6]);
    requestCode = initFromThis[7];
}
}
