/*
 * Drives the main screen of a call-forwarding scheduler. It keeps two in-memory lists: F1AL holds
 * timed rules and F2AL holds forwarding codes. Each list is shown by its own adapter on a pager
 * tab and edited in its own bottom sheet. The floating button opens a blank sheet for the current
 * tab, while a list click fills the sheet and stores that item's index in F1EditFlag or F2EditFlag
 * (-1 means a new item). Save writes the item through vUtils at position index+1 and then updates
 * the list and its adapter. A persisted main switch decides whether rule alarms are rebuilt after
 * changes. Contact-picker results and drawer items fill the carrier's activation template with a
 * phone number, or dial it directly.
 */
package com.ixrovia.forwardingscheduler;

import android.Manifest;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.ixrovia.forwardingscheduler.ui.main.DOTWPickerDialog;
import com.ixrovia.forwardingscheduler.ui.main.DisableCallForwardingFromF2Dialog;
import com.ixrovia.forwardingscheduler.ui.main.F1DataPack;
import com.ixrovia.forwardingscheduler.ui.main.F1RVAdapter;
import com.ixrovia.forwardingscheduler.ui.main.F2DataPack;
import com.ixrovia.forwardingscheduler.ui.main.F2RVAdapter;
import com.ixrovia.forwardingscheduler.ui.main.Frag1;
import com.ixrovia.forwardingscheduler.ui.main.Frag2;
import com.ixrovia.forwardingscheduler.ui.main.InstaForwardManagerDialog;
import com.ixrovia.forwardingscheduler.ui.main.InstaForwardManagerFirstTimeDialog;
import com.ixrovia.forwardingscheduler.ui.main.LabelDialog;
import com.ixrovia.forwardingscheduler.ui.main.RequestPermissionsDialog;
import com.ixrovia.forwardingscheduler.ui.main.SectionsPagerAdapter;
import com.ixrovia.forwardingscheduler.ui.main.SetExactPromptDialog;
import com.ixrovia.forwardingscheduler.ui.main.TemplateDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Serves as the click listener for both list adapters and for the navigation drawer, so list taps
 * and drawer taps all land in this one class and share its fields.
 */
