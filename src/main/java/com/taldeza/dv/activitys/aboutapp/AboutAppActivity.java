/*
 * Shows the About screen: the app version and build label parsed from the package version name,
 * the camera's firmware version and package, and a privacy-agreement dialog. The upgrade row's
 * click handler first clears the red-dot flag. It then requires network access and a non-device
 * Wi-Fi connection before asking AppUpgradeManager to check for a new version. The result comes
 * back through UpgradeStateListener, which posts ShowUpgradeDialogTask or ShowLatestVersionTask to
 * the UI thread. NetworkErrorHandler holds the activity only weakly and turns one message code
 * into a toast.
 */
package com.taldeza.dv.activitys.aboutapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.prirolix.base.ui.Cicle;

import java.lang.ref.WeakReference;

import settings.AppSettings;
import listeners.BackClickListener;
import listeners.PolicyExitListener;
import listeners.PolicyJumpToListener;
import listeners.PolicyLeftClickListener;
import listeners.PolicyRightClickListener;
import logging.FileLogger;
import guard.ActivityGuard;
import dialog.PolicyDialog;
import prefs.PreferenceUtil;
import app.activity.BaseActivity;
import upgrade.AppUpgradeManager;
import upgrade.UpgradeListener;

public class AboutAppActivity extends BaseActivity {
    //描述布局中的控件
    public TextView clientVersionView;
    public TextView firmwareVersionView;
    public TextView buildDateView;
    public RelativeLayout checkUpgradeLayout;
    public Cicle redDot;

    public LinearLayout privacyAgreementLayout;

