package com.ixrovia.forwardingscheduler;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.ixrovia.forwardingscheduler.stubs.ShadowUssdTelephonyManager;
import com.ixrovia.forwardingscheduler.stubs.StubContactsProvider;
import com.ixrovia.forwardingscheduler.ui.main.RegionDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;
import java.util.List;

/** Drives the app as the Android host does: installs it, then starts it from the launcher. */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets the package's first install time, as the host does when the app is installed. */
    public static void installedAt(long millis) {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.firstInstallTime = millis;
        info.lastUpdateTime = millis;
    }

    /** Grants the phone permissions the start asks for, as the user's "Allow" does. */
    public static void grantPhonePermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The network the phone is registered on, in service with a good LTE signal. */
    public static void network(String operatorName) {
        ShadowTelephonyManager telephony = shadowOf(app().getSystemService(TelephonyManager.class));
        telephony.setNetworkOperatorName(operatorName);
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).build()))
                .build());
    }

    public static void planeMode(boolean on) {
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
    }

    /** The picker's result for a contact stored in the contacts stand-in. */
    public static Intent pickedContact(String name, String number) {
        return new Intent().setData(StubContactsProvider.install().add(name, number));
    }

    /** Installs a mail app: one activity that takes SENDTO mailto: intents. */
    public static void mailApp() throws Exception {
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(MAIL_APP);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(MAIL_APP, filter);
    }

    public static final ComponentName MAIL_APP = new ComponentName("org.example.mail", "org.example.mail.Compose");

    /** The intent the launcher sends: the manifest's MAIN/LAUNCHER activity. */
    public static Intent launcherIntent() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        return intent;
    }

    /** The dialog of that type that the activity shows, or null. */
    public static <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The main screen after a first run on "T-Mobile" with phone permissions granted and the region saved. */
    public static ActivityController<MainActivity> firstRun() {
        grantPhonePermissions();
        network("T-Mobile");
        ActivityController<MainActivity> controller = launch();
        saveRegion(controller.get(), 0);
        return controller;
    }

    /** Taps that region in the region picker and saves it. */
    public static void saveRegion(FragmentActivity activity, int region) {
        RegionDialog picker = shown(activity, RegionDialog.class);
        ((AlertDialog) picker.getDialog()).getListView().performItemClick(null, region, region);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a navigation drawer item. */
    public static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last USSD request the network stand-in received. */
    public static ShadowUssdTelephonyManager.Request lastUssd() {
        List<ShadowUssdTelephonyManager.Request> requests = ShadowUssdTelephonyManager.getRequests();
        return requests.get(requests.size() - 1);
    }

    /** Presses one of an alert dialog's buttons. */
    public static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity and brings it to the resumed state. */
    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
    }
}
