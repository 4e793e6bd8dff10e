/*
 * Shows two switches bound to LockPreferences, one for lock screen learning and one for the
 * keyguard option. Each switch starts from the stored value and writes every change straight back.
 * After a change it also starts the lock screen service if that service is not already running.
 */
package com.edu.learnjanpanese.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.edu.learnjanpanese.Utils.LockPreferences;
import com.edu.learnjanpanese.Utils.ServiceUtils;
import com.edu.learnjanpanese.service.LockScreenService;
import com.janpanese.edulearn.R;

public class Setting extends AppCompatActivity {

    Switch enableSwitch, keyguardSwitch;
    private Intent serviceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViews();
        serviceIntent = new Intent(this, LockScreenService.class);
        enableSwitch.setChecked(LockPreferences.isLockEnabled(this));
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning learning on or off also resets the locking-screen flag to false.
                LockPreferences.setLockEnabled(Setting.this, isChecked);
                LockPreferences.setLockingScreen(Setting.this, false);
                if (!ServiceUtils.isServiceRunning(Setting.this, LockScreenService.class.getName())) {
                    startService(serviceIntent);
                }
            }
        });

        keyguardSwitch.setChecked(LockPreferences.isKeyguardLocked(this));
        keyguardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockPreferences.setKeyguardLocked(Setting.this, isChecked);
                if (!ServiceUtils.isServiceRunning(Setting.this, LockScreenService.class.getName())) {
                    startService(serviceIntent);
                }
            }
        });

    }

    /**
     * Also wires up the toolbar, so it must run after setContentView.
     */
    public void findViews() {
        enableSwitch = findViewById(R.id.mySwitchEnable);
        keyguardSwitch = findViewById(R.id.mySwitchKeyguard);
        setupToolbar();

    }


    /**
     * The toolbar's back view behaves like the system back button.
     */
    private void setupToolbar() {

        ((TextView) findViewById(R.id.category_name)).setText("Setting");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


}