public class MainActivity extends AppCompatActivity

        implements F2RVAdapter.OnF2ClickedInterface, F1RVAdapter.OnF1ClickedInterface,
        NavigationView.OnNavigationItemSelectedListener {
    //drawer things
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    /**
     * Links the toolbar's navigation icon to the drawer. It is created and synced in setUpUI.
     */
    ActionBarDrawerToggle DrawerToggle;
    
    //view pager things
    public ViewPager viewPager;
    /**
     * Both fragments and both adapters are created in onCreate. The code fragment is added to the
     * pager only when the shared-prefs flag allows it. Each adapter receives this activity, so its
     * click callbacks come back to onF1Clicked and onF2Clicked.
     */
    SectionsPagerAdapter sectionsPagerAdapter; Frag1 fragment1; Frag2 fragment2; public F1RVAdapter adapter1; public F2RVAdapter adapter2;
    /**
     * BS1/BSB1 hold the rule editor and BS2/BSB2 hold the code editor. The collapsed state is
     * their resting state, and the back button, the cancel buttons and tab changes all return them
     * to it.
     */
    ConstraintLayout BS1, BS2; BottomSheetBehavior BSB1, BSB2; //second BSB is for editing force forward codes
    /**
     * Loaded by vUtils at the start of onCreate. A zero-based index in these lists matches storage
     * position index+1 in every vUtils save and remove call below.
     */
    public ArrayList<F1DataPack> F1AL; public ArrayList<F2DataPack> F2AL; //main activity holds the array lists rather than adapters
    
    //f1 header tab things
    public SwitchCompat MainToggle; public Button F1SaveBT, F1TimeBT, F1CancelBT, F1CodeBT, F1ExceptBT;  public EditText F1LabelET;
    public ImageButton HelpBT, VendingBT;
    /**
     * A new dialog is built on each tap of the time button, so it always opens at the last chosen
     * time.
     */
    TimePickerDialog F1TimePickerDialog;
    
    //f2 tab things
    public Button F2SaveBT, F2CancelBT, F2DialBT, F2ContactsBT; public EditText F2LabelET, F2CodeET; public TextView F2HintTV;
    
    //bottom sheet fab things
    FloatingActionButton FABPlus;

    //f1 organizational details
    int F1EditFlag;
    /**
     * F1SelectedDay is a string of 0/1 digits read by vUtils.binaryDayStringToArray. The value "0"
     * means no days have been chosen, and Save refuses it. The floating button sets it to
     * "1111111", which is all seven days.
     */
    public String F1SelectedCode= "", F1SelectedLabel = "",  F1SelectedDay = "0";
    /**
     * These hold the rule time currently in the sheet. They default to 12:00, which the time
     * picker also starts from.
     */
    int F1SelectedHour = 12, F1SelectedMinute = 0;

    //f2 organizational details
    public String[][] SortedTemplates;
    public String latestTemplate;
    /**
     * Set to -1 for a new code, otherwise to the index of the code being edited. onF2Clicked never
     * sets it to 0 because the first code cannot be edited.
     */
    int F2EditFlag;
    
    //other organizational details
    boolean debuggingAdsEnabled = false, collectedTextColor = false;
    /**
     * These keep the most recent label picker dialog, which is built from vUtils.getCodeLabels
     * each time the code button is tapped.
     */
    LabelDialog labelDialog; TemplateDialog templateDialog;
    /**
     * Copied once from the contacts button's text colors on the first floating-button press. It is
     * then passed to vUtils.blinkThisButton.
     */
    ColorStateList CSL;
    /**
     * Holds the last picked phone number after conversion to MMI-friendly format.
     */
    String copiedNumber;
    
    //booleans
    boolean F2CodeETEditingEnabled=false;


    
    /**
     * Permission results with codes 66 and 67 are handled first and return early. Each one simply
     * continues the flow that asked for contacts access, whether or not access was granted. All
     * other codes go through the exact-alarm check and the first-result test below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results){
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Code 66 is requested by the set-destination drawer item. If contacts access is still
        // missing afterwards, the manager dialog opens anyway.
        if(requestCode==66){//instaforward manager
            new InstaForwardManagerDialog().show(getSupportFragmentManager(), "tag");
            return;
        }else if(requestCode==67){//choose a contact
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            // Result code 21893 is handled in onActivityResult, where the picked contact becomes
            // both a new code and the selected code for the rule sheet.
            startActivityForResult(contactPickerIntent, 21893);
            return;
        }

        //second request
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && requestCode == 1){
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if(!am.canScheduleExactAlarms()) {
                new SetExactPromptDialog().show(getSupportFragmentManager(), "a");
            }
        }

        // Only the first permission decides the outcome. An interrupted request brings no
        // results and counts as a refusal.
        if(results.length == 0 || results[0]==PackageManager.PERMISSION_DENIED) {
            // Opens the permission explanation dialog again, with its flag set to true.
            new RequestPermissionsDialog(true).show(getSupportFragmentManager(), "a");
        }else{
            // Access was granted, so the next startup stage in vUtils runs.
            vUtils.startupAlgorithmNode2(this);
        }
    }

    /**
     * The order here matters. The lists are loaded before the adapters that display them, and the
     * sheet behaviors exist before any listener collapses them. setUpUI and setUpListeners must
     * run after setContentView so their findViewById calls succeed. The tab-change listener is
     * attached last because it needs viewPager to be assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        F1AL = vUtils.getCompleteALWithF1Datapacks(this);
        F2AL = vUtils.getCompleteALWithF2Datapacks(this);
        setContentView(R.layout.activity_main);
        BS1 = findViewById(R.id.BS1);
        // A high elevation makes the sheet draw above lower views such as the pager content. BS2
        // gets the same value.
        BS1.setElevation(111);
        BSB1 = BottomSheetBehavior.from(BS1);

        BS2 = findViewById(R.id.BS2);
        BS2.setElevation(111);
        BSB2 = BottomSheetBehavior.from(BS2);

        vUtils.getCurrentCarrier(this);
        sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        fragment1 = new Frag1();
        fragment2 = new Frag2();
        adapter1 = new F1RVAdapter(this);
        adapter2 = new F2RVAdapter(this);
        sectionsPagerAdapter.addFragment(fragment1, getResources().getString(R.string.tab_text_1));
        // When this flag is off, the pager holds a single page and getCurrentItem is always 0. In
        // that case the floating button and the context menu always take their rule branch.
        if(vUtils.getCodeTabVisibleFromSharedPrefs(this)) {
            sectionsPagerAdapter.addFragment(fragment2, getResources().getString(R.string.tab_text_2));
        }
        vUtils.everyStartupAlgo(this);
        setUpUI();
        setUpListeners();
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // Must follow the assignment of viewPager, since the listener is attached to it.
        setUpBSBehaviorOnTabChange();

    }
    
    @Override
    public void onBackPressed(){
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // If either sheet is open, both are collapsed in a single press, and the activity
            // stays.
            if (BSB1.getState() == BottomSheetBehavior.STATE_COLLAPSED && BSB2.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                super.onBackPressed();
            }
            else{
                BSB1.setState(BottomSheetBehavior.STATE_COLLAPSED);
                BSB2.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && vUtils.wasTheUserShownTheSetExactPermissionDialog(this)) { //Android 12+ exact alarm warning
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if(!am.canScheduleExactAlarms()) {
                new SetExactPromptDialog().show(getSupportFragmentManager(), "a");
            }
        }

        //redetect the carrier once if requested
        boolean redoRecognizeHack = vUtils.getBooleanFromSharedPrefs(this, "forwardingscheduler", "uglyRedetectCarrierHack", false);
        if(redoRecognizeHack){
            vUtils.saveBooleanSharedPrefs(this, "forwardingscheduler", false, "haveYouDetectedCarrierOnce", false);
            vUtils.saveBooleanSharedPrefs(this, "forwardingscheduler", false, "uglyRedetectCarrierHack", true);
            vUtils.startupAlgorithmNode2(this);
        }
    }
    
    //listeners and such
    void setUpListeners(){
        // Assigned here rather than in setUpUI. The floating button reads it only when tapped,
        // which is after both setup methods have finished.
        F2HintTV = findViewById(R.id.f2template);

        //drawer main toggle
        MainToggle = findViewById(R.id.maintoggle);
        
        //get boolean from sharedpref, if true set on
        MainToggle.setChecked(vUtils.getBooleanFromSharedPrefs(this, "forwardingscheduler", "MainToggle", true));

        // The drawer item's title names the action it will perform: "off" text while the switch is
        // on, and "on" text while it is off.
        if(MainToggle.isChecked()){
            NavigationView navigationView = findViewById(R.id.nav_view);
            MenuItem toggleItem = navigationView.getMenu().findItem(R.id.drawerToggle);
            toggleItem.setTitle(R.string.DrawerToggleOff);
        }else{
            NavigationView navigationView = findViewById(R.id.nav_view);
            MenuItem toggleItem = navigationView.getMenu().findItem(R.id.drawerToggle);
            toggleItem.setTitle(R.string.DrawerToggleOn);
        }

        MainToggle.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Persists the new state first, so the vUtils calls below can read it.
                vUtils.saveBooleanSharedPrefs(MainActivity.this, "forwardingscheduler", isChecked, "MainToggle", true);
                // 0xFF6200EE is an opaque ARGB color. It is applied to the switch background only
                // in the turned-on branch.
                ColorDrawable cd2 = new ColorDrawable(0xFF6200EE);

                if(isChecked){
                    NavigationView navigationView = findViewById(R.id.nav_view);
                    MenuItem toggleItem = navigationView.getMenu().findItem(R.id.drawerToggle);
                    toggleItem.setTitle(R.string.DrawerToggleOff);
                    findViewById(R.id.maintoggle).setBackgroundDrawable(cd2);
                    // vUtils.mainToggleOnAuto handles re-enabling the stored rules. The off branch
                    // calls mainToggleOffAuto after its toast.
                    vUtils.mainToggleOnAuto(MainActivity.this);

                    Toast.makeText(MainActivity.this, getResources().getString(R.string.MainActAllRulesON), Toast.LENGTH_LONG).show();
                }else{
                    NavigationView navigationView = findViewById(R.id.nav_view);
                    MenuItem toggleItem = navigationView.getMenu().findItem(R.id.drawerToggle);
                    toggleItem.setTitle(R.string.DrawerToggleOn);

                    Toast.makeText(MainActivity.this, getResources().getString(R.string.MainActAllRulesOFF), Toast.LENGTH_LONG).show();
                    vUtils.mainToggleOffAuto(MainActivity.this);
                }
            }
        });

        // Called after the switch state is restored, so vUtils sees the current on/off value.
        vUtils.alertIfToggleIsOff(this);

        //fragment1 - action outlets
        F1LabelET = findViewById(R.id.f1bset1);
        F1SaveBT = findViewById(R.id.f1save);
        // Save checks three things in order: the label is not empty, a code is selected, and at
        // least one day is selected. The first check that fails shows its toast and stops the
        // save.
        F1SaveBT.setOnClickListener(new View.
                OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with "" turns the Editable into a String, and an empty field gives
                // "".
                if((""+F1LabelET.getText()).isEmpty()) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.MainActInputLabel), Toast.LENGTH_SHORT).show();
                }else{
                    if("".equals(F1SelectedCode)) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.MainActCodeNotSet), Toast.LENGTH_SHORT).show();
                    }else{
                        if(F1SelectedDay.equalsIgnoreCase("0")) {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.MainActNoDay), Toast.LENGTH_SHORT).show();
                        }else{
                            F1AL.trimToSize();
                            // A new rule is stored at position size+1 with request code "0". For
                            // example, with 3 rules it is saved at position 4 and appended at
                            // index 3, so storage and list stay aligned.
                            if (F1EditFlag == -1) { //new rule

                                vUtils.saveF1BS(MainActivity.this, ""+F1LabelET.getText(), ""+F1SelectedHour, ""+F1SelectedMinute,
                                        ""+F1SelectedDay, F1SelectedLabel, F1SelectedCode, "1", F1AL.size()+1, "0");

                                // The array repeats the values passed to saveF1BS in the same
                                // order, without the position argument.
                                F1AL.add(new F1DataPack(new String[]{""+F1LabelET.getText(), ""+F1SelectedHour, ""+F1SelectedMinute,
                                        ""+F1SelectedDay, F1SelectedLabel, F1SelectedCode, "1", "0"}));

                            } else { //overwrite the old rule and associated alarms and bottomsheet information (not single switch flippage, entire-thing changes)
                                // Cancels the old alarms while the stored days are the old ones,
                                // since the days may change and the reschedule cancels by them.
                                vUtils.cancelF1RuleByIndex(MainActivity.this, F1EditFlag);
                                // Stores the rule at position F1EditFlag+1. It reuses the rule's
                                // existing request code from vUtils, so its alarms keep the same
                                // identity.
                                vUtils.saveF1BS(MainActivity.this, ""+F1LabelET.getText(), ""+F1SelectedHour, ""+F1SelectedMinute,
                                        ""+F1SelectedDay, F1SelectedLabel, F1SelectedCode, "1", F1EditFlag + 1,
                                        vUtils.getRequestCodeFromF1ZeroIndex(MainActivity.this, F1EditFlag));

                                // Replaces the list entry at the same index so the row updates in
                                // place.
                                F1AL.set(F1EditFlag, new F1DataPack(new String[]{""+F1LabelET.getText(), ""+F1SelectedHour, ""+F1SelectedMinute,
                                        ""+F1SelectedDay, F1SelectedLabel, F1SelectedCode, "1", "0"}));
                            }
                            adapter1.notifyDataSetChanged();
                            BSB1.setState(BottomSheetBehavior.STATE_COLLAPSED);

                            // Alarms are rebuilt (turned off, then on) only while the main switch
                            // is on. With the switch off, the edited rule is just stored.
                            if (MainToggle.isChecked()) {
                                vUtils.mainToggleOffAndOn(MainActivity.this);
                            }
                        }
                    }
                }
            }
        });

        F1TimeBT = findViewById(R.id.f1timebt);
        F1TimeBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 24-hour clock is shown only when vUtils.isInAmerica is false.
                F1TimePickerDialog = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // The selection changes only when the user confirms. Cancelling the dialog
                        // leaves the previous hour, minute and button text.
                        F1TimeBT.setText(vUtils.getReadableTime(hourOfDay, minute, MainActivity.this));
                        F1SelectedHour = hourOfDay;
                        F1SelectedMinute = minute;
                    }
                }, F1SelectedHour, F1SelectedMinute, !vUtils.isInAmerica(MainActivity.this));
                F1TimePickerDialog.show();
            }
        });

        F2DialBT = findViewById(R.id.f2testbt);
        F2DialBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A code shorter than 2 characters, including an empty one, is rejected before
                // dialing.
                if(F2CodeET.getText().length()<2){
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.MainActNoCode), Toast.LENGTH_SHORT).show();
                }else{
                    // The long hint toast appears only the first time a code is tested. The flag
                    // is set right after it.
                    if(!vUtils.getBooleanFromSharedPrefs(MainActivity.this, "forwardingscheduler", "testedACodeOnce", false)){
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.MainActhavingTrouble), Toast.LENGTH_LONG).show();
                    }
                    vUtils.saveBooleanSharedPrefs(MainActivity.this, "forwardingscheduler", true, "testedACodeOnce", true);
                    vUtils.dialCode(MainActivity.this, F2CodeET.getText()+"");
                }
            }
        });

        //f1 code picker button
        F1CodeBT = findViewById(R.id.f1mmibt);
        F1CodeBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no codes exist, the user is told to create one first. Otherwise the picker
                // opens with the current code labels.
                if(vUtils.getCodeLabels(MainActivity.this).length==0){
                    Toast.makeText(MainActivity.this, "Create new code in \"CODES\" tab first", Toast.LENGTH_SHORT).show();
                }else{
                    labelDialog = new LabelDialog(vUtils.getCodeLabels(MainActivity.this), MainActivity.this);
                    labelDialog.show(getSupportFragmentManager(), "tag");
                }
            }
        });

        F1CancelBT = findViewById(R.id.f1cancel);
        F1CancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only collapses the sheet and keeps the fields. The next
                // floating-button press or list click refills them.
                BSB1.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        F2CancelBT = findViewById(R.id.f2cancel);
        F2CancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BSB2.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });



        //fragment2 - contact picker
        F2ContactsBT = findViewById(R.id.f2contacts);
        F2ContactsBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // Result 21894 only fills the code field from the picked number. It does not save
                // anything.
                startActivityForResult(contactPickerIntent, 21894);
            }
        });

        //fragment1 - weekday picker button
        F1ExceptBT = findViewById(R.id.f1daybt);
        F1ExceptBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                F1AL.trimToSize();
                DOTWPickerDialog dotwPickerDialog;
                // Chooses the days to pre-check in this order: the current selection, then all
                // days for a new rule, then the stored days of the rule being edited.
                if(!(F1SelectedDay.equalsIgnoreCase("0"))){
                    //has been previously touched and set
                    dotwPickerDialog = new DOTWPickerDialog(vUtils.binaryDayStringToArray(F1SelectedDay), vUtils.getDaysFullFromResources(MainActivity.this));
                }else{
                    //has not been previously set
                    if(F1EditFlag==-1){//new rule
                        dotwPickerDialog = new DOTWPickerDialog(vUtils.getFullBooleanArray(), vUtils.getDaysFullFromResources(MainActivity.this));
                    }else{//existing rule, use its stored days
                        dotwPickerDialog = new DOTWPickerDialog(vUtils.binaryDayStringToArray(F1AL.get(F1EditFlag).day), vUtils.getDaysFullFromResources(MainActivity.this));
                    }
                }

                dotwPickerDialog.show(getSupportFragmentManager(), "tag");
            }
        });

        //fragment2 - action outlets
        F2LabelET =findViewById(R.id.f2bset1);

        F2CodeET = findViewById(R.id.f2codeet);
        // While the code field is locked, a tap only explains how to unlock it. Unlocking is done
        // by a long press.
        F2CodeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!F2CodeETEditingEnabled){
                    Toast.makeText(MainActivity.this, R.string.second_bottomsheet_enable_code_editing, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The first long press makes the field focusable and enables the dial button. Returning
        // false leaves the long press unconsumed, so normal long-press handling still runs.
        F2CodeET.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(!F2CodeETEditingEnabled) {
                    F2CodeET.setFocusable(true);
                    F2CodeET.setFocusableInTouchMode(true);
                    F2CodeETEditingEnabled = true;
                    F2DialBT.setEnabled(true);
                }
                return false;
            }
        });

        F2SaveBT = findViewById(R.id.f2save);
        // Saves a code after checking that both the label and the code are non-empty. A new code
        // goes to position size+1 and an edited one to F2EditFlag+1. The third field is "" in both
        // cases.
        F2SaveBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(( ""+F2LabelET.getText() ).isEmpty()) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.MainActInputLabel), Toast.LENGTH_SHORT).show();
                }else{
                    if(( ""+F2CodeET.getText() ).isEmpty()) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.MainActNoCode), Toast.LENGTH_SHORT).show();
                    }else{
                        F2AL.trimToSize();
                        if(F2EditFlag==-1){
                            vUtils.saveF2BS(MainActivity.this, ""+F2LabelET.getText(), ""+F2CodeET.getText(), "", F2AL.size()+1);
                            F2AL.add(new F2DataPack(new String[]{""+F2LabelET.getText(), ""+F2CodeET.getText(), ""}));
                        }else{
                            vUtils.saveF2BS(MainActivity.this, ""+F2LabelET.getText(), ""+F2CodeET.getText(), "", F2EditFlag+1);
                            F2AL.set(F2EditFlag, new F2DataPack(new String[]{""+F2LabelET.getText(), ""+F2CodeET.getText(), ""}));
                        }
                        adapter2.notifyDataSetChanged();
                        BSB2.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        // Clears the fields so the next open starts blank. The floating button
                        // puts the template back into the code field.
                        blankBS2();
                    }
                }

            }
        });

    }

    void blankBS2(){
        F2LabelET.setText("");
        F2CodeET.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // 21894 fills the open code sheet and enables the dial button. The hint then says
            // either to add a label and save, or just to save.
            if (requestCode == 21894) {
                if (resultCode == RESULT_OK) {
                    Uri contactUri = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        copiedNumber = cursor.getString(numberIndex);
                        copiedNumber = vUtils.convertPhoneNumberToMMIFriendlyFormat(copiedNumber);
                        // String.replace swaps every occurrence of vUtils.phoneNumberSymbol in the
                        // carrier template for the formatted number.
                        F2CodeET.setText(vUtils.carrierSpecificActivationTemplate.replace(vUtils.phoneNumberSymbol, copiedNumber));
                        F2DialBT.setEnabled(true);
                        // A label shorter than 2 characters counts as missing, so the hint asks
                        // for one.
                        if (F2LabelET.getText().length() < 2) {
                            F2HintTV.setText(R.string.second_bottomsheet_give_it_a_label_and_save);
                        } else {
                            F2HintTV.setText(R.string.second_bottomsheet_please_save);
                        }
                    }
                    if (cursor != null) cursor.close();
                    // Set on any OK result, even when no number was read. The set-destination
                    // drawer item checks this flag to skip its permission request.
                    vUtils.saveBooleanSharedPrefs(this, "forwardingscheduler", true, "hasSuccededInGettingContacts", true);
                }
            }
            // 21893 turns the picked contact into a new code and selects that code in the rule
            // sheet, all in one step.
            if (requestCode == 21893) {//force forward adder
                if (resultCode == RESULT_OK) {
                    Uri contactUri = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        copiedNumber = cursor.getString(numberIndex);

                        copiedNumber = vUtils.convertPhoneNumberToMMIFriendlyFormat(copiedNumber);
                        F2CodeET.setText(vUtils.carrierSpecificActivationTemplate.replace(vUtils.phoneNumberSymbol, copiedNumber));
                    }
                    if (cursor != null) cursor.close();

                    // A second query on the same URI reads the display name, which is used for the
                    // labels.
                    projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                    cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String contactName = cursor.getString(nameIndex);
                        //input into f2 label, f2 save, f1 bt and f1 label
                        F2LabelET.setText(getResources().getString(R.string.MainActForwardTo) + contactName + " " + getResources().getString(R.string.MainActivityForwardToSuffix));
                        F1CodeBT.setText(contactName);
                        F1SelectedLabel = contactName;

                        vUtils.getCompleteALWithF2Datapacks(this).trimToSize();
                        // Set to -1 so the Save below appends a new code, even if an existing code
                        // was open for editing.
                        F2EditFlag = -1; //a new code, even if a code was opened for editing before
                        // Runs the code sheet's Save handler immediately. It checks the label and
                        // code, stores the code at the end, appends it to F2AL, collapses the
                        // sheet and blanks its fields.
                        F2SaveBT.callOnClick();
                        // The newly saved code is the last one in the freshly loaded list. For
                        // example, with 3 codes before, the save goes to position 4, the list size
                        // becomes 4, and zero-based index 3 supplies the rule's code.
                        F1SelectedCode = vUtils.getMMICodeForZeroIndex(this, vUtils.getCompleteALWithF2Datapacks(this).size() - 1);
                        // A rule label shorter than 3 characters is replaced with the "forward to"
                        // text. A longer label the user typed is kept.
                        if (F1LabelET.getText().length() < 3) {
                            F1LabelET.setText(getResources().getString(R.string.MainActForwardTo) + contactName + " " + getResources().getString(R.string.MainActivityForwardToSuffix));
                        }
                    }
                    if (cursor != null) cursor.close();
                    vUtils.saveBooleanSharedPrefs(this, "forwardingscheduler", true, "hasSuccededInGettingContacts", true);

                }
            }

            // 21895 only remembers the picked number and name in shared prefs as the quick-forward
            // destination. No code is dialed here.
            if(requestCode==21895){//instant forward contact
                if (resultCode == RESULT_OK) {
                    Uri contactUri = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String number = cursor.getString(numberIndex);
                        vUtils.saveStringSharedPrefs(MainActivity.this, "forwardingscheduler", number, "DrawerContactNumber", true);
                    }
                    if (cursor != null) cursor.close();

                    projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                    cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String contactName = cursor.getString(nameIndex);
                        vUtils.saveStringSharedPrefs(MainActivity.this, "forwardingscheduler", contactName, "DrawerContactName", true);
                    }
                    if (cursor != null) cursor.close();
                    vUtils.saveBooleanSharedPrefs(this, "forwardingscheduler", true, "hasSuccededInGettingContacts", true);

                }
            }

            // 21812 stores the destination in the same way as 21895 and then dials the activation
            // code at once. If no number row is found, the number stays "" and the formatted empty
            // string fills the template.
            if(requestCode==21812){//save the contact and activate forwarding to it right away
                if(resultCode== RESULT_OK) {
                    String number = "";
                    Uri contactUri = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        number = cursor.getString(numberIndex);
                        vUtils.saveStringSharedPrefs(MainActivity.this, "forwardingscheduler", number, "DrawerContactNumber", true);
                    }
                    if (cursor != null) cursor.close();

                    projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                    cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String contactName = cursor.getString(nameIndex);
                        vUtils.saveStringSharedPrefs(MainActivity.this, "forwardingscheduler", contactName, "DrawerContactName", true);
                    }
                    if (cursor != null) cursor.close();

                    vUtils.incrementDebuggingLogIfNeeded("Manual Activation", this);
                    //activating the rule on the quick action
                    vUtils.dialCode(MainActivity.this, vUtils.carrierSpecificActivationTemplate.replace(vUtils.phoneNumberSymbol, vUtils.convertPhoneNumberToMMIFriendlyFormat(number)));
                    Toast.makeText(MainActivity.this, R.string.DrawerToastActivating, Toast.LENGTH_SHORT).show();
                    vUtils.saveBooleanSharedPrefs(this, "forwardingscheduler", true, "hasSuccededInGettingContacts", true);

                }
            }
        }catch(Exception e){
            // Shows the exception's own text to the user.
            Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
    
    //UI PREPARATION
    void setUpUI(){
        //drawer non-main stuff
        drawerLayout = findViewById(R.id.drawer);

        // The toolbar becomes the action bar so the drawer toggle below can place its icon there.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.hideOverflowMenu();

        // Both the open and the close accessibility descriptions use the same string resource.
        DrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.bdathr_fri, R.string.bdathr_fri);
        drawerLayout.addDrawerListener(DrawerToggle);
        // Syncs the toggle's indicator with the drawer's current state once the drawer listener is
        // in place.
        DrawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer item taps are routed to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
    
        FABPlus = findViewById(R.id.fab);
        FABPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both edit flags are reset, so whichever Save runs next adds a new entry instead
                // of overwriting one.
                F2EditFlag = -1;
                F1EditFlag = -1;
                // The original text colors are captured only on the first press, before
                // vUtils.blinkThisButton is first called with them.
                if(!collectedTextColor){
                    CSL = F2ContactsBT.getTextColors();
                    collectedTextColor = true;
                }
                // Page 0 is the rules tab. Any other page means the codes tab.
                if (viewPager.getCurrentItem() == 0) {
                    //make a new f1 bottom sheet here
                    F1SelectedHour = 12;
                    F1SelectedMinute = 0;
                    F1SelectedCode = "";
                    F1SelectedLabel = "";
                    F1TimeBT.setText(vUtils.getReadableTime(12, 0, MainActivity.this));
                    F1LabelET.setText("");
                    // All seven days are selected, which matches the "every day" text set on the
                    // next statement.
                    F1SelectedDay = "1111111";
                    F1ExceptBT.setText(R.string.main_everyday);
                    F1CodeBT.setText(R.string.main_notset);
                    BSB1.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    //make a new f2 bottom sheet here
                    if(adapter2!=null){
                        adapter2.notifyDataSetChanged();
                    }
                    F2HintTV.setVisibility(View.VISIBLE);
                    vUtils.blinkThisButton(F2ContactsBT, CSL);
                    // The dial button stays disabled until a contact fills the code or a long
                    // press unlocks the field.
                    F2DialBT.setEnabled(false);
                    F2HintTV.setText(R.string.second_bottomsheet_select_destination_phone_number);
                    // The code field starts as the raw carrier template, still containing the
                    // phone-number symbol until a contact is picked.
                    F2CodeET.setText(vUtils.carrierSpecificActivationTemplate);
                    F2LabelET.setText("");
                    BSB2.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });


    }
    
    //f2 clicked
    @Override
    public void onF2Clicked(int index){
        // A click on the first code does nothing, so that code can never be opened for editing
        // here.
        if(index!=0){//do not allow edits to the first data pack
            F2HintTV.setVisibility(View.GONE);
            BSB2.setState(BottomSheetBehavior.STATE_EXPANDED);
            // Existing codes can be test-dialed right away, unlike a new code.
            F2DialBT.setEnabled(true);
            F2LabelET.setText(F2AL.get(index).label);
            F2CodeET.setText(F2AL.get(index).rawcode);
            F2EditFlag = index;
        }
    }
    
    //f1 clicked
    @Override
    public void onF1Clicked(int index){
        // Copies every field of the chosen rule into both the sheet and the selection state.
        // Pressing Save without changes therefore rewrites the same values.
        F1EditFlag = index;
        BSB1.setState(BottomSheetBehavior.STATE_EXPANDED);
        F1LabelET.setText(F1AL.get(index).label);
        F1TimeBT.setText(vUtils.getReadableTime(F1AL.get(index).hourToTriggerAt, F1AL.get(index).minuteToTriggerAt, this));
        F1SelectedCode = F1AL.get(index).rawCompleteCode;
        // The stored day string is turned into a boolean array and then into readable day names
        // for the button.
        F1ExceptBT.setText(vUtils.binaryDayArrayToHumanReadable(vUtils.binaryDayStringToArray(F1AL.get(index).day), this));
        F1CodeBT.setText(F1AL.get(index).mmiLabel);
        F1SelectedDay = F1AL.get(index).day;
        F1SelectedLabel = F1AL.get(index).mmiLabel;
        F1SelectedHour = F1AL.get(index).hourToTriggerAt;
        F1SelectedMinute = F1AL.get(index).minuteToTriggerAt;
    }

    //f1+f2 delete
    @Override
    public boolean onContextItemSelected(MenuItem item){//deletes a rule or code, or offers to disable forwarding (f2 item with index 0)
        // The menu item's group id is used as the zero-based list index, and the current pager
        // page decides whether a rule or a code is removed.
        if(viewPager.getCurrentItem()==0){
            //delete the f1 rule
            vUtils.cancelF1RuleByIndex(MainActivity.this, item.getGroupId());
            F1AL.remove(item.getGroupId());
            adapter1.notifyItemRemoved(item.getGroupId());
            // Storage positions are 1-based, so index+1 removes the matching stored rule.
            vUtils.removeF1BS(MainActivity.this, item.getGroupId()+1);
            BSB1.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // The rules after the removed one move up a place, so their alarms are set again
            // with their new index, as Save does.
            if (MainToggle.isChecked()) {
                vUtils.mainToggleOffAndOn(MainActivity.this);
            }

        }else{
            // The first code cannot be deleted. Instead, a dialog offers to disable call
            // forwarding.
            if(item.getGroupId()==0){
                //the first code can't be deleted, offer to disable forwarding instead
                new DisableCallForwardingFromF2Dialog().show(getSupportFragmentManager(),"a");
            }else {
                //delete the f2 code
                BSB2.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // Removes the code from the list, the adapter and storage at position index+1.
                // Rules that refer to this code are not changed in this method.
                F2AL.remove(item.getGroupId());
                adapter2.notifyItemRemoved(item.getGroupId());
                vUtils.removeF2BS(MainActivity.this, item.getGroupId()+1);
            }
        }
        // Returns the result of the superclass call.
        return super.onContextItemSelected(item);
    }

    void setUpBSBehaviorOnTabChange(){
        // Whenever the pager's scroll state changes, the sheet that belongs to the other tab is
        // collapsed, so a sheet never stays open over the wrong list.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (viewPager.getCurrentItem() == 0) {
                    BSB2.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                else {
                    BSB1.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                super.onPageScrollStateChanged(state);
            }
        });
    }
    
    void setUpAds(){

    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item){
        int id = item.getItemId();
        if(id == R.id.drawerVending){
            // Users who have already purchased get a toast instead of the purchase screen.
            if(vUtils.hasTheUserPurchasedTheApp(this)){
                Toast.makeText(MainActivity.this, R.string.vendingactivity_alreadyown, Toast.LENGTH_LONG).show();
            }else{
                startActivity(new Intent(this, VendingActivityNew.class));
            }
        }else if(id == R.id.drawerSettings) {
            startActivity(new Intent(this, SettsActivity.class));
        }else if(id == R.id.drawerToggle){
            //edit the text on that menuitem based on the onclick
            if(MainToggle.isChecked()){
                NavigationView navigationView = findViewById(R.id.nav_view);
                MenuItem toggleItem = navigationView.getMenu().findItem(R.id.drawerToggle);
                toggleItem.setTitle(R.string.DrawerToggleOn);
                MainToggle.toggle();
            }else{
                NavigationView navigationView = findViewById(R.id.nav_view);
                MenuItem toggleItem = navigationView.getMenu().findItem(R.id.drawerToggle);
                toggleItem.setTitle(R.string.DrawerToggleOff);
                MainToggle.toggle();
            }
        }else if(id == R.id.drawerFAQ){
            startActivity(new Intent(this, QuestionMarkActivity.class));

        }else if(id == R.id.drawerInstaForward){
            //if the contact has been set already, quick forward, else ask for a destination first
            String number = vUtils.getStringFromSharedPrefs(MainActivity.this, "forwardingscheduler", "DrawerContactNumber", "NOTSET");
            if(number.equalsIgnoreCase("NOTSET")){
                new InstaForwardManagerFirstTimeDialog().show(getSupportFragmentManager(), "tag");
            }else{
                vUtils.incrementDebuggingLogIfNeeded("Manual Activation", this);
                // Reads the stored number again, formats it, puts it into the carrier template and
                // dials the result.
                vUtils.dialCode(MainActivity.this, vUtils.carrierSpecificActivationTemplate.replace(vUtils.phoneNumberSymbol, vUtils.convertPhoneNumberToMMIFriendlyFormat(vUtils.getStringFromSharedPrefs(MainActivity.this, "forwardingscheduler", "DrawerContactNumber", ""))));

                Toast.makeText(MainActivity.this, R.string.DrawerToastActivating, Toast.LENGTH_SHORT).show();
            }

        }else if(id == R.id.drawerInstaUnForward){
            vUtils.incrementDebuggingLogIfNeeded("Manual Deactivation", this);

            // Dials the stored carrier deactivation code, with "##21#" as the default. If the
            // stored code is shorter than 2 characters, the first code in F2AL is dialed instead.
            if(vUtils.getStringFromSharedPrefs(MainActivity.this, "forwardingscheduler", "carrierSpecificDeactivationCode", "##21#").length()<2 && F2AL!=null) {
                vUtils.dialCode(MainActivity.this, F2AL.get(0).rawcode);
            }else{
                vUtils.dialCode(MainActivity.this, vUtils.getStringFromSharedPrefs(MainActivity.this, "forwardingscheduler", "carrierSpecificDeactivationCode", "##21#"));
            }
            Toast.makeText(MainActivity.this, R.string.DrawerToastDeactivating, Toast.LENGTH_SHORT).show();
        }else if(id == R.id.drawerInstaForwardSetDestination){

            // The contacts permission is requested only on Android 13 and later, only when it is
            // not yet granted, and only if no contact pick has ever succeeded. Request 66 opens
            // the same dialog once the user answers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED && !vUtils.getBooleanFromSharedPrefs(MainActivity.this, "forwardingscheduler", "hasSuccededInGettingContacts", false)) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.READ_CONTACTS}, 66);
            }else{
                new InstaForwardManagerDialog().show(getSupportFragmentManager(), "tag");
            }


        } else if (id == R.id.drawerEmail){
            // ACTION_SENDTO with a bare mailto URI limits the choice to email apps. The subject
            // ends with the current carrier, as returned by vUtils.getCurrentCarrier.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            String[] to = {"feedback@support.example"};
            String subject = getResources().getString(R.string.MailSubjectPrefix)+ vUtils.getCurrentCarrier(MainActivity.this);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // If no app can handle the intent, a toast is shown instead of starting an activity.
            if (emailIntent.resolveActivity(getPackageManager()) != null) startActivity(emailIntent);
            else Toast.makeText(this, R.string.NoMailApp, Toast.LENGTH_LONG).show();
        }
        // Closes the drawer after every item, including ones that open a dialog or another screen.
        drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }
}
