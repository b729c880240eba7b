/*
 * Configures a home-screen widget by listing the saved forwarding entries and binding the chosen
 * one to the widget id. Binding stores the entry's label and code for that id, draws the widget
 * with the label, and wires a tap to a broadcast for ABCallForwardingSchedulerWidgetProvider.
 * onCreate builds the layout in code and reads the widget id from the launching intent.
 * onConfigRVClicked binds an existing entry, or opens the contact picker for an index past the
 * list. onActivityResult turns the picked contact into a new saved entry, and doTheWidgetThing
 * then binds the last entry the same way.
 */
package com.ixrovia.forwardingscheduler;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovia.forwardingscheduler.ui.main.F2DataPack;
import com.ixrovia.forwardingscheduler.ui.main.WidgetConfigAdapter;

public class WidgetConfActivity extends AppCompatActivity implements WidgetConfigAdapter.onConfigRVClickedInterface {
/**
 * Action put on the widget's tap broadcast so the provider can tell this request apart from other
 * broadcasts.
 */
public static String sendMMI = "PendingMMIAction";
    RecyclerView RV;
RecyclerView.LayoutManager RVLM;
WidgetConfigAdapter adapter;
LinearLayout LL;
/**
 * Stays INVALID_APPWIDGET_ID when the launching intent carries no id, which makes onCreate finish
 * at once.
 */
int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

int selectedIndex = -1;
    TextView TV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RESULT_CANCELED is set first, so backing out without a choice tells the host to drop the
        // widget; only the binding paths replace it with RESULT_OK.
        setResult(RESULT_CANCELED);
        LL = new LinearLayout(this);
        LL.setOrientation(LinearLayout.VERTICAL);
        TV = new TextView(this);
        // With no saved entries, the header asks the user to define one instead of asking for a
        // selection.
        if (vUtils.getCompleteALWithF2Datapacks(this).size() == 0) {
            TV.setText(R.string.widgetconfigactivity_please_define);
        } else {
            TV.setText(R.string.widgetconfigactivity_select);
        }
        TV.setPadding(10, 10, 10, 10);
        TV.setGravity(Gravity.CENTER_HORIZONTAL);
        LL.addView(TV);
        RV = new RecyclerView(this);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        RV.setLayoutParams(layoutParams);
        RVLM = new LinearLayoutManager(this);
        RV.setLayoutManager(RVLM);
        // The adapter gets this activity as its click interface and reports taps through
        // onConfigRVClicked with the row index.
        adapter = new WidgetConfigAdapter(vUtils.getCompleteALWithF2Datapacks(this), this);
        RV.setAdapter(adapter);
        LL.addView(RV);
        setContentView(LL);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    /**
     * Request code matched in onActivityResult to recognise the contact picker's reply.
     */
    static final int PICK_CONTACT = 11253;


    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                // The picker was limited to phone-number content, so the returned URI points at a
                // phone data row and can be queried for NUMBER directly.
                Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
                // mmi and name stay empty when a cursor is null or has no row, and the entry is
                // still saved with those empty values.
                String mmi = "";
                if (cursor != null && cursor.moveToFirst()) {
                    int numberColumn =
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(numberColumn);
                    number = vUtils.convertPhoneNumberToMMIFriendlyFormat(number);
                    // The number replaces vUtils.phoneNumberSymbol in the carrier template from
                    // preferences; the default template uses the GSM unconditional-forwarding code
                    // **21*.
                    mmi = vUtils.getStringFromSharedPrefs(this, "forwardingscheduler", "carrierSpecificActivationTemplate", "**21*" + vUtils.phoneNumberSymbol + "#").replace(vUtils.phoneNumberSymbol, number);
                }
                if (cursor != null) cursor.close();
                String[] projection2 = {
                        ContactsContract.Contacts.DISPLAY_NAME,};
                Cursor cursor2 = getContentResolver().query(contactData, projection2, null, null, null);
                String name = "";
                if (cursor2 != null && cursor2.moveToFirst()) {
                    int nameColumn =
                            cursor2.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    name = cursor2.getString(nameColumn);
                    // The contact name is wrapped between the "forward to" prefix and suffix
                    // strings to form the entry label.
                    name = getResources().getString(R.string.MainActForwardTo) + name + " " + getResources().getString(R.string.MainActivityForwardToSuffix);
                    vUtils.getCompleteALWithF2Datapacks(this).trimToSize();
                }
                if (cursor2 != null) cursor2.close();
                // The last argument is one more than the current entry count, e.g. 4 when three
                // entries exist.
                vUtils.saveF2BS(this, name, mmi, "",
                        vUtils.getCompleteALWithF2Datapacks(this).size() + 1);
                adapter.notifyDataSetChanged();
                // Binds the widget to whichever entry is now last in the list.
                doTheWidgetThing();
            }
        }
    }

    /**
     * Stores the last entry's label and raw code for this widget id, renders the widget, and
     * finishes so the host receives the RESULT_OK set here.
     */
    public void doTheWidgetThing() {
        vUtils.setLabelForWidgetID(WidgetConfActivity.this, appWidgetId, vUtils.getCompleteALWithF2Datapacks(WidgetConfActivity.this).get(vUtils.getCompleteALWithF2Datapacks(WidgetConfActivity.this).size() - 1).label);
        vUtils.setCodeForWidgetID(WidgetConfActivity.this, appWidgetId, vUtils.getCompleteALWithF2Datapacks(WidgetConfActivity.this).get(vUtils.getCompleteALWithF2Datapacks(WidgetConfActivity.this).size() - 1).rawcode);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(WidgetConfActivity.this);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widgetll);
        views.setTextViewText(R.id.lltv, vUtils.getLabelForWidgetID(WidgetConfActivity.this, this.appWidgetId));
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        Intent broadcastIntent = new Intent(WidgetConfActivity.this, ABCallForwardingSchedulerWidgetProvider.class);
        broadcastIntent.setAction(sendMMI);
        broadcastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as request code keeps each widget's PendingIntent separate; with one
        // shared code, FLAG_UPDATE_CURRENT would overwrite another widget's id extra.
        views.setOnClickPendingIntent(R.id.widgetwhole, PendingIntent.getBroadcast(WidgetConfActivity.this, appWidgetId, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        widgetManager.updateAppWidget(appWidgetId, views);
        finish();
    }

    @Override
    public void onConfigRVClicked(int index) {
        // Indexes inside the list bind that entry; any index equal to or beyond the list size
        // opens a phone-number contact picker instead.
        if (index < vUtils.getCompleteALWithF2Datapacks(WidgetConfActivity.this).size()) {
            vUtils.setLabelForWidgetID(WidgetConfActivity.this, appWidgetId, vUtils.getCompleteALWithF2Datapacks(WidgetConfActivity.this).get(index).label);
            vUtils.setCodeForWidgetID(WidgetConfActivity.this, appWidgetId, vUtils.getCompleteALWithF2Datapacks(WidgetConfActivity.this).get(index).rawcode);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(WidgetConfActivity.this);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.widgetll);
            views.setTextViewText(R.id.lltv, vUtils.getLabelForWidgetID(WidgetConfActivity.this, this.appWidgetId));
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            Intent broadcastIntent = new Intent(WidgetConfActivity.this, ABCallForwardingSchedulerWidgetProvider.class);
            broadcastIntent.setAction(sendMMI);
            broadcastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            views.setOnClickPendingIntent(R.id.widgetwhole, PendingIntent.getBroadcast(WidgetConfActivity.this, appWidgetId, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            widgetManager.updateAppWidget(appWidgetId, views);
            finish();
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            // The picked contact comes back in onActivityResult under PICK_CONTACT.
            startActivityForResult(intent, PICK_CONTACT);
        }
    }




}
