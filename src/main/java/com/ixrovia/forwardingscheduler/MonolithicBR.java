package com.ixrovia.forwardingscheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles scheduled broadcasts that carry the "code", "retryCount" and "f1index" extras.
 */
public class MonolithicBR extends BroadcastReceiver {

    int retryCount;
    String code;

    @Override
    public void onReceive(Context context, Intent intent) {
        //code execution proceeds from the onReceive() method of the BroadcastReceiver class.
        //Specifically, the system calls the instance's onReceive() and passes it an Intent

        vUtils.incrementDebuggingLogIfNeeded("MONOLITHIC BR " + vUtils.getSignalStrengthString(context) + " Plane mode off: " + vUtils.isAirplaneModeOff(context), context);
        // Set to -1 when the extra is absent, and passed unchanged to dialCodeDeferIfFailed.
        retryCount = intent.getIntExtra("retryCount", -1);

        // An off toggle stops the broadcast before any trial check or dialing.
        if (!vUtils.isMainToggleOn(context)) return;
        // The alarms are one-shot, so every rule is set again for its next time, whether this
        // alarm then notifies or dials.
        vUtils.mainToggleOffAndOn(context);

        //begin seldom-used warning-displaying code. This code executes when the trial is about to expire,
        // the user has not purchased the app and fewer than 4 notifications have been shown.
        if (vUtils.getDaysUntilExpiration(context) < 2 && !vUtils.hasTheUserPurchasedTheApp(context) && vUtils.getNumberOfNotifications(context) < 4) {
            vUtils.trialNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.trialNotifDescp));
            vUtils.incrementNumberOfNotifications(context);
            return; //end method so that the user's preferred MMI code is never dialed
        }
        //end warning code, back to your regularly scheduled call forwarding activities

        code = intent.getStringExtra("code");
        // f1index defaults to 0 when the extra is absent.
        vUtils.dialCodeDeferIfFailed(context, code,  intent.getIntExtra("f1index", 0), retryCount);
    }

    public static void rescheduleExact(){
    }

    public static void trialChecks(Context context){
        //trial checks
        if (!vUtils.hasTheUserPurchasedTheApp(context)){
            vUtils.getDaysUntilExpiration(context);
        }
    }

}
