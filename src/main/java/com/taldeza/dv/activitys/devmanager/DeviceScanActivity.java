/*
 * Scans nearby Wi-Fi networks, lists the ones whose SSIDs pass the device-SSID check, joins the
 * one the user or the test-mode auto-connect picks, and then starts a handshake with the device at
 * the gateway address. Scan results reach the activity's scanResults either from the broadcast
 * receiver or from the self-repeating message 5000, and the adapter's loadData merges them into
 * two parallel lists that back the grid. A connect button stores the chosen result and password in
 * selectedResult, targetSsid and targetPassword, then posts message 5007. That message validates
 * the input and calls connectWithWpa, whose success path, like the receiver's link-up path, ends
 * in checkCurrentConnection, which derives the device IP and posts message 5050. The connecting,
 * autoJumpPending and handshaking flags are shared by the handler, the receiver and the lifecycle
 * callbacks, and onStart must run before onResume because it attaches the adapter and its click
 * listener.
 */
package com.taldeza.dv.activitys.devmanager;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldeza.dv.activitys.debug.LiveActivity;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.activitys.test.TestActivity;
import com.taldeza.dv.aigz.R;
import com.taldeza.dv.app.DashCamApp;
import com.taldeza.dv.service.MessageService;
import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.DeviceConfig;
import com.selnelor.cameralib.utils.LocalDeviceFilterManager;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

