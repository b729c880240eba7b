/*
 * Drives the main screen's navigation drawer under Robolectric. Each test installs and starts the
 * app through AppHost, taps drawer items, and then checks the USSD requests that were dialed, the
 * values kept in the "forwardingscheduler" preferences, the activities started and the latest
 * toast. The quick-forward contact is stored in those preferences, so later taps in the same test
 * dial without asking again. The private helpers answer a contact picker, read a dialog's message
 * text and open that preferences file.
 */
package com.ixrovia.forwardingscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.ixrovia.forwardingscheduler.stubs.ShadowUssdTelephonyManager;
import com.ixrovia.forwardingscheduler.ui.main.InstaForwardManagerDialog;
import com.ixrovia.forwardingscheduler.ui.main.InstaForwardManagerFirstTimeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void quickForwardAsksForAContactOnceThenDialsAndUnforwardDials() {
        MainActivity main = mainScreen();
        AppHost.drawer(main, R.id.drawerInstaForward);
        // The first tap shows the first-time dialog, and its positive button must start a picker
        // with request code 21812. Spaces are stripped from the picked number, so "+1 555 123
        // 4567" is dialed as "**21*+15551234567#".
        pickContact(main, AppHost.shown(main, InstaForwardManagerFirstTimeDialog.class), 21812, "Ann", "+1 555 123 4567");
        assertEquals("**21*+15551234567#", AppHost.lastUssd().code);
        // The USSD shadow records the forwarding target for each subscription, so this checks what
        // the dial set up, beyond what was requested.
        assertEquals("+15551234567", ShadowUssdTelephonyManager.getForwardedTo(AppHost.lastUssd().subscriptionId));
        assertEquals("Ann +1 555 123 4567", prefs().getString("DrawerContactName", null) + " " + prefs().getString("DrawerContactNumber", null));

        // The count is taken first so the next assertion proves that exactly one new request was
        // sent.
        int dialed = ShadowUssdTelephonyManager.getRequests().size();
        AppHost.drawer(main, R.id.drawerInstaForward);
        assertNull(AppHost.shown(main, InstaForwardManagerFirstTimeDialog.class));
        assertEquals(dialed + 1, ShadowUssdTelephonyManager.getRequests().size());
        assertEquals("**21*+15551234567#", AppHost.lastUssd().code);
        assertEquals(main.getString(R.string.DrawerToastActivating), ShadowToast.getTextOfLatestToast());

        // Unforwarding dials the cancel code, "##21#", and shows its own toast.
        AppHost.drawer(main, R.id.drawerInstaUnForward);
        assertEquals("##21#", AppHost.lastUssd().code);
        assertEquals(main.getString(R.string.DrawerToastDeactivating), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setDestinationAsksForContactsOnceThenStoresThePick() {
        MainActivity main = mainScreen();
        AppHost.drawer(main, R.id.drawerInstaForwardSetDestination);
        // Setting the destination first asks for READ_CONTACTS with request code 66, and no dialog
        // is shown until the permission result arrives.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(66, request.requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        assertNull(AppHost.shown(main, InstaForwardManagerDialog.class));
        // Even a denial opens the dialog, which shows the not-set message; this flow's picker uses
        // request code 21895.
        main.onRequestPermissionsResult(66, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        InstaForwardManagerDialog dialog = AppHost.shown(main, InstaForwardManagerDialog.class);
        assertEquals(main.getString(R.string.DrawerDialogNotSet), message(dialog));
        pickContact(main, dialog, 21895, "Bob", "5557777");

        AppHost.drawer(main, R.id.drawerInstaForwardSetDestination);
        // The last recorded permission request must still equal the first one, and the dialog now
        // shows the stored name and number.
        assertEquals(request, shadowOf(main).getLastRequestedPermission());
        assertEquals("Current settings:\n\nName: Bob\n\nNumber: 5557777",
                message(AppHost.shown(main, InstaForwardManagerDialog.class)));
        // Quick forward then dials the number picked here instead of asking for a contact.
        AppHost.drawer(main, R.id.drawerInstaForward);
        assertEquals("**21*5557777#", AppHost.lastUssd().code);
    }

    @Test
    public void drawerOpensScreensMailPurchaseAndFlipsTheToggle() throws Exception {
        MainActivity main = mainScreen();
        // With no activity that handles SENDTO mailto:, nothing starts and a toast says so. Once
        // AppHost.mailApp adds one, the intent starts, and its subject ends with the operator name
        // set by firstRun.
        AppHost.drawer(main, R.id.drawerEmail);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.NoMailApp), ShadowToast.getTextOfLatestToast());
        AppHost.mailApp();
        AppHost.drawer(main, R.id.drawerEmail);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("T-Mobile"));
        AppHost.drawer(main, R.id.drawerFAQ);
        assertEquals(QuestionMarkActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppHost.drawer(main, R.id.drawerSettings);
        assertEquals(SettsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppHost.drawer(main, R.id.drawerVending);
        assertEquals(VendingActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Each toggle tap flips MainToggle and retitles the drawer item to offer the opposite
        // action.
        AppHost.drawer(main, R.id.drawerToggle);
        assertFalse(main.MainToggle.isChecked());
        assertEquals(main.getString(R.string.DrawerToggleOn), menu.findItem(R.id.drawerToggle).getTitle().toString());
        AppHost.drawer(main, R.id.drawerToggle);
        assertTrue(main.MainToggle.isChecked());
        assertEquals(main.getString(R.string.DrawerToggleOff), menu.findItem(R.id.drawerToggle).getTitle().toString());

        // Once this flag is set, the vending item shows an already-owned toast instead of starting
        // VendingActivityNew.
        prefs().edit().putBoolean("czyUzytkownikToZrobil", true).commit();
        AppHost.drawer(main, R.id.drawerVending);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.vendingactivity_alreadyown), ShadowToast.getTextOfLatestToast());
    }

    private MainActivity mainScreen() {
        AppHost.installedAt(System.currentTimeMillis());
        return AppHost.firstRun().get();
    }

    /**
     * Presses the dialog's positive button and checks that it started ACTION_PICK with the
     * expected request code. It then returns RESULT_OK with a contact URI that carries the given
     * name and number, and idles the main looper so the activity handles the result before the
     * caller asserts.
     */
    private static void pickContact(MainActivity main, DialogFragment dialog, int request, String name, String number) {
        AppHost.press(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(request, picker.requestCode);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, AppHost.pickedContact(name, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(DialogFragment dialog) {
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. This is the file where the drawer contact name and number are
        // expected.
        return AppHost.app().getSharedPreferences("forwardingscheduler", 0);
    }
}
