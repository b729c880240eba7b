/*
 * Drives the purchase flow under Robolectric, starting from the main screen's drawer.
 * openPurchaseScreen taps the drawer item and builds whichever activity that tap asked for. back
 * sends a full back-key press and checks that the screen finishes, and text reads a TextView by
 * id. The unpaid test sets an install time, checks the trial readout and advances the main looper
 * so the billing error appears. It then tries the contact button with and without a mail app and
 * repeats these checks on the older VendingActivity. The paid test stores the purchased
 * preference, then checks what back and the drawer do.
 */
package com.ixrovia.forwardingscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VendingTest {

    /**
     * Milliseconds in an hour, 3,600,000; the install offset below is 9 * 24 + 12 = 228 hours, or
     * 820,800,000 ms.
     */
    private static final long HOUR = 60L * 60 * 1000;

    @Test
    public void purchaseScreenUnpaidShowsTrialAndHelpWhenBillingFails() throws Exception {
        // The install time is 228 hours before now, and the next asserts pin the trial text and
        // progress value that this time must produce.
        AppHost.installedAt(System.currentTimeMillis() - 9 * 24 * HOUR - 12 * HOUR);
        VendingActivityNew screen = openPurchaseScreen(AppHost.firstRun().get());
        assertEquals("50", text(screen, R.id.text_view_progress));
        assertEquals(83, ((ProgressBar) screen.findViewById(R.id.progress_bar)).getProgress());
        assertEquals("", text(screen, R.id.price));

        screen.findViewById(R.id.trialtextbelowcircle).performClick();
        // Advancing the paused main looper by 1211 ms runs the delayed posts due by then, before
        // the error text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1211));
        assertEquals(screen.getString(R.string.VendingActErrorBTAlternate), text(screen, R.id.bterror));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bterror).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        screen.findViewById(R.id.btcontactdev).performClick();
        // Before a mail app is registered nothing can take the contact intent, so no activity
        // starts and a toast explains why.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.NoMailApp), ShadowToast.getTextOfLatestToast());
        AppHost.mailApp();
        screen.findViewById(R.id.btcontactdev).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        // Billing setup reports BILLING_UNAVAILABLE in this run, and the contact mail must carry
        // that code at the end of its subject and inside its body.
        String code = String.valueOf(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(code));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Setup Response Code " + code));
        assertFalse(vUtils.hasTheUserPurchasedTheApp(screen));

        // Unpaid, back only finishes the screen and starts nothing; the paid test expects
        // MainActivity here instead.
        back(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());

        Intent older = new Intent(screen, VendingActivity.class);
        // The older screen must still be declared in the manifest, or resolveActivity returns
        // null.
        assertNotNull(screen.getPackageManager().resolveActivity(older, 0));
        VendingActivity olderScreen = Robolectric.buildActivity(VendingActivity.class, older).setup().get();
        assertEquals("50", text(olderScreen, R.id.text_view_progress));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Close and try again later", text(olderScreen, R.id.bterror));
        olderScreen.findViewById(R.id.btcontactdev).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(olderScreen).getNextStartedActivity().getAction());
        // Removing the mail app's intent filter leaves the next contact tap with no handler, so
        // the toast comes back.
        shadowOf(olderScreen.getPackageManager()).clearIntentFilterForActivity(AppHost.MAIL_APP);
        olderScreen.findViewById(R.id.btcontactdev).performClick();
        assertNull(shadowOf(olderScreen).getNextStartedActivity());
        assertEquals(olderScreen.getString(R.string.NoMailApp), ShadowToast.getTextOfLatestToast());
        // On the older screen the error text is itself tappable and closes the screen.
        olderScreen.findViewById(R.id.bterror).performClick();
        assertTrue(olderScreen.isFinishing());
    }

    @Test
    public void purchasedBackReturnsToMainAndDrawerSaysAlreadyOwn() {
        AppHost.installedAt(System.currentTimeMillis());
        MainActivity main = AppHost.firstRun().get();
        VendingActivityNew screen = openPurchaseScreen(main);
        // The purchase Play would grant: the app's own purchased preference.
        vUtils.saveBooleanSharedPrefs(screen, "forwardingscheduler", true, "czyUzytkownikToZrobil", false);
        back(screen);
        // Once purchased, back opens MainActivity, checked by class name, instead of only
        // finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        AppHost.drawer(main, R.id.drawerVending);
        // With the purchase stored, the drawer's purchase item only toasts and opens no screen.
        assertEquals(main.getString(R.string.vendingactivity_alreadyown), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the drawer's purchase item and starts the activity it asks for. */
    private static VendingActivityNew openPurchaseScreen(MainActivity main) {
        AppHost.drawer(main, R.id.drawerVending);
        Intent intent = shadowOf(main).getNextStartedActivity();
        VendingActivityNew screen = Robolectric.buildActivity(VendingActivityNew.class, intent).setup().get();
        // Idling runs the work the new screen posted to the main looper during setup, so callers
        // see its settled views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void back(VendingActivityNew screen) {
        // Activity back handling starts tracking the key on ACTION_DOWN and acts on ACTION_UP, so
        // both events are sent.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // Every caller relies on this check that back closed the screen.
        assertTrue(screen.isFinishing());
    }

    private static String text(android.app.Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
