/*
 * Sets up each home-screen widget so that a tap sends a broadcast back to this same provider,
 * carrying that widget's id. onReceive then gets a code for that id through vUtils, passes it to
 * vUtils.dialCode and shows a toast chosen from the airplane-mode and call state. onDeleted hands
 * each removed widget id to vUtils so its code and label are dropped as well.
 */
package com.ixrovia.forwardingscheduler;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

public class ABCallForwardingSchedulerWidgetProvider extends AppWidgetProvider {

    /**
     * The tap broadcast is marked with this action string, and onReceive matches on it, so both
     * sides must use the same value.
     */
    public static String sendMMI = "PendingMMIAction";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetll);
            views.setTextViewText(R.id.lltv, vUtils.getLabelForWidgetID(context, appWidgetId));
            Intent intent = new Intent(context, ABCallForwardingSchedulerWidgetProvider.class);
            intent.setAction(sendMMI);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE;
            // Using the widget id as the request code keeps one PendingIntent per widget; with a
            // shared request code, FLAG_UPDATE_CURRENT would overwrite the extra and every widget
            // would send the last id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, pendingFlags);
            views.setOnClickPendingIntent(R.id.widgetwhole, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId: appWidgetIds) {
            vUtils.deleteCodeForWidgetID(context, appWidgetId);
            vUtils.deleteLabelForWidgetID(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the base class still routes update and delete broadcasts
        // to onUpdate and onDeleted.
        super.onReceive(context, intent);
        if (intent.getAction().equals(sendMMI)) {
            vUtils.incrementDebuggingLogIfNeeded("Widget action", context);
            // If the broadcast lacks the id extra, id 0 is used to look up the code.
            vUtils.dialCode(context, vUtils.getCodeForWidgetID(context, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)));
            displayAppropriateToast(context);
        }
    }

    /**
     * Runs after dialCode has already been called, so the toast reflects phone state, not the dial
     * result; airplane mode is checked before call state, and only when both pass is the short
     * activating message shown.
     */
    void displayAppropriateToast(Context context) {
        if (!vUtils.isAirplaneModeOff(context)) {
            Toast.makeText(context, R.string.widgetprovider_planeerror, Toast.LENGTH_LONG).show();
        }
        else if (!vUtils.isTelephonyIdle(context)) {
            Toast.makeText(context, R.string.widgetprovider_callerror, Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(context, R.string.widgetprovider_activating, Toast.LENGTH_SHORT).show();
        }
    }

}
