/*
 * Robolectric tests of the launcher start of MainActivity: the phone-permission request, the
 * auto-removal exemption request, carrier detection with its code zero and activation template,
 * the region picker, the plane-mode dialog, the unsupported-carrier screen and the purchase screen
 * once the trial has passed. Several tests recreate the activity to check that the dialog in front
 * survives a screen rotation with its state intact. The helpers answer permission requests through
 * the activity's result dispatch, read a dialog's custom message view, and drain the queue of
 * started activities so each check sees only the starts made since the last one.
 */
package com.ixrovia.forwardingscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.ixrovia.forwardingscheduler.ui.main.PlaneModeDialog;
import com.ixrovia.forwardingscheduler.ui.main.RegionDialog;
import com.ixrovia.forwardingscheduler.ui.main.RequestAutoRemovalExemptionDialog;
import com.ixrovia.forwardingscheduler.ui.main.RequestPermissionsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Milliseconds in one day, 86,400,000, so 61 * DAY stays well within a long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void launcherStartWithoutPhonePermissionsAsksForThem() {
        AppHost.installedAt(System.currentTimeMillis());
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        // The positive button sends the permission request, and denying it brings the dialog back
        // with the refusal text at the end.
        AppHost.press(AppHost.shown(activity, RequestPermissionsDialog.class), DialogInterface.BUTTON_POSITIVE);
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        RequestPermissionsDialog again = AppHost.shown(activity, RequestPermissionsDialog.class);
        assertTrue(text(again).endsWith(activity.getString(R.string.RequestPermissionsDialogRefusal)));

        // An interrupted request brings no results and asks again.
        AppHost.press(again, DialogInterface.BUTTON_POSITIVE);
        // A result with RESULT_CANCELED and no data, as when a request is interrupted, so no
        // per-permission answers arrive.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(text(AppHost.shown(activity, RequestPermissionsDialog.class)).endsWith(activity.getString(R.string.RequestPermissionsDialogRefusal)));

        // Turning the phone brings the same dialog back on the new screen.
        controller.recreate();
        assertTrue(text(AppHost.shown(controller.get(), RequestPermissionsDialog.class)).endsWith(activity.getString(R.string.RequestPermissionsDialogRefusal)));
    }

    @Test
    public void firstRunSetsUpCarrierAndRegionThenLaterStartLoadsTemplate() {
        AppHost.installedAt(System.currentTimeMillis());
        AppHost.network("T-Mobile");
        ActivityController<MainActivity> first = AppHost.launch();
        MainActivity activity = first.get();
        AppHost.press(AppHost.shown(activity, RequestPermissionsDialog.class), DialogInterface.BUTTON_POSITIVE);
        AppHost.grantPhonePermissions();
        // Once permissions are granted on T-Mobile, code zero gets the F2CancelForwarding label
        // and the code "##21#".
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(activity.getString(R.string.F2CancelForwarding), vUtils.getLabelForZeroIndex(activity, 0));
        assertEquals("##21#", vUtils.getMMICodeForZeroIndex(activity, 0));
        // Saving with no region ticked stores none and asks again.
        AppHost.press(AppHost.shown(activity, RegionDialog.class), DialogInterface.BUTTON_POSITIVE);
        assertFalse(vUtils.hasTheUserPickedTheRegion(activity));
        // Picking region 1 stores it and closes the picker. The install time is then found in
        // storage as a string.
        AppHost.saveRegion(activity, 1);
        assertEquals(1, vUtils.getRegionFromSharedPrefs(activity));
        assertNull(AppHost.shown(activity, RegionDialog.class));
        assertNotNull(vUtils.getStringFromSharedPrefs(activity, "forwardingscheduler", "installationMillis", null));
        // The first screen is closed and started() drains its starts, so the later check sees only
        // activities the second launch opens.
        first.pause().stop().destroy();
        started();

        // A later start runs in a new process, where the template is only in storage.
        vUtils.carrierSpecificActivationTemplate = null;
        MainActivity later = AppHost.launch().get();
        assertNull(AppHost.shown(later, RequestPermissionsDialog.class));
        assertNull(AppHost.shown(later, RegionDialog.class));
        // The template is rebuilt from storage as "**21*", the phone-number symbol and "#".
        assertEquals("**21*" + vUtils.phoneNumberSymbol + "#", vUtils.carrierSpecificActivationTemplate);
        assertFalse(started().contains(VendingActivityNew.class.getName()));
        Toolbar toolbar = later.findViewById(R.id.toolbar);
        TextView title = null;
        // Picks the toolbar TextView showing the title, keeping the last match. If none matches,
        // title stays null and the luminance line throws.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView && toolbar.getTitle().equals(((TextView) toolbar.getChildAt(i)).getText())) {
                title = (TextView) toolbar.getChildAt(i);
            }
        }
        // Luminance above 0.5 means the title is drawn in a light colour.
        assertTrue(Color.luminance(title.getCurrentTextColor()) > 0.5f);
    }

    @Test
    public void autoRemovalExemptionButtonOpensThisAppsSettings() {
        AppHost.installedAt(System.currentTimeMillis());
        ActivityController<MainActivity> controller = AppHost.launch();
        // The dialog Android brings back after a turn of the phone asks from the new screen.
        controller.recreate();
        MainActivity activity = controller.get();
        // The positive button starts, for a result, an intent whose data is "package:" followed by
        // this app's package name.
        AppHost.press(AppHost.shown(activity, RequestAutoRemovalExemptionDialog.class), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null),
                shadowOf(activity).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void planeModeDialogShowsUntilPlaneModeIsOff() {
        AppHost.installedAt(System.currentTimeMillis());
        AppHost.grantPhonePermissions();
        AppHost.network("Telus");
        AppHost.planeMode(true);
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        // Pressing OK while plane mode is still on leaves the dialog up. After plane mode is off,
        // the second press closes it and setup continues with Telus, whose code zero is "#21#".
        AppHost.press(AppHost.shown(activity, PlaneModeDialog.class), DialogInterface.BUTTON_POSITIVE);
        AppHost.planeMode(false);
        AppHost.press(AppHost.shown(activity, PlaneModeDialog.class), DialogInterface.BUTTON_POSITIVE);
        assertNull(AppHost.shown(activity, PlaneModeDialog.class));
        assertEquals("#21#", vUtils.getMMICodeForZeroIndex(activity, 0));

        // The region picker outlives a turn of the phone with its Cancel button and the region ticked.
        RegionDialog picker = AppHost.shown(activity, RegionDialog.class);
        ((AlertDialog) picker.getDialog()).getListView().performItemClick(null, 2, 2);
        controller.recreate();
        picker = AppHost.shown(controller.get(), RegionDialog.class);
        assertEquals(View.VISIBLE, ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        AppHost.press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, vUtils.getRegionFromSharedPrefs(activity));
    }

    @Test
    public void telstraGetsItsOwnCodesOnTheAppAndTheWidget() {
        AppHost.installedAt(System.currentTimeMillis());
        AppHost.grantPhonePermissions();
        AppHost.network("Telstra");
        MainActivity activity = AppHost.launch().get();
        // On Telstra, code zero is "##21**10#" and the activation template ends in "*10#". The
        // widget reads the same template as the app.
        assertEquals("##21**10#", vUtils.getMMICodeForZeroIndex(activity, 0));
        assertEquals("**21*" + vUtils.phoneNumberSymbol + "*10#", vUtils.carrierSpecificActivationTemplate);
        assertEquals(vUtils.carrierSpecificActivationTemplate, vUtils.getCarrierSpecificActivationTemplateForWidget(activity));
    }

    @Test
    public void unsupportedCarrierOpensItsScreen() {
        AppHost.installedAt(System.currentTimeMillis());
        AppHost.grantPhonePermissions();
        AppHost.network("Verizon");
        MainActivity activity = AppHost.launch().get();
        // On Verizon the unsupported-carrier screen opens and no region picker is shown.
        assertTrue(started().contains(UnsupportedCarrierActivity.class.getName()));
        assertNull(AppHost.shown(activity, RegionDialog.class));
    }

    @Test
    public void laterStartAfterTrialUnpaidOpensPurchaseScreen() {
        // 61 days since install. The first launch completes setup without opening the purchase
        // screen, and only the second launch opens it.
        AppHost.installedAt(System.currentTimeMillis() - 61 * DAY);
        AppHost.grantPhonePermissions();
        AppHost.network("T-Mobile");
        ActivityController<MainActivity> first = AppHost.launch();
        AppHost.saveRegion(first.get(), 0);
        assertFalse(started().contains(VendingActivityNew.class.getName()));
        first.pause().stop().destroy();
        AppHost.launch();
        assertTrue(started().contains(VendingActivityNew.class.getName()));
    }

    /** The classes of the activities started since the last call. */
    private static List<String> started() {
        List<String> names = new ArrayList<>();
        // Pops started intents until the shadow returns null. Intents with no component are
        // recorded by their action.
        for (Intent intent; (intent = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** The dialog's message, a TextView set as its view. */
    private static String text(DialogFragment dialog) {
        // androidx.appcompat.R.id.custom is the AlertDialog frame that holds a view passed through
        // setView. Its first child is expected to be the message TextView.
        ViewGroup custom = dialog.getDialog().findViewById(androidx.appcompat.R.id.custom);
        return ((TextView) custom.getChildAt(0)).getText().toString();
    }

    /** Answers the last permission request as Android does: the result reaches the activity by its dispatch. */
    private static void answerPermissions(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, each with the same value, packed under the extra
        // keys the framework uses for permission results.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Idling lets any dialog the activity shows in response be committed before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