import app.activity.BaseActivity;
import app.camera.CameraDevice;
import settings.AppSettings;
import dialog.ActivateDialog;
import dialog.WifiPasswordDialog;
import guard.ActivityGuard;
import app.devicemanager.listeners.AutoTestToggleClickListener;
import app.devicemanager.listeners.ClearDevicePasswordsClickListener;
import app.devicemanager.listeners.DeviceScanThread;
import app.devicemanager.listeners.RssiThresholdClickListener;
import app.devicemanager.listeners.WifiNameClickListener;
import logging.FileLogger;
import permission.PermissionUtils;
import app.media.ProgressDialog2;
import app.wifi3.WifiAutoConnectManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceScanActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared monitor held by the 5001 timeout branch and by the receiver's accept path around
     * their updates to connecting, so the two cannot interleave those updates.
     */
    public static final Object LOCK = new Object();

    /**
     * Views of one grid row, stored in the row's tag so that a recycled row skips the findViewById
     * lookups.
     */
    public static final class DeviceItemHolder {
        public RelativeLayout layout;
        public TextView wifiName;
        public TextView rssi;
        public EditText password;
        public Button connectButton;
        public ImageView clearButton;
        public ImageView passwordToggle;
    }

    /**
     * Holds two lists that are read at the same index: scanResults supplies the network and
     * devInfos supplies the editable name and password. getView reads both at one position, so any
     * change to one list must keep the other aligned.
     */
    public final class DeviceListAdapter extends BaseAdapter {
        /**
         * Set in onStart. The connect button calls it only when it is non-null.
         */
        public View.OnClickListener itemClickListener;
        /**
         * The adapter's own list of accepted results, separate from the activity's raw
         * scanResults. loadData only appends to it, so a network stays listed after it drops out
         * of later scans.
         */
        public ArrayList scanResults = new ArrayList();
        public ArrayList devInfos = new ArrayList();
        public final DeviceScanActivity outer = DeviceScanActivity.this;

        DeviceListAdapter() {
        }

        /**
         * Returns true only for a result that is new and allowed. Names are compared with quotes
         * stripped, so "\"HZ-DVR1\"" matches HZ-DVR1. A repeated name returns false. Outside test
         * mode, any SSID already in the saved device list is also refused, so devices that were
         * used before are not listed here.
         */
        public final boolean addScanResult(ScanResult result) {
            for (ScanResult scanResult : (ArrayList<ScanResult>) scanResults) {
                if (result.SSID.replace("\"", "").equals(scanResult.SSID.replace("\"", ""))) {
                    if (AppSettings.testMode) {
                        // Test mode updates the signal of the existing entry, so rescans refresh
                        // the RSSI column without adding a second row.
                        scanResult.level = result.level;
                        com.bumptech.glide.manager.g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("扫描 更新信号 SSID ")
                                .append(result.SSID).append(" 信号 ").append(result.level + 120).toString());
                    }
                    return false;
                }
            }
            for (DevInfo dev : LocalDevicePwdManager.getInstance().loadDevList(DeviceScanActivity.this.getApplicationContext())) {
                if (result.SSID.replace("\"", "").equals(dev.getName().replace("\"", "")) && !AppSettings.testMode) {
                    return false;
                }
            }
            this.scanResults.add(result);
            return true;
        }

        /**
         * Synchronized on the adapter so concurrent loads cannot append to the same lists at once.
         * It returns without change while the activity has no raw results, for example before the
         * first scan or when location permission is missing. Each newly accepted device SSID gets
         * a DevInfo carrying its saved password or the default string. The method then re-sorts
         * and rebuilds devInfos, and redraws the grid.
         */
        public final synchronized void loadData() {
            if (DeviceScanActivity.this.scanResults != null) {
                com.bumptech.glide.manager.g_2.l(TAG, "6876789 loadData()...");
                for (ScanResult scanResult : DeviceScanActivity.this.scanResults) {
                    String ssid = scanResult.SSID.replace("\"", "");
                    CameraDevice cameraDevice = Utility.cameraDevice;
                    // Networks that fail the device-SSID check are only logged and never listed.
                    if (SsidUtils.isDeviceSsid(ssid)) {
                        if (addScanResult(scanResult)) {
                            DevInfo item = new DevInfo();
                            item.setName(ssid);
                            String savedPwd = LocalDevicePwdManager.getInstance().getPassword(DeviceScanActivity.this.getApplicationContext(), ssid);
                            // An empty or missing saved password falls back to the defult_pwd
                            // resource, which is what the row shows first.
                            if (TextUtils.isEmpty(savedPwd)) {
                                item.setPwd(DeviceScanActivity.this.getString(R.string.defult_pwd));
                            } else {
                                item.setPwd(savedPwd);
                            }
                            com.bumptech.glide.manager.g_2.l(TAG, "100001  扫描到 " + ssid + " 信号 " + scanResult.level);
                            this.devInfos.add(item);
                            // The empty check matters because waitingSsid starts as "". Without
                            // it, a network reporting an empty SSID would match and trigger the
                            // device-scan message 5002.
                            if (!DeviceScanActivity.this.waitingSsid.equals("") && DeviceScanActivity.this.waitingSsid.equals(ssid)) {
                                com.bumptech.glide.manager.g_2.l(TAG, "do MSG_CONNECT_AP");
                                DeviceScanActivity.this.handler.sendEmptyMessage(5002);
                            }
                        }
                    } else {
                        com.bumptech.glide.manager.g_2.l(TAG, "过滤设备 " + ssid);
                    }
                }
                Collections.sort(scanResults, new ScanResultComparator(this));
                // devInfos follows the sorted scanResults, so both lists stay in step by position
                ArrayList sortedInfos = new ArrayList();
                // Because addScanResult rejects repeated names and a DevInfo is added with each
                // accepted result, every result finds exactly one match here, and the rebuilt list
                // has the same length and order as scanResults.
                for (ScanResult result : (ArrayList<ScanResult>) scanResults) {
                    for (DevInfo info : (ArrayList<DevInfo>) devInfos) {
                        if (info.getName().equals(result.SSID.replace("\"", ""))) {
                            sortedInfos.add(info);
                            break;
                        }
                    }
                }
                devInfos = sortedInfos;
                notifyDataSetChanged();
            }
        }

        @Override
        public final int getCount() {
            // The row count comes from scanResults, so devInfos must be at least this long or
            // getView fails when it indexes it.
            return scanResults.size();
        }

        @Override
        public final Object getItem(int position) {
            return scanResults.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The id is the position. Ids therefore shift whenever a load re-sorts the list.
            return position;
        }

        @Override
        public final boolean isEmpty() {
            return this.scanResults.size() == 0;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            DeviceItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(DeviceScanActivity.this.getApplicationContext(), R.layout.device_item_select, null);
                holder = new DeviceItemHolder();
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.device_item_layout);
                holder.wifiName = (TextView) convertView.findViewById(R.id.tvWifiName);
                holder.password = (EditText) convertView.findViewById(R.id.etPasswd);
                holder.connectButton = (Button) convertView.findViewById(R.id.btnConnect);
                holder.clearButton = (ImageView) convertView.findViewById(R.id.ivClear);
                holder.passwordToggle = (ImageView) convertView.findViewById(R.id.ivPasswd);
                holder.rssi = (TextView) convertView.findViewById(R.id.rssi);
                convertView.setTag(holder);
            } else {
                holder = (DeviceItemHolder) convertView.getTag();
            }

            final ScanResult scanResult = (ScanResult) scanResults.get(position);
            DevInfo devInfo = (DevInfo) devInfos.get(position);
            String ssid = scanResult.SSID.replace("\"", "");
            // The filter lookup uses the raw SSID with its quotes, unlike the stripped-name
            // comparisons elsewhere in the adapter.
            boolean isFiltered = LocalDeviceFilterManager.getInstance().isFiltered(scanResult.SSID, DeviceScanActivity.this.getApplicationContext());
            if (isFiltered) {
                // Filtered rows get a flat colour background. Other rows use the title drawable.
                holder.layout.setBackgroundColor(-10066330);
                androidx.activity.LogLines.appendAndLog(new StringBuilder().append("改变过滤设备的背景颜色 "), scanResult.SSID, TAG);
            } else {
                holder.layout.setBackgroundResource(R.drawable.aigz_title_bg);
            }
            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // In test mode the clear button adds the SSID to the filter list, so the row
                    // is recoloured and is excluded from auto-connect. In normal use it only
                    // blanks this row's stored password.
                    if (AppSettings.testMode) {
                        com.bumptech.glide.manager.g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("过滤设备").append(scanResult.SSID).toString());
                        LocalDeviceFilterManager.getInstance().addFilterDevice(scanResult.SSID, DeviceScanActivity.this.getApplicationContext());
                    } else {
                        ((DevInfo) DeviceListAdapter.this.devInfos.get(position)).setPwd("");
                    }
                    DeviceListAdapter.this.notifyDataSetChanged();
                }
            });
            holder.passwordToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ((DevInfo) DeviceListAdapter.this.devInfos.get(position)).setPwdIsDisplay(!((DevInfo) DeviceListAdapter.this.devInfos.get(position)).isPwdIsDisplay());
                    DeviceListAdapter.this.notifyDataSetChanged();
                }
            });
            holder.wifiName.setText(ssid);
            holder.passwordToggle.setImageResource(((DevInfo) this.devInfos.get(position)).isPwdIsDisplay() ? R.drawable.icon_eyes_open : R.drawable.icon_eyes_close);
            // These are InputType values: 129 is the text class plus the password variation, which
            // masks the characters. 128 is used when the user has chosen to see the password.
            // Recycled rows still carry the watcher from their previous position. It must be
            // removed before setInputType and setText below, or that old watcher would write this row's text into
            // another position's DevInfo.
            if (holder.password.getTag() instanceof TextWatcher) {
                holder.password.removeTextChangedListener((TextWatcher) holder.password.getTag());
            }
            holder.password.setInputType(((DevInfo) this.devInfos.get(position)).isPwdIsDisplay() ? 128 : 129);

            // Signal is shown as level + 120. A level of -65 dBm shows 55. With a threshold of 50
            // that value turns green, while -75 dBm shows 45 and turns red.
            int rssi = scanResult.level + 120;
            // The number is shown only in test mode or when CameraUtils.isSupported allows it.
            // Otherwise the view keeps whatever text it had.
            if (AppSettings.testMode || CameraUtils.isSupported(Utility.appContext)) {
                if (rssi < CameraUtils.getRssiThreshold(Utility.appContext).intValue()) {
                    holder.rssi.setTextColor(Color.RED);
                } else {
                    holder.rssi.setTextColor(Color.GREEN);
                }
                holder.rssi.setText("" + rssi);
            }

            // In test mode, the first bound row that is strong enough (with the RSSI switch on) or
            // has the configured name (with the name switch on) starts a single connect.
            // autoConnectTriggered blocks further triggers until onResume resets it. The target
            // fields are assigned after message 5007 is posted, yet they are ready in time,
            // because the handler runs that message only after this bind returns on the same
            // thread.
            if (AppSettings.testMode) {
                if (rssi >= CameraUtils.getRssiThreshold(Utility.appContext).intValue() && ((Boolean) CameraUtils.getPref(Utility.appContext, "is_rssi_auto_connect", Boolean.FALSE)).booleanValue() && !autoConnectTriggered && !isFiltered) {
                    autoConnectTriggered = true;
                    handler.sendEmptyMessage(5008);
                    selectedResult = scanResult;
                    targetSsid = scanResult.SSID.replace("\"", "");
                    targetPassword = getString(R.string.defult_pwd);
                    handler.sendEmptyMessage(5007);
                }
                // Checked independently of the signal rule, but the shared flag means at most one
                // of the two rules fires.
                if (((Boolean) CameraUtils.getPref(Utility.appContext, "is_wifiname_auto_connect", Boolean.FALSE)).booleanValue() && ((String) CameraUtils.getPref(Utility.appContext, "wifiname_for_auto_connect", "")).equals(scanResult.SSID.replace("\"", "")) && !autoConnectTriggered && !isFiltered) {
                    autoConnectTriggered = true;
                    handler.sendEmptyMessage(5008);
                    selectedResult = scanResult;
                    targetSsid = scanResult.SSID.replace("\"", "");
                    targetPassword = getString(R.string.defult_pwd);
                    handler.sendEmptyMessage(5007);
                }
            }
            com.bumptech.glide.manager.g_2.l(TAG, androidx.activity.NumberedStrings.builderOfThree("100001 ssid ", ssid, " i = ").append(position).toString());
            // The second default password is used only when the stored password of this row is
            // the first default.
            if ((ssid.startsWith("HZ-DVR") || ssid.startsWith("HZ_DVR")) && getString(R.string.defult_pwd).equals(devInfo.getPwd())) {
                holder.password.setText(R.string.defult_pwd_2);
            } else {
                holder.password.setText(devInfo.getPwd());
            }
            // Copies every edit into the DevInfo at this row's position. The watcher is kept in
            // the field's tag so the next bind of this view can remove it.
            TextWatcher tw = new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public final void afterTextChanged(Editable s) {
                    ((DevInfo) DeviceListAdapter.this.devInfos.get(position)).setPwd(s.toString());
                }
            };
            holder.password.addTextChangedListener(tw);
            holder.password.setTag(tw);

            // Places the cursor after the existing text, so typing appends to the shown password.
            Editable etext = holder.password.getText();
            if (etext instanceof Spannable) {
                Selection.setSelection(etext, etext.length());
            }
            final DeviceItemHolder itemHolder = holder;
            holder.connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ((DevInfo) DeviceListAdapter.this.devInfos.get(position)).setPwd(itemHolder.password.getText().toString());
                    if (itemClickListener != null) {
                        // The ScanResult and DevInfo travel to the listener as tags on the button,
                        // and onStart's listener reads them back from the same keys.
                        v.setTag(DeviceListAdapter.this.scanResults.get(position));
                        v.setTag(R.id.pwd_item, DeviceListAdapter.this.devInfos.get(position));
                        itemClickListener.onClick(v);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the activity only weakly, so queued delayed messages such as the 20-second rescan do
     * not keep a closed activity alive. Messages that arrive after it is collected are ignored.
     */
    public static final class DeviceScanHandler extends Handler {
        public final WeakReference<DeviceScanActivity> activityRef;

        public DeviceScanHandler(DeviceScanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            DeviceScanActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Message 2 carries a password in obj and an action in arg1. A value of 2
                    // joins the remembered connectingSsid through the auto-connect manager, 11
                    // opens the Wi-Fi settings screen, and 12 opens location settings. The
                    // open-network branch of 5007 sends arg1 2 with an empty password.
                    case 2: {
                        String password2 = (String) msg.obj;
                        activity.connectingPassword = password2;
                        int arg1 = msg.arg1;
                        if (arg1 == 2) {
                            try {
                                com.bumptech.glide.manager.g_2.l(TAG, "wifi connect ssid = " + activity.connectingSsid);
                                // The mode argument is 2 for a non-empty password and 3 for an
                                // empty one.
                                activity.wifiAutoConnectManager.connectToWifi(activity.connectingSsid, password2, !"".equals(password2) ? 2 : 3);
                                activity.showWaitingDialog();
                            } catch (Exception e) {
                                AppSettings.showToast(activity, "wifi连接异常！");
                            }
                        } else if (arg1 == 11) {
                            // Set before leaving, so onResume's checkCurrentConnection continues
                            // to the handshake if the user joins a device network in settings.
                            activity.autoJumpPending = true;
                            activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                        } else if (arg1 == 12) {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                            intent.setFlags(268435456);
                            try {
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                intent.setAction("android.settings.SETTINGS");
                                try {
                                    activity.startActivity(intent);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                    // Finishes a join. Outside test mode it clears the last SSID and saves the
                    // password. In test mode it filters the SSID instead, so the same unit is not
                    // auto-connected again. Play type 3 opens LiveActivity. Otherwise normal use
                    // opens PreviewActivity, and test mode opens TestActivity unless the start
                    // type is 1.
                    case 10: {
                        activity.dismissProgress();
                        if (!AppSettings.testMode) {
                            CameraUtils.setLastSsid(activity.getApplicationContext(), "");
                            LocalDevicePwdManager.getInstance().savePassword(activity.targetSsid, activity.targetPassword, activity.getApplicationContext());
                        } else {
                            LocalDeviceFilterManager.getInstance().addFilterDevice(activity.targetSsid, activity.getApplicationContext());
                        }
                        Intent intent;
                        if (CameraUtils.getPlayType(activity.getApplicationContext()).intValue() == 3) {
                            intent = new Intent(activity, LiveActivity.class);
                        } else if (!AppSettings.testMode) {
                            intent = new Intent(activity, PreviewActivity.class);
                        } else if (CameraUtils.getStartType(activity).intValue() != 1) {
                            intent = new Intent(activity, TestActivity.class);
                        } else {
                            intent = new Intent(activity, PreviewActivity.class);
                        }
                        FileLogger.log(TAG, "跳预览");
                        activity.startActivityForResult(intent, 0);
                        // Only normal use closes this screen. Test mode comes back to the list for
                        // the next unit.
                        if (!AppSettings.testMode) {
                            activity.finish();
                        }
                        break;
                    }
                    case 11:
                        activity.connecting = true;
                        // The link-state receiver goes on to the handshake once this join is up.
                        activity.autoJumpPending = true;
                        // Re-checks the link after 13 seconds through the timeout branch 5001.
                        activity.handler.sendEmptyMessageDelayed(5001, 13000L);
                        break;
                    // A self-repeating rescan every 20 seconds. onResume removes a pending 5000
                    // before sending one, so only one chain runs, and onPause stops it unless a
                    // handshake is running.
                    case 5000:
                        activity.refreshScanResults();
                        sendEmptyMessageDelayed(5000, 20000L);
                        break;
                    // Timeout check. If the phone is already on connectingSsid, it tries to move
                    // on to the handshake. Otherwise, if an attempt is still marked active, it
                    // ends the attempt and shows the settings dialog with the timeout reason, the
                    // SSID and the default password. If the receiver has already cleared
                    // connecting, nothing happens.
                    case 5001:
                        if (activity.isConnectedTo(activity.connectingSsid)) {
                            activity.checkCurrentConnection();
                            return;
                        }
                        synchronized (DeviceScanActivity.LOCK) {
                            if (!activity.connecting) {
                                return;
                            }
                            activity.connecting = false;
                            activity.dismissProgress();
                            String defaultWifiPassword = activity.getString(R.string.defult_pwd);
                            activity.showGoSystemSettingDialog(String.format(activity.getString(R.string.wifi_go_system_set_tips), activity.getString(R.string.connect_timeout), activity.connectingSsid, defaultWifiPassword), activity.getString(R.string.cancel), activity.getString(R.string.i_know));
                        }
                        break;
                    // The device IP is first reset to the stored gateway. A null waitingSsid ends
                    // the attempt. Otherwise it starts DeviceScanThread and replaces any pending
                    // timeout with a 5-second one.
                    case 5002: {
                        CameraDevice cameraDevice = Utility.cameraDevice;
                        cameraDevice.deviceIp = cameraDevice.gateway;
                        if (activity.waitingSsid == null) {
                            com.bumptech.glide.manager.g_2.l(TAG, "connectAP waitforToConnectSSID is null");
                            activity.connecting = false;
                            activity.dismissProgress();
                            break;
                        }
                        new DeviceScanThread(activity).start();
                        activity.handler.removeMessages(5001);
                        activity.handler.sendEmptyMessageDelayed(5001, 5000L);
                        activity.connecting = true;
                        activity.showWaitingDialog();
                        break;
                    }
                    // Validates the selection before connecting. The order is: no selection,
                    // already joined (which skips all password checks), empty password, fewer than
                    // 8 characters, more than 32 characters. "12345678" passes and "1234567"
                    // fails. The length checks run before the capability test, so they apply to
                    // networks without WPA or WEP as well.
                    case 5007: {
                        boolean shouldDismiss = false;
                        ScanResult scanResult = activity.selectedResult;
                        String password = activity.targetPassword;
                        if (scanResult == null) {
                            FileLogger.log(TAG, "scanResult == null");
                            shouldDismiss = true;
                        } else if (activity.isConnectedTo(scanResult.SSID)) {
                            FileLogger.log(TAG, "已经连上了");
                            activity.autoJumpPending = true;
                            activity.checkCurrentConnection();
                        } else if (TextUtils.isEmpty(password)) {
                            FileLogger.log(TAG, "密码为空");
                            AppSettings.showToast(activity.getApplicationContext(), R.string.pwd_is_not_empty);
                            shouldDismiss = true;
                        } else if (password.length() < 8) {
                            FileLogger.log(TAG, "密码小于8位");
                            AppSettings.showToast(activity.getApplicationContext(), R.string.pwd_less_than_8);
                            shouldDismiss = true;
                        } else if (password.length() > 32) {
                            FileLogger.log(TAG, "密码大于32位");
                            AppSettings.showToast(activity.getApplicationContext(), R.string.pwd_greater_than_32);
                            shouldDismiss = true;
                        } else {
                            activity.connectingSsid = scanResult.SSID.replace("\"", "");
                            // A capabilities string that mentions WPA or WEP takes the secured
                            // path through connectWithWpa. Any other network is joined through
                            // message 2 with an empty password.
                            if (scanResult.capabilities.contains("WPA") || scanResult.capabilities.contains("WEP")) {
                                com.bumptech.glide.manager.g_2.l("123456", "开始连接...");
                                CameraDevice cameraDevice = Utility.cameraDevice;
                                cameraDevice.deviceIp = cameraDevice.gateway;
                                activity.connectingPassword = password;
                                activity.connectWithWpa();
                            } else {
                                com.bumptech.glide.manager.g_2.l(TAG, scanResult.SSID + " NO PASSWORD");
                                com.bumptech.glide.manager.g_2.n("123456", "没有密码");
                                Message msgput = activity.handler.obtainMessage();
                                msgput.what = 2;
                                msgput.arg1 = 2;
                                msgput.obj = "";
                                activity.handler.sendMessage(msgput);
                                shouldDismiss = true;
                            }
                        }
                        // The open-network branch also dismisses here. The message 2 it queued
                        // then shows the waiting dialog again when it runs.
                        if (shouldDismiss) {
                            activity.dismissProgress();
                        }
                        break;
                    }
                    case 5008:
                        activity.showWaitingDialog();
                        break;
                    // Retry posted 2 seconds after a reported success that checkCurrentConnection
                    // could not act on.
                    case 5040:
                        activity.connectWithWpa();
                        break;
                    // Setting handshaking makes onPause keep the queued messages and the dialog,
                    // so the handshake thread can finish while the screen is paused.
                    case 5050:
                        com.bumptech.glide.manager.g_2.l(TAG, "开始握手");
                        activity.handshaking = true;
                        activity.showWaitingDialog();
                        new ScanHandshakeThread(activity).start();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reacts to scan and network-state broadcasts by accepting a finished join and refreshing the
     * list, and to supplicant broadcasts by treating error 1 as a wrong password. It reads and
     * writes the activity's connecting, connectingSsid and connectingPassword fields, and its
     * accept path competes with the 5001 timeout under LOCK.
     */
    public final class ScanResultReceiver extends BroadcastReceiver {

        ScanResultReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            com.bumptech.glide.manager.g_2.l(TAG, androidx.activity.NumberedStrings.builderOfThree("345453 ScanResultReceiver action = ", action, ", bConnecting = ").append(DeviceScanActivity.this.connecting).toString());
            WifiManager wifiManager = (WifiManager) DeviceScanActivity.this.getApplicationContext().getSystemService("wifi");
            if (action.equals("android.net.wifi.STATE_CHANGE") || action.equals("android.net.wifi.SCAN_RESULTS")) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                // The link-state block runs only when the broadcast carries a networkInfo extra. A
                // plain scan broadcast goes straight to the list refresh.
                if (networkInfo != null) {
                    NetworkInfo.DetailedState detailState = networkInfo.getDetailedState();
                    com.bumptech.glide.manager.g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("345453 start 网络改变 detailState = ").append(detailState.toString()).toString());
                    if (NetworkInfo.DetailedState.CONNECTED == detailState || NetworkInfo.DetailedState.OBTAINING_IPADDR == detailState) {
                        int ip = wifiManager.getConnectionInfo().getIpAddress();
                        androidx.activity.NumberedStrings.logWithNumber("345453 ipAddress = ", ip, TAG);
                        DeviceScanActivity.this.adapter.notifyDataSetChanged();
                        WifiInfo currentInfo = wifiManager.getConnectionInfo();
                        boolean needFilter;
                        // needFilter means "ignore this link". It is set when no join is in
                        // progress (connectingSsid is empty) or when the phone has no IP yet.
                        if (TextUtils.isEmpty(DeviceScanActivity.this.connectingSsid)) {
                            FileLogger.log(TAG, android.support.v4.media.LogMessages.startMessage("345453 connectingSSID 为空 ").append(DeviceScanActivity.this.connectingSsid).toString());
                            needFilter = true;
                        } else {
                            needFilter = false;
                        }
                        if (ip == 0) {
                            FileLogger.log(TAG, "345453 IP地址为 0 ");
                            needFilter = true;
                        }
                        // A non-device SSID is only logged here. It is checkCurrentConnection that
                        // refuses it later.
                        if (!SsidUtils.isDeviceSsid(currentInfo.getSSID())) {
                            FileLogger.log(TAG, android.support.v4.media.LogMessages.startMessage("345453 当前连接的WIFI不是我们的设备 ").append(currentInfo.getSSID()).toString());
                        }
                        // Only continue while the connecting dialog is on screen
                        boolean filtered = true;
                        Dialog dialog = DeviceScanActivity.this.progressDialog;
                        // With connectingSsid set, a non-zero IP and the dialog on screen,
                        // filtered becomes false and the join is accepted. With the dialog hidden
                        // it stays true, so stray link changes are ignored.
                        if (dialog != null && dialog.isShowing()) {
                            filtered = needFilter;
                        } else {
                            FileLogger.log(TAG, "345453 连接对话框未显示");
                        }
                        if (!filtered) {
                            // Under LOCK it cancels the pending timeout and clears connecting, so
                            // a 5001 message arriving later returns without action. It then stores
                            // the SSID and password as a known device.
                            synchronized (DeviceScanActivity.LOCK) {
                                DeviceScanActivity.this.handler.removeMessages(5001);
                                DeviceScanActivity.this.connecting = false;
                                com.bumptech.glide.manager.g_2.l(TAG, "345453 startActivity PreviewActivity = " + detailState.toString());
                                DeviceScanActivity.saveDeviceInfo(DeviceScanActivity.this);
                            }
                            // Proceeds to the handshake only if autoJumpPending was set by the
                            // path that started the join.
                            checkCurrentConnection();
                        } else {
                            com.bumptech.glide.manager.g_2.l(TAG, "345453 end 过滤 \n");
                        }
                    } else if (NetworkInfo.DetailedState.DISCONNECTED == detailState && !wifiManager.isWifiEnabled()) {
                        com.bumptech.glide.manager.g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("345453 网络改变 end 过滤 ").append(detailState.toString()).append("\n").toString());
                        // If Wi-Fi is turned off while an attempt is active, it is turned back on.
                        if (DeviceScanActivity.this.connecting) {
                            wifiManager.setWifiEnabled(true);
                        }
                    }
                    androidx.activity.LogLines.appendAndLog(new StringBuilder().append("detailState = ").append(detailState).append(", connectingSSID = "), DeviceScanActivity.this.connectingSsid, TAG);
                }
                // Without fine location permission the list is not refreshed, even though the
                // link-state handling above still ran.
                if (ContextCompat.checkSelfPermission(DeviceScanActivity.this.getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
                    return;
                }
                // The raw list is replaced on every broadcast. loadData then merges only the new
                // device SSIDs into the adapter.
                DeviceScanActivity.this.scanResults = wifiManager.getScanResults();
                DeviceScanActivity.this.adapter.loadData();
            } else if (action.equals("android.net.wifi.supplicant.STATE_CHANGE")) {
                int errorCode = intent.getIntExtra("supplicantError", -1);
                androidx.activity.NumberedStrings.logWithNumber("errorCode = ", errorCode, TAG);
                // Error 1 counts only while an attempt is active. It ends the attempt and forgets
                // the stored credentials for that SSID.
                if (errorCode == 1 && DeviceScanActivity.this.connecting) {
                    AppSettings.showToast(DeviceScanActivity.this, R.string.password_error);
                    DeviceScanActivity.this.handler.removeMessages(5001);
                    DeviceScanActivity.this.connecting = false;
                    DeviceScanActivity.this.dismissProgress();
                    DeviceConfig config = DeviceScanActivity.this.deviceConfig;
                    if (config != null) {
                        String ssid = DeviceScanActivity.this.connectingSsid;
                        if (ssid != null && DeviceScanActivity.this.connectingPassword != null && !ssid.equals("")) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(config.context);
                            SharedPreferences.Editor editor = prefs.edit();
                            String wifiConfigurations = prefs.getString("all_dv_device_ssid_list", "");
                            // Removes one name from the semicolon list. For stored "A;B;C;" and
                            // SSID B, ";A;B;C;" contains ";B;" and becomes ";A;C;", and
                            // substring(1) leaves "A;C;". The leading ";" lets the first entry
                            // match as well.
                            if ((";" + wifiConfigurations).contains(";" + ssid + ";")) {
                                editor.putString("all_dv_device_ssid_list", (";" + wifiConfigurations).replace(";" + ssid + ";", ";").substring(1));
                            }
                            // The password is stored under the SSID itself as the key. The
                            // last-connected key is cleared only when it names this SSID.
                            editor.remove(ssid);
                            if (ssid.equals(config.getLastConnectedSsid())) {
                                editor.remove("wifi_last_Connected_SSID");
                            }
                            editor.commit();
                        }
                    }
                }
            }
        }
    }

    private static final String TAG = "DeviceScanActivity";
    public DeviceScanActivity.DeviceListAdapter adapter;
    public String connectingPassword;
    public String connectingSsid;
    public DeviceConfig deviceConfig;
    public GridView deviceGrid;
    /**
     * One-shot permit for checkCurrentConnection, set by every path that expects to reach a device
     * and consumed on the next check.
     */
    public boolean autoJumpPending;
    public String lastScannedSsid;
    public DeviceScanActivity.DeviceScanHandler handler;
    /**
     * True while a join attempt is active. The timeout, the receiver and the supplicant error path
     * each end the attempt by clearing it.
     */
    public boolean connecting;
    /**
     * Limits test-mode auto-connect to one trigger per resume.
     */
    public boolean autoConnectTriggered;
    public ScanResult selectedResult;
    public ScanResultReceiver receiver;
    public ProgressDialog2 progressDialog;
    public ActivateDialog activateDialog;
    public WifiPasswordDialog passwordDialog;

    /**
     * Raw results last fetched from WifiManager, which loadData reads. It stays null until the
     * first fetch.
     */
    public List<ScanResult> scanResults;
    /**
     * Chosen by a connect button or auto-connect. It is passed to initProtocol and saved or
     * filtered once the join completes.
     */
    public String targetSsid;
    public String targetPassword;
    /**
     * Once set by message 5050, onPause keeps the handler's messages and the waiting dialog.
     */
    public boolean handshaking;
    public int handshakeCount;
    public WifiManager wifiManager;
    /**
     * When a newly listed SSID equals this value, loadData posts message 5002.
     */
    public String waitingSsid;
    public WifiAutoConnectManager wifiAutoConnectManager;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout settingsLayout;
    public boolean serviceBound;
    public ServiceConnection serviceConnection;

    /**
     * The adapter is built here, before onCreate, so the receiver and the rescan can use it at any
     * time. The service connection only records whether the bind is currently active.
     */
    public DeviceScanActivity() {
        adapter = new DeviceScanActivity.DeviceListAdapter();
        connecting = false;
        connectingSsid = "";
        connectingPassword = "";
        waitingSsid = "";
        lastScannedSsid = "";
        autoConnectTriggered = false;
        autoJumpPending = false;
        targetSsid = null;
        targetPassword = null;
        handshaking = false;
        handshakeCount = 0;
        serviceBound = false;
        serviceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                MessageService.LocalBinder messageBinder = (MessageService.LocalBinder) binder;
                serviceBound = true;
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                serviceBound = false;
            }
        };
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * True only when the stripped SSIDs match, the BSSID is set and not all zeros, and the
     * supplicant state is COMPLETED. For ssid "\"HZ-DVR1\"" against a completed link to HZ-DVR1,
     * it returns true. A null WifiInfo or an empty SSID returns false.
     */
    public final boolean isConnectedTo(String ssid) {
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        if (currentInfo == null) {
            return false;
        } else if (TextUtils.isEmpty(ssid)) {
            return false;
        } else if (TextUtils.isEmpty(currentInfo.getBSSID())) {
            return false;
        } else if (TextUtils.isEmpty(currentInfo.getSSID())) {
            return false;
        } else if (currentInfo.getSupplicantState() == null) {
            return false;
        } else {
            return ssid.replace("\"", "").equals(currentInfo.getSSID().replace("\"", "")) && !currentInfo.getBSSID().equals("00:00:00:00:00:00") && currentInfo.getSupplicantState().equals(SupplicantState.COMPLETED);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before anything that receives it, namely the auto-connect manager
        // and the dialogs.
        requestWindowFeature(1);
        setContentView(R.layout.aigz_activity_device_scanf);
        handler = new DeviceScanActivity.DeviceScanHandler(this);
        if (AppSettings.testMode) {
            findViewById(R.id.autoTestLayout).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.tvdropout)).setOnClickListener(new ClearDevicePasswordsClickListener(this));
            ScanSwitchCheckedListener listener = new ScanSwitchCheckedListener(this);
            Switch rssiSwitch = (Switch) findViewById(R.id.switchRssi);
            Switch exitSwitch = (Switch) findViewById(R.id.switchAutoExit);
            Switch wifiNameSwitch = (Switch) findViewById(R.id.switchWifiName);
            rssiSwitch.setChecked(((Boolean) CameraUtils.getPref(this, "is_rssi_auto_connect", Boolean.FALSE)).booleanValue());
            rssiSwitch.setOnCheckedChangeListener(listener);
            exitSwitch.setChecked(((Boolean) CameraUtils.getPref(this, "is_test_pass_auto_exit", Boolean.FALSE)).booleanValue());
            exitSwitch.setOnCheckedChangeListener(listener);
            wifiNameSwitch.setChecked(((Boolean) CameraUtils.getPref(this, "is_wifiname_auto_connect", Boolean.FALSE)).booleanValue());
            wifiNameSwitch.setOnCheckedChangeListener(listener);
            TextView rssiView = (TextView) findViewById(R.id.tvRssiAutoConnect);
            int threshold = CameraUtils.getRssiThreshold(this);
            rssiView.setText(String.format(getString(R.string.rssi_threshold_tips), Integer.valueOf(threshold)));
            ((EditText) findViewById(R.id.edTextRssi)).setText("" + threshold);
            ((Button) findViewById(R.id.btnSetRssi)).setOnClickListener(new RssiThresholdClickListener(this));
            TextView wifiNameView = (TextView) findViewById(R.id.tvWifiNameAutoConnect);
            String targetName = (String) CameraUtils.getPref(this, "wifiname_for_auto_connect", "");
            wifiNameView.setText(String.format(getString(R.string.search_to), targetName));
            ((EditText) findViewById(R.id.edTextWifiName)).setText(targetName);
            ((Button) findViewById(R.id.btnSetWifiName)).setOnClickListener(new WifiNameClickListener(this));
            ((Button) findViewById(R.id.btnHideOrShow)).setOnClickListener(new AutoTestToggleClickListener(this));
        }
        // API 33 and later check the nearby-device permission set. Older versions check the legacy
        // set.
        String[] permissions = Build.VERSION.SDK_INT >= 33 ? DeviceManagerActivity.NEARBY_PERMISSIONS : DeviceManagerActivity.LEGACY_PERMISSIONS;
        if (!PermissionUtils.hasPermissions(this, permissions)) {
            checkPermissions(permissions);
        }
        Utility.initStorage(getApplicationContext());
        ensureProgressDialog();
        if (AppSettings.testMode) {
            ((ImageView) findViewById(R.id.ibsetting)).setImageResource(R.drawable.hi_refresh_head_progress);
            settingsLayout = (LinearLayout) findViewById(R.id.layout_ibsetting);
            settingsLayout.setVisibility(View.VISIBLE);
            settingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    refreshScanResults();
                }
            });
        }
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srf_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        deviceGrid = (GridView) findViewById(R.id.gvDeviceList);
        ((TextView) findViewById(R.id.title_content)).setText(R.string.title_select_dev);
        ((RelativeLayout) findViewById(R.id.backLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                setResult(0);
                finish();
            }
        });
        deviceGrid.setSelector(new ColorDrawable(0));
        // The DeviceConfig's context supplies the shared preferences used by saveDeviceInfo and by
        // the receiver's password-error cleanup.
        deviceConfig = new DeviceConfig(this, true);
        deviceGrid.setOnItemClickListener(this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService("wifi");
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService("connectivity");
        wifiAutoConnectManager = new WifiAutoConnectManager(wifiManager, cm, getApplicationContext());
        wifiAutoConnectManager.handler = handler;

        // When the GPS provider is off, the password dialog opens with connectingSsid, which is
        // still "" at this point, and shares this activity's handler.
        if (!((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled("gps") && ActivityGuard.canShow(this, getClass().getName())) {
            String connectingSSID = this.connectingSsid;
            WifiPasswordDialog newInstance = new WifiPasswordDialog();
            Bundle args = new Bundle();
            args.putString("SSID", connectingSSID);
            newInstance.setArguments(args);
            passwordDialog = newInstance;
            newInstance.handler = handler;
            newInstance.show(getFragmentManager(), null);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // onStart resets the attempt state, so a screen that comes back to the foreground never
        // inherits a half-finished join.
        bindService(new Intent(this, MessageService.class), serviceConnection, 1);
        connecting = false;
        dismissProgress();
        connectingSsid = "";
        connectingPassword = "";
        deviceGrid.setAdapter(adapter);
        // Reads the row's ScanResult and DevInfo from the button tags and posts 5007 after 200 ms.
        // Connect type 1 skips the waiting dialog because connectWithWpa then shows only the
        // settings instructions.
        adapter.itemClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FileLogger.log(TAG, "点击了连接按钮");
                if (CameraUtils.getConnectType(getApplicationContext()).intValue() != 1) {
                    showWaitingDialog();
                }
                ScanResult result = (ScanResult) v.getTag();
                selectedResult = result;
                DevInfo devInfo = (DevInfo) v.getTag(R.id.pwd_item);
                targetSsid = result.SSID.replace("\"", "");
                targetPassword = devInfo.getPwd();
                handler.sendEmptyMessageDelayed(5007, 200L);
            }
        };
        receiver = new ScanResultReceiver();
        IntentFilter filter = new IntentFilter("android.net.wifi.SCAN_RESULTS");
        filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        // onResume registers only when receiver is null. Since onStart has just set it, the two
        // registrations do not stack.
        registerReceiver(receiver, filter);
    }

    /**
     * Connect type 1 only shows the instructions to join manually. Any other type joins through
     * WifiUtils with a 15-second timeout, and type 3 marks the network as hidden. Results arrive
     * through the listener: success leads to the handshake, and failure ends the attempt with a
     * reason-specific dialog or toast.
     */
    public final void connectWithWpa() {
        if (CameraUtils.getConnectType(getApplicationContext()).intValue() == 1) {
            String defPwd = getString(R.string.defult_pwd);
            dismissProgress();
            showGoSystemSettingDialog(String.format(getString(R.string.wifi_go_system_set_tips), "", connectingSsid, defPwd), getString(R.string.cancel), getString(R.string.i_know));
            return;
        }
        FileLogger.log(TAG, android.support.v4.media.LogMessages.startMessage("connectWithWpa 开始连接... ").append(connectingSsid).toString());
        FileLogger.log(TAG, "15秒后超时");
        boolean hidden = CameraUtils.getConnectType(getApplicationContext()).intValue() == 3;
        WifiUtils.withContext(this).connectWith(connectingSsid, connectingPassword, selectedResult, false, hidden).setTimeout(15000L).onConnectionResult(new ConnectionSuccessListener() {
            @Override
            public final void failed(ConnectionErrorCode errorCode) {
                FileLogger.log(TAG, android.support.v4.media.LogMessages.startMessage("connectWithWpa 连接结束,连接失败 ").append(errorCode.toString()).toString());
                // A timeout while the phone is in fact on the target network is treated as
                // success.
                if (errorCode == ConnectionErrorCode.TIMEOUT_OCCURRED) {
                    if (isConnectedTo(connectingSsid.replace("\"", ""))) {
                        autoJumpPending = true;
                        checkCurrentConnection();
                        FileLogger.log(TAG, "连接成功，是我们的设备");
                        return;
                    }
                    FileLogger.log(TAG, "超时");
                }
                connecting = false;
                dismissProgress();
                String defPwd = getString(R.string.defult_pwd);
                if (errorCode == ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING) {
                    AppSettings.showToast(getApplicationContext(), getString(R.string.not_found_nearby));
                } else if (errorCode == ConnectionErrorCode.TIMEOUT_OCCURRED) {
                    selectedResult = null;
                    showGoSystemSettingDialog(String.format(getString(R.string.wifi_go_system_set_tips), getString(R.string.connect_timeout), connectingSsid, defPwd), getString(R.string.cancel), getString(R.string.i_know));
                } else if (errorCode == ConnectionErrorCode.COULD_NOT_SCAN) {
                    selectedResult = null;
                    showGoSystemSettingDialog(String.format(getString(R.string.wifi_go_system_set_tips), getString(R.string.connections_are_too_frequent), connectingSsid, defPwd), getString(R.string.cancel), getString(R.string.i_know));
                } else if (!AppSettings.testMode) {
                    String tip = getString(R.string.connect_failed);
                    if (errorCode == ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED) {
                        FileLogger.log(TAG, android.support.v4.media.LogMessages.startMessage("连接失败，密码错误! WIFI:").append(connectingSsid).toString());
                        String tips = getString(R.string.password_error_tips);
                        AppSettings.showToast(getApplicationContext(), tips);
                        return;
                    }
                    showGoSystemSettingDialog(String.format(getString(R.string.wifi_go_system_set_tips), tip + " " + errorCode, connectingSsid, defPwd), getString(R.string.cancel), getString(R.string.i_know));
                }
            }

            @Override
            public final void success() {
                FileLogger.log(TAG, "connectWithWpa 连接结束,连接成功");
                autoJumpPending = true;
                // If the check cannot proceed, message 5040 repeats connectWithWpa after 2
                // seconds. Each later success checks again, so the cycle ends when the check
                // passes or the join fails.
                if (!checkCurrentConnection()) {
                    handler.sendEmptyMessageDelayed(5040, 2000L);
                }
            }
        }).start();
    }

    /**
     * The flag is consumed first, so each permit allows one attempt and later calls return false
     * until a join path sets it again. The phone must be on a device SSID, be connected or
     * obtaining an address, and have a non-zero IP. The device IP is then derived, the protocol is
     * initialised with targetSsid, and message 5050 starts the handshake.
     */
    public final boolean checkCurrentConnection() {
        if (!autoJumpPending) {
            FileLogger.log(TAG, " 不自动跳预览");
            return false;
        }
        autoJumpPending = false;
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        // Maps the supplicant state onto a NetworkInfo detailed state so both checks below use the
        // same states.
        NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(currentInfo.getSupplicantState());
        com.bumptech.glide.manager.g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("currentInfo ssid :").append(currentInfo.getSSID()).append(", connectingSSID :").append(connectingSsid).toString());
        com.bumptech.glide.manager.g_2.l(TAG, "detailState = " + detailState.toString() + ", currentInfo.getIpAddress() =" + currentInfo.getIpAddress());
        String message;

        if (currentInfo.getSSID() == null) {
            message = "SSID为空 currentInfo.getSSID() == null";
        } else if (!SsidUtils.isDeviceSsid(currentInfo.getSSID().replace("\"", ""))) {
            message = "不是我们的设备";
        } else if (detailState == NetworkInfo.DetailedState.CONNECTED || detailState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            if (currentInfo.getIpAddress() != 0) {
                com.bumptech.glide.manager.g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("already connected to CameraDevice:").append(currentInfo.getSSID()).toString());
                CameraDevice cameraDevice = Utility.cameraDevice;
                cameraDevice.streamConfig.ssid = currentInfo.getSSID();
                WifiInfo info = ((WifiManager) getApplicationContext().getSystemService("wifi")).getConnectionInfo();
                String ip = Formatter.formatIpAddress(info.getIpAddress());

                // The camera is the gateway of its own access point
                String gatewayIp = cameraDevice.deviceIp = ip.substring(0, ip.lastIndexOf('.')) + ".1";
                // serialNumber receives the phone's own formatted address, not the derived
                // gateway.
                cameraDevice.serialNumber = ip;

                com.bumptech.glide.manager.g_2.l(TAG, "" + gatewayIp);

                cameraDevice.deviceName = SsidUtils.removeQuotes(info.getSSID());

                // Drops any queued message 10 before the handshake is started.
                handler.removeMessages(10);

                cameraDevice.initProtocol(targetSsid, cameraDevice.deviceIp);
                handler.sendEmptyMessage(5050);

                return true;
            }
            message = "IP地址错误 IpAddress() == 0";
        } else {
            return false;
        }
        FileLogger.log(TAG, message);
        return false;
    }

    /**
     * Built lazily. Because dismissProgress clears the field, each show after a dismiss builds a
     * fresh dialog. The dialog cannot be cancelled by touch, and a back key press on it closes the
     * whole activity through onBackPressed.
     */
    public final void ensureProgressDialog() {
        if (progressDialog == null) {
            ProgressDialog2.Builder builder = new ProgressDialog2.Builder(this);
            builder.title = getString(R.string.device_connect);
            builder.message = getString(R.string.please_wait);
            progressDialog = builder.build();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == 0) {
                        if (keyCode == 4) {
                            com.bumptech.glide.manager.g_2.l(TAG, "KeyEvent.KEYCODE_BACK4");
                            onBackPressed();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shows nothing when ActivityGuard.canShow refuses. Otherwise it keeps the dialog so onPause
     * can dismiss it, and hands the dialog this activity's handler.
     */
    public final void showGoSystemSettingDialog(String msg, String negativeBtn, String positiveBtn) {
        if (!ActivityGuard.canShow(this, getClass().getName())) {
            return;
        }
        com.bumptech.glide.manager.g_2.l(TAG, "onSaveInstanceState showGoSystemSettingDialog");
        ActivateDialog dialog = ActivateDialog.newInstance(msg, negativeBtn, positiveBtn);
        activateDialog = dialog;
        dialog.handler = handler;
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Records a successful join. For an empty list and SSID HZ-DVR1, ";" lacks ";HZ-DVR1;", so the
     * list becomes "HZ-DVR1;". It stores the password under the SSID and marks it as the last
     * connected, all written synchronously by commit. Nothing is saved unless deviceConfig is set
     * and connectingSsid is non-empty.
     */
    public static void saveDeviceInfo(DeviceScanActivity activity) {
        if (activity.deviceConfig != null && activity.connectingSsid != null && activity.connectingPassword != null && !activity.connectingSsid.equals("")) {
            com.bumptech.glide.manager.g_2.l("HiWifiManager", "saveDeviceInfo = " + activity.connectingSsid);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.deviceConfig.context);
            SharedPreferences.Editor editor = prefs.edit();
            String allSSID = prefs.getString("all_dv_device_ssid_list", "");
            com.bumptech.glide.manager.g_2.l("HiWifiManager", "allSSID = " + allSSID);
            if (!(";" + allSSID).contains(";" + activity.connectingSsid + ";")) {
                editor.putString("all_dv_device_ssid_list", allSSID + activity.connectingSsid + ";");
            }
            editor.putString(activity.connectingSsid, activity.connectingPassword);
            editor.putString("wifi_last_Connected_SSID", activity.connectingSsid);
            editor.commit();
        }
    }

    @Override
    public final void onRefresh() {
        updatePermissionTips();
        refreshScanResults();
    }

    @Override
    public final void onPermissionGranted(int requestCode) {
        com.bumptech.glide.manager.g_2.l(TAG, "权限被允许 " + requestCode);
        updatePermissionTips();
        // Starts the rescan chain as soon as permission is granted.
        handler.sendEmptyMessage(5000);
    }

    @Override
    public final void onBackPressed() {
        setResult(0);
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        dismissProgress();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public final void onPause() {
        // The receiver is unregistered and cleared so onResume can register a new one. Attempts
        // always end here, but while handshaking the queued messages and the waiting dialog are
        // kept.
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (!handshaking) {
            handler.removeCallbacksAndMessages(null);
            dismissProgress();
        }
        connecting = false;
        // Open dialogs are dismissed only when the activity is not finishing.
        if (!(activateDialog == null || isFinishing())) {
            activateDialog.dismiss();
            activateDialog = null;
        }
        if (!(passwordDialog == null || isFinishing())) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        com.bumptech.glide.manager.g_2.l(TAG, "onResume");
        FileLogger.logToFile(TAG, "进入设备扫描界面", "logUrl.txt");
        if (receiver == null) {
            receiver = new ScanResultReceiver();
            IntentFilter filter = new IntentFilter("android.net.wifi.SCAN_RESULTS");
            filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            registerReceiver(receiver, filter);
        }
        // Acts only if a permit is pending, for example after returning from the Wi-Fi settings
        // screen.
        checkCurrentConnection();
        autoConnectTriggered = false;
        DashCamApp.isPreviewing = false;
        updatePermissionTips();
        // Removing first keeps the rescan chain single, and the send starts it again at once.
        handler.removeMessages(5000);
        handler.sendEmptyMessage(5000);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        com.bumptech.glide.manager.g_2.l(TAG, "onSaveInstanceState");
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (serviceBound) {
            // Unbinds only while bound, because the flag is cleared both here and by a disconnect.
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    public final void dismissProgress() {
        FileLogger.log(TAG, "关闭等待框");
        // The field is cleared so the next show rebuilds the dialog. While finishing, the dialog
        // is left for onDestroy to close.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final void refreshScanResults() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService("wifi");
        CameraDevice cameraDevice = Utility.cameraDevice;
        // startScan returns false when the system refuses the request. The cached results are
        // still read below, so the list may be unchanged.
        boolean startScanResult = this.wifiManager.startScan();
        com.bumptech.glide.manager.g_2.l(TAG, "扫描 START SCANNING....4 扫描结果:" + startScanResult);
        if (AppSettings.testMode) {
            Toast.makeText(getApplicationContext(), startScanResult ? "刷新成功" : "刷新太频繁", Toast.LENGTH_SHORT).show();
        }
        // This also stops the spinner started by a swipe.
        swipeRefresh.setRefreshing(false);
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            return;
        }
        this.scanResults = wifiManager.getScanResults();
        adapter.loadData();
    }

    public final void updatePermissionTips() {
        TextView permissionTips = (TextView) findViewById(R.id.tvPermissionTips);
        String[] permissions = Build.VERSION.SDK_INT >= 33 ? DeviceManagerActivity.NEARBY_PERMISSIONS : DeviceManagerActivity.LEGACY_PERMISSIONS;
        // The tip stays visible until every permission in the set for this API level is granted.
        if (!PermissionUtils.hasPermissions(getApplicationContext(), permissions)) {
            permissionTips.setVisibility(View.VISIBLE);
            FileLogger.logToFile(TAG, "没有权限", "logConnect.txt");
            return;
        }
        permissionTips.setVisibility(View.GONE);
        com.bumptech.glide.manager.g_2.l(TAG, "有权限");
    }

    public final void showWaitingDialog() {
        FileLogger.log(TAG, "显示等待框");
        ensureProgressDialog();
        // A destroyed or finishing activity gets no dialog, so nothing is attached to a window
        // that is going away.
        if (!isDestroyed() && !isFinishing()) {
            progressDialog.show();
        }
    }
}
