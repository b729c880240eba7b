/*
 * Settings screen. onCreate inflates the layout, then setOnClickListeners finds each control,
 * fills it from values vUtils reads from shared preferences, and wires it either to save a change
 * or to open a dialog. The check boxes save on every toggle. The buttons open the SIM,
 * retry-interval, retry-count and developer dialogs, and the redetect button only triggers one
 * boolean preference write.
 */
package com.ixrovia.forwardingscheduler;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixrovia.forwardingscheduler.ui.main.DeveloperPanelDialog;
import com.ixrovia.forwardingscheduler.ui.main.IntervalPickerDialog;
import com.ixrovia.forwardingscheduler.ui.main.RetryCountDialog;
import com.ixrovia.forwardingscheduler.ui.main.SIMCardPickerDialog;

public class SettsActivity extends AppCompatActivity {

    public Button DualSIMBT;
    public CheckBox EnableDeferring;
    public CheckBox Showcodes;
    public Button DeferringIntervalBT;
    public Button DeferringCountBT;
    public Button RedetectBT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // setOnClickListeners uses findViewById, so it must run after setContentView or every
        // lookup would return null.
        setOnClickListeners();
    }

    public void setOnClickListeners(){

        DualSIMBT = findViewById(R.id.settsDualSimButton);
        if (vUtils.isUsingDefaultTelephonyManager(this)){
            //with the default telephony manager, no particular SIM card is chosen
            DualSIMBT.setText(R.string.SettsActivityDefaultSImDefault);
        } else {
            // The stored slot index is zero-based and shown one-based, e.g. a saved index 0 gives
            // the label SIM 1.
            DualSIMBT.setText("" + "SIM " + (vUtils.getPreferredSIMSlotIndex(this) + 1));
        }
        DualSIMBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //get permission
                vUtils.getDualSIMPermissionIfNeeded(SettsActivity.this);

                //check again; if permission granted, proceed
                if (ContextCompat.checkSelfPermission(SettsActivity.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                    // If the permission is still missing right after the request call, the tap
                    // ends here without a message; the picker opens on a later tap once it has
                    // been granted.
                    return;
                }

                //the SIM card picker is only shown while airplane mode is off
                if (!vUtils.isAirplaneModeOff(SettsActivity.this)){
                    Toast.makeText(SettsActivity.this, R.string.SettsActivityPleaseTurnOffPlaneMode, Toast.LENGTH_SHORT).show();
                }
                else {
                    // The picker gets the SIM count, the index to preselect and the label for the
                    // default choice, and is shown through the support fragment manager.
                    new SIMCardPickerDialog(vUtils.getNumberOfSIMCardsAvailable(SettsActivity.this),
                            vUtils.getCurrentIndexForSimPickerDialog(SettsActivity.this),
                            getResources().getString(R.string.SettsActivityDefaultSImDefault)).show(getSupportFragmentManager(), "tag");
                }
            }
        });

        EnableDeferring = findViewById(R.id.enabledeferringcb);
        // The saved value is applied before the listener is attached, so loading it does not
        // trigger a redundant save.
        EnableDeferring.setChecked(vUtils.getEnableIntervalSettingFromSharedPrefs(this));
        EnableDeferring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                vUtils.saveEnableIntervalSettingInSharedPrefs(SettsActivity.this, isChecked);
            }
        });

        Showcodes = findViewById(R.id.enablecodescb);
        // As with the deferring box, the saved state is set first so that attaching the listener
        // afterwards doesn't write it back.
        Showcodes.setChecked(vUtils.getCodeTabVisibleFromSharedPrefs(this));
        Showcodes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                vUtils.saveCodeTabVisibleInSharedPrefs(SettsActivity.this, isChecked);
                // The new value is only stored here; nothing on this screen changes, and the toast
                // asks the user to restart.
                Toast.makeText(SettsActivity.this, R.string.SettsActivityPleaseRestart, Toast.LENGTH_SHORT).show();
            }
        });

        DeferringIntervalBT = findViewById(R.id.deferringintervalbt);
        // The label is the saved interval, a space, then the minutes string, e.g. a saved 15 gives
        // 15 followed by that word.
        DeferringIntervalBT.setText("" + vUtils.getRetryIntervalSettingFromSharedPrefs(this) + " " + getResources().getString(R.string.SettsActivityMinutes));
        DeferringIntervalBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new IntervalPickerDialog().show(getSupportFragmentManager(), "tag");
            }
        });

        DeferringCountBT = findViewById(R.id.deferringlimitbt);
        // The retry limit is shown as a bare number; the label is set only when this screen builds
        // its controls.
        DeferringCountBT.setText("" + vUtils.getRetryCountSettingFromSharedPrefs(this));
        DeferringCountBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RetryCountDialog().show(getSupportFragmentManager(), "tag");
            }
        });

        RedetectBT = findViewById(R.id.redetectbt);
        RedetectBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a preference write happens here; the toast confirms it, and no control on
                // the screen is refreshed.
                vUtils.saveBooleanSharedPrefs(SettsActivity.this, "forwardingscheduler", true, "uglyRedetectCarrierHack", false);
                Toast.makeText(SettsActivity.this, getResources().getString(R.string.SettsActivityDone), Toast.LENGTH_SHORT).show();
            }
        });

        // This button is looked up inline rather than kept in a field, since nothing else here
        // touches it.
        findViewById(R.id.developersettingsbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeveloperPanelDialog().show(getSupportFragmentManager(), "tag");
            }
        });

    }
}
