/*
 * Exercises the home-screen widget end to end through Robolectric's AppWidgetManager shadow. Each
 * test starts with phone permissions granted and a network set, and stores forwarding codes
 * through vUtils.saveF2BS. place binds a widget id and launches the configure activity named in
 * the provider's XML, and pick taps one row of its list. label reads, and tap clicks, the view the
 * provider last pushed for an id. sendToProvider replays the update and delete broadcasts, and the
 * asserts read back the dialled USSD code, the toasts and the widget preferences.
 */
package com.ixrovia.forwardingscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** Job 12: the widget as the launcher places it and AppWidgetManager drives its provider. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final ComponentName provider = new ComponentName(AppHost.app(), ABCallForwardingSchedulerWidgetProvider.class);
    /**
     * Shadow of the app's AppWidgetManager, set again before each test; it holds the bound ids and
     * the views pushed for them.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void installed() {
        AppHost.grantPhonePermissions();
        AppHost.network("T-Mobile");
        widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
    }

    private void saveCodes() {
        // The later asserts expect the configure list in this order: row 0 is Cancel forwarding
        // and row 1 is Forward to Bob.
        vUtils.saveF2BS(AppHost.app(), "Cancel forwarding", "##21#", "", 1);
        vUtils.saveF2BS(AppHost.app(), "Forward to Bob", "**21*5551234#", "", 2);
    }

    /** The configure activity named by the provider info that the manifest's provider entry points to. */
    private ComponentName configureActivity() throws Exception {
        // The provider's meta-data holds the resource id of its appwidget-provider XML, not the
        // XML itself.
        int info = AppHost.app().getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA)
                .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        XmlResourceParser xml = AppHost.app().getResources().getXml(info);
        // Skips the document start so the parser rests on the root element, whose configure
        // attribute is read next.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        // unflattenFromString accepts either a full class name or one starting with a dot, which
        // it resolves against the package.
        return ComponentName.unflattenFromString(AppHost.app().getPackageName() + "/"
                + xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
    }

    /** Places a widget as the launcher does: binds the id to the provider, then opens its configure activity. */
    private WidgetConfActivity place(int id) throws Exception {
        widgets.bindAppWidgetId(id, provider);
        // Carries the widget id in the extra a launcher uses; the second test shows the configure
        // activity finishing cancelled without it.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configureActivity())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(WidgetConfActivity.class, configure).setup().get();
    }

    private void pick(WidgetConfActivity activity, int row) {
        // The list is the second child of the activity's LL layout; any other child order makes
        // this cast fail.
        RecyclerView list = (RecyclerView) activity.LL.getChildAt(1);
        // Robolectric runs no layout pass, so the RecyclerView is measured and laid out in a 1000
        // by 1000 box to make it bind rows; before that getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // row counts laid-out children, so it must name one that fits inside the box.
        list.getChildAt(row).performClick();
    }

    private String label(int id) {
        // getViewFor gives the view built from the last RemoteViews pushed for that id; R.id.lltv
        // there holds the picked code's label.
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.lltv)).getText().toString();
    }

    private void tap(int id) {
        // The click fires the pending intent set on the whole widget, and idling delivers the
        // resulting work before the asserts run.
        widgets.getViewFor(id).findViewById(R.id.widgetwhole).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a widget broadcast to the provider, as AppWidgetManager's service does. */
    private void sendToProvider(Intent intent) {
        // Setting the component makes the broadcast explicit, so it reaches only this provider.
        AppHost.app().sendBroadcast(intent.setComponent(provider));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placedWidgetShowsThePickedCodeAndATapDialsIt() throws Exception {
        saveCodes();
        WidgetConfActivity activity = place(5);
        pick(activity, 1);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A launcher keeps the widget only when configure returns RESULT_OK together with the same
        // id.
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("Forward to Bob", label(5));
        tap(5);
        // The tap sends the raw code stored for the picked row, not its label.
        assertEquals("**21*5551234#", AppHost.lastUssd().code);
        assertEquals(AppHost.app().getString(R.string.widgetprovider_activating), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configureClosesWithoutAWidgetIdAndAsksForACodeWhenNoneIsStored() throws Exception {
        WidgetConfActivity withoutId = Robolectric.buildActivity(WidgetConfActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
        assertTrue(withoutId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(withoutId).getResultCode());

        WidgetConfActivity noCodes = place(6);
        assertFalse(noCodes.isFinishing());
        // With no codes stored the activity stays open, and its TV asks the user to define one.
        assertEquals(AppHost.app().getString(R.string.widgetconfigactivity_please_define), noCodes.TV.getText().toString());
    }

    @Test
    public void updateRebindsEveryWidgetTapsToastTheLineStateAndDeleteForgetsTheCode() throws Exception {
        saveCodes();
        pick(place(7), 0);
        pick(place(8), 1);
        widgets.bindAppWidgetId(7, provider); // the host starts again with empty views, as after a restart
        widgets.bindAppWidgetId(8, provider);
        // One update carrying both ids must give each wiped view its own label back from storage.
        sendToProvider(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7, 8}));
        assertEquals("Cancel forwarding", label(7));
        assertEquals("Forward to Bob", label(8));
        tap(7);
        assertEquals("##21#", AppHost.lastUssd().code);

        // During a call the tap still sends the code, but it toasts the call error instead of the
        // activating message.
        shadowOf(AppHost.app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        tap(8);
        assertEquals("**21*5551234#", AppHost.lastUssd().code);
        assertEquals(AppHost.app().getString(R.string.widgetprovider_callerror), ShadowToast.getTextOfLatestToast());
        // With plane mode on as well, the plane error toast replaces the call error.
        AppHost.planeMode(true);
        tap(8);
        assertEquals(AppHost.app().getString(R.string.widgetprovider_planeerror), ShadowToast.getTextOfLatestToast());

        sendToProvider(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        // Set equality means the preferences hold exactly widget 8's two keys, so any key left
        // over from widget 7 fails the test.
        assertEquals(Set.of("LABEL8", "RAW8"),
                AppHost.app().getSharedPreferences("forwardingschedulerwidget", 0).getAll().keySet());
    }
}
