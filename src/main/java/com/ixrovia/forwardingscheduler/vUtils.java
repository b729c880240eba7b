/*
 * Static helpers for a call-forwarding scheduler. Rules ("f1") and named codes ("f2") are kept as
 * separator-delimited strings in the "forwardingscheduler" preferences file, rules become exact
 * alarms aimed at MonolithicBR, and codes are sent as USSD requests. Records are found by counting
 * outer separators, so every save, removal or request-code update rewrites the whole stored
 * string. Request codes come from a counter in preferences and are written back into each rule, so
 * cancelling can rebuild the same PendingIntents. Startup runs a chain of purchase, permission,
 * carrier, region and trial checks that casts the Context to MainActivity.
 */
package com.ixrovia.forwardingscheduler;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PackageManagerCompat;
import androidx.core.content.UnusedAppRestrictionsConstants;

import com.ixrovia.forwardingscheduler.ui.main.F1DataPack;
import com.ixrovia.forwardingscheduler.ui.main.F2DataPack;
import com.ixrovia.forwardingscheduler.ui.main.PlaneModeDialog;
import com.ixrovia.forwardingscheduler.ui.main.RegionDialog;
import com.ixrovia.forwardingscheduler.ui.main.RequestAutoRemovalExemptionDialog;
import com.ixrovia.forwardingscheduler.ui.main.RequestPermissionsDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.util.concurrent.ListenableFuture;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class vUtils {

    /**
     * Length of the trial in days. getEarliestInstallationDatePlusPeriodCalendar adds it to the
     * install time and getProgressForVendingActivity divides by it.
     */
    public static int trialPeriod = 60;
    public static String indexZeroImmutableMMI = "##21#";
    /**
     * Placeholder that templateToFinalCode and replacePhoneSymbolWithNumber substitute when a
     * template becomes a dialable code.
     */
    public static String phoneNumberSymbol = "PHONE_NUMBER";

    /**
     * Encoded form of the first f2 record, built by detectCarrierAndSetUpCodesAccordingly from the
     * cancel label and the detected deactivation code.
     */
    public static String defaultF2;
    /**
     * Outer separator: every stored record begins with it, so counting it gives the record count.
     */
    public static String encodingSeparatorOuter = "∪";
    /**
     * Inner separator: each attribute of a record is preceded by it, so a record reads outer,
     * inner, attr1, inner, attr2 and so on.
     */
    public static String encodingSeparator = "∞";
    /**
     * Set by detectCarrierAndSetUpCodesAccordingly or restored from preferences in
     * startupAlgorithmNode3; stays null until one of those runs.
     */
    public static String carrierSpecificActivationTemplate;
    public static String carrierSpecificDeactivationCode;

    /**
     * Writes seven fields, each preceded by the inner separator, with no leading outer separator
     * and no mmiLabel. Its output therefore does not have the layout that encodeF1BS stores and
     * getF1DataPackFromRawFile reads.
     */
    public static String encodeF1DataPack(F1DataPack dp) {
        String bldr = "";
        bldr += encodingSeparator + dp.label;
        bldr += encodingSeparator + dp.hourToTriggerAt;
        bldr += encodingSeparator + dp.minuteToTriggerAt;
        bldr += encodingSeparator + dp.day;
        bldr += encodingSeparator + dp.rawCompleteCode;
        bldr += encodingSeparator + dp.isEnabled;
        bldr += encodingSeparator + dp.requestCode;
        return bldr;
    }

    public static boolean[] getFullBooleanArray() {
        // Seven entries, Monday first, all selected, matching the "1111111" every-day string.
        boolean bArray[] = new boolean[7];
        for (int i=0; i<7; i++) {
            bArray[i] = true;
        }
        return bArray;
    }

    /**
     * Formats only hour and minute. US locales get a 12-hour clock with an AM/PM marker (14:05
     * gives "02:05 PM" in an English locale); all others get 24-hour "14:05".
     */
    public static String getReadableTime(int hourToTriggerAt, int minuteToTriggerAt, Context ctx) {

        DateFormat formatter;

        if(isInAmerica(ctx)) {
            formatter  = new SimpleDateFormat("hh:mm aa");
        }
        else {
            formatter = new SimpleDateFormat("HH:mm");
        }
        // The date part is never formatted, so the fixed year, month and day only carry the time
        // fields.
        Date dt = new Date(1, 1, 1, hourToTriggerAt, minuteToTriggerAt);
        return formatter.format(dt);
    }

    void putF1DataPacksInSharedPrefs(ArrayList<F1DataPack> aL) {
        aL.trimToSize();
        String s = "";
        for (int i=0; i<aL.size(); i++) {
            s+= encodingSeparatorOuter;
            s+= encodeF1DataPack(aL.get(i));
        }
    }

    /**
     * Each record starts with one outer separator, so the separator count is the record count; an
     * empty or missing string gives an empty list.
     */
    public static ArrayList<F1DataPack> getCompleteALWithF1Datapacks(Context ctx) {
        ArrayList<F1DataPack> aL = new ArrayList<F1DataPack>();
        String dataFromRawFile = getStringFromSharedPrefs(ctx, "forwardingscheduler", "f1", "");
        int howManyDataPacks = howManySubstringsInString(dataFromRawFile,encodingSeparatorOuter);

        // getF1DataPackFromRawFile takes a zero-based index, unlike the F2 reader, which is
        // one-based.
        for (int i=0; i<howManyDataPacks; i++) {
            F1DataPack dp = getF1DataPackFromRawFile(dataFromRawFile,i);
            aL.add(dp);
        }

        return aL;
    }

    public static F1DataPack getF1DataPackFromRawFile(String rawFile, int index) {
        // substring between the (index+1)-th and the (index+2)-th outer separator
        int separatorIndexF1 = ordinalIndexOf(rawFile,
                encodingSeparatorOuter,
                index+1,false);

        int separatorIndexF2 = ordinalIndexOf(rawFile,
                encodingSeparatorOuter,
                index+2,false);

        // The last record has no following separator, so it runs to the end of the string. For
        // index 1 of three records the slice runs from the second outer separator to the third;
        // for index 2 there is no fourth, so it runs to the end.
        if (separatorIndexF2 == -1) {separatorIndexF2 = rawFile.length();}

        // The slice keeps its leading outer separator, which getSmallestStringFromF1Rule skips by
        // starting its search at position 1.
        String substr = rawFile.substring(
                separatorIndexF1,
                separatorIndexF2);

        String[] attributesArray = new String[F1DataPack.numberOfAttributes];
        for (int i=0; i<F1DataPack.numberOfAttributes; i++) {
            // Attributes are read by one-based position, so attributesArray[0] holds the text
            // after the first inner separator (the label, in encodeF1BS order).
            attributesArray[i] = getSmallestStringFromF1Rule(substr,i+1);
        }

        return new F1DataPack(attributesArray);
    }

    /**
     * Returns the text between the n-th inner separator and the next one, or the end of the
     * string. The first search starts at position 1, so character 0 is never taken as a match.
     * Example: for "∪∞Work∞8∞30", n=1 finds separators at 1 and 6 and returns "Work"; n=3 finds
     * the one at 8, finds none after it, and returns "30".
     */
    static String getSmallestStringFromF1Rule(String f1RuleString, int whichAttrWeWantEnum) {
        //f1 rule string is starting with a separator
        int indexStart=0;

        for (int i=0; i<whichAttrWeWantEnum; i++) {indexStart = f1RuleString.indexOf(encodingSeparator,indexStart+1);}

        int indexStop = f1RuleString.indexOf(encodingSeparator,indexStart+1);

        if (indexStop == -1) {indexStop = f1RuleString.length();}

        return f1RuleString.substring(indexStart+1,indexStop);
    }





    /**
     * Counts occurrences, advancing one character after each hit so that overlapping matches
     * count. For example, "aaa" with "aa" gives 2. For the one-character separators it agrees with
     * countMatches.
     */
    public static int howManySubstringsInString(String mainstr, String substr) {
        int indexStart = 0;
        int count = 0;
        while ((mainstr.indexOf(substr, indexStart))!=-1) {
            indexStart = mainstr.indexOf(substr, indexStart);
            indexStart++;
            count++;
        }
        return count;
    }

    /**
     * F2 records are addressed one-based, so the loop runs from 1 to the count inclusive, and list
     * position 0 holds record 1.
     */
    public static ArrayList<F2DataPack> getCompleteALWithF2Datapacks(Context ctx) {
        ArrayList<F2DataPack> aL = new ArrayList<F2DataPack>();
        String dataFromRawFile = getStringFromSharedPrefs(ctx, "forwardingscheduler", "f2", "");
        int howManyDataPacks = howManySubstringsInString(dataFromRawFile,encodingSeparatorOuter);

        for (int i=1; i<howManyDataPacks+1; i++) {
            aL.add(getF2DataPackFromRawFile(dataFromRawFile,i));
        }

        return aL;
    }

    /**
     * Here index is one-based: record 1 lies between the first and second outer separators. The
     * slice still begins with its outer separator, and attributes are read with the same reader as
     * F1 records.
     */
    public static F2DataPack getF2DataPackFromRawFile(String rawFile, int index) {
        // substring between the index-th and the (index+1)-th outer separator
        int separatorIndexF1 = ordinalIndexOf(rawFile,
                encodingSeparatorOuter,
                index,false);

        int separatorIndexF2 = ordinalIndexOf(rawFile,
                encodingSeparatorOuter,
                index+1,false);

        if (separatorIndexF2 == -1) {separatorIndexF2 = rawFile.length();}

        String substr = rawFile.substring(
                separatorIndexF1,
                separatorIndexF2);

        String[] attributesArray = new String[F2DataPack.numberOfAttributes];
        for (int i=0; i<F2DataPack.numberOfAttributes; i++) {
            attributesArray[i] = getSmallestStringFromF1Rule(substr,i+1);
        }

        return new F2DataPack(attributesArray);
    }



    /**
     * Replaces only the first placeholder with the integer argument and returns the template
     * unchanged when there is none. Example: "**21*PHONE_NUMBER#" with 3 becomes "**21*3#".
     * replacePhoneSymbolWithNumber instead replaces every occurrence with a string.
     */
    public static String templateToFinalCode(String rawCodeTemplate, int howManyRecipients) {
        int phNumberIndex;
        phNumberIndex = rawCodeTemplate.indexOf(phoneNumberSymbol);

        if (phNumberIndex == -1) {
            return rawCodeTemplate;
        }

        String before;
        String after;
        before = rawCodeTemplate.substring(0,phNumberIndex);
        after = rawCodeTemplate.substring(phNumberIndex+phoneNumberSymbol.length(),rawCodeTemplate.length());
        return before + howManyRecipients + after;
    }

    /**
     * Only spaces and dashes are removed: "600-100 200" becomes "600100200", while brackets or
     * dots remain.
     */
    public static String convertPhoneNumberToMMIFriendlyFormat(String phNumber) {
        return getRidOfSpacesAndDash(phNumber);
    }

    /**
     * Numbers starting with "48" just gain a "+", numbers starting with "+" are left alone, and
     * anything else gets "+48" in front. So "600100" becomes "+48600100" and "48600" becomes
     * "+48600". Strings shorter than two characters come back unchanged, because the checks read
     * two characters.
     */
    public static String prefixWithCountryCodeIfNeeded(String phNumber) {
        String origNo = phNumber;

        if (phNumber.length()<2) {
            return phNumber;
        }

        if (phNumber.charAt(0) == '4' && phNumber.charAt(1) == '8') {
            origNo = "+" + origNo;
        }
        else if (phNumber.charAt(0) == '+') {
            // already international
        }
        else {
            origNo = "+48" + origNo;
        }
        return origNo;
    }

    public static String getRidOfSpacesAndDash(String phNumber) {
        return phNumber.replace(" ","").replace("-","");
    }


    /**
     * Replaces the one-based indexToChangeAt-th F1 record with a freshly encoded one and saves the
     * whole string asynchronously. When fewer records exist, both cut points fall at the end, so
     * the record is appended. Example: with two records, index 2 replaces the last one, and index
     * 3 or any higher index appends a third.
     */
    public static void saveF1BS(Context context, String label, String hourToTriggerAt, String minuteToTriggerAt, String day, String mmiLabel, String rawCompleteCode, String isEnabled, int indexToChangeAt, String requestCodeAsString) {
        String newBuiltString = encodeF1BS(label, hourToTriggerAt, minuteToTriggerAt, day, mmiLabel, rawCompleteCode, isEnabled, requestCodeAsString);

        String rawAllF1 = getStringFromSharedPrefs(context, "forwardingscheduler", "f1", "");

        int separatorIndex1 = ordinalIndexOf(rawAllF1, encodingSeparatorOuter, indexToChangeAt, false);
        int separatorIndex2 = ordinalIndexOf(rawAllF1, encodingSeparatorOuter, indexToChangeAt+1, false);

        // a missing separator stands for the end of the string
        if (separatorIndex1 == -1) {
            separatorIndex1 = rawAllF1.length();
        }
        if (separatorIndex2 == -1) {
            separatorIndex2 = rawAllF1.length();
        }
        rawAllF1 = rawAllF1.substring(0,separatorIndex1) + newBuiltString + rawAllF1.substring(separatorIndex2);

        saveStringSharedPrefs(context, "forwardingscheduler", rawAllF1, "f1",true);
    }

    /**
     * Encodes one F1 record as the outer separator followed by eight inner-separated fields, in
     * the order the readers expect. A field containing either separator would shift every later
     * field when read back.
     */
    public static String encodeF1BS (String label, String hourToTriggerAt, String minuteToTriggerAt, String day, String mmiLabel, String rawCompleteCode, String isEnabled, String requestCodeAsString) {
        String bldr = "";
        bldr += encodingSeparatorOuter;
        bldr += encodingSeparator + label;
        bldr += encodingSeparator + hourToTriggerAt;
        bldr += encodingSeparator + minuteToTriggerAt;
        bldr += encodingSeparator + day;
        bldr += encodingSeparator + mmiLabel;
        bldr += encodingSeparator + rawCompleteCode;
        bldr += encodingSeparator + isEnabled;
        bldr += encodingSeparator + requestCodeAsString;
        return bldr;
    }

    /**
     * Same replace-or-append rule as saveF1BS, applied to the "f2" key with three fields.
     */
    public static void saveF2BS(Context context, String label, String rawCompleteCode, String mmiLabel, int indexToChangeAt) { //indexToChangeAt is like 1,2,3...
        String newBuiltString = encodeF2BS(label, rawCompleteCode, mmiLabel);

        String rawAllF2 = getStringFromSharedPrefs(context, "forwardingscheduler", "f2", "");

        int separatorIndex1 = ordinalIndexOf(rawAllF2, encodingSeparatorOuter, indexToChangeAt + 0, false);
        int separatorIndex2 = ordinalIndexOf(rawAllF2, encodingSeparatorOuter, indexToChangeAt + 1, false);

        if (separatorIndex1 == -1) {
            separatorIndex1 = rawAllF2.length();
        }
        if (separatorIndex2 == -1) {
            separatorIndex2 = rawAllF2.length();
        }
        rawAllF2 = rawAllF2.substring(0, separatorIndex1) + newBuiltString + rawAllF2.substring(separatorIndex2);

        saveStringSharedPrefs(context, "forwardingscheduler", rawAllF2, "f2",true);

    }

    /**
     * Cuts out the one-based record from its separator up to the next one, so later records shift
     * down (record 4 becomes record 3). An index past the last record leaves the string unchanged,
     * because both cut points fall at its end.
     */
    public static void removeF2BS(Context context, int indexToChangeAt) { //indexToChangeAt is like 1,2,3...
        String rawAllF2 = getStringFromSharedPrefs(context, "forwardingscheduler", "f2", "");

        int separatorIndex1 = ordinalIndexOf(rawAllF2, encodingSeparatorOuter, indexToChangeAt + 0, false);
        int separatorIndex2 = ordinalIndexOf(rawAllF2, encodingSeparatorOuter, indexToChangeAt + 1, false);

        if (separatorIndex1 == -1) {
            separatorIndex1 = rawAllF2.length();
        }
        if (separatorIndex2 == -1) {
            separatorIndex2 = rawAllF2.length();
        }

        rawAllF2 = rawAllF2.substring(0, separatorIndex1) + rawAllF2.substring(separatorIndex2);

        saveStringSharedPrefs(context, "forwardingscheduler", rawAllF2, "f2",true);
    }

    /**
     * Same removal as removeF2BS on the "f1" key. No alarms are cancelled here, and request codes
     * stored in later records move along with them.
     */
    public static void removeF1BS(Context context, int indexToChangeAt) { //indexToChangeAt is like 1,2,3...
        String rawAllF1 = getStringFromSharedPrefs(context, "forwardingscheduler", "f1", "");

        int separatorIndex1 = ordinalIndexOf(rawAllF1, encodingSeparatorOuter, indexToChangeAt + 0, false);
        int separatorIndex2 = ordinalIndexOf(rawAllF1, encodingSeparatorOuter, indexToChangeAt + 1, false);

        if (separatorIndex1 == -1) {
            separatorIndex1 = rawAllF1.length();
        }
        if (separatorIndex2 == -1) {
            separatorIndex2 = rawAllF1.length();
        }

        rawAllF1 = rawAllF1.substring(0, separatorIndex1) + rawAllF1.substring(separatorIndex2);

        saveStringSharedPrefs(context, "forwardingscheduler", rawAllF1, "f1",true);
    }

    /**
     * Three fields in the order label, code, mmi label, the attribute order F2DataPack is built
     * from.
     */
    public static String encodeF2BS(String label, String rawCompleteCode, String mmiLabel) {
        String bldr = "";
        bldr += encodingSeparatorOuter;
        bldr += encodingSeparator + label;
        bldr += encodingSeparator + rawCompleteCode;
        bldr += encodingSeparator + mmiLabel;
        return bldr;
    }

    /**
     * Uses non-overlapping counting, which for the one-character separator gives the same record
     * count as howManySubstringsInString.
     */
    public static String[] getCodeLabels(Context ctx) {
        String fullfile = getStringFromSharedPrefs(ctx, "forwardingscheduler", "f2", "");

        int howManyRecords = countMatches(fullfile,encodingSeparatorOuter);
        String[] labels = new String[howManyRecords];

        for (int i=0; i<howManyRecords; i++) {
            labels[i] = getF2DataPackFromRawFile(fullfile,i+1).label; //NON ZERO BASED
        }
        return labels;
    }

    /**
     * Non-overlapping count: after a hit the search resumes past the whole match, so "aaa" with
     * "aa" gives 1. An empty string or empty search text gives 0.
     */
    public static int countMatches(String str, String subStr) {
        if (str.length() == 0 || subStr.length() == 0) {
            return 0;
        }

        int count = 0;
        int idx = 0;

        while ((idx = str.indexOf(subStr, idx)) != -1) {
            count++;
            idx += subStr.length();
        }

        return count;
    }

    /**
     * Returns the position of the n-th occurrence, counted from the start or, when lastIndex is
     * true, from the end. Returns -1 when there are fewer than n occurrences, when n is zero or
     * negative, or for a null argument. Example: in "xAxBx" with "x", n=2 gives 2 in either
     * direction, and n=4 gives -1.
     */
    public static int ordinalIndexOf(String str, String substr, int n, boolean lastIndex) {
        if (str == null || substr == null || n <= 0) {
            return -1;
        }
        if (substr.length() == 0) {
            return lastIndex ? str.length() : 0;
        }

        // Starting one before the first position (or at the length when searching backward) lets
        // the first loop step cover the whole string.
        int pos = lastIndex ? str.length() : -1;
        do {
            pos = lastIndex ? str.lastIndexOf(substr, pos - 1) : str.indexOf(substr, pos + 1);
            if (pos < 0) {
                break;
            }
        } while (--n > 0);

        return pos;
    }

    /**
     * commit blocks until the write finishes, and its boolean result is ignored. apply updates the
     * in-memory copy at once and writes to disk later, so reads in the same process see the value
     * either way. All helpers here use MODE_PRIVATE on the named file.
     */
    public static void saveIntSharedPrefs(Context context, String sharedPrefFileName, int content, String variableNameYouWant, boolean applyInBackground) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        prefsEditor.putInt(variableNameYouWant, content);
        if (!applyInBackground) {
            prefsEditor.commit();
        }
        else {
            prefsEditor.apply();
        }
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static int getIntFromSharedPrefs(Context context, String sharedPrefFileName, String variableNameYouWant, int defaultValue) {
        return context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).getInt(variableNameYouWant, defaultValue);
    }

    /**
     * The F1 and F2 readers pass "" as the default, so an absent store reads as zero records.
     */
    public static String getStringFromSharedPrefs(Context context, String sharedPrefFileName, String variableNameYouWant, String defaultValue) {
        return context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).getString(variableNameYouWant, defaultValue);
    }

    public static void saveStringSharedPrefs(Context context, String sharedPrefFileName, String content, String variableNameYouWant, boolean applyInBackground) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        prefsEditor.putString(variableNameYouWant, content);
        if (!applyInBackground) {
            prefsEditor.commit();
        }
        else {
            prefsEditor.apply();
        }
    }

    /**
     * Removes the key, so later reads fall back to their defaults.
     */
    public static void removeStringSharedPrefs(Context context, String sharedPrefFileName, String variableNameYouWant, boolean applyInBackground) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        prefsEditor.remove(variableNameYouWant);
        if (!applyInBackground) {
            prefsEditor.commit();
        }
        else {
            prefsEditor.apply();
        }
    }

    public static void saveBooleanSharedPrefs(Context context, String sharedPrefFileName, boolean content, String variableNameYouWant, boolean applyInBackground) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean(variableNameYouWant, content);
        if (!applyInBackground) {
            prefsEditor.commit();
        }
        else {
            prefsEditor.apply();
        }
    }

    public static boolean getBooleanFromSharedPrefs(Context context, String sharedPrefFileName, String variableNameYouWant, boolean defaultValue) {
        return context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).getBoolean(variableNameYouWant, defaultValue);
    }

    /**
     * Name of the registered network operator as reported by TelephonyManager; all carrier
     * matching in this class works on this string.
     */
    public static String getCurrentCarrier(Context ctx) {
        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    /**
     * Opens UnsupportedCarrierActivity as a new task, clearing the current one, and returns true.
     * Returns false when the carrier is accepted, including when airplane mode hides it.
     */
    public static boolean displayMsgIfCarrierIsUnsupported(Context ctx) {
        if(isCarrierUnsupported(ctx)) {
            Intent intent = new Intent(ctx, UnsupportedCarrierActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * The detection flag is saved before the keyword test, so once this runs with airplane mode
     * off, later starts skip detection whatever the result. Matching is a case-insensitive
     * substring search, so a keyword anywhere in the operator name counts.
     */
    public static boolean isCarrierUnsupported(Context ctx) {
        if (!isAirplaneModeOff(ctx)) {
            // With airplane mode on the operator name cannot be read, so the method warns, sets no
            // flag and reports the carrier as supported.
            Toast.makeText(ctx, "Plane mode is currently on. Unable to detect carrier. Please turn plane mode off and restart this application", Toast.LENGTH_LONG).show();
            return false;
        }

        vUtils.saveBooleanSharedPrefs(ctx, "forwardingscheduler", true, "haveYouDetectedCarrierOnce", true);

        String carrier = vUtils.getCurrentCarrier(ctx);
        String[] unsupportedCarrierKeywords = {"verizon", "sprint", "xfinity", "virgin", "us cellular", "metro", "jio", "boost", "us mobile"};
        if (stringContainsArrayElementIgnoreCase(carrier, unsupportedCarrierKeywords)) {
            return true;
        }

        return false;
    }

    /**
     * Computes the same activation template as detectCarrierAndSetUpCodesAccordingly, but in a
     * local variable, so neither the static field nor preferences change. The keyword list is
     * tested first, so an operator matching both it and a later name gets the list's template.
     * Only the second and third branches produce a template different from the default.
     */
    public static String getCarrierSpecificActivationTemplateForWidget(Context ctx) {

        String carrierSpecificActivationTemplate;

        String carrier = vUtils.getCurrentCarrier(ctx).toLowerCase();
        String[] carriersThatGetGSMOff = {"airtel india", "aldi mobile", "at&t", "beeline", "bell", "congstar", "cricket", "e-plus", "medion", "megafon", "mts", "mtc", "o2", "orange", "rogers", "singtel", "t-mobile", "tmobile", "t mobile", "telkomsel"};

        if (stringContainsArrayElementIgnoreCase(carrier, carriersThatGetGSMOff)) {
            carrierSpecificActivationTemplate = "**21*" + phoneNumberSymbol + "#";
        } else if (carrier.contains("telstra")) {
            carrierSpecificActivationTemplate = "**21*" + phoneNumberSymbol + "*10#";
        } else if (carrier.contains("telus")) {
            carrierSpecificActivationTemplate = "*21*" + phoneNumberSymbol + "#";
        } else if (carrier.contains("bnsl") || carrier.contains("vodafone-idea") || carrier.contains("mtnsa")) {
            carrierSpecificActivationTemplate = "**21*" + phoneNumberSymbol + "#";
        } else {
            carrierSpecificActivationTemplate = "**21*" + phoneNumberSymbol + "#";
        }

        return carrierSpecificActivationTemplate;
    }

    /**
     * Picks activation and deactivation codes by operator name and keeps them in static fields and
     * preferences. It also makes F2 record 1, and the first entry of MainActivity's F2 list, the
     * cancel entry with the deactivation code. The context must be a MainActivity, because its
     * list and adapter are updated directly. The detection flag is committed synchronously, last.
     */
    public static void detectCarrierAndSetUpCodesAccordingly(Context ctx) {
        String carrier = vUtils.getCurrentCarrier(ctx).toLowerCase();
        String[] carriersThatGetGSMOff = {"airtel india", "aldi mobile", "at&t", "beeline", "bell", "congstar", "cricket", "e-plus", "medion", "megafon", "mts", "mtc", "o2", "orange", "rogers", "singtel", "t-mobile", "tmobile", "t mobile", "telkomsel"};

        if (stringContainsArrayElementIgnoreCase(carrier,carriersThatGetGSMOff)) {
            carrierSpecificActivationTemplate = "**21*" + phoneNumberSymbol + "#";
            carrierSpecificDeactivationCode = "##21#";
        }
        else if (carrier.contains("telstra")) {
            carrierSpecificActivationTemplate = "**21*" + phoneNumberSymbol + "*10#";
            carrierSpecificDeactivationCode = "##21**10#";
        }
        else if (carrier.contains("telus")) {
            carrierSpecificActivationTemplate = "*21*" + phoneNumberSymbol + "#";
            carrierSpecificDeactivationCode = "#21#";
        }
        else if ((carrier.contains("bnsl")) || (carrier.contains("vodafone-idea")) || (carrier.contains("mtnsa"))
        ) {
            carrierSpecificActivationTemplate = "**21*" + phoneNumberSymbol + "#";
            carrierSpecificDeactivationCode = "##002#";
        }
        else {
            carrierSpecificActivationTemplate =  "**21*" + phoneNumberSymbol + "#";
            carrierSpecificDeactivationCode = "##21#";
        }

        // Encoded with a trailing inner separator, i.e. an empty third field, the same shape
        // encodeF2BS produces for an empty mmiLabel.
        defaultF2 = encodingSeparatorOuter + encodingSeparator + ctx.getResources().getString(R.string.F2CancelForwarding)
                + encodingSeparator + carrierSpecificDeactivationCode
                + encodingSeparator;
        // Index 1 replaces the first F2 record, or appends it when there is none, so after this
        // call the cancel entry is first.
        saveF2BS(ctx, ctx.getResources().getString(R.string.F2CancelForwarding), carrierSpecificDeactivationCode, "", 1);

        saveStringSharedPrefs(ctx,"forwardingscheduler",carrierSpecificActivationTemplate,"carrierSpecificActivationTemplate",true);

        saveStringSharedPrefs(ctx,"forwardingscheduler",carrierSpecificDeactivationCode,"carrierSpecificDeactivationCode",true);

        MainActivity mctx = (MainActivity) ctx;
        mctx.F2AL.trimToSize();

        // Keeps the in-memory list in step with record 1 written above, without reloading it from
        // preferences.
        if (mctx.F2AL.size()>0) {
            mctx.F2AL.set(0, new F2DataPack(new String[] {ctx.getResources().getString(R.string.F2CancelForwarding), carrierSpecificDeactivationCode, ""}));
        }
        else {
            mctx.F2AL.add(new F2DataPack(new String[]{ctx.getResources().getString(R.string.F2CancelForwarding), carrierSpecificDeactivationCode, ""}));
        }
        mctx.adapter2.notifyDataSetChanged();

        saveBooleanSharedPrefs(ctx,"forwardingscheduler",true,"haveYouDetectedCarrierOnce",false);
    }

    /**
     * Lower-cases both sides with the default locale before the substring test.
     */
    public static boolean containsIgnoreCase(String str, String searchStr)     {
        return str.toLowerCase().contains(searchStr.toLowerCase());
    }

    /**
     * Returns true on the first element found inside str; an empty element matches any string.
     */
    public static boolean stringContainsArrayElementIgnoreCase(String str, String[] array) {
        for (int i=0; i<array.length; i++) {
            if (containsIgnoreCase(str,array[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults to true until startupAlgorithmNode3 stores false on the first start that has a
     * region picked.
     */
    public static boolean isThisTheVeryFirstStart(Context ctx) {
        return getBooleanFromSharedPrefs(ctx,"forwardingscheduler", "isThisTheVeryFirstStart", true);
    }

    /**
     * Set by isCarrierUnsupported and detectCarrierAndSetUpCodesAccordingly; startupAlgorithmNode2
     * uses it to skip detection.
     */
    public static boolean haveYouDetectedCarrierOnce(Context ctx) {
        return getBooleanFromSharedPrefs(ctx,"forwardingscheduler", "haveYouDetectedCarrierOnce", false);
    }

    /**
     * Posts four color changes on the button's own thread: red at 500 ms, original at 1000, red at
     * 1500 and original at 2000, giving two blinks. All delays count from this call, so calling it
     * again within two seconds interleaves the sequences.
     */
    public static void blinkThisButton(Button buttonToBlink, ColorStateList origColor) {
        buttonToBlink.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonToBlink.setTextColor(ColorStateList.valueOf(Color.RED));
            }
        }, 500);

        buttonToBlink.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonToBlink.setTextColor(origColor);
            }
        }, 1000);

        buttonToBlink.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonToBlink.setTextColor(ColorStateList.valueOf(Color.RED));
            }
        }, 1500);

        buttonToBlink.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonToBlink.setTextColor(origColor);
            }
        }, 2000);
    }

    /**
     * Builds a fixed table of rows holding a carrier name, an instruction and a code template.
     * When an operator name is available, only rows whose name field contains it are kept, in
     * table order. The match is case-sensitive, and a name found in no row yields an empty array.
     * Example: a name found in the shared name field of rows 0 to 5 returns those six rows.
     */
    public static String[][] getSortedTemplates(Context ctx) {
        //NAME, ACTIVATION INSTRUCTION, CODE TEMPLATE

        String[][] templates = new String[7][3];

        templates[0][0] = "T-Mobile T Mobile";
        templates[0][1] = "Activate unconditional forwarding";
        templates[0][2] = "**21*"+ phoneNumberSymbol +"#";
        templates[1][0] = "T-Mobile T Mobile";
        templates[1][1] = "Turn off unconditional forwarding";
        templates[1][2] = "##21#";
        templates[2][0] = "T-Mobile T Mobile";
        templates[2][1] = "Activate forwarding if no reply";
        templates[2][2] = "**61*"+ phoneNumberSymbol +"#";
        templates[3][0] = "T-Mobile T Mobile";
        templates[3][1] = "Turn off call forwarding if no reply";
        templates[3][2] = "##62#";
        templates[4][0] = "T-Mobile T Mobile";
        templates[4][1] = "Activate call forwarding when busy";
        templates[4][2] = "**67*1"+ phoneNumberSymbol +"#";
        templates[5][0] = "T-Mobile T Mobile";
        templates[5][1] = "Turn off call forwarding when busy";
        templates[5][2] = "##67#";
        templates[6][0] = "Verizon";
        templates[6][1] = "Activate unconditional forwarding";
        templates[6][2] = "*72"+ phoneNumberSymbol;

        String carrier = getCurrentCarrier(ctx);
        if (carrier != "" && carrier != null) {
            //this is in order of appearance in whole list
            String[][] dummytemplates = new String[templates.length][3];
            int dummyCounter = 0;
            for (int i=0; i<templates.length; i++) {
                if (templates[i][0].contains(carrier)) {
                    dummytemplates[dummyCounter][0] = templates[i][0];
                    dummytemplates[dummyCounter][1] = templates[i][1];
                    dummytemplates[dummyCounter][2] = templates[i][2];

                    dummyCounter++;
                }
            }

            // The scratch array was sized for every row; the rows kept are copied into one of
            // exactly dummyCounter rows.
            String[][] correctSizeTemplates = new String[dummyCounter][3];
            for (int i=0; i<correctSizeTemplates.length; i++) {
                correctSizeTemplates[i][0] = dummytemplates[i][0];
                correctSizeTemplates[i][1] = dummytemplates[i][1];
                correctSizeTemplates[i][2] = dummytemplates[i][2];
            }

            return correctSizeTemplates;
        }
        else {
            return templates;
        }
    }

    /**
     * Sends a code as a USSD request and only logs the outcome. The per-subscription
     * TelephonyManager is used when the default manager is switched off and the preferred slot
     * resolves to an ID other than -1; otherwise the system default is used. Without CALL_PHONE it
     * returns silently before sending.
     */
    public static void dialCode(Context ctx, String completeCode) {

        TelephonyManager TM = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (isUsingDefaultTelephonyManager(ctx)==false && getSubscriptionIdOfPreferredSIM(ctx,getPreferredSIMSlotIndex(ctx)) != -1 ) {
            TM = TM.createForSubscriptionId(getSubscriptionIdOfPreferredSIM(ctx,getPreferredSIMSlotIndex(ctx)));
        }

        TelephonyManager.UssdResponseCallback responseCallback = new TelephonyManager.UssdResponseCallback() {
            @Override
            public void onReceiveUssdResponse(TelephonyManager telephonyManager, String request, CharSequence response) {
                super.onReceiveUssdResponse(telephonyManager, request, response);

                // Responses and failures go to the debugging log, which is written only while
                // logging is switched on.
                vUtils.incrementDebuggingLogIfNeeded("USSD RESPONSE " + response,ctx);
            }

            @Override
            public void onReceiveUssdResponseFailed(TelephonyManager telephonyManager, String request, int failureCode) {
                super.onReceiveUssdResponseFailed(telephonyManager, request, failureCode);

                vUtils.incrementDebuggingLogIfNeeded("UssdResponseFailed",ctx);
                if (failureCode == TelephonyManager.USSD_RETURN_FAILURE) {
                    vUtils.incrementDebuggingLogIfNeeded("USSD_RETURN_FAILURE",ctx);
                }
                else if (failureCode == TelephonyManager.USSD_ERROR_SERVICE_UNAVAIL) {
                    vUtils.incrementDebuggingLogIfNeeded("USSD_ERROR_SERVICE_UNAVAIL",ctx);
                }
            }
        };
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        TM.sendUssdRequest(completeCode,responseCallback,null);
    }

    /**
     * Sends a code like dialCode, but on failure schedules a one-time retry through
     * scheduleF1Rule. It does not retry when retries are disabled or retrynr has reached the
     * configured count. The retry uses the rule's stored request code, so it replaces the pending
     * alarm holding that code, and it carries retrynr+1 in its extras.
     */
    public static void dialCodeDeferIfFailed(Context ctx, String completeCode, int F1Index, int retrynr) {
        TelephonyManager TM = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (isUsingDefaultTelephonyManager(ctx)==false && getSubscriptionIdOfPreferredSIM(ctx,getPreferredSIMSlotIndex(ctx)) != -1) {
            TM = TM.createForSubscriptionId(getSubscriptionIdOfPreferredSIM(ctx,getPreferredSIMSlotIndex(ctx)));
        }

        TelephonyManager.UssdResponseCallback responseCallback = new TelephonyManager.UssdResponseCallback() {
            @Override
            public void onReceiveUssdResponse(TelephonyManager telephonyManager, String request, CharSequence response) {
                super.onReceiveUssdResponse(telephonyManager, request, response);

                vUtils.incrementDebuggingLogIfNeeded("USSD RESPONSE " + response,ctx);
            }

            @Override
            public void onReceiveUssdResponseFailed(TelephonyManager telephonyManager, String request, int failureCode) {
                super.onReceiveUssdResponseFailed(telephonyManager, request, failureCode);

                vUtils.incrementDebuggingLogIfNeeded("UssdResponseFailed",ctx);
                if (failureCode == TelephonyManager.USSD_RETURN_FAILURE) {
                    vUtils.incrementDebuggingLogIfNeeded("USSD_RETURN_FAILURE",ctx);
                }
                else if (failureCode == TelephonyManager.USSD_ERROR_SERVICE_UNAVAIL) {
                    vUtils.incrementDebuggingLogIfNeeded("USSD_ERROR_SERVICE_UNAVAIL",ctx);
                }
                if (vUtils.shouldAbortDeferring(ctx, retrynr)) {
                    return;
                }
                // retry after the configured interval
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                // Example: with the default 10-minute interval, a failure at 23:55 yields hour 0,
                // minute 5. setNonDOTWBroadcast sees 00:05 as already past today and moves it to
                // tomorrow, so the retry fires ten minutes later.
                c.add(Calendar.MINUTE, vUtils.getRetryIntervalSettingFromSharedPrefs(ctx));
                int retrynr2 = retrynr+1;

                // "1111111" forces the single-alarm path regardless of the rule's real days.
                vUtils.scheduleF1Rule(ctx, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), "1111111", completeCode, F1Index, false, true, retrynr2);
            }
        };
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        TM.sendUssdRequest(completeCode,responseCallback,null);

    }

    /**
     * Index 0 is Monday. Only '0' means unselected; any other character selects the day. The
     * string needs at least seven characters or charAt throws.
     */
    public static boolean[] binaryDayStringToArray(String dayAsString) {
        boolean[] dayArray = new boolean[7];
        for (int i=0; i<dayArray.length; i++) {
            if (dayAsString.charAt(i) == '0') {
                dayArray[i] = false;
            }
            else {dayArray[i] = true;}
        }
        return dayArray;
    }

    /**
     * Inverse of binaryDayStringToArray: {true,false,true,...} gives "101...".
     */
    public static String binaryArrayToString(boolean[] dayArray) {
        String bldr = "";
        for (int i=0; i<dayArray.length; i++) {
            if (dayArray[i]) {
                bldr += "1";
            }
            else {
                bldr += "0";
            }

        }
        return bldr;
    }

    /**
     * Checks in order: one day gives its full name, none gives the "never" text, seven give the
     * "every day" text, one unbroken run gives "first to last" with short names, and anything else
     * lists the short names joined by ", ". Example: "1111100" gives Monday to Friday, and
     * "1010100" lists Monday, Wednesday and Friday. Runs do not wrap, so Sunday followed by Monday
     * is listed, not ranged.
     */
    public static String binaryDayArrayToHumanReadable(boolean[] dayArray, Context ctx) {
        String[] monSunArray = getDaysFullFromResources(ctx);
        String[] monSunArrayShort = getDaysShortFromResources(ctx);
        if (getNumberOfTrue(dayArray) == 1) {
            return monSunArray[getFirstTrueIndex(dayArray)];
        }
        else if (getNumberOfTrue(dayArray) == 0) {
            return ctx.getResources().getString(R.string.vUtilsNever);
        }
        else if (getNumberOfTrue(dayArray) == 7) {
            return ctx.getResources().getString(R.string.vUtilsEveryday);
        }
        else if (areTrueConsecutiveOnly(dayArray)) {
            return monSunArrayShort[getFirstTrueIndex(dayArray)] + " " + ctx.getResources().getString(R.string.vUtilsTo) + " " + monSunArrayShort[getLastTrueIndex(dayArray)];
        }
        else {
            String bldr = "";
            for (int i=0; i<dayArray.length; i++) {
                if (dayArray[i]) {
                    bldr += monSunArrayShort[i] + ", ";
                }
            }
            // At least two days are set in this branch, so there is always a trailing ", " to cut.
            bldr = bldr.substring(0,bldr.length() - 2);
            return bldr;
        }
    }

    /**
     * Monday-first order, matching the positions in the day string.
     */
    public static String[] getDaysFullFromResources(Context ctx) {
        String[] ret = new String[7];
        Resources r = ctx.getResources();
        ret[0] = r.getString(R.string.bdathr_monday);
        ret[1] = r.getString(R.string.bdathr_tuesday);
        ret[2] = r.getString(R.string.bdathr_wednesday);
        ret[3] = r.getString(R.string.bdathr_thursday);
        ret[4] = r.getString(R.string.bdathr_friday);
        ret[5] = r.getString(R.string.bdathr_saturday);
        ret[6] = r.getString(R.string.bdathr_sunday);
        return ret;
    }

    public static String[] getDaysShortFromResources(Context ctx) {
        String[] ret = new String[7];
        Resources r = ctx.getResources();
        ret[0] = r.getString(R.string.bdathr_mon);
        ret[1] = r.getString(R.string.bdathr_tue);
        ret[2] = r.getString(R.string.bdathr_wed);
        ret[3] = r.getString(R.string.bdathr_thu);
        ret[4] = r.getString(R.string.bdathr_fri);
        ret[5] = r.getString(R.string.bdathr_sat);
        ret[6] = r.getString(R.string.bdathr_sun);
        return ret;
    }

    /**
     * Used by the human-readable day text to pick its case.
     */
    public static int getNumberOfTrue(boolean[] dayArray) {
        int count = 0;
        for (int i=0; i<dayArray.length; i++) {
            if (dayArray[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * The zero-day case is handled by the caller before this point, so both indices are real
     * positions; a single set day counts as consecutive.
     */
    public static boolean areTrueConsecutiveOnly(boolean[] dayArray) {
        if(isThereAFalseWithinTheseIndices(dayArray, getFirstTrueIndex(dayArray), getLastTrueIndex(dayArray))) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Both bounds are inclusive.
     */
    public static boolean isThereAFalseWithinTheseIndices(boolean[] dayArray, int indexStart, int indexEnd) {
        for (int i=indexStart; i<indexEnd+1; i++) {
            if (dayArray[i] == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * When no day is set it returns a value outside 0 to 6, so callers count the set days first.
     */
    public static int getFirstTrueIndex(boolean[] dayArray) {
        for (int i=0; i<dayArray.length; i++) {
            if (dayArray[i]) {
                return i;
            }
        }
        //not very graceful.
        return 666;
    }

    /**
     * Mirrors getFirstTrueIndex, scanning from Sunday backward.
     */
    public static int getLastTrueIndex(boolean[] dayArray) {
        for (int i=dayArray.length-1; i>-1; i--) {
            if (dayArray[i]) {
                return i;
            }
        }
        //not very graceful.
        return 666;
    }

    /**
     * Replaces every placeholder, unlike templateToFinalCode, which replaces only the first.
     */
    public static String replacePhoneSymbolWithNumber(String rawCode, String number) {
        return rawCode.replace(vUtils.phoneNumberSymbol, number);
    }

    /**
     * Asks for CALL_PHONE and POST_NOTIFICATIONS together, but only when CALL_PHONE is missing.
     * The context must be an Activity, and the result arrives there with request code 1.
     */
    public static void getBasicPermissionsIfNeeded(Context ctx) {
        if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) ctx, new String[]{android.Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    /**
     * On API 28 and later, maps the level to a constant name, reporting unknown levels as "Signal
     * Strength Int" plus the number. Older versions get a message with the SDK level.
     */
    public static String getSignalStrengthString(Context ctx) {
        TelephonyManager TM = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            int signalStrengthID = TM.getSignalStrength().getLevel();
            if (signalStrengthID == CellSignalStrength.SIGNAL_STRENGTH_GOOD) {
                return "SIGNAL_STRENGTH_GOOD";
            } else if (signalStrengthID == CellSignalStrength.SIGNAL_STRENGTH_GREAT) {
                return "SIGNAL_STRENGTH_GREAT";
            } else if (signalStrengthID == CellSignalStrength.SIGNAL_STRENGTH_POOR) {
                return "SIGNAL_STRENGTH_POOR";
            } else if (signalStrengthID == CellSignalStrength.SIGNAL_STRENGTH_MODERATE) {
                return "SIGNAL_STRENGTH_MODERATE";
            } else if (signalStrengthID == CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {
                return "SIGNAL_STRENGTH_NONE_OR_UNKNOWN";
            } else return "Signal Strength Int" + signalStrengthID;
        }
        return "Cannot get signal strength: SDK INT: " + Build.VERSION.SDK_INT;
    }

    /**
     * Reads the global setting and treats an absent value as 0, which means off.
     */
    public static boolean isAirplaneModeOff(Context context) {
        if (android.provider.Settings.Global.getInt(context.getContentResolver(),
                android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True only when no call is ringing or in progress.
     */
    public static boolean isTelephonyIdle(Context context) {
        TelephonyManager TM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (TM.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * All three radio checks must pass.
     */
    static boolean isItOkayToTryToSendMMICodeRadioChecks(Context context) {
        if (isAirplaneModeOff(context) && isTelephonyIdle(context) && isSignalStrengthOkay(context)) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isSignalStrengthOkay(Context context) {
        // signal strength is not checked
        return true;
    }

    public static void sendLog(Context context, String log) {
    }

    public static void mainToggleOnWithEffects(Context context) {
    }

    /**
     * Schedules every stored rule with its list position as index and a freshly allocated request
     * code. Each call writes its code back into that rule's record, so the store is rewritten once
     * per rule.
     */
    static void mainToggleOnAuto(Context context) {
        ArrayList<F1DataPack> completeF1data = vUtils.getCompleteALWithF1Datapacks(context);
        for (int i=0; i<completeF1data.size(); i++) {
            vUtils.scheduleF1Rule(context, completeF1data.get(i).hourToTriggerAt, completeF1data.get(i).minuteToTriggerAt, completeF1data.get(i).day, completeF1data.get(i).rawCompleteCode, i, true, false, 0);
        }
    }

    /**
     * "1111111" means every day and becomes one alarm; any other day string becomes one alarm per
     * selected day. Only the every-day path honours useStoredRequestCode and retryCount; the
     * weekday path always allocates new codes and sends retry 0.
     */
    static void scheduleF1Rule(Context context, int hourToTriggerAt, int minuteToTriggerAt, String day, String rawCompleteCodeNoSeparator, int F1Index, boolean abortIfInPast, boolean useStoredRequestCode, int retryCount) {
        if (day.equalsIgnoreCase("1111111")) {
            vUtils.setNonDOTWBroadcast(context,hourToTriggerAt,minuteToTriggerAt,rawCompleteCodeNoSeparator, abortIfInPast, AlarmManager.INTERVAL_DAY, F1Index, useStoredRequestCode, retryCount);
        }
        else {
            vUtils.setDOTWBroadcasts(context,hourToTriggerAt,minuteToTriggerAt,day,rawCompleteCodeNoSeparator,F1Index);
        }
    }

    /**
     * Arms one exact wake-up alarm for the next not-yet-reached hour:minute. The request code
     * either comes from the stored rule or is freshly allocated and saved into it.
     * FLAG_CANCEL_CURRENT drops any PendingIntent with the same code first, so the new extras take
     * effect. Only hour and minute are set, so seconds and milliseconds keep their current values.
     */
    public static void setNonDOTWBroadcast(Context ctx, int hourToTriggerAt, int minuteToTriggerAt, String rawCompleteCodeNoSeparator, boolean abortIfInPast, long intervalMillis, int F1Index /*zero-based*/, boolean useStoredRequestCode, int retryCount) {
        Intent intent = new Intent(ctx, MonolithicBR.class);
        intent.putExtra("code", rawCompleteCodeNoSeparator);
        intent.putExtra("f1index", F1Index);
        intent.putExtra("retryCount", retryCount);

        int requestCode;
        if (useStoredRequestCode) {
            // The stored field must parse as an integer, otherwise parseInt throws.
            requestCode = Integer.parseInt(getRequestCodeFromF1ZeroIndex(ctx,F1Index));
        }
        else {
            requestCode = getSmallestAvailableRequestCodeAndIncrementMemory(ctx);
            updateRequestCodeInMemory(ctx,F1Index,requestCode);
        }

        PendingIntent pIntent = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmMgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        Calendar tmpcal = Calendar.getInstance();
        tmpcal.setTimeInMillis(System.currentTimeMillis());
        tmpcal.set(Calendar.HOUR_OF_DAY, hourToTriggerAt);
        tmpcal.set(Calendar.MINUTE, minuteToTriggerAt);
        // A time equal to the current minute counts as past, so at 14:30 a 14:30 rule goes to the
        // next day.
        if(isItPastTheTime(hourToTriggerAt,minuteToTriggerAt)) {
            tmpcal.add(Calendar.DATE,1);
        }

        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,tmpcal.getTimeInMillis(),pIntent);
    }

    /**
     * Allocates one block of request codes and stores its first code in the rule. It then arms one
     * exact alarm per selected day, with consecutive codes counted over selected days only.
     * Example: day "1010000" with block start 8 gives Monday code 8 and Wednesday code 9, the
     * range cancelF1RuleByIndex walks.
     */
    public static void setDOTWBroadcasts(Context ctx, int hourToTriggerAt, int minuteToTriggerAt, String day, String rawCompleteCodeNoSeparator, int F1Index /*zero-based*/) {
        boolean[] dayArrayBinary = vUtils.binaryDayStringToArray(day);
        Calendar cal = Calendar.getInstance();

        int requestCode = getSmallestAvailableRequestCodeAndIncrementMemory(ctx);
        updateRequestCodeInMemory(ctx,F1Index,requestCode);

        int todaysDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int eachCodeToOffset = 0;

        // one alarm per selected day, each with its own consecutive request code
        for (int j=0; j<dayArrayBinary.length; j++) {
            // The calendar is reset on each pass, so each day offset is added to today rather than
            // to the previous day's date.
            cal.setTimeInMillis(System.currentTimeMillis());
            if (dayArrayBinary[j]) {
                int euroZeroDOTW = convertDOTWEuroZeroToCalendar(j);

                // Example: on a Wednesday, Monday is 5 days ahead (7+2-4) and Wednesday is 0.
                // Today is pushed a week only once its time has passed.
                if (howManyDaysUntilDOTW(todaysDayOfWeek,euroZeroDOTW) == 0) {
                    if (isItPastTheTime(hourToTriggerAt, minuteToTriggerAt)) {
                        cal.add(Calendar.DATE, 7);
                    }
                }
                else {
                    cal.add(Calendar.DATE, howManyDaysUntilDOTW(todaysDayOfWeek, euroZeroDOTW));
                }

                setBroadcastForADOTW(ctx, hourToTriggerAt, minuteToTriggerAt, rawCompleteCodeNoSeparator, cal.getTimeInMillis(), requestCode+eachCodeToOffset, F1Index);

                eachCodeToOffset++;
            }
        }
    }

    /**
     * Compares only hour and minute with now, and equal minutes count as past. For 14:30: 13:45
     * and 14:29 give false, while 14:30 and 15:00 give true.
     */
    public static boolean isItPastTheTime(int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        if (c.get(Calendar.HOUR_OF_DAY) > hour) {
            return true;
        }
        else if ( (c.get(Calendar.HOUR_OF_DAY) >= hour) && (c.get(Calendar.MINUTE) >= min) ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * millisToTriggerAtPlusRepeatInterval only supplies the date; its hour and minute are
     * overwritten, and the alarm fires once with retryCount 0.
     */
    public static void setBroadcastForADOTW(Context ctx, int hourToTriggerAt, int minuteToTriggerAt, String rawCompleteCodeNoSeparator, long millisToTriggerAtPlusRepeatInterval, int requestCode, int F1Index) {
        Intent intent = new Intent(ctx, MonolithicBR.class);
        intent.putExtra("code", rawCompleteCodeNoSeparator);
        intent.putExtra("f1index", F1Index);
        intent.putExtra("retryCount", 0);

        PendingIntent pIntent = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmMgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        Calendar tmpcal = Calendar.getInstance();

        tmpcal.setTimeInMillis(millisToTriggerAtPlusRepeatInterval);
        tmpcal.set(Calendar.HOUR_OF_DAY, hourToTriggerAt);
        tmpcal.set(Calendar.MINUTE, minuteToTriggerAt);
        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,tmpcal.getTimeInMillis(),pIntent);
    }

    /**
     * Returns 0 to 6 days forward on Calendar numbering; 0 means today.
     */
    public static int howManyDaysUntilDOTW (int currentDOTW, int targetDOTW) {
        if (targetDOTW < currentDOTW) {
            return 7 + targetDOTW - currentDOTW;
        }
        else {
            return targetDOTW - currentDOTW;
        }
    }

    /**
     * Maps Monday-first 0..6 to Calendar constants: 0 becomes MONDAY (2), 5 becomes SATURDAY (7),
     * and 6 wraps to SUNDAY (1).
     */
    public static int convertDOTWEuroZeroToCalendar(int eurozero) {
        if (eurozero == 6) {
            return Calendar.SUNDAY;
        }
        else {
            return eurozero + 2;
        }
    }

    /**
     * Inverse of convertDOTWEuroZeroToCalendar: SUNDAY gives 6 and MONDAY gives 0.
     */
    public static int convertCalendarDOTWFormatToEuroZero(int calendarDOTW) {
        if (calendarDOTW == Calendar.SUNDAY) {
            return 6;
        }
        else {
            return calendarDOTW - 2;
        }
    }

    /**
     * Rebuilds a PendingIntent for the same receiver and request code as the scheduling call.
     * Extras take no part in Intent matching, so this finds the armed alarm whatever extras it
     * carries, and AlarmManager cancels it.
     */
    public static void cancelF1RuleByData(Context ctx, int requestCode,String rawCompleteCodeNoSeparator) {
        Intent intent = new Intent(ctx, MonolithicBR.class);
        intent.putExtra("code", rawCompleteCodeNoSeparator);
        PendingIntent pIntent = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmMgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

        alarmMgr.cancel(pIntent);
    }

    /**
     * F1Index is zero-based, but saveF1BS expects one-based, hence the +1. Every other field is
     * written back as read, so only the request code changes. Throws when the index is beyond the
     * stored records.
     */
    public static void updateRequestCodeInMemory(Context ctx, int F1Index, int requestCode) {
        F1DataPack specificDP = getCompleteALWithF1Datapacks(ctx).get(F1Index);

        saveF1BS(ctx, specificDP.label, "" + specificDP.hourToTriggerAt, "" + specificDP.minuteToTriggerAt, specificDP.day, specificDP.mmiLabel, specificDP.rawCompleteCode, ""+specificDP.isEnabled, F1Index+1, ""+ requestCode);
    }

    /**
     * Cancels existing alarms only when the toggle is on (the default), then schedules all rules
     * with fresh request codes either way.
     */
    public static void mainToggleOffAndOn(Context context) {
        if (isMainToggleOn(context)){
            mainToggleOffAuto(context);
        }
        mainToggleOnAuto(context);
    }

    public static boolean isMainToggleOn(Context context) {
        return getBooleanFromSharedPrefs(context, "forwardingscheduler", "MainToggle", true);
    }

    /**
     * Cancels by position using each rule's stored request code, so it must run before those codes
     * are reallocated.
     */
    public static void mainToggleOffAuto(Context context) {
        ArrayList<F1DataPack> completeF1data = vUtils.getCompleteALWithF1Datapacks(context);
        for (int i=0; i<completeF1data.size(); i++) {
            cancelF1RuleByIndex(context,i);
        }
    }

    /**
     * Takes a zero-based index and returns the stored text unparsed.
     */
    public static String getRequestCodeFromF1ZeroIndex(Context context, int F1index) {
        return getF1DataPackFromRawFile(vUtils.getStringFromSharedPrefs(context, "forwardingscheduler", "f1", ""), F1index).requestCode;
    }

    /**
     * Rebuilds the alarms the rule was armed with from its stored day string and first request
     * code. Every-day rules have one alarm; otherwise there is one per '1' in the day string,
     * starting at that code, mirroring setDOTWBroadcasts.
     */
    public static void cancelF1RuleByIndex(Context ctx, int F1Index) {
        String dF1 = getStringFromSharedPrefs(ctx, "forwardingscheduler", "f1", "");
        String day = getF1DataPackFromRawFile(dF1, F1Index).day;
        // parseInt throws when the rule holds no numeric request code.
        int firstRC = Integer.parseInt(getF1DataPackFromRawFile(dF1,F1Index).requestCode);

        String rawCompleteCodeNoSeparator = getF1DataPackFromRawFile(dF1, F1Index).rawCompleteCode;

        if (day.equalsIgnoreCase("1111111")) {
            cancelF1RuleByData(ctx, firstRC, rawCompleteCodeNoSeparator);
        }
        else {
            // weekday rules use one consecutive request code per selected day
            int howManyDays = vUtils.countMatches(day,"1");
            for (int i=0; i<howManyDays; i++) {
                cancelF1RuleByData(ctx, firstRC + i, rawCompleteCodeNoSeparator);
            }

        }
    }

    /**
     * Overwrites the allocation counter used by getSmallestAvailableRequestCodeAndIncrementMemory.
     */
    public static void saveTopRequestCode(Context ctx, int topRequestCode) {
        vUtils.saveIntSharedPrefs(ctx, "forwardingscheduler", topRequestCode, "topRequestCode", true);
    }

    /**
     * Reads the counter (1 when unset), stores it plus 7 and returns that value, so the first call
     * gives 8 and the next gives 15. Each allocation reserves seven consecutive codes, one per
     * weekday, and blocks never overlap. Only saveTopRequestCode can lower the counter.
     */
    public static int getSmallestAvailableRequestCodeAndIncrementMemory(Context ctx) {
        int topRequestCode = getIntFromSharedPrefs(ctx, "forwardingscheduler", "topRequestCode", 1);
        saveIntSharedPrefs(ctx, "forwardingscheduler", topRequestCode+7, "topRequestCode", true);
        return topRequestCode+7;
    }

    /**
     * Acts only when notifications are disabled: it creates a channel and posts a placeholder
     * notification with a fixed ID, whose tap intent names no target. The fixed ID means repeated
     * calls replace one notification rather than stacking.
     */
    public static void handleNotificationPermission(Context ctx) {
        NotificationManager mNotificationManager =
                ctx.getSystemService(NotificationManager.class);
        if (!mNotificationManager.areNotificationsEnabled()) {
            NotificationChannel mChannel = new NotificationChannel(
                    "Permission Notification", "Permission Notification", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Placeholder notification displayed to collect notification permission");
            mNotificationManager.createNotificationChannel(mChannel);


            Intent iHome = new Intent();
            iHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent mPendingIntent = PendingIntent.getActivity(ctx, 0,
                    iHome, PendingIntent.FLAG_IMMUTABLE);
            mNotificationManager.notify(124127, new NotificationCompat.Builder(ctx, "Permission Notification")
                    .setSmallIcon(R.drawable.ic_baseline_help_outline_24).setContentTitle("Notification permission granted")
                    .setContentText("Thank you").setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(mPendingIntent)
                    .setAutoCancel(true)
                    .build());
        }
    }

    /**
     * Recreates its channel on each call, which NotificationManager accepts for an existing ID.
     * The fixed notification ID means each new trial notice replaces the previous one, and tapping
     * it opens VendingActivityNew in a fresh task.
     */
    public static void trialNotification(Context ctx, String title, String content) {
        String CHANNEL_ID = "CFSchannelId";
        NotificationChannel mChannel = new NotificationChannel(
                CHANNEL_ID, "Trial Notification", NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription("Expiring Trial Notification");
        NotificationManager mNotificationManager =
                ctx.getSystemService(NotificationManager.class);
        mNotificationManager.createNotificationChannel(mChannel);

        Intent iHome = new Intent(ctx, VendingActivityNew.class);
        iHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent mPendingIntent = PendingIntent.getActivity(ctx, 0, iHome,  PendingIntent.FLAG_IMMUTABLE);

        mNotificationManager.notify(124124, new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.smallicon).setContentTitle(title).setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(mPendingIntent)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Index 0 is treated like "no rule", so the first stored rule never makes this true. Otherwise
     * the answer comes from doesThisRuleTurnOffForwarding on the rule found.
     */
    public static boolean shouldForwardingBeOffByNow(Context ctx) {
        int ruleThatShouldCurrentlyBeInEffect = getRuleThatsSupposedToBeInEffectNow(ctx);

        if (ruleThatShouldCurrentlyBeInEffect == -1 || ruleThatShouldCurrentlyBeInEffect == 0) {
            return false;
        } else {
            return doesThisRuleTurnOffForwarding(vUtils.getCompleteALWithF1Datapacks(ctx).get(ruleThatShouldCurrentlyBeInEffect));
        }
    }

    /**
     * Among rules whose time today has passed and whose day string includes today, returns the
     * index with the latest trigger time, or -1. Ties go to the later index. Example at 13:00 with
     * rules 08:00, 12:30 and 12:10: index 0 is taken, then 1 (hour 12 beats 8), and 2 is skipped
     * since 10 is below 30, giving 1. Earlier days are not considered.
     */
    public static int getRuleThatsSupposedToBeInEffectNow(Context ctx) {
        int ret = -1;
        int currentHighHourTime = -1;
        int currentHighMinuteTime = -1;
        Calendar calc = Calendar.getInstance();
        calc.setTimeInMillis(System.currentTimeMillis());
        ArrayList<F1DataPack> aL = getCompleteALWithF1Datapacks(ctx);

        for (int i=0; i<aL.size(); i++) {
            if (isItPastTheTime(aL.get(i).hourToTriggerAt, aL.get(i).minuteToTriggerAt)) {
                if (isThisRuleSupposedToBeInEffectToday(aL.get(i))) {
                    if (aL.get(i).hourToTriggerAt > currentHighHourTime) {
                        currentHighHourTime = aL.get(i).hourToTriggerAt;
                        currentHighMinuteTime = aL.get(i).minuteToTriggerAt;
                        ret = i;
                    }
                    else if ( (aL.get(i).hourToTriggerAt == currentHighHourTime) && (aL.get(i).minuteToTriggerAt >= currentHighMinuteTime) ) {
                        currentHighHourTime = aL.get(i).hourToTriggerAt;
                        currentHighMinuteTime = aL.get(i).minuteToTriggerAt;
                        ret = i;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Every-day rules apply without looking at the date; other rules test today's Monday-first
     * position in the day string.
     */
    public static boolean isThisRuleSupposedToBeInEffectToday(F1DataPack dp) {
        if (dp.day.equalsIgnoreCase("1111111")) {
            return true;
        }
        else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            int todaysDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            if (dp.day.charAt(vUtils.convertCalendarDOTWFormatToEuroZero(todaysDayOfWeek)) == '1') {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * True when the code contains the text "#21#" anywhere.
     */
    public static boolean doesThisRuleTurnOffForwarding(F1DataPack pack) {
        if (pack.rawCompleteCode.contains("#21#")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks only at the time of day, not at whether the rule applies today.
     */
    public static boolean hasThisRuleAlreadyFired(F1DataPack pack) {
        return isItPastTheTime(pack.hourToTriggerAt, pack.minuteToTriggerAt);
    }

    public static void debuggingNotification(Context ctx, String contentTitle, String content) {
    }

    /**
     * Widget codes live in a separate preferences file under "RAW" plus the widget ID. A missing
     * entry returns "sharedprefserror", not null.
     */
    public static String getCodeForWidgetID(Context ctx, int widgetID) {
        return getStringFromSharedPrefs(ctx, "forwardingschedulerwidget", "RAW" + widgetID, "sharedprefserror");
    }

    /**
     * Saved asynchronously. deleteCodeForWidgetID removes the key, so later reads return the error
     * default.
     */
    public static void setCodeForWidgetID(Context ctx, int widgetID, String completeRawCode) {
        saveStringSharedPrefs(ctx, "forwardingschedulerwidget", completeRawCode, "RAW" + widgetID,true);
    }

    public static void deleteCodeForWidgetID(Context ctx, int widgetID) {
        removeStringSharedPrefs(ctx, "forwardingschedulerwidget", "RAW" + widgetID,true);
    }


    /**
     * Same scheme as the widget codes, with the "LABEL" prefix.
     */
    public static String getLabelForWidgetID(Context ctx, int widgetID) {
        return getStringFromSharedPrefs(ctx, "forwardingschedulerwidget", "LABEL" + widgetID, "sharedprefserror");
    }

    public static void setLabelForWidgetID(Context ctx, int widgetID, String label) {
        saveStringSharedPrefs(ctx, "forwardingschedulerwidget", label, "LABEL" + widgetID,true);
    }

    public static void deleteLabelForWidgetID(Context ctx, int widgetID) {
        removeStringSharedPrefs(ctx, "forwardingschedulerwidget", "LABEL" + widgetID,true);
    }

    /**
     * Zero-based list index, so index 0 is F2 record 1; the whole F2 string is parsed on each
     * call.
     */
    public static String getMMICodeForZeroIndex(Context ctx, int index) {
        return getCompleteALWithF2Datapacks(ctx).get(index).rawcode;
    }

    public static String getLabelForZeroIndex(Context ctx, int index) {
        return getCompleteALWithF2Datapacks(ctx).get(index).label;
    }


    public static void generateComplementaryCancelFunctionsIfNoneExist(String encodedf2) {
    }

    public static void incrementLog(Context ctx, String log) {
    }

    /**
     * Stored as decimal text; getEarliestInstallTimeStamp parses it back.
     */
    public static void saveInstallationTimeStamp(Context ctx) {
        saveStringSharedPrefs(ctx, "forwardingscheduler", "" + System.currentTimeMillis(), "installationMillis", true);
    }

    /**
     * True once the current time is after the install time plus trialPeriod days.
     */
    public static boolean isTheTrialPeriodOver(Context ctx) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        return c.compareTo(getEarliestInstallationDatePlusPeriodCalendar(ctx)) > 0;
    }

    /**
     * Returns the earlier of the package's first-install time and the stored timestamp. Until
     * installationMillis is saved, its default "0" is the smaller value, so the epoch is returned.
     * A non-numeric stored value would make parseLong throw.
     */
    public static long getEarliestInstallTimeStamp(Context ctx) {
        long packageFirstInstallTime = getPackageInstallTime(ctx);
        long sharedPrefsFirstInstallTime = Long.parseLong(getStringFromSharedPrefs(ctx, "forwardingscheduler", "installationMillis", "0"));
        if (packageFirstInstallTime < sharedPrefsFirstInstallTime) {
            return packageFirstInstallTime;
        }
        else {
            return sharedPrefsFirstInstallTime;
        }
    }

    /**
     * Same timestamp as getEarliestInstallTimeStamp, as a Calendar.
     */
    public static Calendar getEarliestInstallationDateCalendar(Context ctx) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getEarliestInstallTimeStamp(ctx));
        return c;
    }

    /**
     * Calendar arithmetic adds whole days, so the end of the trial keeps the install's time of
     * day.
     */
    public static Calendar getEarliestInstallationDatePlusPeriodCalendar(Context ctx) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getEarliestInstallTimeStamp(ctx));

        c.add(Calendar.DATE, vUtils.trialPeriod);
        return c;
    }

    /**
     * Day, month and year as numbers, then 24-hour time with seconds, in the default locale.
     */
    public static String calendarToHumanReadable(Calendar calendar) {
        return new SimpleDateFormat("dd MM yyyy HH:mm:ss").format(calendar.getTime());
    }

    /**
     * Same pattern as calendarToHumanReadable, for the current moment.
     */
    public static String getHumanReadableTimestamp(Context ctx) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        return new SimpleDateFormat("dd MM yyyy HH:mm:ss").format(c.getTime());
    }

    /**
     * Falls back to the current time if the package lookup fails.
     */
    public static long getPackageInstallTime(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0 /* no flags */);
            return packageInfo.firstInstallTime;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return System.currentTimeMillis();
        }
    }

    /**
     * With less than one whole day left and no stored purchase flag, opens VendingActivityNew in a
     * new task, clearing the current one.
     */
    public static void rootTrialCheckFunction(Context ctx) {
        if (getDaysUntilExpiration(ctx) < 1 && !hasTheUserPurchasedTheApp(ctx)) {
            Intent intent = new Intent(ctx, VendingActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * In this class the flag is written only by grantFullVersion.
     */
    public static boolean hasTheUserPurchasedTheApp(Context ctx) {
        return getBooleanFromSharedPrefs(ctx, "forwardingscheduler", "czyUzytkownikToZrobil", false);
    }

    public static void theUserWasShownTheSetExactPermissionDialog(Context ctx) {
        saveBooleanSharedPrefs(ctx, "forwardingscheduler", true,"wasTheUserShownTheSetExactPermissionDialog",true);
    }

    public static boolean wasTheUserShownTheSetExactPermissionDialog(Context ctx) {
        return getBooleanFromSharedPrefs(ctx, "forwardingscheduler", "wasTheUserShownTheSetExactPermissionDialog", false);
    }

    /**
     * Region is stored as an int, and -1 means unset.
     */
    public static int getRegionFromSharedPrefs(Context ctx) {
        return getIntFromSharedPrefs(ctx, "forwardingscheduler", "region", -1);
    }

    public static void saveRegionInSharedPrefs(Context ctx, int input) {
        saveIntSharedPrefs(ctx, "forwardingscheduler", input, "region",true);
    }

    /**
     * -1, the read default, means no region has been chosen.
     */
    public static boolean hasTheUserPickedTheRegion(Context ctx) {
        if (getRegionFromSharedPrefs(ctx) == -1) return false;
        else return true;
    }

    public static void saveRetryCountSettingInSharedPrefs(Context ctx, int input) {
        saveIntSharedPrefs(ctx, "forwardingscheduler", input, "retryCount",true);
    }

    /**
     * Defaults to 3 retries.
     */
    public static int getRetryCountSettingFromSharedPrefs(Context ctx) {
        return getIntFromSharedPrefs(ctx, "forwardingscheduler", "retryCount", 3);
    }

    public static void saveRetryIntervalSettingInSharedPrefs(Context ctx, int input) {
        saveIntSharedPrefs(ctx, "forwardingscheduler", input, "retryInterval",true);
    }

    /**
     * Minutes between retries, 10 by default.
     */
    public static int getRetryIntervalSettingFromSharedPrefs(Context ctx) {
        return getIntFromSharedPrefs(ctx, "forwardingscheduler", "retryInterval", 10);
    }

    public static void saveEnableIntervalSettingInSharedPrefs(Context ctx, boolean input) {
        saveBooleanSharedPrefs(ctx, "forwardingscheduler", input, "enableInterval",true);
    }
    public static void saveCodeTabVisibleInSharedPrefs(Context ctx, boolean input) {
        saveBooleanSharedPrefs(ctx, "forwardingscheduler", input, "codeTabVisible",true);
    }

    /**
     * Defaults to true, so deferred retries stay on until switched off.
     */
    public static boolean getEnableIntervalSettingFromSharedPrefs(Context ctx) {
        return getBooleanFromSharedPrefs(ctx, "forwardingscheduler", "enableInterval", true);
    }
    /**
     * Defaults to false.
     */
    public static boolean getCodeTabVisibleFromSharedPrefs(Context ctx) {
        return getBooleanFromSharedPrefs(ctx, "forwardingscheduler", "codeTabVisible", false);
    }

    /**
     * True when retries are switched off or retryCount has reached the limit. With the default
     * limit of 3, failures at retry numbers 0, 1 and 2 each schedule another attempt, and a
     * failure at 3 stops.
     */
    public static boolean shouldAbortDeferring(Context ctx, int retryCount) {
        return !getEnableIntervalSettingFromSharedPrefs(ctx) || retryCount >= getRetryCountSettingFromSharedPrefs(ctx);
    }

    /**
     * Starts the purchase check and the auto-removal check, both of which finish asynchronously.
     * It then either asks for missing permissions or continues to carrier detection. The context
     * must be a MainActivity, because dialogs are shown on its fragment manager. collectHeader's
     * result is discarded here.
     */
    public static void everyStartupAlgo(Context ctx) {
        grantFullVersionIfPurchased(ctx);
        takeCareOfTheAutoRemoval(ctx);
        if (isLackingPermissions(ctx)) {
            handleNotificationPermission(ctx);
            new RequestPermissionsDialog(false).show(((MainActivity) ctx).getSupportFragmentManager(), "a");
        }
        else {
            startupAlgorithmNode2(ctx);
        }
        collectHeader(ctx);
    }

    /**
     * Either missing permission is enough.
     */
    public static boolean isLackingPermissions(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The status arrives through a future whose listener runs on the main thread, so the dialog
     * can be shown from it. Any status other than not available, disabled or error leads to the
     * exemption dialog. Exceptions from the future are ignored.
     */
    public static void takeCareOfTheAutoRemoval(Context ctx) {
        ListenableFuture<Integer> future = PackageManagerCompat.getUnusedAppRestrictionsStatus(ctx);
        future.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    int restrictionsStatus = future.get();
                    if (restrictionsStatus != UnusedAppRestrictionsConstants.FEATURE_NOT_AVAILABLE && restrictionsStatus != UnusedAppRestrictionsConstants.DISABLED && restrictionsStatus != UnusedAppRestrictionsConstants.ERROR) {
                        new RequestAutoRemovalExemptionDialog(ctx)
                                .show(((MainActivity) ctx).getSupportFragmentManager(), "a");
                    }
                } catch (Exception e) {}
            }
        }, ContextCompat.getMainExecutor(ctx));
    }

    /**
     * Once the detection flag is set, the chain goes straight to node 3. Otherwise airplane mode
     * shows a dialog and stops, an unsupported carrier opens its own screen and stops, and a
     * supported carrier is detected before node 3 runs.
     */
    public static void startupAlgorithmNode2(Context ctx) {
        if (haveYouDetectedCarrierOnce(ctx)) {
            startupAlgorithmNode3(ctx);
        }
        else if (!isAirplaneModeOff(ctx)) {
            new PlaneModeDialog().show(((MainActivity) ctx).getSupportFragmentManager(), "a");
        }
        else if (!displayMsgIfCarrierIsUnsupported(ctx)) {
            detectCarrierAndSetUpCodesAccordingly(ctx);
            startupAlgorithmNode3(ctx);
        }
    }

    /**
     * Without a region, the region dialog is shown and nothing else happens. On the very first
     * start with a region, the install time is recorded and the flag cleared instead of running
     * the trial check. Later starts run the trial check and restore the activation template,
     * falling back to a fixed string when none was stored.
     */
    public static void startupAlgorithmNode3(Context ctx) {
        if (hasTheUserPickedTheRegion(ctx)) {
            if (isThisTheVeryFirstStart(ctx)) {
                saveInstallationTimeStamp(ctx);
                saveBooleanSharedPrefs(ctx, "forwardingscheduler", false, "isThisTheVeryFirstStart", true);
                ((MainActivity) ctx).viewPager.setCurrentItem(0);
            }
            else {
                rootTrialCheckFunction(ctx);
                carrierSpecificActivationTemplate = getStringFromSharedPrefs(ctx, "forwardingscheduler",
                        "carrierSpecificActivationTemplate", "~^Cancel forwarding error^##21#^");
            }
        }
        else {
            new RegionDialog(true).show(((MainActivity) ctx).getSupportFragmentManager(), "a");
        }
    }

    /**
     * Acts only when the toggle is off: it shows a toast, then from 4 s the background alternates
     * every 500 ms between black and a fixed color, ending on the fixed color. All delays count
     * from this call.
     */
    public static void alertIfToggleIsOff(MainActivity mctx) {
        if (mctx.MainToggle.isChecked()) {
            return;
        }
        Toast.makeText(mctx, R.string.toggle_off, Toast.LENGTH_LONG).show();
        mctx.MainToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3500);
        mctx.MainToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                mctx.MainToggle.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }
        }, 4000);
        mctx.MainToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                mctx.MainToggle.setBackgroundDrawable(new ColorDrawable(0xFF6200EE));
            }
        }, 4500);
        mctx.MainToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                mctx.MainToggle.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }
        }, 5000);
        mctx.MainToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                mctx.MainToggle.setBackgroundDrawable(new ColorDrawable(0xFF6200EE));
            }
        }, 5500);
        mctx.MainToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                mctx.MainToggle.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }
        }, 6000);
        mctx.MainToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                mctx.MainToggle.setBackgroundDrawable(new ColorDrawable(0xFF6200EE));
            }
        }, 6500);
        mctx.MainToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                mctx.MainToggle.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }
        }, 7000);
        mctx.MainToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                mctx.MainToggle.setBackgroundDrawable(new ColorDrawable(0xFF6200EE));
            }
        }, 7500);
        mctx.MainToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                mctx.MainToggle.setBackgroundDrawable(new ColorDrawable(0xFF6200EE));
            }
        }, 8000);
    }

    /**
     * Committed synchronously, so the flag is on disk when the call returns.
     */
    public static void grantFullVersion(Context ctx) {
        saveBooleanSharedPrefs(ctx, "forwardingscheduler", true, "czyUzytkownikToZrobil", false);
    }

    /**
     * Connects a BillingClient and, on successful setup, queries in-app purchase history and then
     * current in-app purchases. Each purchase in state PURCHASED sets the full-version flag, and
     * the connection is ended after the purchases query. The update listener also grants on
     * PURCHASED items it receives while connected. A failed setup is only logged.
     */
    public static void grantFullVersionIfPurchased(Context ctx) {
        BillingClient billingClient = BillingClient.newBuilder(ctx).enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        Log.d("Vending", "vUtils Purchase response code" + billingResult.getResponseCode() + " list length " + (purchases == null ? 0 : purchases.size()));
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            Log.d("Vending", "vUtils Purchase response code" + billingResult.getResponseCode());
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    Log.d("Vending", "vUtils Purchase state " + purchase.getPurchaseState());
                                    vUtils.grantFullVersion(ctx);
                                }
                            }
                        }
                    }
                }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("VendingAct", "vUtils Billing service disconnected from vutils");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("VendingAct", "vUtils Billing service setup finished OK");
                    QueryPurchaseHistoryParams historyParams = QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP).build();
                    billingClient.queryPurchaseHistoryAsync(historyParams, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult historyResult, List<PurchaseHistoryRecord> historyRecords) {
                            Log.d("VendingAct", "vUtils purchase history response");
                            // The current-purchases query starts only from the history callback,
                            // so the two queries run in sequence on the same connection.
                            QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP).build();
                            billingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult purchasesResult, List<Purchase> purchases) {
                                    Log.d("VendingAct", "vUtils purchase history response " + purchases.size());
                                    for (Purchase purchase : purchases) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            Log.d("VendingAct", "vUtils Billing service granted full version");
                                            vUtils.grantFullVersion(ctx);
                                        }
                                    }
                                    billingClient.endConnection();
                                }
                            });
                        }
                    });
                }
                else {
                    Log.d("VendingAct", "vUtils Billing service setup finished code " + billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Builds a one-line diagnostic text from time, device, locale, carrier, retry settings and
     * toggle state. It adds the stored rule string's length and separator counts, which show how
     * many records and attributes exist without printing their content.
     */
    public static String collectHeader(Context ctx) {
        String mainHeader = getLocalTime()
                + "Model: " + Build.BRAND + " "+ Build.MODEL + " SDK " + Build.VERSION.SDK
                + getLocale(ctx)
                + " Carrier " + getCurrentCarrier(ctx)
                + " Retry count " + getRetryCountSettingFromSharedPrefs(ctx)
                + " Retry int " + getRetryIntervalSettingFromSharedPrefs(ctx)
                + vUtils.isMainToggleOn(ctx);

        String rules = getStringFromSharedPrefs(ctx, "forwardingscheduler", "f1","");
        return mainHeader
                + " Rules len: " + rules.length()
                + " Contains outer sep: " + howManySubstringsInString(rules, encodingSeparatorOuter)
                + " Contains inner sep: " + howManySubstringsInString(rules, encodingSeparator);
    }

    /**
     * Day, full month name and year in the default locale, then 24-hour time, with a trailing
     * space so text can follow directly.
     */
    public static String getLocalTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd / MMMM / yyyy - HH:mm", Locale.getDefault());

        return sdf.format(System.currentTimeMillis()) + " ";
    }

    /**
     * Appends a newline, the local time and the message to the stored log, but only while the
     * "isLogginOn" flag is set. The whole log is read and rewritten on each call.
     */
    public static void incrementDebuggingLogIfNeeded(String str, Context ctx) {
        if (vUtils.getBooleanFromSharedPrefs(ctx,"forwardingscheduler","isLogginOn",false)) {
            String prevlog = vUtils.getStringFromSharedPrefs(ctx,"forwardingscheduler", "debuggingLog","");
            prevlog += "\n";
            prevlog += getLocalTime();
            prevlog += str;
            vUtils.saveStringSharedPrefs(ctx,"forwardingscheduler",prevlog,"debuggingLog",true);
        }
    }

    /**
     * On API 31 and later, when exact alarms are not allowed, opens the system screen for granting
     * them to this package. The context must be an AppCompatActivity.
     */
    public static void dealWithGoogleSetExactRestrictions(Context ctx) {
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmMgr.canScheduleExactAlarms()) {
            AppCompatActivity activity = (AppCompatActivity) ctx;
            activity.startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM",
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }

    public static void clearLog(Context ctx) {
        vUtils.saveStringSharedPrefs(ctx,"forwardingscheduler","","debuggingLog",true);
    }

    public static String getLog(Context ctx) {
        return getStringFromSharedPrefs(ctx, "forwardingscheduler", "debuggingLog", "");
    }

    /**
     * Example: 30 days left of a 60-day trial gives 50. The truncation in getDaysUntilExpiration
     * makes the value step down once a day.
     */
    public static int getProgressForVendingActivity(Context ctx) {
        float days = getDaysUntilExpiration(ctx);
        float freeTrial = vUtils.trialPeriod;
        return Math.round((days/freeTrial)* 100f);
    }

    /**
     * toDays truncates, so 59 days and 23 hours gives 59. An end date in the past gives a negative
     * difference, which is clamped to 0.
     */
    public static int getDaysUntilExpiration(Context ctx) {
        Calendar c = getEarliestInstallationDatePlusPeriodCalendar(ctx);
        long timediff= c.getTimeInMillis()-System.currentTimeMillis();
        int recitter = (int) TimeUnit.MILLISECONDS.toDays(timediff);
        if (recitter < 0) recitter=0;
        return recitter;
    }

    public static int getNumberOfNotifications(Context ctx) {
        return getIntFromSharedPrefs(ctx, "forwardingscheduler", "numberOfNotifications", 0);
    }

    /**
     * Adds one to the stored count, which starts at 0.
     */
    public static void incrementNumberOfNotifications(Context ctx) {
        int newNumberOfNotifications = getNumberOfNotifications(ctx) + 1;
        saveIntSharedPrefs(ctx, "forwardingscheduler", newNumberOfNotifications, "numberOfNotifications",true);
    }

    /**
     * Display name of the first configured locale, written in the default locale's language.
     */
    public static String getLocale(Context ctx) {
        Resources res = ctx.getResources();
        Locale loc = res.getConfiguration().getLocales().get(0);
        return loc.getDisplayName();
    }

    /**
     * Substring test on the lower-cased display name; for example, "English (United States)"
     * matches.
     */
    public static boolean isInAmerica(Context ctx) {
        String locale = vUtils.getLocale(ctx);
        String locatmp = locale.toLowerCase();
        if ((locatmp.contains("united states")) || locatmp.contains("en-us") || locatmp.contains("en us")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Defaults to true, so the system default manager is used until this is set to false.
     */
    public static boolean isUsingDefaultTelephonyManager(Context ctx) {
        return getBooleanFromSharedPrefs(ctx, "forwardingscheduler", "isUsingDefaultTelephonyManager", true);
    }

    /**
     * Lets the caller choose between commit and apply.
     */
    public static void setIsUsingDefaultTelephonyManager(Context ctx, boolean set,boolean applyInBackground) {
        saveBooleanSharedPrefs(ctx, "forwardingscheduler", set,"isUsingDefaultTelephonyManager",applyInBackground);
    }

    public static int getPreferredSIMSlotIndex(Context ctx) {
        return getIntFromSharedPrefs(ctx, "forwardingscheduler", "preferredSIMSlotIndex", 0);
    }

    public static void setPreferredSIMSlotIndex(Context ctx, int preferredSIMSlotIndex, boolean applyInBackground) {
        saveIntSharedPrefs(ctx, "forwardingscheduler", preferredSIMSlotIndex,"preferredSIMSlotIndex",applyInBackground);
    }

    /**
     * Returns 0 without READ_PHONE_STATE, -1 when the slot has no active subscription, and
     * otherwise that subscription's ID. Callers treat only -1 as "use the default".
     */
    public static int getSubscriptionIdOfPreferredSIM(Context ctx, int slotIndex) {
        SubscriptionManager subscriptionManager = (SubscriptionManager) ctx.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }

        if ((subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex)) == null) {
            return -1;
        }
        else {
            return (subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex)).getSubscriptionId();
        }
    }


    /**
     * The context must be an Activity; the result returns there with request code 1, the same code
     * getBasicPermissionsIfNeeded uses.
     */
    public static void getDualSIMPermissionIfNeeded(Context ctx) {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    /**
     * Count as reported by TelephonyManager.getPhoneCount.
     */
    public static int getNumberOfSIMCardsAvailable(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneCount();
    }

    /**
     * Position 0 stands for the default manager, so slot indices shift up by one: slot 1 becomes
     * position 2.
     */
    public static int getCurrentIndexForSimPickerDialog(Context context) {
        if (isUsingDefaultTelephonyManager(context)) {
            return 0;
        }
        else {
            return getPreferredSIMSlotIndex(context) + 1;
        }
    }

    /**
     * 0 and 1 have their own names; every other value, negatives included, gives "Weekends".
     */
    public static String numberToDay(int dayCode) {
        if (dayCode == 0) {
            return "Everyday";
        }
        else if (dayCode == 1) {
            return "Weekdays";
        }
        else {
            return "Weekends";
        }
    }

}
