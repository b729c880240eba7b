package com.ixrovia.forwardingscheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBR extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //don't even log the boot receiver if the main toggle is off
        // The toggle defaults to on when it was never saved, so the boot step still runs after a
        // fresh install.
        if (!vUtils.isMainToggleOn(context)) return;

        vUtils.mainToggleOnAuto(context);
        vUtils.incrementDebuggingLogIfNeeded("BOOT BR", context);
    }
}
