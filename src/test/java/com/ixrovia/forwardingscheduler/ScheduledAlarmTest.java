/*
 * Robolectric tests that save forwarding rules and then drive the app's alarm and boot receivers
 * through the shadow AlarmManager and the main looper. Each test checks which USSD codes were
 * dialed, on which subscription, and how many alarms remain scheduled. The setup method runs
 * before each test and captures the alarms shadow that every helper scans and fires. Firing idles
 * the main looper, so the receiver's queued work finishes before any assertion reads
 * ShadowUssdTelephonyManager's request list. That list grows across a test, so dials() counts
 * every dial made since the test began.
 */
package com.ixrovia.forwardingscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;

import com.ixrovia.forwardingscheduler.stubs.ShadowUssdTelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Jobs 5 and 6: alarms fired as AlarmManager fires them, and BOOT_COMPLETED sent as the system sends it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledAlarmTest {

    /**
     * Shadow of the app's AlarmManager, captured once per test. Alarms the app sets or cancels
     * show up in its scheduled list, which next() and peekNextScheduledAlarm read.
     */
    private ShadowAlarmManager alarms;

    /**
     * Stamps the install time as now, stores it through vUtils, grants phone permissions and sets
     * the network operator before any rule is saved in a test.
     */
    @Before
    public void installedAndStarted() {
        AppHost.installedAt(System.currentTimeMillis());
        vUtils.saveInstallationTimeStamp(AppHost.app());
        AppHost.grantPhonePermissions();
        AppHost.network("T-Mobile");
        alarms = shadowOf(AppHost.app().getSystemService(AlarmManager.class));
    }

    /** Saves a rule as the rules sheet's Save does: stored under "f1", then every rule rescheduled. */
    private void saveRule(String label, int hour, int minute, String days, String code) {
        // The position argument is the current number of "f1" entries plus one, so each call
        // appends a rule instead of reusing a slot. For example, the second saveRule in a test
        // passes 2, and the fifth in the loop below passes 5.
        vUtils.saveF1BS(AppHost.app(), label, "" + hour, "" + minute, days, label, code, "1",
                vUtils.getCompleteALWithF1Datapacks(AppHost.app()).size() + 1, "0");
        vUtils.mainToggleOffAndOn(AppHost.app());
    }

    /** The alarm due first that dials the code, or null. */
    private ScheduledAlarm next(String code) {
        // Scans the whole list rather than the queue head, because a rule's retry alarm, its next
        // occurrence and other rules' alarms all sit together. The comparison is strict, so on
        // equal trigger times the alarm seen first is kept.
        ScheduledAlarm next = null;
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (code.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("code"))
                    && (next == null || alarm.triggerAtTime < next.triggerAtTime)) {
                next = alarm;
            }
        }
        return next;
    }

    /**
     * Takes whatever alarm the shadow reports as due soonest, whichever rule it belongs to.
     */
    private Intent fireNextAlarm() {
        return fire(alarms.peekNextScheduledAlarm());
    }

    private Intent fire(String code) {
        return fire(next(code));
    }

    /** Fires the alarm as AlarmManager does at its time, and lets the USSD answer arrive. */
    private Intent fire(ScheduledAlarm alarm) {
        // fireAlarm sends the alarm's PendingIntent. The idle that follows runs every task the
        // receiver queued on the main thread before this method returns.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the intent held by the fired PendingIntent, so callers can read extras such as
        // "retryCount" as they were when the alarm was set.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * Cancelling every alarm first mimics a reboot clearing AlarmManager, so any alarm counted
     * afterwards was set by the boot receiver. setPackage limits delivery to this app.
     */
    private void reboot() {
        AppHost.app().getSystemService(AlarmManager.class).cancelAll();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(AppHost.app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void mainToggle(boolean on) {
        // Writes the "MainToggle" flag directly, without cancelling or rescheduling anything. The
        // alarms already set stay in place, which lets a test check that a firing alarm itself
        // obeys the flag.
        vUtils.saveBooleanSharedPrefs(AppHost.app(), "forwardingscheduler", on, "MainToggle", true);
    }

    private static int dials() {
        return ShadowUssdTelephonyManager.getRequests().size();
    }

    @Test
    public void alarmDialsTheRuleCodeOnTheChosenSimAndReschedules() {
        // Subscription id 7 sits in slot 1. Choosing slot 1 below should make the dial carry id 7,
        // which the second assertion after the fire checks.
        shadowOf(AppHost.app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).buildSubscriptionInfo());
        vUtils.setIsUsingDefaultTelephonyManager(AppHost.app(), false, true);
        vUtils.setPreferredSIMSlotIndex(AppHost.app(), 1, true);
        saveRule("Work", 9, 0, "1111111", "**21*5551234#");

        fireNextAlarm();
        assertEquals("**21*5551234#", ShadowUssdTelephonyManager.getRequests().get(0).code);
        assertEquals(7, ShadowUssdTelephonyManager.getRequests().get(0).subscriptionId);
        // After firing, one alarm remains for this rule, which has all seven days set.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The stored flag goes off while the remaining alarm stays scheduled. Firing it leaves the
        // dial count at one, so the alarm path reads the flag itself.
        mainToggle(false);
        fireNextAlarm();
        assertEquals(1, dials());
    }

    @Test
    public void bootSchedulesEveryRuleAgainOnlyWithTheToggleOn() {
        saveRule("Work", 9, 0, "1111111", "**21*5551234#");
        saveRule("Home", 18, 30, "1000100", "##21#");
        reboot();
        // Two saved rules yield three alarms after the boot broadcast. The cancelAll in reboot()
        // guarantees these were all set by the boot receiver.
        assertEquals(3, alarms.getScheduledAlarms().size());

        // Both the stored flag and mainToggleOffAuto are switched off before the second reboot,
        // and the boot broadcast then schedules no alarm at all.
        mainToggle(false);
        vUtils.mainToggleOffAuto(AppHost.app());
        reboot();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void failedUssdIsRetriedAfterTheIntervalUpToTheSetCountKeepingOtherRulesAlarms() {
        // Interval 15 minutes and count 2 allow the first dial plus two retries for the refused
        // code, three dials in all.
        vUtils.saveRetryIntervalSettingInSharedPrefs(AppHost.app(), 15);
        vUtils.saveRetryCountSettingInSharedPrefs(AppHost.app(), 2);
        Calendar minuteAgo = Calendar.getInstance();
        minuteAgo.add(Calendar.MINUTE, -1); // its next alarm then comes after the retries
        saveRule("Work", 9, 0, "1111111", "**21*5551234#");
        saveRule("Refused", minuteAgo.get(Calendar.HOUR_OF_DAY), minuteAgo.get(Calendar.MINUTE), "0000001", "**21*#");

        // The rule's own alarm carries retryCount 0, and each retry alarm set after a failed dial
        // carries the next number, as the two following fires show with 1 and 2.
        assertEquals(0, fire("**21*#").getIntExtra("retryCount", -1));
        // Adding 30 seconds before truncating to minutes absorbs the time that has passed since
        // the retry was set. For example, 14 min 59.9 s remaining plus 30 s truncates to 15.
        assertEquals(15, TimeUnit.MILLISECONDS.toMinutes(
                next("**21*#").triggerAtTime - System.currentTimeMillis() + 30000));
        // The Work rule's alarm must still be scheduled beside the retry, so a retry does not
        // cancel other rules' alarms.
        assertNotNull(next("**21*5551234#"));
        assertEquals(1, fire("**21*#").getIntExtra("retryCount", -1));
        assertEquals(2, fire("**21*#").getIntExtra("retryCount", -1));
        // Three dials are the first dial plus two retries. With the count used up, no retry alarm
        // is left, only the Work alarm and the refused rule's next occurrence.
        assertEquals(3, dials());
        assertEquals(2, alarms.getScheduledAlarms().size());

        // With the interval setting off, firing the refused rule dials once more but schedules no
        // retry, so the alarm count stays at two.
        vUtils.saveEnableIntervalSettingInSharedPrefs(AppHost.app(), false);
        fire("**21*#");
        assertEquals(4, dials());
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void nearTheTrialsEndUnpaidTheAlarmNotifiesInsteadOfDialingAtMostFourTimes() {
        // Install 59 days ago. The five rules below are due at 9:00 through 9:04 on every day.
        AppHost.installedAt(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(59));
        for (int i = 0; i < 5; i++) {
            saveRule("Rule " + i, 9, i, "1111111", "**21*5551234#");
        }
        NotificationManager notifications = AppHost.app().getSystemService(NotificationManager.class);
        // Each of the first four fires posts a notification whose tap intent opens
        // VendingActivityNew. None of them dials or removes an alarm, so five alarms remain after
        // each.
        for (int i = 0; i < 4; i++) {
            fireNextAlarm();
            assertEquals(5, alarms.getScheduledAlarms().size());
            Notification posted = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals(R.drawable.smallicon, posted.getSmallIcon().getResId());
            assertEquals(VendingActivityNew.class.getName(),
                    shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
            // Clearing after each pass makes get(0) on the next pass read the notification that
            // pass posted.
            notifications.cancelAll();
        }
        assertEquals(0, dials());

        // The fifth fire dials and posts no notification.
        fireNextAlarm();
        assertEquals(1, dials());
        assertEquals(0, shadowOf(notifications).size());
    }
}
