/*
 * Receives the result of a firmware version request for an AboutDeviceActivity. On success it
 * reads version_code, app_desc and path from the JSON body, stores them on the activity, saves an
 * "&"-joined record through CameraUtils, and on the UI thread either opens the upgrade dialog or
 * reports the firmware as current. On error it maps the failure to a toast or, when the phone is
 * on the device network without internet, to a network-choice dialog. Both outcomes first clear
 * updateRequested and cancel any queued 5009 message.
 */
package com.taldeza.dv.activitys.aboutdevice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.okhttp.exception.ApiException;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObserver;

import io.reactivex.disposables.Disposable;
import wifiselect.WifiSelectDialog;
import settings.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionCheckObserver extends HttpRxObserver {

    public final AboutDeviceActivity activity;

    @Override
    public void onStart(Disposable requestHandle) {
    }

    public VersionCheckObserver(AboutDeviceActivity aboutDeviceActivity) {
        this.activity = aboutDeviceActivity;
    }

    @Override
    public void onSuccess(Object obj) {
        this.activity.updateRequested = false;
        // Removing the queued 5009 message keeps it from firing after a response has already
        // arrived.
        this.activity.handler.removeMessages(5009);
        g_2.l("AboutDeviceActivity", "onSuccess response:" + obj.toString());
        Log.d("", "onSuccess response:" + obj.toString());
        try {
            // Any missing key or non-integer version_code throws here, returning before the
            // activity fields change.
            JSONObject jSONObject = new JSONObject(obj.toString());
            int versionCode = jSONObject.getInt("version_code");
            // The value is discarded, but a missing "version" still throws. That skips the
            // remaining reads, so nothing is stored or saved.
            jSONObject.getString("version");
            String packageName = jSONObject.getString("app_desc");
            String path = jSONObject.getString("path");
            this.activity.serverVersionCode = versionCode;
            this.activity.serverPackageName = packageName;
            this.activity.downloadPath = path;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Field order is device package, server version code, device name, download path,
        // app_desc, e.g. "pkg&120&cam&/fw/a.bin&desc"; it is saved only when all four keys parsed.
        StringBuilder sb = new StringBuilder();
        sb.append(CameraUtils.getDevicePackage(this.activity.getApplicationContext()));
        sb.append("&");
        sb.append(this.activity.serverVersionCode);
        sb.append("&");
        sb.append(CameraUtils.getDeviceName(this.activity.getApplicationContext()));
        sb.append("&");
        sb.append(this.activity.downloadPath);
        sb.append("&");
        sb.append(this.activity.serverPackageName);
        CameraUtils.saveFirmwareInfo(this.activity.getApplicationContext(), sb.toString());
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int versionCode = Utility.cameraDevice.deviceAttr.getVersionCode();
                // A strictly lower device code opens the dialog, e.g. 118 against 120; an equal or
                // higher code, such as 120 against 120, shows new_dev_version instead.
                if (versionCode < VersionCheckObserver.this.activity.serverVersionCode) {
                    AboutDeviceActivity.showUpgradeDialog(VersionCheckObserver.this.activity);
                } else {
                    AppSettings.showToast(VersionCheckObserver.this.activity.getApplicationContext(), VersionCheckObserver.this.activity.getString(R.string.new_dev_version));
                }
            }
        });
    }

    @Override
    public void onError(final ApiException apiException) {
        this.activity.updateRequested = false;
        this.activity.handler.removeMessages(5009);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AboutDeviceActivity aboutDeviceActivity = VersionCheckObserver.this.activity;
                // Nothing is shown once the activity is finishing.
                if (aboutDeviceActivity.isFinishing()) {
                    return;
                }
                // Error code 1011 is reported the same way as an up-to-date device.
                if (apiException.getCode() == 1011) {
                    AppSettings.showToast(aboutDeviceActivity.getApplicationContext(), aboutDeviceActivity.getString(R.string.new_dev_version));
                    return;
                }
                g_2.n("AboutDeviceActivity", "ApiException e " + apiException.toString().toLowerCase());
                // 连接的是设备热点时无法访问外网，提示切换网络
                if (apiException.toString().toLowerCase().contains("java.net.unknownhost")
                        && SsidUtils.isDeviceSsid(aboutDeviceActivity.wifiManager.getConnectionInfo().getSSID()
                        .replace("\"", ""))) {
                    // The dialog is built once, preset with the streaming SSID without quotes, and
                    // reused on later errors.
                    if (aboutDeviceActivity.pendingDialog == null) {
                        String ssid = Utility.cameraDevice.streamConfig.ssid.replace("\"", "");
                        WifiSelectDialog wifiSelectDialog = new WifiSelectDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("SSID", ssid);
                        wifiSelectDialog.setArguments(bundle);
                        aboutDeviceActivity.pendingDialog = wifiSelectDialog;
                        wifiSelectDialog.setStyle(0, R.style.CustomDialog);
                        aboutDeviceActivity.pendingDialog.handler = aboutDeviceActivity.handler;
                    }
                    // Called even when the dialog is reused, so every matching error shows it
                    // again.
                    aboutDeviceActivity.pendingDialog.show(aboutDeviceActivity.getFragmentManager(), null);
                } else {
                    Context applicationContext;
                    String text;
                    // A message containing "otahost" gets the not_networrk text; any other error
                    // shows the exception's own text.
                    if (apiException.toString().toLowerCase().contains("otahost")) {
                        applicationContext = aboutDeviceActivity.getApplicationContext();
                        text = aboutDeviceActivity.getString(R.string.not_networrk);
                    } else {
                        applicationContext = aboutDeviceActivity.getApplicationContext();
                        text = "" + apiException;
                    }
                    AppSettings.showToast(applicationContext, text);
                }
            }
        });
    }
}
