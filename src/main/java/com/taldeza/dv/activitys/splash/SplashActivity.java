/*
 * Shows the start screen and sends the user on once the privacy policy and user agreement are
 * accepted. If acceptance is already stored, a delayed task opens the next screen after 1200 ms.
 * Otherwise the policy dialog appears on each resume until the user agrees, or cancels, which
 * closes the screen. Checking the agree box, pressing agree in the dialog and the delayed task all
 * reach one of two static helpers, chosen by AppSettings.testMode. True opens DeviceScanActivity
 * and false opens DeviceManagerActivity, and each helper finishes this activity after starting the
 * next one.
 */
package com.taldeza.dv.activitys.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.BaseActivity;

import com.amap.api.col._3sl.SingleValueHolder;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.Utility;

import dialog.PolicyDialog;

import guard.ActivityGuard;

import settings.AppSettings;

import device.DeviceInitializer;

import logging.FileLogger;

import config.CameraConfig;

public class SplashActivity extends BaseActivity {

    /**
     * Used only as the index of the first entry in grantResults.
     */
    public static final int DEFAULT_ACTION = 0;
    public CheckBox agreeCheckBox;
    public TextView agreementLink;
    public Handler handler;
    /**
     * Created lazily by showPolicyDialog and then reused, so its click listeners are assigned
     * once.
     */
    public PolicyDialog policyDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aigz_welcome);
        g_2.l("SplashActivity", "onCreate");
        ImageView guideView = findViewById(R.id.guide_iv);

        if (!ActivityGuard.isChinese(this)) {// 非国内版本
            getResources().getConfiguration().locale.getLanguage().endsWith("vi");
        }

        guideView.setImageResource(R.drawable.pic_start_page);

        agreeCheckBox = findViewById(R.id.checkBox);
        agreementLink = findViewById(R.id.tv_xieyi);
        TextView appVersionTextView = findViewById(R.id.appVersion);
        if (appVersionTextView != null) {
            appVersionTextView.setText(getString(R.string.app_version) + ActivityGuard.getVersionName(getApplicationContext()));
        }

        final Boolean agreed = CameraUtils.isAgreed(getApplicationContext());

        // The stored state is applied before the listener is attached, so restoring a checked box
        // does not itself trigger navigation.
        agreeCheckBox.setChecked(agreed);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking also stores the refusal; only checking navigates.
                CameraUtils.setAgreed(getApplicationContext(), isChecked);
                if (isChecked) {
                    // Cancels the delayed start posted below, which may still be pending when
                    // acceptance was already stored, so the next screen is not opened twice.
                    handler.removeCallbacksAndMessages(null);
                    if (AppSettings.testMode) {
                        startDeviceScan(SplashActivity.this);
                    } else {
                        startDeviceManager(SplashActivity.this);
                    }
                }
            }
        });

        agreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPolicyDialog();
            }
        });

        handler = new Handler();

        // A stored scan mode of 0 makes testMode false, so the device manager opens. Any other
        // value, e.g. 1, makes it true and routes to the device scan screen.
        boolean no_set = (CameraUtils.getScanMode(getApplicationContext()) == 0);
        AppSettings.testMode = !no_set;

        if (agreed) {
            // testMode is read when the task fires, not when it is posted.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppSettings.testMode) {
                        startDeviceScan(SplashActivity.this);
                    } else {
                        startDeviceManager(SplashActivity.this);
                    }
                }
            }, 1200);
        }

        CameraConfig configHolder = Utility.cameraDevice.streamConfig;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.getString("photo_resolution", "1080P");
        // Copies the stored download_video choice into the shared camera's stream configuration,
        // or "Small" when none is stored.
        configHolder.streamSize = preferences.getString("download_video", "Small");
        preferences.getString("preview_video", "Small");
        preferences.getBoolean("sound_prompt", true);
    }

    @Override
    public void onPermissionDenied() {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        g_2.l("SplashActivity", "权限被允许");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // With acceptance stored, this always opens DeviceManagerActivity regardless of testMode,
        // and closes this screen.
        if (CameraUtils.isAgreed(getApplicationContext())) {
            Intent intent = new Intent();
            intent.setClass(this, DeviceManagerActivity.class);
            startActivity(intent);
            finish();
        } else {
            // An empty result array, as when the request is interrupted, does nothing; only a
            // denial of the first permission reopens the policy dialog.
            if (grantResults.length > 0) {
                int grantResult = grantResults[DEFAULT_ACTION];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    showPolicyDialog();
                }
            }
        }
    }

    /**
     * Called from onResume, the agreement link and a denied permission, so the dialog is built
     * once and shown only while it is not already added.
     */
    public void showPolicyDialog() {
        if (policyDialog == null) {
            policyDialog = PolicyDialog.newInstance(getString(R.string.privacy_policy_and_user_agreement), getString(R.string.aigz_not_used), getString(R.string.agree));
            policyDialog.onCancelClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            };
            policyDialog.onAgreeClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CameraUtils.setAgreed(getApplicationContext(), true);
                    // setAgreed has just run, so in effect this tests Utility.isReady; the flag
                    // stops device, storage and file-logger setup from running again on a later
                    // agreement.
                    if (CameraUtils.isAgreed(getApplicationContext()) && !Utility.isReady) {
                        DeviceInitializer.init(getApplicationContext());
                        Utility.initStorage(getApplicationContext());
                        FileLogger.init(getApplicationContext());
                        Utility.isReady = true;
                    }

                    if (AppSettings.testMode) {
                        startDeviceScan(SplashActivity.this);
                    } else {
                        startDeviceManager(SplashActivity.this);
                    }
                }
            };
            policyDialog.onUserAgreementClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, AgreenActivity.class);
                    intent.putExtra("agreement", 2);
                    startActivity(intent);
                }
            };
            policyDialog.onPrivacyPolicyClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent infoIntent = new Intent();
                    infoIntent.setClass(SplashActivity.this, AgreenActivity.class);
                    infoIntent.putExtra("agreement", 1);
                    startActivity(infoIntent);
                }
            };
        }
        if (!policyDialog.isAdded()) {
            policyDialog.show(getFragmentManager(), null);
            // Runs the show transaction at once so isAdded is true right away, which stops a quick
            // second call from adding the dialog twice.
            getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        g_2.l("SplashActivity", "onResume");
        // Every resume without stored acceptance shows the dialog again, including the return from
        // AgreenActivity.
        if (!CameraUtils.isAgreed(getApplicationContext())) {
            showPolicyDialog();
        }

    }

    @Override
    public void onDestroy() {
        // Drops the pending delayed start so it cannot open a screen after this activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Finishing after starting removes the splash from the back stack, so pressing back does not
     * return here.
     */
    public static void startDeviceScan(SplashActivity splashActivity) {
        Intent intent = new Intent();
        intent.setClass(splashActivity, DeviceScanActivity.class);
        splashActivity.startActivity(intent);
        splashActivity.finish();
    }

    public static void startDeviceManager(SplashActivity splashActivity) {
        Intent intent = new Intent();
        intent.setClass(splashActivity, DeviceManagerActivity.class);
        splashActivity.startActivity(intent);
        splashActivity.finish();
    }

}
