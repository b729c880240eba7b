/*
 * Stand-in for the phone network's USSD side under Robolectric, whose own TelephonyManager
 * drops every sendUssdRequest. Registered for every Robolectric run in robolectric.properties.
 * It records each request (code and subscription) and answers the callback on the main looper as
 * a GSM network would: registering a forward (**21*number#, *21*number#, **61*, **67*, with an
 * optional *time) or erasing one (##21#, #21#, ##002#, ##62#, ##67#, ##21**10#) succeeds and
 * changes that subscription's forwarding; any other code fails with USSD_RETURN_FAILURE, and with
 * plane mode on every request fails with USSD_ERROR_SERVICE_UNAVAIL.
 */
package com.ixrovia.forwardingscheduler.stubs;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(TelephonyManager.class)
public class ShadowUssdTelephonyManager extends ShadowTelephonyManager {

    /** One USSD request as the network received it. */
    public static final class Request {
        public final String code;
        public final int subscriptionId;

        Request(String code, int subscriptionId) {
            this.code = code;
            this.subscriptionId = subscriptionId;
        }
    }

    private static final Pattern REGISTER = Pattern.compile("\\*\\*?(21|61|67)\\*(\\+?[0-9]+)(\\*[0-9]+)?#");
    private static final Pattern ERASE = Pattern.compile("##?(21|61|62|67|002)(\\*\\*[0-9]+)?#");

    private static final List<Request> requests = new ArrayList<>();
    private static final Map<Integer, String> forwardedTo = new HashMap<>();
    private static Application network;

    /** Every request sent since the run started, oldest first. */
    public static List<Request> getRequests() {
        return thisRun(requests);
    }

    /** The number a subscription's calls are forwarded to, or null. */
    public static String getForwardedTo(int subscriptionId) {
        return thisRun(forwardedTo).get(subscriptionId);
    }

    /** Robolectric resets no shadow named in robolectric.properties: each run starts a new network. */
    private static <T> T thisRun(T state) {
        if (network != RuntimeEnvironment.getApplication()) {
            network = RuntimeEnvironment.getApplication();
            requests.clear();
            forwardedTo.clear();
        }
        return state;
    }

    @Implementation
    protected TelephonyManager createForSubscriptionId(int subId) {
        TelephonyManager registered = super.createForSubscriptionId(subId);
        if (registered != null) {
            return registered;
        }
        return ReflectionHelpers.callConstructor(TelephonyManager.class,
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication()),
                ReflectionHelpers.ClassParameter.from(int.class, subId));
    }

    @Implementation
    protected void sendUssdRequest(String ussdRequest, TelephonyManager.UssdResponseCallback callback, Handler handler) {
        int subId = ReflectionHelpers.getField(realTelephonyManager, "mSubId");
        thisRun(requests).add(new Request(ussdRequest, subId));
        TelephonyManager manager = realTelephonyManager;
        Runnable answer;
        Matcher register = REGISTER.matcher(ussdRequest);
        if (Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            answer = () -> callback.onReceiveUssdResponseFailed(manager, ussdRequest, TelephonyManager.USSD_ERROR_SERVICE_UNAVAIL);
        } else if (register.matches()) {
            forwardedTo.put(subId, register.group(2));
            answer = () -> callback.onReceiveUssdResponse(manager, ussdRequest, "Call forwarding registered: " + register.group(2));
        } else if (ERASE.matcher(ussdRequest).matches()) {
            forwardedTo.remove(subId);
            answer = () -> callback.onReceiveUssdResponse(manager, ussdRequest, "Call forwarding erased");
        } else {
            answer = () -> callback.onReceiveUssdResponseFailed(manager, ussdRequest, TelephonyManager.USSD_RETURN_FAILURE);
        }
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(answer);
    }
}
