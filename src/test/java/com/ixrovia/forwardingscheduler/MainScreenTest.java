/*
 * Tests the main screen's rules tab (page 0), its codes tab (page 1) and the master toggle by
 * clicking real views and dialogs. Results are read back three ways: rules through
 * vUtils.getCompleteALWithF1Datapacks, codes through getCompleteALWithF2Datapacks, and scheduled
 * alarms from the AlarmManager shadow. This checks storage, the cards and the schedule together.
 * Cards are found by page and position in the RecyclerView that each page fragment returns as its
 * view. Helpers open the editors' time, day and code pickers, save, run context-menu entries, and
 * assert that a single daily alarm is due at a given time.
 */
package com.ixrovia.forwardingscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ixrovia.forwardingscheduler.stubs.ShadowUssdTelephonyManager;
import com.ixrovia.forwardingscheduler.ui.main.DOTWPickerDialog;
import com.ixrovia.forwardingscheduler.ui.main.DisableCallForwardingFromF2Dialog;
import com.ixrovia.forwardingscheduler.ui.main.F1DataPack;
import com.ixrovia.forwardingscheduler.ui.main.F2DataPack;
import com.ixrovia.forwardingscheduler.ui.main.LabelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 2, 3 and 4: the rules tab, the codes tab and the master toggle, used on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * One day in milliseconds. A daily alarm must fire within this span after now, and a weekly
     * one within seven of them.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    @Test
    public void addEditAndRemoveARule() {
        MainActivity activity = mainScreen();
        // Granted up front so that choosing the forward-to entry leads straight to the contact
        // picker read below.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.findViewById(R.id.fab).performClick();
        ((EditText) activity.findViewById(R.id.f1bset1)).setText("Work");
        pickTime(activity, 7, 30);
        pickCode(activity, activity.getString(R.string.LabelDialogForwardTo));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Dashes and spaces are removed from "+48 600-100-200", which gives "**21*+48600100200#".
        // That code is stored as a new entry at index 1, after the code already held at index 0.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, AppHost.pickedContact("Anna", "+48 600-100-200"));
        idle();
        assertEquals("Forward to Anna (contact) **21*+48600100200#", storedCode(activity, 1));
        save(activity);

        // The day picker was never touched, so the rule keeps "1111111", which the card shows as
        // "Every day".
        F1DataPack rule = vUtils.getCompleteALWithF1Datapacks(activity).get(0);
        assertEquals("Work 7:30 1111111 **21*+48600100200#",
                rule.label + " " + rule.hourToTriggerAt + ":" + rule.minuteToTriggerAt + " " + rule.day + " " + rule.rawCompleteCode);
        String card = cardText(activity, 0, 0);
        assertTrue(card, card.startsWith("Work") && card.contains("07:30") && card.contains("Days: Every day")
                && card.contains("Code to dial: **21*+48600100200#"));
        assertDailyAlarmAt(activity, 7, 30);

        // Tapping the card opens the stored rule in the editor. Saving then changes that rule in
        // place: the count stays 1 and the single alarm moves to 9:15.
        card(activity, 0, 0).performClick();
        assertEquals("Work", ((EditText) activity.findViewById(R.id.f1bset1)).getText().toString());
        ((EditText) activity.findViewById(R.id.f1bset1)).setText("Office");
        pickTime(activity, 9, 15);
        save(activity);
        rule = vUtils.getCompleteALWithF1Datapacks(activity).get(0);
        assertEquals("Office 9:15", rule.label + " " + rule.hourToTriggerAt + ":" + rule.minuteToTriggerAt);
        assertEquals(1, vUtils.getCompleteALWithF1Datapacks(activity).size());
        assertDailyAlarmAt(activity, 9, 15);

        // Removing the rule leaves "f1" as an empty string. The "?" default would show if the key
        // were missing instead.
        assertEquals("Remove", chooseFromContextMenu(card(activity, 0, 0)));
        assertEquals("", vUtils.getStringFromSharedPrefs(activity, "forwardingscheduler", "f1", "?"));
        assertEquals(0, list(activity, 0).getChildCount());
        assertTrue(alarms(activity).isEmpty());
    }

    /**
     * Two rules are saved with the cancel code, and the first is removed, so "Late" moves from
     * index 1 to index 0.
     */
    @Test
    public void removingARuleMovesTheNextUpSoItsFailedCodeIsRetriedUnderItsOwnRequestCode() {
        MainActivity activity = mainScreen();
        addRule(activity, "Work", 7, 30);
        addRule(activity, "Late", 18, 45);
        assertEquals("Remove", chooseFromContextMenu(card(activity, 0, 0)));
        assertEquals("Late", vUtils.getCompleteALWithF1Datapacks(activity).get(0).label);

        // With airplane mode on, firing the remaining alarm makes the dial fail. What is left is
        // one alarm carrying "##21#" and retryCount 1.
        AppHost.planeMode(true);
        shadowOf(activity.getSystemService(AlarmManager.class)).fireAlarm(alarms(activity).get(0));
        idle();
        assertEquals(1, alarms(activity).size());
        Intent retry = shadowOf(alarms(activity).get(0).operation).getSavedIntent();
        assertEquals("##21# 1", retry.getStringExtra("code") + " " + retry.getIntExtra("retryCount", -1));
        // The retry's request code must equal the one vUtils derives for index 0, the rule's new
        // position, not its old index 1. vUtils returns that code as a String, hence the ""
        // concatenation.
        assertEquals(vUtils.getRequestCodeFromF1ZeroIndex(activity, 0),
                "" + shadowOf(alarms(activity).get(0).operation).getRequestCode());
    }

    @Test
    public void theCodeAndDayPickersOutliveATurnOfThePhoneWithTheirEntries() {
        AppHost.installedAt(System.currentTimeMillis());
        ActivityController<MainActivity> controller = AppHost.firstRun();
        controller.get().findViewById(R.id.fab).performClick();
        controller.get().findViewById(R.id.f1daybt).performClick();
        ((AlertDialog) AppHost.shown(controller.get(), DOTWPickerDialog.class).getDialog()).getListView().performItemClick(null, 6, 6);
        controller.recreate();
        AppHost.press(AppHost.shown(controller.get(), DOTWPickerDialog.class), DialogInterface.BUTTON_POSITIVE);
        assertEquals("1111110", controller.get().F1SelectedDay);

        controller.get().findViewById(R.id.f1mmibt).performClick();
        // The code picker also survives recreation, with the forward-to entry still last; choosing
        // entry 0 sets the code button to the cancel-forwarding text.
        controller.recreate();
        MainActivity activity = controller.get();
        ListView entries = ((AlertDialog) AppHost.shown(activity, LabelDialog.class).getDialog()).getListView();
        assertEquals(activity.getString(R.string.LabelDialogForwardTo), entries.getItemAtPosition(entries.getCount() - 1));
        entries.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.F2CancelForwarding), activity.F1CodeBT.getText().toString());
    }

    @Test
    public void saveRefusesAnEmptyLabelThenAMissingCode() {
        MainActivity activity = mainScreen();
        activity.findViewById(R.id.fab).performClick();
        // The label is checked before the code. Each refusal shows its own toast and stores
        // nothing: "f1" stays empty and no alarm is set.
        save(activity);
        assertEquals(activity.getString(R.string.MainActInputLabel), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.f1bset1)).setText("Work");
        save(activity);
        assertEquals(activity.getString(R.string.MainActCodeNotSet), ShadowToast.getTextOfLatestToast());
        assertEquals("", vUtils.getStringFromSharedPrefs(activity, "forwardingscheduler", "f1", ""));
        assertTrue(alarms(activity).isEmpty());
    }

    @Test
    public void aWeekdayRuleHasOneWeeklyAlarmPerDayAndEditingItsDaysReplacesThem() {
        MainActivity activity = mainScreen();
        activity.findViewById(R.id.fab).performClick();
        ((EditText) activity.findViewById(R.id.f1bset1)).setText("Gym");
        pickTime(activity, 18, 0);
        // Tapping positions 1, 3, 5 and 6 clears them from every day, which gives "1010100".
        // Position 0 is Monday, so the days left are Monday, Wednesday and Friday.
        tapDays(activity, 1, 3, 5, 6); // every day minus Tue, Thu, Sat, Sun
        pickCode(activity, activity.getString(R.string.F2CancelForwarding));
        save(activity);
        assertEquals("1010100", vUtils.getCompleteALWithF1Datapacks(activity).get(0).day);
        assertEquals(3, alarms(activity).size());
        Set<Integer> days = new HashSet<>();
        long now = System.currentTimeMillis();
        // Each weekday rule gets one alarm per chosen day, all at 18:00 and due within the next
        // seven days.
        for (ScheduledAlarm alarm : alarms(activity)) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
            assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 7 * DAY);
            days.add(at.get(Calendar.DAY_OF_WEEK));
        }
        assertEquals(Set.of(Calendar.MONDAY, Calendar.WEDNESDAY, Calendar.FRIDAY), days);

        card(activity, 0, 0).performClick();
        // Tapping the same positions again restores every day, so the three weekly alarms are
        // replaced by one daily alarm.
        tapDays(activity, 1, 3, 5, 6);
        save(activity);
        assertDailyAlarmAt(activity, 18, 0);
    }

    @Test
    public void forwardingToAContactWhileEditingARuleAddsANewCode() {
        MainActivity activity = mainScreen();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.findViewById(R.id.fab).performClick();
        ((EditText) activity.findViewById(R.id.f1bset1)).setText("Off");
        pickCode(activity, activity.getString(R.string.F2CancelForwarding));
        save(activity);
        // The rule is then edited from a freshly launched main screen.
        activity.finish();
        activity = AppHost.launch().get();
        idle();

        card(activity, 0, 0).performClick();
        pickCode(activity, activity.getString(R.string.LabelDialogForwardTo));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, AppHost.pickedContact("Anna", "600100200"));
        idle();
        // Choosing forward-to while editing adds a new code at index 1 and keeps "##21#" at index
        // 0. The rule then points at the new code.
        save(activity);
        assertEquals("##21#", vUtils.getCompleteALWithF2Datapacks(activity).get(0).rawcode);
        assertEquals("**21*600100200#", vUtils.getCompleteALWithF2Datapacks(activity).get(1).rawcode);
        assertEquals("**21*600100200#", vUtils.getCompleteALWithF1Datapacks(activity).get(0).rawCompleteCode);
    }

    @Test
    public void addTestEditAndRemoveACode() {
        MainActivity activity = codesTab();
        EditText label = activity.findViewById(R.id.f2bset1);
        EditText code = activity.findViewById(R.id.f2codeet);
        activity.findViewById(R.id.fab).performClick();
        // The + button fills the code field with the template, and the contacts button replaces
        // PHONE_NUMBER with the picked number without spaces: "600 700 800" becomes "600700800".
        assertEquals("**21*PHONE_NUMBER#", code.getText().toString());
        activity.findViewById(R.id.f2contacts).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, AppHost.pickedContact("Bob", "600 700 800"));
        assertEquals("**21*600700800#", code.getText().toString());
        // The test button dials whatever the code field holds.
        activity.findViewById(R.id.f2testbt).performClick();
        idle();
        assertEquals("**21*600700800#", AppHost.lastUssd().code);
        label.setText("Bob");
        saveCode(activity);
        assertEquals("Bob **21*600700800#", storedCode(activity, 1));
        assertTrue(cardText(activity, 1, 1).startsWith("Bob"));

        // Card 0 is the code already present, and it opens with an empty label. Card 1 opens the
        // saved code for editing in place.
        card(activity, 1, 0).performClick();
        assertEquals("", label.getText().toString());
        card(activity, 1, 1).performClick();
        assertEquals("Bob", label.getText().toString());
        label.setText("Bobby");
        saveCode(activity);
        assertEquals("Bobby **21*600700800#", storedCode(activity, 1));

        // Removing the added code leaves only the first one, in storage and in the list.
        assertEquals("Remove", chooseFromContextMenu(card(activity, 1, 1)));
        assertEquals(1, vUtils.getCompleteALWithF2Datapacks(activity).size());
        assertEquals(1, list(activity, 1).getChildCount());

        // The first code's first context entry opens a confirmation. Confirming it dials "##21#"
        // and keeps that code stored.
        assertEquals(activity.getString(R.string.DisableCallForwardingFromF2Positive), chooseFromContextMenu(card(activity, 1, 0)));
        ((AlertDialog) AppHost.shown(activity, DisableCallForwardingFromF2Dialog.class).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("##21#", AppHost.lastUssd().code);
        assertEquals("Cancel forwarding ##21#", storedCode(activity, 0));
    }

    @Test
    public void theTestButtonRefusesACodeUnderTwoCharacters() {
        MainActivity activity = codesTab();
        activity.findViewById(R.id.fab).performClick();
        EditText code = activity.findViewById(R.id.f2codeet);
        // The long press leaves the test button enabled. The one-character code "#" is then
        // refused with a toast, and no USSD request is sent.
        code.performLongClick();
        assertTrue(activity.findViewById(R.id.f2testbt).isEnabled());
        code.setText("#");
        int sent = ShadowUssdTelephonyManager.getRequests().size();
        activity.findViewById(R.id.f2testbt).performClick();
        idle();
        assertEquals(activity.getString(R.string.MainActNoCode), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, ShadowUssdTelephonyManager.getRequests().size());
    }

    @Test
    public void theMasterToggleCancelsAndReschedulesEveryRuleAndAStartWithItOffWarns() {
        MainActivity activity = mainScreen();
        activity.findViewById(R.id.fab).performClick();
        ((EditText) activity.findViewById(R.id.f1bset1)).setText("Work");
        pickCode(activity, activity.getString(R.string.F2CancelForwarding));
        save(activity);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals(1, alarms(activity).size());

        // Turning the toggle off cancels every alarm and retitles the drawer item.
        activity.findViewById(R.id.maintoggle).performClick();
        assertEquals(activity.getString(R.string.MainActAllRulesOFF), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.DrawerToggleOn), drawer.getMenu().findItem(R.id.drawerToggle).getTitle().toString());
        assertTrue(alarms(activity).isEmpty());

        activity.findViewById(R.id.maintoggle).performClick();
        assertEquals(activity.getString(R.string.MainActAllRulesON), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.DrawerToggleOff), drawer.getMenu().findItem(R.id.drawerToggle).getTitle().toString());
        // No time was picked for this rule, and its alarm is expected at 12:00.
        assertDailyAlarmAt(activity, 12, 0);

        // The toggle is left off across a new launch, which starts unchecked and warns with a
        // toast.
        activity.findViewById(R.id.maintoggle).performClick();
        activity.finish();
        activity = AppHost.launch().get();
        assertFalse(((CompoundButton) activity.findViewById(R.id.maintoggle)).isChecked());
        assertEquals(activity.getString(R.string.toggle_off), ShadowToast.getTextOfLatestToast());
    }

    /** Installs and starts the app on a supported network and answers the first start's region question. */
    private static MainActivity mainScreen() {
        AppHost.installedAt(System.currentTimeMillis());
        return AppHost.firstRun().get();
    }

    /** The main screen started again after "show codes" was set in Settings, on the codes tab. */
    private static MainActivity codesTab() {
        // The drawer's Settings item starts SettsActivity, which is built from that intent. There,
        // enablecodescb is tapped, and the main screen is launched again with tab 1 selected. The
        // idle lets the page's view be created before it is used.
        MainActivity first = mainScreen();
        AppHost.drawer(first, R.id.drawerSettings);
        SettsActivity settings = Robolectric.buildActivity(SettsActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.enablecodescb).performClick();
        settings.finish();
        first.finish();
        MainActivity activity = AppHost.launch().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so clicks, dialogs and toasts the app posts
        // take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a rule from the + button with the "cancel forwarding" code, and saves it. */
    private static void addRule(MainActivity activity, String label, int hour, int minute) {
        activity.findViewById(R.id.fab).performClick();
        ((EditText) activity.findViewById(R.id.f1bset1)).setText(label);
        pickTime(activity, hour, minute);
        pickCode(activity, activity.getString(R.string.F2CancelForwarding));
        save(activity);
    }

    private static void save(MainActivity activity) {
        // f1save is the editor's save button. Idling applies the stored rule and its alarms.
        activity.findViewById(R.id.f1save).performClick();
        idle();
    }

    private static void saveCode(MainActivity activity) {
        activity.findViewById(R.id.f2save).performClick();
        idle();
    }

    private static String storedCode(MainActivity activity, int index) {
        // The label and raw code are joined by a space, the form the assertions compare.
        F2DataPack code = vUtils.getCompleteALWithF2Datapacks(activity).get(index);
        return code.label + " " + code.rawcode;
    }

    private static void pickTime(MainActivity activity, int hour, int minute) {
        activity.findViewById(R.id.f1timebt).performClick();
        // The latest dialog is the time picker that f1timebt opened. updateTime sets the value,
        // and the positive button confirms it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void tapDays(MainActivity activity, int... days) {
        activity.findViewById(R.id.f1daybt).performClick();
        AlertDialog dialog = (AlertDialog) AppHost.shown(activity, DOTWPickerDialog.class).getDialog();
        for (int day : days) {
            // Each tap toggles the day at that list position, so tapping a position twice restores
            // it.
            dialog.getListView().performItemClick(null, day, day);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickCode(MainActivity activity, String entry) {
        activity.findViewById(R.id.f1mmibt).performClick();
        ListView entries = ((AlertDialog) AppHost.shown(activity, LabelDialog.class).getDialog()).getListView();
        // The entry is matched by its displayed text, so the test does not depend on entry order;
        // every matching row is clicked.
        for (int i = 0; i < entries.getCount(); i++) {
            if (entry.equals(entries.getItemAtPosition(i))) {
                entries.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static RecyclerView list(MainActivity activity, int page) {
        // The page fragment's view is its RecyclerView itself.
        return (RecyclerView) activity.sectionsPagerAdapter.getItem(page).getView();
    }

    private static View card(MainActivity activity, int page, int index) {
        // getChildAt counts only cards that are laid out, so index is a position among the visible
        // cards.
        return list(activity, page).getChildAt(index);
    }

    private static String cardText(MainActivity activity, int page, int index) {
        // The card's first child is a TextView holding the card's text.
        return ((TextView) ((ViewGroup) card(activity, page, index)).getChildAt(0)).getText().toString();
    }

    /** Long-presses a card and picks the first entry of its context menu; returns that entry's title. */
    private static String chooseFromContextMenu(View card) {
        assertTrue(card.performLongClick());
        // The context menu is shown as a platform AlertDialog, not the androidx one.
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String title = menu.getItemAtPosition(0).toString();
        menu.performItemClick(null, 0, 0);
        idle();
        return title;
    }

    private static List<ScheduledAlarm> alarms(MainActivity activity) {
        // Lists the alarms currently scheduled on the AlarmManager shadow.
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private static void assertDailyAlarmAt(MainActivity activity, int hour, int minute) {
        assertEquals(1, alarms(activity).size());
        long at = alarms(activity).get(0).getTriggerAtMs();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(at);
        // The time is compared without zero padding, so 9:15 must appear as "9:15" and 7:30 as
        // "7:30".
        assertEquals(hour + ":" + minute, calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
        // There must be exactly one alarm, due strictly after now and within one day.
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + DAY);
    }
}
