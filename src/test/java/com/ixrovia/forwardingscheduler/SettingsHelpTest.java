/*
 * Robolectric tests for the settings screen, the help list, the tutorial and the legal screen,
 * reached as a user reaches them: through the main screen's drawer or a help row, with dialogs
 * answered through their buttons. Each test sets up state through AppHost, then checks what the
 * screen shows, what landed in the "forwardingscheduler" preferences, or what the USSD stub
 * recorded as dialed. The private helpers at the end carry the flow. A drawer tap yields the
 * started intent, which is checked against the expected class before that activity is built.
 * Picker dialogs get a value set and are confirmed. Rows of the help RecyclerView are scrolled
 * into view and bound before they are clicked or read.
 */
package com.ixrovia.forwardingscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.ixrovia.forwardingscheduler.ui.main.DeveloperPanelDialog;
import com.ixrovia.forwardingscheduler.ui.main.F2DataPack;
import com.ixrovia.forwardingscheduler.ui.main.IntervalPickerDialog;
import com.ixrovia.forwardingscheduler.ui.main.RetryCountDialog;
import com.ixrovia.forwardingscheduler.ui.main.SIMCardPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

    @Test
    public void settingsSaveEachChoiceAtOnceAndRelabelTheirButtons() {
        // Zero days ago puts the install time one hour ahead of now.
        ActivityController<MainActivity> controller = mainScreen(0);
        MainActivity main = controller.get();
        SettsActivity setts = start(SettsActivity.class, drawer(main, R.id.drawerSettings));
        assertEquals(setts.getString(R.string.SettsActivityDefaultSImDefault), setts.DualSIMBT.getText().toString());
        // The first click unchecks EnableDeferring and the second checks Showcodes, as the
        // reopened screen confirms. Changing Showcodes raises the restart toast.
        setts.EnableDeferring.performClick();
        setts.Showcodes.performClick();
        assertEquals(setts.getString(R.string.SettsActivityPleaseRestart), ShadowToast.getTextOfLatestToast());
        setts.DeferringIntervalBT.performClick();
        pick(setts, IntervalPickerDialog.class, 25);
        setts.DeferringCountBT.performClick();
        pick(setts, RetryCountDialog.class, 7);
        // Both buttons are relabelled right after their dialogs are confirmed, before the screen
        // is left.
        assertEquals("25 minutes", setts.DeferringIntervalBT.getText().toString());
        assertEquals("7", setts.DeferringCountBT.getText().toString());

        // A fresh settings screen reads the same values back, so each choice was stored the moment
        // it was made, with no separate save step.
        SettsActivity again = start(SettsActivity.class, drawer(main, R.id.drawerSettings));
        assertFalse(again.EnableDeferring.isChecked());
        assertTrue(again.Showcodes.isChecked());
        assertEquals("25 minutes", again.DeferringIntervalBT.getText().toString());
        assertEquals("7", again.DeferringCountBT.getText().toString());
    }

    @Test
    public void redetectOnReturnReplacesCodeZeroAndKeepsTheOtherCodes() {
        // Written before the main screen is built, so the screen finds it when it is created. The
        // test then moves the pager to item 1.
        prefs().edit().putBoolean("codeTabVisible", true).commit();
        ActivityController<MainActivity> controller = mainScreen(0);
        MainActivity main = controller.get();
        main.viewPager.setCurrentItem(1);
        main.findViewById(R.id.fab).performClick();
        main.F2LabelET.setText("Ann");
        main.F2ContactsBT.performClick();
        // The result reuses the intent the picker was started with and carries the contact "Ann"
        // with number 5551234. That number ends up in the saved code "**21*5551234#".
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                AppHost.pickedContact("Ann", "5551234"));
        main.F2SaveBT.performClick();

        // Redetect is tapped and the network is then changed to Telus. The main screen goes
        // through pause, stop, restart, start and resume, so the new carrier is picked up on
        // return.
        start(SettsActivity.class, drawer(main, R.id.drawerSettings)).RedetectBT.performClick();
        AppHost.network("Telus");
        controller.pause().stop().restart().start().resume();
        // Instant unforward dials code zero, which now holds "#21#".
        drawer(main, R.id.drawerInstaUnForward);
        assertEquals("#21#", AppHost.lastUssd().code);
        // A new launch reads the stored list: the replaced code zero first, and Ann's code kept
        // unchanged after it.
        List<F2DataPack> codes = AppHost.launch().get().F2AL;
        assertEquals(2, codes.size());
        assertEquals("#21#", codes.get(0).rawcode);
        assertEquals("**21*5551234#", codes.get(1).rawcode);
    }

    @Test
    public void simChoiceRoutesDialingThroughThatSimsSubscription() {
        AppHost.grantPhonePermissions();
        // Two slots, with subscriptions 11 and 22 in slots 0 and 1. The picker lists a default
        // entry plus one entry per SIM, three in all, and position 2 is the second SIM.
        shadowOf(AppHost.app().getSystemService(TelephonyManager.class)).setPhoneCount(2);
        shadowOf(AppHost.app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(22).setSimSlotIndex(1).buildSubscriptionInfo());
        ActivityController<SettsActivity> screen = Robolectric.buildActivity(SettsActivity.class).setup();
        screen.get().DualSIMBT.performClick();
        ListView list = ((AlertDialog) AppHost.shown(screen.get(), SIMCardPickerDialog.class).getDialog()).getListView();
        // The item click only ticks the entry. Nothing is stored until the positive button is
        // pressed after the recreation.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // A turn of the phone keeps the entries and the SIM just ticked.
        screen.recreate();
        SettsActivity setts = screen.get();
        list = ((AlertDialog) AppHost.shown(setts, SIMCardPickerDialog.class).getDialog()).getListView();
        // The recreated dialog still has its three entries, with the default label first and "SIM
        // 2" at position 2.
        assertEquals(3, list.getCount());
        assertEquals(setts.getString(R.string.SettsActivityDefaultSImDefault), list.getItemAtPosition(0));
        assertEquals("SIM 2", list.getItemAtPosition(2));
        AppHost.press(AppHost.shown(setts, SIMCardPickerDialog.class), DialogInterface.BUTTON_POSITIVE);
        // A newly built settings screen labels its button "SIM 2", so the choice was stored.
        assertEquals("SIM 2", Robolectric.buildActivity(SettsActivity.class).setup().get().DualSIMBT.getText().toString());

        QuestionMarkActivity help = Robolectric.buildActivity(QuestionMarkActivity.class).setup().get();
        row(help, 2).performClick();
        // Help row 2 dials "##21#" through subscription 22, the one in the chosen slot 1.
        assertEquals("##21#", AppHost.lastUssd().code);
        assertEquals(22, AppHost.lastUssd().subscriptionId);
    }

    @Test
    public void simButtonNeedsPhoneStatePermissionAndPlaneModeOff() {
        SettsActivity setts = Robolectric.buildActivity(SettsActivity.class).setup().get();
        setts.DualSIMBT.performClick();
        // Without READ_PHONE_STATE the button requests it and opens no picker.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(setts).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(AppHost.shown(setts, SIMCardPickerDialog.class));
        AppHost.grantPhonePermissions();
        // With the permission granted but plane mode on, the button still opens no picker and
        // shows a toast instead.
        AppHost.planeMode(true);
        setts.DualSIMBT.performClick();
        assertNull(AppHost.shown(setts, SIMCardPickerDialog.class));
        assertEquals(setts.getString(R.string.SettsActivityPleaseTurnOffPlaneMode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void developerPanelTurnsLoggingOnMailsTheLogAndTurnsItOffWipingIt() throws Exception {
        AppHost.network("T-Mobile");
        SettsActivity setts = Robolectric.buildActivity(SettsActivity.class).setup().get();
        View panel = setts.findViewById(R.id.developersettingsbt);
        panel.performClick();
        // The neutral button switches logging. This first press turns it on and writes a header
        // into "debuggingLog". The regex expects a date, the model, carrier T-Mobile and retry
        // count 3, with no retry count set in this test.
        AppHost.press(AppHost.shown(setts, DeveloperPanelDialog.class), DialogInterface.BUTTON_NEUTRAL);
        String log = prefs().getString("debuggingLog", "");
        assertTrue(log, log.matches("\\d\\d / \\w+ / \\d{4} - \\d\\d:\\d\\d Model: .* Carrier T-Mobile Retry count 3 .*"));

        panel.performClick();
        // The negative button mails the log. With no mail app installed nothing starts and a toast
        // explains why.
        AppHost.press(AppHost.shown(setts, DeveloperPanelDialog.class), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(setts).getNextStartedActivity());
        assertEquals(setts.getString(R.string.NoMailApp), ShadowToast.getTextOfLatestToast());
        AppHost.mailApp();
        panel.performClick();
        AppHost.press(AppHost.shown(setts, DeveloperPanelDialog.class), DialogInterface.BUTTON_NEGATIVE);
        Intent mail = shadowOf(setts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Once a mail app exists, an ACTION_SENDTO intent starts whose text ends with the full log
        // captured above.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(log));

        panel.performClick();
        AppHost.press(AppHost.shown(setts, DeveloperPanelDialog.class), DialogInterface.BUTTON_NEUTRAL);
        // Reading with the defaults true and null proves the keys were written as false and empty
        // rather than left absent.
        assertFalse(prefs().getBoolean("isLogginOn", true));
        assertEquals("", prefs().getString("debuggingLog", null));
    }

    @Test
    public void helpShowsItsRowsAndItsButtonsDialAndOpenScreens() throws Exception {
        // Ten days ago, less one hour, so the age is 9 days 23 hours.
        MainActivity main = mainScreen(10).get();
        QuestionMarkActivity help = start(QuestionMarkActivity.class, drawer(main, R.id.drawerFAQ));
        // The help list has 22 rows. Row 10 starts with the toggle-on answer while the toggle is
        // on, and row 15 shows the free text followed by " 50.".
        assertEquals(22, help.RV.getAdapter().getItemCount());
        assertTrue(((TextView) row(help, 10)).getText().toString().startsWith(help.getString(R.string.QMAA4aToggleOn)));
        assertEquals(help.getString(R.string.QMAA8Free) + " 50.", ((TextView) row(help, 15)).getText().toString());
        row(help, 2).performClick();
        assertEquals("##21#", AppHost.lastUssd().code);
        row(help, 3).performClick();
        assertEquals("#21#", AppHost.lastUssd().code);
        row(help, 8).performClick();
        // Rows 8 and 11 open the tutorial and the settings. start() fails if the intent names a
        // different class.
        start(TutorialActivity.class, shadowOf(help).getNextStartedActivity());
        row(help, 11).performClick();
        start(SettsActivity.class, shadowOf(help).getNextStartedActivity());
        row(help, 17).performClick();
        // Row 17 mails. Without a mail app nothing starts and a toast appears. After mailApp() the
        // same row starts ACTION_SENDTO.
        assertNull(shadowOf(help).getNextStartedActivity());
        assertEquals(help.getString(R.string.NoMailApp), ShadowToast.getTextOfLatestToast());
        AppHost.mailApp();
        row(help, 17).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(help).getNextStartedActivity().getAction());
        row(help, 20).performClick();
        // Row 20 opens the open-source licence list and row 21 the privacy policy, whose first
        // TextView in depth-first order must hold the full text.
        start(OssLicensesMenuActivity.class, shadowOf(help).getNextStartedActivity());
        row(help, 21).performClick();
        PrivacyPolicyActivity policy = start(PrivacyPolicyActivity.class, shadowOf(help).getNextStartedActivity());
        assertEquals(policy.getString(R.string.PrivacyPolicyFullText), find(policy.getWindow().getDecorView(), TextView.class).getText().toString());
    }

    @Test
    public void helpAnswersFollowTheToggleAndThePurchase() {
        MainActivity main = mainScreen(0).get();
        // The click turns the toggle off. The stored "czyUzytkownikToZrobil" flag then switches
        // row 15 to the QMAA8Full text.
        main.MainToggle.performClick();
        prefs().edit().putBoolean("czyUzytkownikToZrobil", true).commit();
        QuestionMarkActivity help = start(QuestionMarkActivity.class, drawer(main, R.id.drawerFAQ));
        assertTrue(((TextView) row(help, 10)).getText().toString().startsWith(help.getString(R.string.QMAA4aToggleOff)));
        assertEquals(help.getString(R.string.QMAA8Full), ((TextView) row(help, 15)).getText().toString());
    }

    @Test
    public void tutorialShowsSevenSlidesAndTheSwipeToast() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // The swipe toast is shown while the tutorial is being created.
        assertEquals(tutorial.getString(R.string.tutorial_swipe), ShadowToast.getTextOfLatestToast());
        int[] slides = {R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four, R.drawable.five, R.drawable.six, R.drawable.seve};
        assertEquals(slides.length, tutorial.VP2.getAdapter().getItemCount());
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child. A page's view
        // holder exists only once that page is set and the looper has idled, so the loop visits
        // pages one at a time.
        RecyclerView pages = (RecyclerView) tutorial.VP2.getChildAt(0);
        for (int i = 0; i < slides.length; i++) {
            tutorial.VP2.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            ImageView slide = (ImageView) pages.findViewHolderForAdapterPosition(i).itemView;
            // Compares the resource id each slide's drawable was created from, which holds even if
            // the images decode the same.
            assertEquals(slides[i], shadowOf(slide.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void legalScreenShowsItsText() {
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class).setup().get();
        // find() returns the first TextView met in depth-first order, so the legal text must be in
        // that one.
        assertEquals(legal.getString(R.string.legal_full), find(legal.getWindow().getDecorView(), TextView.class).getText().toString());
    }

    private ActivityController<MainActivity> mainScreen(int daysAgo) {
        // The extra hour keeps the age just under the whole days asked for. For example, 10 gives
        // 9 days 23 hours, and 0 lies one hour in the future.
        AppHost.installedAt(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo) + TimeUnit.HOURS.toMillis(1));
        return AppHost.firstRun();
    }

    /**
     * Taps the drawer item and returns the intent the main screen started, or null if none was
     * started.
     */
    private static Intent drawer(MainActivity main, int item) {
        AppHost.drawer(main, item);
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checking the component first makes a wrong destination fail here rather than build the
        // wrong screen. A null intent throws a NullPointerException instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void pick(FragmentActivity activity, Class<? extends DialogFragment> type, int value) {
        DialogFragment dialog = AppHost.shown(activity, type);
        // Only the first NumberPicker found in the dialog's window is set. The positive button
        // then stores the value.
        find(dialog.getDialog().getWindow().getDecorView(), NumberPicker.class).setValue(value);
        AppHost.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first, pre-order search. A root of the requested type returns itself, and the result
     * is null when no view matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof check sits in the loop condition, so a view with no children leaves at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view the help list shows at that row, scrolled to as a person scrolls. */
    private static View row(QuestionMarkActivity help, int position) {
        help.RV.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Each row holds two children and shows one of them. The first child is returned when it
        // is visible, otherwise the second. A row that is still unbound after the idle makes
        // findViewHolderForAdapterPosition return null and throws here.
        ViewGroup line = (ViewGroup) help.RV.findViewHolderForAdapterPosition(position).itemView;
        return line.getChildAt(0).getVisibility() == View.VISIBLE ? line.getChildAt(0) : line.getChildAt(1);
    }

    /**
     * The same preference file that the main toggle helper and vUtils.getStringFromSharedPrefs
     * name elsewhere in these tests.
     */
    private static SharedPreferences prefs() {
        return AppHost.app().getSharedPreferences("forwardingscheduler", Context.MODE_PRIVATE);
    }
}