    public PackageManager packageManager;
    public WifiManager wifiManager;
    public TextView firmwarePkgView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_about_client);

        new NetworkErrorHandler(this);

        packageManager = getPackageManager();

        //获取布局中的相关控件
        clientVersionView = (TextView) findViewById(R.id.textClientVersion);
        firmwareVersionView = (TextView) findViewById(R.id.textFirmwareVersion);
        firmwarePkgView = (TextView) findViewById(R.id.textFirmwarePkg);
        buildDateView = (TextView) findViewById(R.id.textBuildDate);
        TextView checkUpdateView = (TextView) findViewById(R.id.textCheckUpdate);
        checkUpgradeLayout = (RelativeLayout) findViewById(R.id.layoutCheckUpgrade);
        redDot = (Cicle) findViewById(R.id.redDot);
        privacyAgreementLayout = (LinearLayout) findViewById(R.id.layout_xieyi);

        // The stored Boolean under this key defaults to false when absent and decides whether the
        // red dot starts visible.
        boolean hasUpgraded = (Boolean) PreferenceUtil.getValue(
                getApplicationContext(), "redbot_app_check_upgrade", false);
        //hasUpgraded为true时显示小红点，否则隐藏小红点
        redDot.setVisibility(hasUpgraded ? View.VISIBLE : View.GONE);

        checkUpgradeLayout.setVisibility(View.GONE);

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String packageVersion = packageInfo.versionName;
            // The version name is split at its first underscore, e.g. "build7_1.2.3" shows
            // "build7" as the build date and "1.2.3" as the version; with no underscore, or one at
            // index 0, both labels keep their layout text.
            int lineIndex = packageVersion.indexOf('_');
            if (lineIndex > 0) {
                String date = packageVersion.substring(0, lineIndex);
                String version = packageVersion.substring(lineIndex + 1);
                clientVersionView.setText(version);
                buildDateView.setText(date);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // TextUtils.isEmpty treats null and empty alike, and either shows the not-connected string
        // instead.
        String firmwareVersion = CameraUtils.getFirmwareVersion(this);
        firmwareVersionView.setText(TextUtils.isEmpty(firmwareVersion) ?
                getString(R.string.btn_un_connect) : firmwareVersion);

        String firmwarePkg= CameraUtils.getFirmwarePackage(this);
        firmwarePkgView.setText(TextUtils.isEmpty(firmwareVersion) ?
                getString(R.string.btn_un_connect) : firmwarePkg);

        TextView textView = this.findViewById(R.id.title_content);
        textView.setText(R.string.about_app);
        g_2.l("AboutAppActivity", "initTitle()" + textView.getText().toString());
        RelativeLayout backLayout = this.findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new BackClickListener(this));


        // upgradeClickListener is set by a field initializer, so it already exists when onCreate
        // runs.
        checkUpgradeLayout.setOnClickListener(upgradeClickListener);


        privacyAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The policy dialog is built once per activity and reused; its four buttons get
                // listeners bound to this activity.
                if (upgradeDialog == null) {
                    upgradeDialog = PolicyDialog.newInstance(getString(R.string.privacy_policy_and_user_agreement), getString(R.string.not_used),  getString(R.string.agree));
                    upgradeDialog.onUserAgreementClick = new PolicyLeftClickListener(AboutAppActivity.this);
                    upgradeDialog.onPrivacyPolicyClick = new PolicyRightClickListener(AboutAppActivity.this);
                    upgradeDialog.onCancelClick = new PolicyExitListener(AboutAppActivity.this);
                    upgradeDialog.onAgreeClick = new PolicyJumpToListener(AboutAppActivity.this);
                }

                // isAdded guards against showing the same fragment twice;
                // executePendingTransactions commits the show at once, so a quick second tap
                // already sees it added.
                if(!upgradeDialog.isAdded()) {
                    upgradeDialog.show(getFragmentManager(), null);
                    getFragmentManager().executePendingTransactions();
                }
            }
        });

    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Appends an entry to logUrl.txt each time the screen resumes, not just on first creation.
        FileLogger.logToFile("AboutAppActivity", "进入关于客户端", "logUrl.txt");
    }

    final class UpgradeClickListener implements View.OnClickListener {
        final class UpgradeStateListener implements UpgradeListener {

            @Override
            public void onNewVersion() {
                // Dialog and toast work is posted with runOnUiThread rather than done here, so it
                // happens on the UI thread whatever thread calls back.
                runOnUiThread(new ShowUpgradeDialogTask(this));
            }

            @Override
            public void onLatestVersion() {
                runOnUiThread(new ShowLatestVersionTask(this));
                // The three flags are cleared right away on the calling thread, while the toast
                // runs later on the UI thread.
                PreferenceUtil.setNewVersionFlag(
                        getApplicationContext(), false);
                PreferenceUtil.setUpgradeNotified(getApplicationContext(), false);
                PreferenceUtil.setCheckUpgradeRedDot(getApplicationContext(), false);
            }

            /**
             * Start, error and cancel are ignored, so a failed check gives no feedback on this
             * screen.
             */
            @Override
            public void onStart() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onCancel() {

            }

            /**
             * Lets the posted tasks, which are separate classes, reach the outer activity.
             */
            public AboutAppActivity getActivity() {
                return AboutAppActivity.this;
            }
        }

        @Override
        public void onClick(View v) {

            // The red-dot flag is cleared and the stored value re-read before the network checks,
            // so the dot is refreshed on every tap even when no check follows.
            PreferenceUtil.setCheckUpgradeRedDot(getApplicationContext(), false);
            boolean hasUpgraded = (Boolean) PreferenceUtil.getValue(
                    getApplicationContext(), "redbot_app_check_upgrade", false);
            redDot.setVisibility(hasUpgraded ? View.VISIBLE : View.GONE);
            // 先判断有没有网络
            if (!ActivityGuard.isNetworkAvailable(getApplicationContext())) {
                AppSettings.showToast(getApplicationContext(), getString(R.string.not_networrk));
                return;
            }
            // 再判断是不是在摄像头的WIFI中
            wifiManager = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            WifiInfo info = wifiManager.getConnectionInfo();
            String ssid = SsidUtils.formatSsid(info.getSSID());
            // The check runs only off a device Wi-Fi network; on one, a toast asks the user to
            // check the network and nothing else happens.
            if (SsidUtils.isDeviceSsid(ssid)) {
                AppSettings.showToast(getApplicationContext(), getString(R.string.get_server_info_fail_check_network));
                return;
            }

            // A new listener is made for each tap, and results come back through its callbacks.
            AppUpgradeManager.getInstance().checkUpgrade(AboutAppActivity.this, new UpgradeStateListener());

        }
    }

    public final UpgradeClickListener upgradeClickListener = new UpgradeClickListener();

    public static final class NetworkErrorHandler extends Handler {
        /**
         * The weak reference keeps a pending message from holding a finished activity alive;
         * messages that arrive after it is collected are dropped.
         */
        public final WeakReference<AboutAppActivity> activityRef;

        public NetworkErrorHandler(AboutAppActivity activity) {
            super();
            activityRef = new WeakReference<AboutAppActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutAppActivity activity = activityRef.get();
            if (activity != null) {
                // Any other what value is ignored.
                switch (msg.what) {
                    // 连接服务器失败
                    case 4098:
                        AppSettings.showToastRes(activity, R.string.get_server_info_fail_check_network);
                        break;
                }
            }
        }
    }

    /**
     * Holds the PolicyDialog that the agreement row's click handler creates lazily; it stays null
     * until the first tap.
     */
    public PolicyDialog upgradeDialog;
}
