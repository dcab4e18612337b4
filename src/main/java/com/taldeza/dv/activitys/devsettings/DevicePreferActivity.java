/*
 * Runs the camera settings screen. On start, the activity stores the phone's current Wi-Fi SSID
 * without quotes into the camera's stream config and installs SettingsFragment, unless a recording
 * ended under 45 s ago; in that case onStart skips both and onResume finishes the activity. The
 * fragment builds one preference per capability that the stream protocol returns, fills titles and
 * values from those cached capabilities, and starts a loader thread that fetches live values and
 * options and then posts message 100 to the main-thread messageHandler. User changes and clicks
 * are first checked against the Wi-Fi connection and may need a confirm dialog; the device command
 * then runs on a private HandlerThread, and results come back as messages that close the loading
 * dialog, show a toast and refresh the list. The static helpers at the end check the connection to
 * the camera network and start a reconnect to it.
 */
package com.taldeza.dv.activitys.devsettings;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ProtocolAndWifiStrings;
import androidx.fragment.app.SettingItemsAndLog;

import app.activity.BaseActivity;
import app.camera.CameraDevice;
import app.media.ListDialog;
import app.media.ProgressDialog2;
import wifi.ConnectCallback;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.ui.HiCheckBoxPreference;
import com.selnelor.cameralib.ui.HiListPreference;
import com.selnelor.cameralib.ui.HiPreference;
import com.selnelor.cameralib.ui.HiPreferenceSpace;
import com.selnelor.cameralib.ui.dialog.ModifyWifiActivity;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.thanosfisherman.wifiutils.WifiUtils;

import logging.FileLogger;
import settings.AppSettings;
import prefs.PreferenceUtil;
import dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Shows SettingsFragment in android.R.id.content and owns the WifiManager that the fragment's
 * connection checks read through isConnectedToDevice.
 */
public class DevicePreferActivity extends BaseActivity {
    /**
     * Each onStart that passes the recent-recording check creates a new fragment here and replaces
     * the one shown before.
     */
    public SettingsFragment settingsFragment;
    /**
     * Assigned only on the onStart branch that builds the fragment, so an early return from
     * onStart leaves whatever an earlier onStart stored here.
     */
    public WifiManager wifiManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key gets extra work; every key, back included, still goes to the base
        // class afterwards.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // exitSettings runs on its own thread so a slow device call cannot block the UI
                // thread; the thread is started and never joined, so the key handling below runs
                // without waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.cameraDevice.getStreamProtocol().exitSettings();
                    }
                }).start();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including a resume that then finishes the screen at once.
        FileLogger.writeLog("PreferActivity", "进入记录仪设置", "logUrl.txt");
        // When a recording ended less than 45 s ago, the screen closes at once. Otherwise
        // setRecording runs on a new thread, off the UI thread.
        if (isRecordingRecently()) {
            finish();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sends "stop" on every resume that is not cut short; the call's result is not
                    // checked here.
                    Utility.cameraDevice.setRecording("stop");
                }
            }).start();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Same 45 s test as onResume. onStart runs first, so on an early return neither the SSID
        // nor the fragment is set up, and the following onResume closes the activity.
        if (isRecordingRecently()) {
            return;
        } else {
            // The application context is used for WIFI_SERVICE, so the manager is not tied to this
            // activity instance.
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssidText = wifiManager.getConnectionInfo().getSSID();
            if (ssidText != null) {
                // the system reports the SSID wrapped in quotes
                if (ssidText.startsWith("\"") && ssidText.endsWith("\"")) {
                    ssidText = ssidText.substring(1, ssidText.length() - 1);
                }
                // With a null SSID this assignment is skipped and streamConfig.ssid keeps its
                // earlier value.
                Utility.cameraDevice.streamConfig.ssid = ssidText;
            }
            settingsFragment = new SettingsFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes any fragment from an earlier onStart. Coming back from
            // ModifyWifiActivity or AboutDeviceActivity therefore destroys the old fragment, which
            // quits its handler thread, and builds a new one that queries capabilities again and
            // starts a new loader thread.
            fragmentTransaction.replace(android.R.id.content, settingsFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Works in whole seconds since the epoch, cast to int. It returns true only when 0 <= now -
     * last < 45. Example: last 1000 and now 1030 gives 30, so true; now 1045 gives 45, so false. A
     * stored time later than now returns false.
     */
    public final boolean isRecordingRecently() {
        int lastRecordTime = CameraUtils.getLastRecordTime(this);
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        if (lastRecordTime > currentTime) {
            return false;
        } else {
            int n = currentTime - lastRecordTime;
            if (n < 45) {
                return true;
            }
            return false;
        }
    }

    /**
     * Uses the framework PreferenceFragment. Its fields are shared by the main thread, the loader
     * thread and the command handler thread.
     */
    public static final class SettingsFragment extends PreferenceFragment {
        /**
         * Raw list of CommCapability objects taken from getCapabilities in onCreate.
         * findCapability, the refresh and the loader thread all read it, and it gives each
         * preference its key, type, title and values.
         */
        public ArrayList capabilityList;
        /**
         * Holds the preferences built in onCreate, in capability order and without the spacers.
         * Refreshes and setting results find preferences here by key.
         */
        public ArrayList preferenceList;
        /**
         * At most one loading dialog is tracked. showLoadingDialog replaces it, and any message
         * reaching messageHandler dismisses it and clears this field.
         */
        public ProgressDialog2 loadingDialog = null;
        /**
         * Bound to handlerThread's looper at the end of onCreate. Every device command from a user
         * action is posted here, so such commands run one at a time in the order they were posted.
         */
        public Handler handler;
        /**
         * Quit in onDestroy. It stays null when onCreate returned early because no capabilities
         * were available.
         */
        public HandlerThread handlerThread;

        /**
         * The no-argument Handler binds to the looper of the thread that creates the fragment, the
         * main thread, so messages sent from the loader and command threads are handled where the
         * UI may be touched.
         */
        public final Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs before the switch for every message, so the refresh from message 100 also
                // closes a dialog opened for a pending change.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // 0 shows the String in obj as a toast, 111 goes to onUpdateSettingInfo, 100
                // refreshes from the cached capabilities, and 101 goes to onUpdateUI. Any other
                // code only dismisses the dialog.
                switch (msg.what) {
                    case 0: // result toast
                        String result = (String) msg.obj;
                        AppSettings.showToast(getActivity(), result);
                        break;
                    case 111:
                        onUpdateSettingInfo(msg);
                        break;

                    case 100://update status
                        refreshPreferenceValues();
                        break;
                    case 101:
                        onUpdateUI(msg);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Static, so the fragment is passed in. The old dialog is dismissed without clearing the
         * field, but the field is reassigned to the new dialog just after, so it always ends
         * pointing at the dialog that is shown.
         */
        public static void showLoadingDialog(SettingsFragment fragment, String title, String message) {
            ProgressDialog2 loadingDialog = fragment.loadingDialog;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ProgressDialog2.Builder builder = new ProgressDialog2.Builder(fragment.getActivity());
            builder.title = title;
            builder.message = message;
            (fragment.loadingDialog = builder.build()).show();
        }

        /**
         * A nonzero arg1 shows the failure toast. Otherwise arg2 is an index from 0 to 12 that
         * picks a config ID, and any other index gives an empty ID; for example, arg2 10 gives
         * ENC_PAYLOAD_TYPE.
         */
        private void onUpdateUI(Message msg) {
            if (msg.arg1 != 0) {
                AppSettings.showToast(getActivity(), R.string.operation_failed);
            } else {
                String configID;
                switch (msg.arg2) {
                    case 0:
                        configID = "MEDIAMODE";
                        break;
                    case 1:
                        configID = "LAPSE_INTERVAL";
                        break;
                    case 2:
                        configID = "LOOP_TYPE";
                        break;
                    case 3:
                        configID = "DELAY_TIME";
                        break;
                    case 4:
                        configID = "PHOTO_SCENE";
                        break;
                    case 5:
                        configID = "BURST_TYPE";
                        break;
                    case 6:
                        configID = "PROTUNE_EXP_TIME";
                        break;
                    case 7:
                        configID = "PROTUNE_ISO";
                        break;
                    case 8:
                        configID = "PROTUNE_WB";
                        break;
                    case 9:
                        configID = "PHOTO_OUTPUT_FMT";
                        break;
                    case 10:
                        configID = "ENC_PAYLOAD_TYPE";
                        break;
                    case 11:
                        configID = "PROTUNE_EXP_EV";
                        break;
                    case 12:
                        configID = "PROTUNE_METRY";
                        break;
                    default:
                        configID = "";
                        break;
                }
                g_2.l("PreferActivity", "configID = " + configID);
                g_2.l("PreferActivity", "msg.arg2 = " + msg.arg2 / 100);
                msg.obj.toString();
                // For these two IDs a null wifiRemoveCallback throws here, before the values are
                // refreshed.
                if (configID.equals("ENC_PAYLOAD_TYPE") || configID.equals("MEDIAMODE")) {
                    Objects.requireNonNull(Utility.cameraDevice.wifiRemoveCallback);
                }
                // Redraws from the capability objects already cached; nothing new is fetched from
                // the device.
                refreshPreferenceValues();
            }
        }

        /**
         * On failure a reconnect is attempted when the phone has left the camera's Wi-Fi;
         * otherwise a failure toast is shown.
         */
        private void onUpdateSettingInfo(Message msg) {
            // A nonzero arg1 means the setting failed.
            if (msg.arg1 != 0) {
                // getActivity returns null once the fragment is detached, and then the failure
                // toast is shown instead of a reconnect.
                DevicePreferActivity parent = (DevicePreferActivity) getActivity();
                if (parent != null && !isConnectedToDevice(parent)) {
                    connectToDevice(parent);
                } else {
                    AppSettings.showToast(getActivity(), R.string.operation_failed);
                }
            } else {
                // The success toast appears before obj is parsed, so it shows even if no matching
                // preference is found below.
                AppSettings.showToast(getActivity(), getString(R.string.operation_success));
                String str = null;
                if (msg.obj instanceof String) {
                    str = (String) msg.obj;
                    SettingItemsAndLog.logConcat("obj ", str, "PreferActivity");
                }
                // the result is sent as "key#value"
                String key = str.split("#")[0];
                // The string is split twice and must contain '#'. For "format#emmc" the key is
                // "format" and the value is "emmc"; the value is used only to choose the storage
                // branch for the format key.
                String value = str.split("#")[1];

                if (key != null) {
                    Preference preference = null;
                    // Linear scan that takes the first preference whose key matches. When no key
                    // matches, preference stays null and the log branch below is taken.
                    for (Preference preference1 : (ArrayList<Preference>) preferenceList) {
                        if (preference1.getKey().equals(key)) {
                            preference = preference1;
                            break;
                        }
                    }
                    // The matched preference must be a HiListPreference; a checkbox or
                    // HiPreference with this key would make this cast throw.
                    HiListPreference hiListPreference = (HiListPreference) preference;
                    CommCapability commCapability = findCapability(key);
                    if (hiListPreference == null) {
                        g_2.n("PreferActivity", "hiListPreference == null");
                    } else if (commCapability == null) {
                        g_2.n("PreferActivity", "commCapability == null");
                    } else {
                        // For the format key, a value containing "emmc" (in any case) clears
                        // sdInfo and starts SdInfoLoadTask; any other value clears sdCardInfo and
                        // starts SdInfoRefreshTask. Each runs on a new thread, not on handler.
                        if (key.equals("format")) {
                            Thread preferenceLoaderThread;
                            if (value.toLowerCase().contains("emmc")) {
                                Utility.cameraDevice.sdInfo = null;
                                preferenceLoaderThread = new Thread(new SdInfoLoadTask());
                            } else {
                                Utility.cameraDevice.sdCardInfo = null;
                                preferenceLoaderThread = new Thread(new SdInfoRefreshTask());
                            }
                            preferenceLoaderThread.start();
                        }
                        g_2.l("PreferActivity", "设置值 key " + key + " value " + commCapability.getValue());
                        // The shown value comes from the cached capability, not from the value
                        // carried in the message.
                        hiListPreference.setValue(commCapability.getValue());
                    }
                }
            }
        }

        /**
         * Walks the preference tree recursively: screens and categories get their own layout and
         * then recurse into their children, and leaves get a layout by type. onCreate calls it
         * right after inflating mypreferences and before adding the capability preferences, so it
         * only reaches preferences declared in that XML.
         */
        public final void applyLayoutResource(Preference preference) {
            g_2.m("setLayoutResource1");
            if (preference instanceof PreferenceScreen) {
                g_2.m("setLayoutResource PreferenceScreen");
                PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
                preferenceScreen.setLayoutResource(R.layout.preference_screen);
                // getDialog is non-null only after this nested screen has been opened as a dialog;
                // in that case the list's left and right padding is removed and its top and bottom
                // padding is kept.
                Dialog dialog = preferenceScreen.getDialog();
                if (dialog != null) {
                    View shadowView = dialog.findViewById(android.R.id.list);
                    if (shadowView != null) {
                        g_2.l("PreferActivity", "test ....n");
                        shadowView.setPadding(0, shadowView.getPaddingTop(), 0, shadowView.getPaddingBottom());
                    }
                }
                int i = preferenceScreen.getPreferenceCount();
                g_2.l("PreferActivity", "preference_screen = " + Integer.toString(i));
                for (int j = 0; j < i; j++) {
                    applyLayoutResource(preferenceScreen.getPreference(j));
                }
            } else if (preference instanceof PreferenceCategory) {
                g_2.m("setLayoutResource PreferenceCategory");
                PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
                preferenceCategory.setLayoutResource(R.layout.preference_category);
                int i = preferenceCategory.getPreferenceCount();
                g_2.l("PreferActivity", "PreferenceCategory = " + Integer.toString(i));
                for (int j = 0; j < i; j++) {
                    applyLayoutResource(preferenceCategory.getPreference(j));
                }
            } else if (preference instanceof HiPreferenceSpace) {
                g_2.m("setLayoutResource HiPreferenceSpace");
                preference.setLayoutResource(R.layout.preference_space);
            } else if (preference instanceof HiCheckBoxPreference) {
                g_2.m("setLayoutResource HiCheckBoxPreference");
                preference.setLayoutResource(R.layout.preference_check_box);
            } else {
                g_2.m("setLayoutResource Preference");
                preference.setLayoutResource(R.layout.aigz_preference);
            }
        }

        /**
         * Redraws each preference from its capability, chosen by preference type. HiPreference
         * gets its title and the red-dot state, CheckBoxPreference gets only its title, and every
         * other preference is treated as a HiListPreference and gets its full content. A
         * preference whose key has no capability is skipped.
         */
        public final void refreshPreferenceValues() {
            g_2.l("PreferActivity", "设置项的值 刷新UI 开始");
            g_2.l("PreferActivity", "778899 刷新设置项的value");
            if (preferenceList == null) {
                g_2.n("PreferActivity", "778899 preferenceList == null");
                return;
            }
            if (capabilityList == null) {
                g_2.n("PreferActivity", "778899 commCapabilityList == null");
                return;
            }
            for (Preference preference : (ArrayList<Preference>) preferenceList) {
                String key = preference.getKey();
                CommCapability commCapability = findCapability(key);
                if (commCapability == null) {
                    g_2.n("PreferActivity", "778899 获取 commCapability 失败 key = " + key);
                    continue;
                }
                if (preference instanceof HiPreference) {
                    g_2.l("PreferActivity", "778899 HiPreference " + preference.getTitle());
                    HiPreference hiPreference = (HiPreference) preference;
                    hiPreference.setTitle(commCapability.getTitle());
                    // The red dot is toggled only for the preference whose new title equals the
                    // about_camera string. The saved "redbot_about_dev" flag, false by default,
                    // decides whether the dot is shown or hidden.
                    if (getActivity() != null && hiPreference.getTitle().equals(getString(R.string.about_camera))) {
                        if ((Boolean) PreferenceUtil.get(getActivity(), "redbot_about_dev", Boolean.FALSE)) {
                            g_2.l("PreferActivity", "显示红点");
                            hiPreference.showRedDot();
                            continue;
                        }
                        g_2.l("PreferActivity", "隐藏红点");
                        hiPreference.hideRedDot();
                    }
                    continue;
                }
                if (preference instanceof CheckBoxPreference) {
                    g_2.l("PreferActivity", "778899 CheckBoxPreference " + preference.getTitle());
                    ((CheckBoxPreference) preference).setTitle(commCapability.getTitle());
                    continue;
                }
                g_2.l("PreferActivity", "778899 HiListPreference " + preference.getTitle() + " key " + preference.getKey());
                g_2.l("PreferActivity", "刷新设置项的值 " + commCapability.toString());
                // This cast relies on onCreate creating a HiListPreference for every capability
                // type other than 1 and 3.
                HiListPreference hiListPreference = (HiListPreference) preference;
                hiListPreference.setTitle(commCapability.getTitle());
                hiListPreference.setTips(commCapability.getSummary());
                // Entries and entry values are set before setValue, so the value can be matched
                // against the new entries.
                hiListPreference.setEntries(commCapability.getEntries());
                hiListPreference.setEntryValues(commCapability.getEntryValues());
                hiListPreference.setValue(commCapability.getValue());
            }
            g_2.l("PreferActivity", "设置项的值 刷新UI 结束");
        }

        /**
         * One instance is shared by every preference built in onCreate. It keeps the last
         * selection in fields so a confirm dialog can send it later. It always returns false, so
         * the framework never stores the value itself; the shown value changes only through a
         * later refresh or setting result.
         */
        public final class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {
            /**
             * Holds the most recently shown confirm dialog; its type is read back when OK is
             * clicked.
             */
            public ConfirmDialog dialogFragment;
            /**
             * Overwritten by every change, and the confirm listener sends whatever these fields
             * hold when OK is clicked.
             */
            public String selectedValue = null;
            public String selectedKey = null;
            public Object pendingValue = null;
            public final SettingsFragment settingsFragment = SettingsFragment.this;

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                DevicePreferActivity devicePreferActivity = (DevicePreferActivity) getActivity();
                // Runs before anything else. When the phone is not on the camera's network, the
                // change is rejected, a toast is shown and a reconnect is started.
                if (!isConnectedToDevice(devicePreferActivity)) {
                    AppSettings.showToast(getActivity(), R.string.un_connect);
                    connectToDevice(devicePreferActivity);
                    return false;
                }
                selectedValue = newValue.toString();
                selectedKey = preference.getKey();
                pendingValue = newValue;
                CommCapability commCapability = findCapability(selectedKey);
                androidx.activity.LogLines.appendAndLog(new StringBuilder("key = ").append(selectedKey).append(" value = "), selectedValue, "PreferActivity");
                if (commCapability != null) {

                    // some values need a confirmation before they are sent
                    if (commCapability.getActionType() == 5) {
                        // Action type 5 asks for confirmation only when the value contains "265",
                        // type 6 only when it contains "60", and type 7 every time. Each dialog is
                        // tagged with action 1, 3 or 4, and confirming sends the stored selection.
                        // A type 5 value without "265" skips the dialog and goes on to be sent.
                        if (selectedValue.contains("265")) {
                            showOptionDialog(getString(R.string.dialog_tips), getString(R.string.h265_set_tips), getString(R.string.cancel), getString(R.string.ok), 1);
                            return false;
                        }
                    } else if (commCapability.getActionType() == 6) {
                        if (selectedValue.contains("60")) {
                            showOptionDialog(getString(R.string.dialog_tips), getString(R.string.light_source_frequency_tips), getString(R.string.cancel), getString(R.string.ok), 3);
                            return false;
                        }
                    } else if (commCapability.getActionType() == 7) {
                        showOptionDialog(getString(R.string.dialog_tips), getString(R.string.low_fps_rec_use_tips), getString(R.string.cancel), getString(R.string.ok), 4);
                        return false;
                    }
                    // For the format key, storage state is checked before anything is sent. An
                    // "emmc" value checks sdInfo and queues postSdCardRefresh; any other value
                    // checks sdCardInfo and queues postSdInfoUpdate. Missing info, state 6 or
                    // state 2 each reject the change with a toast and queue a reload, so a later
                    // attempt sees fresh info.
                    if (selectedKey.equals("format")) {
                        CameraDevice utility = Utility.cameraDevice;
                        if (selectedValue.toLowerCase().contains("emmc")) {
                            if (utility.sdInfo == null) {
                                postSdCardRefresh();
                                AppSettings.showToast(getActivity(), R.string.event_sdcard_preparing);
                                return false;
                            }

                            if (utility.sdInfo.getSdState() == 6) {
                                postSdCardRefresh();
                                AppSettings.showToast(getActivity(), R.string.sd_prompt_format_ing_emmc);
                                return false;
                            }
                            if (utility.sdInfo.getSdState() == 2) {
                                postSdCardRefresh();
                                AppSettings.showToast(getActivity(), R.string.sd_prompt_out);
                                return false;
                            }
                        } else {
                            if (utility.sdCardInfo == null) {
                                postSdInfoUpdate();
                                AppSettings.showToast(getActivity(), R.string.event_sdcard_preparing);
                                return false;
                            }
                            if (utility.sdCardInfo.getSdState() == 6) {
                                postSdInfoUpdate();
                                AppSettings.showToast(getActivity(), R.string.sd_format_ing);
                                return false;
                            }
                            if (utility.sdCardInfo.getSdState() == 2) {
                                postSdInfoUpdate();
                                AppSettings.showToast(getActivity(), R.string.sd_prompt_out);
                                return false;
                            }
                        }

                    }
                    // The loading dialog is only shown when the capability asks for it, and it
                    // stays up until the next message reaches messageHandler.
                    if (commCapability.isShowProgressDialog()) {
                        showLoadingDialog(SettingsFragment.this, "", getString(R.string.please_wait));
                    }
                }

                // Also reached when no capability matches the key, so such a change is sent
                // without the dialog and storage checks.
                postOptionSelected(selectedKey, selectedValue);

                return false;
            }

            /**
             * Runs loadSdInfo on the command thread with the device IP and the sdCardInfo held
             * when the task runs, not when it was posted.
             */
            public final void postSdInfoUpdate() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CameraDevice cameraDevice = Utility.cameraDevice;
                        cameraDevice.getStreamProtocol().loadSdInfo(cameraDevice.deviceIp, cameraDevice.sdCardInfo);
                    }
                });
            }

            /**
             * Queues loadEmmcInfo with the current sdInfo; this is the reload used on the "emmc"
             * format path.
             */
            public final void postSdCardRefresh() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CameraDevice cameraDevice = Utility.cameraDevice;
                        cameraDevice.getStreamProtocol().loadEmmcInfo(cameraDevice.sdInfo);
                    }
                });
            }

            /**
             * NormalRecordTask receives this handler object with the key and value and runs on the
             * command thread, after any commands posted before it.
             */
            public final void postOptionSelected(String key, String value) {
                g_2.l("PreferActivity", "选则一个选项 key " + key + " value " + value);
                handler.post(new NormalRecordTask(this, key, value));
            }

            /**
             * The action code is stored in the dialog's type and read back on OK; codes 1, 3 and 4
             * all send the stored selection. Cancel gets no listener here, so nothing is sent for
             * it.
             */
            public final void showOptionDialog(String title, String msg, String cancelText, String okText, int action) {
                dialogFragment = ConfirmDialog.newInstance(title, msg, cancelText, okText);
                dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
                ConfirmDialog dialog = dialogFragment;
                dialog.confirmListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads type from the dialogFragment field when OK is clicked, which is
                        // the most recently shown dialog.
                        int actionType = dialogFragment.type;
                        if (actionType == 1 || actionType == 3 || actionType == 4) {
                            postOptionSelected(selectedKey, selectedValue);
                        }

                    }
                };
                dialog.type = action;
                dialog.show(getFragmentManager(), null);
            }
        }

        /**
         * Named thread that loads the settings menu and then, for each capability flagged for
         * change listening, requests its current value under "NORM_REC" and then its options. It
         * finishes by sending message 100 so the main thread redraws.
         */
        public final class PreferenceLoaderThread extends Thread {

            public PreferenceLoaderThread() {
                super("getPreferenceThread");
            }

            @Override
            public void run() {
                g_2.l("PreferActivity", "56a64564 GetPreferenceAndRefreshUI() run()");
                Utility.cameraDevice.getStreamProtocol().loadSettingsMenu();
                // Reads the field when the thread runs. If it is null the thread returns without
                // sending 100, and the screen keeps the values drawn in onCreate.
                List capabilities = capabilityList;
                if (capabilities == null) {
                    return;
                }
                Iterator iterator = capabilities.iterator();
                while (iterator.hasNext()) {
                    CommCapability commCapability = (CommCapability) iterator.next();
                    if (commCapability.isSetChangeListener()) {
                        CameraDevice cameraDevice = Utility.cameraDevice;

                        String key = commCapability.getKey();
                        String deviceIp = cameraDevice.deviceIp;
                        cameraDevice.getStreamProtocol().getSettingValue(deviceIp, "NORM_REC", key);

                        String key1 = commCapability.getKey();
                        String deviceIp1 = cameraDevice.deviceIp;
                        cameraDevice.getStreamProtocol().getSettingOptions(deviceIp1, key1);
                    }
                }
                // Message 100 leads to refreshPreferenceValues on the main thread and also closes
                // any loading dialog.
                messageHandler.sendEmptyMessage(100);
            }
        }

        /**
         * Linear search that returns the first capability with an equal key, or null when none
         * matches, including for a null key. capabilityList must be non-null; listeners are only
         * attached after onCreate has checked that.
         */
        public final CommCapability findCapability(String key) {
            CommCapability find = null;
            for (CommCapability capability : (ArrayList<CommCapability>) capabilityList) {
                if (capability.getKey().equals(key)) {
                    return capability;
                }
            }
            return find;
        }

        /**
         * The order of steps matters: the XML is inflated and styled, capabilities are fetched,
         * preferences are built, values are drawn, the loader starts, and the command thread is
         * created last. A null capability list returns early, which leaves no dynamic preferences
         * and leaves handler and handlerThread null.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.mypreferences);
            applyLayoutResource(getPreferenceScreen());
            g_2.l("PreferActivity", "778899 从设备获取设置列表...");
            capabilityList = Utility.cameraDevice.getStreamProtocol().getCapabilities();
            if (capabilityList == null) {
                g_2.l("PreferActivity", "778899 commCapabilityList == null return");
                return;
            }

            // A new fragment is created on each onStart, so this list normally starts empty here.
            if (preferenceList == null) {
                preferenceList = new ArrayList();
            }

            if (capabilityList == null) {
                g_2.n("PreferActivity", "778899 没有获取到设置项");
            } else {
                PreferenceChangeHandler preferenceChangeHandler = new PreferenceChangeHandler();
                PreferenceClickHandler preferenceClickHandler = new PreferenceClickHandler();
                g_2.l("PreferActivity", "778899 获取到设置项数量 " + capabilityList.size());
                HiPreferenceSpace space;

                // Spacers are added before the first item, after every item marked as group
                // bottom, and after the last item. Example: three capabilities where index 1 is a
                // group bottom give space, p0, p1, space, p2, space.
                for (int i = 0; i < capabilityList.size(); i++) {
                    Preference preference;
                    CommCapability commCapability = (CommCapability) capabilityList.get(i);
                    if (i == 0) {
                        space = new HiPreferenceSpace(getActivity());
                        getPreferenceScreen().addPreference(space);
                    }
                    // Type 3 becomes a HiPreference, type 1 a CheckBoxPreference, and any other
                    // type a HiListPreference.
                    switch (commCapability.getType()) {
                        case 3:
                            preference = new HiPreference(getActivity());
                            preference.setKey(commCapability.getKey());
                            preference.setTitle(commCapability.getTitle());
                            // The click handler is set whatever the flag says, so the
                            // isSetOnClickListener check below sets the same handler again.
                            preference.setOnPreferenceClickListener(preferenceClickHandler);

                            if (commCapability.isSetChangeListener()) {
                                preference.setOnPreferenceChangeListener(preferenceChangeHandler);
                            }
                            if (commCapability.isSetOnClickListener()) {
                                preference.setOnPreferenceClickListener(preferenceClickHandler);
                            }
                            break;
                        case 1:
                            preference = new CheckBoxPreference(getActivity());
                            preference.setKey(commCapability.getKey());
                            preference.setTitle(commCapability.getTitle());
                            if (commCapability.isSetChangeListener()) {
                                preference.setOnPreferenceChangeListener(preferenceChangeHandler);
                            }
                            if (commCapability.isSetOnClickListener()) {
                                preference.setOnPreferenceClickListener(preferenceClickHandler);
                            }
                            break;
                        default:
                            preference = new HiListPreference(getActivity());
                            preference.setKey(commCapability.getKey());
                            preference.setTitle(commCapability.getTitle());
                            // Every list preference gets the change handler whatever the flag
                            // says, so the flagged call below sets the same handler again.
                            preference.setOnPreferenceChangeListener(preferenceChangeHandler);
                            if (commCapability.isSetChangeListener()) {
                                g_2.l("PreferActivity", "添加单击事件");
                                preference.setOnPreferenceChangeListener(preferenceChangeHandler);
                            }
                            if (commCapability.isSetOnClickListener()) {
                                preference.setOnPreferenceClickListener(preferenceClickHandler);
                            }
                            if (commCapability.isHideValue()) {
                                ((HiListPreference) preference).hideSummary = true;
                                preference.setSummary("");
                            }
                            break;
                    }

                    // rounded backgrounds for the first and last items of each group
                    switch (commCapability.getType()) {
                        case 1:
                            break;
                        case 3:
                            HiPreference hiPreference = (HiPreference) preference;
                            if (i != 0) {
                                if (!commCapability.isGroupBottom()) {
                                    if (((CommCapability) capabilityList.get(i - 1)).isGroupBottom() && i == capabilityList.size() - 1) {
                                        hiPreference.setBackgroundRes(R.drawable.selector_dialog_item_bg_round);
                                    } else if (((CommCapability) capabilityList.get(i - 1)).isGroupBottom()) {
                                        hiPreference.setBackgroundRes(R.drawable.selector_dialog_item_bg_round_up);
                                    } else if (i == capabilityList.size() - 1) {
                                        hiPreference.setBackgroundRes(R.drawable.selector_dialog_item_bg_round_low);
                                    }
                                } else {
                                    hiPreference.setBackgroundRes(R.drawable.selector_dialog_item_bg_round_low);
                                }
                            } else {
                                hiPreference.setBackgroundRes(R.drawable.selector_dialog_item_bg_round_up);
                            }
                            break;
                        default:
                            HiListPreference hiListPreference = (HiListPreference) preference;
                            if (i != 0) {
                                if (!commCapability.isGroupBottom()) {
                                    if (((CommCapability) capabilityList.get(i - 1)).isGroupBottom() && i == capabilityList.size() - 1) {
                                        hiListPreference.setBackgroundRes(R.drawable.selector_dialog_item_bg_round);
                                    } else if (((CommCapability) capabilityList.get(i - 1)).isGroupBottom()) {
                                        hiListPreference.setBackgroundRes(R.drawable.selector_dialog_item_bg_round_up);
                                    } else if (i == capabilityList.size() - 1) {
                                        hiListPreference.setBackgroundRes(R.drawable.selector_dialog_item_bg_round_low);
                                    }
                                } else {
                                    hiListPreference.setBackgroundRes(R.drawable.selector_dialog_item_bg_round_low);
                                }
                            } else {
                                hiListPreference.setBackgroundRes(R.drawable.selector_dialog_item_bg_round_up);
                            }
                            break;
                    }
                    // Only real preferences go into preferenceList; the spacers go to the screen
                    // alone.
                    preferenceList.add(preference);
                    getPreferenceScreen().addPreference(preference);

                    if (commCapability.isGroupBottom()) {
                        space = new HiPreferenceSpace(getActivity());
                        getPreferenceScreen().addPreference(space);
                    }
                    // When the last item is also a group bottom, this adds a second spacer after
                    // it.
                    if (i == capabilityList.size() - 1) {
                        space = new HiPreferenceSpace(getActivity());
                        getPreferenceScreen().addPreference(space);
                    }

                }
            }

            // Draws the cached capability values at once, before the loader thread has fetched
            // live ones.
            refreshPreferenceValues();
            (new PreferenceLoaderThread()).start();
            handlerThread = new HandlerThread("Thread for Setting CGI");
            handlerThread.start();
            // Created after the loader thread starts; the loader never uses it, and user events
            // that post to it arrive on the main thread only after onCreate returns.
            handler = new Handler(handlerThread.getLooper());
        }

        /**
         * Checks the connection first, then acts on the capability's action type. 2 and 3 open a
         * confirm dialog for format and factory reset, 8 and 1 open ModifyWifiActivity with
         * "modify_pwd" or "modify_dv_name", and 4 clears the red dot and opens
         * AboutDeviceActivity. It returns false so the preference's own click handling still runs.
         */
        public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DevicePreferActivity devicePreferActivity = (DevicePreferActivity) getActivity();
                if (!isConnectedToDevice(devicePreferActivity)) {
                    AppSettings.showToast(getActivity(), R.string.un_connect);
                    connectToDevice(devicePreferActivity);
                    return false;
                }
                String key = preference.getKey();
                CommCapability commCapability = findCapability(key);
                if (commCapability != null) {
                    String dialogTitle = commCapability.getDialogTitle();
                    String dialogMsg = commCapability.getDialogContent();
                    switch (commCapability.getActionType()) {
                        case 2:
                            FileLogger.writeLog("PreferActivity", "点击 格式化TF卡", "logSettings.txt");
                            // The capability's dialog content and title are passed as message and
                            // title, with the action type that decides the command sent on OK.
                            showConfirmDialog(dialogMsg, dialogTitle, 2);
                            break;
                        case 3:
                            FileLogger.writeLog("PreferActivity", "点击 恢复出厂设置", "logSettings.txt");
                            showConfirmDialog(dialogMsg, dialogTitle, 3);
                            break;
                        case 8:
                            FileLogger.writeLog("PreferActivity", "点击 修改WIFI密码", "logSettings.txt");
                            Intent intent1 = new Intent(getActivity(), ModifyWifiActivity.class);
                            intent1.putExtra("type", "modify_pwd");
                            startActivity(intent1);
                            break;
                        case 1: {
                            FileLogger.writeLog("PreferActivity", "点击 修改WIFI密码", "logSettings.txt");
                            Intent intent = new Intent(getActivity(), ModifyWifiActivity.class);
                            intent.putExtra("type", "modify_dv_name");
                            startActivity(intent);
                        }
                        break;
                        case 4:
                            FileLogger.writeLog("PreferActivity", "点击 关于记录仪", "logSettings.txt");
                            if (preference instanceof HiPreference) {
                                ((HiPreference) preference).hideRedDot();
                                PreferenceUtil.set(getActivity(), false);
                            }
                            Intent intent = new Intent(getActivity(), AboutDeviceActivity.class);
                            startActivity(intent);
                            break;
                    }

                    SettingItemsAndLog.logConcat("onPreferenceClick key ", key, "PreferActivity");
                }
                return false;
            }

            /**
             * Builds an OK/Cancel ListDialog. OK checks the connection again when it is clicked,
             * because Wi-Fi may change while the dialog is open. It then posts the command to the
             * command thread, whose result comes back as a what-0 message that toasts and closes
             * any loading dialog.
             */
            public final void showConfirmDialog(String msg, final String title, final int actionType) {
                g_2.l("PreferActivity", "confirmTips() " + msg + " strTitle " + title);
                ListDialog.Builder builder = new ListDialog.Builder(getActivity());
                builder.message = msg;
                builder.title = title;
                String okString = getString(R.string.ok);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DevicePreferActivity devicePreferActivity = (DevicePreferActivity) getActivity();
                        if (!isConnectedToDevice(devicePreferActivity)) {
                            AppSettings.showToast(getActivity(), R.string.un_connect);
                            connectToDevice(devicePreferActivity);
                            return;
                        }

                        // Only format shows a loading dialog; for reset, the result toast arrives
                        // without one.
                        if (actionType == 2) {
                            showLoadingDialog(SettingsFragment.this, title, getString(R.string.please_wait));
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String result = null;
                                // The message is obtained from messageHandler so it is delivered
                                // on the main thread. arg1 starts at -1 and is overwritten by the
                                // format result or by 0 after a reset.
                                Message msg = messageHandler.obtainMessage();
                                msg.arg1 = -1;
                                switch (actionType) {
                                    case 2:
                                        CameraDevice cameraDevice = Utility.cameraDevice;
                                        SdInfo sdCardInfo = cameraDevice.sdCardInfo;
                                        // With no SD info, or with state 6, a fresh empty SdInfo
                                        // replaces the old one and is passed to loadSdInfo instead
                                        // of formatting. The user is told to try again.
                                        if (sdCardInfo == null) {
                                            cameraDevice.sdCardInfo = new SdInfo();
                                            cameraDevice.getStreamProtocol().loadSdInfo(cameraDevice.deviceIp, cameraDevice.sdCardInfo);
                                            result = getString(R.string.event_sdcard_preparing);
                                        } else if (sdCardInfo.getSdState() == 6) {
                                            cameraDevice.sdCardInfo = new SdInfo();
                                            cameraDevice.getStreamProtocol().loadSdInfo(cameraDevice.deviceIp, cameraDevice.sdCardInfo);
                                            result = getString(R.string.sd_prompt_format_ing);
                                        } else if ((msg.arg1 = cameraDevice.getStreamProtocol().formatSdCard(cameraDevice.deviceIp)) == 0) {
                                            result = getString(R.string.operation_success);
                                        } else {
                                            result = getString(R.string.operation_failed);
                                        }
                                        msg.obj = result;
                                        break;

                                    case 3:
                                        CameraDevice mLock = Utility.cameraDevice;
                                        // The reset is sent unless ProtocolAndWifiStrings.isProtocol(mLock, "HimDvr") holds
                                        // and no SD card info is known. In that case the SD info
                                        // is refreshed and the reset is not sent.
                                        if (!ProtocolAndWifiStrings.isProtocol(mLock, "HimDvr") || mLock.sdCardInfo != null) {
                                            String deviceIp = mLock.deviceIp;
                                            mLock.getStreamProtocol().restoreFactorySettings(deviceIp);
                                            // The home screen refuses taps for 10 s after this.
                                            CameraUtils.saveInt(Utility.appContext, "dev_restore_time", (int) (System.currentTimeMillis() / 1000L));
                                            msg.obj = SettingsFragment.this.getString(R.string.operation_success);
                                            msg.arg1 = 0;
                                        } else {
                                            g_2.l("PreferActivity", "SD卡信息为null");
                                            // After refreshSdInfo, info that is still null gives
                                            // too_frequent_oper and state 6 gives sd_format_ing.
                                            // Any other state falls to the last check and also
                                            // gives too_frequent_oper; for example, state 2 gives
                                            // too_frequent_oper.
                                            mLock.refreshSdInfo();
                                            if (mLock.sdCardInfo == null) {
                                                msg.obj = SettingsFragment.this.getString(R.string.too_frequent_oper);
                                            }
                                            if (mLock.sdCardInfo != null && mLock.sdCardInfo.getSdState() == 6) {
                                                msg.obj = getString(R.string.sd_format_ing);
                                            }
                                            if (msg.obj == null) {
                                                msg.obj = SettingsFragment.this.getString(R.string.too_frequent_oper);
                                            }
                                        }
                                        break;
                                }
                                // what is set to 0 after the switch, so both commands end in the
                                // same toast path of messageHandler.
                                msg.what = 0;
                                messageHandler.sendMessage(msg);
                            }
                        });
                        // The dialog closes right after the command is posted, without waiting for
                        // its result.
                        dialog.dismiss();
                    }
                };
                builder.positiveText = okString;
                String cancelString = getString(R.string.cancel);
                builder.negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                builder.negativeText = cancelString;
                builder.create().show();
            }
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
            // PreferenceFragment needs this layout to hold a ListView with id android.R.id.list,
            // which it fills with the preferences.
            View view = layoutInflater.inflate(R.layout.aigz_preference_list_fragment, container, false);
            View backLayout = view.findViewById(R.id.backLayout);
            ((TextView) view.findViewById(R.id.title_content)).setText(R.string.settings);
            // The on-screen back control sends the same exitSettings call as the hardware back
            // key, on its own thread, and finishes the activity without waiting for the call.
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.cameraDevice.getStreamProtocol().exitSettings();
                        }
                    }).start();
                    getActivity().finish();
                }
            });
            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The loading dialog is closed first so it does not outlive the fragment.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (handlerThread != null) {
                // quit stops the looper without running messages still queued, so device commands
                // not yet started are dropped, while a command already running goes on until it
                // ends.
                handlerThread.quit();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * super opens a nested PreferenceScreen as a dialog. The dialog's action bar is then
         * replaced with title_layout showing the screen's title, its back control closes the
         * dialog, and the list gets the dialog background colour. The method returns false
         * whatever super returned.
         */
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

            super.onPreferenceTreeClick(preferenceScreen, preference);
            if (preference instanceof PreferenceScreen) {
                PreferenceScreen categoryPreference = (PreferenceScreen) preference;
                Dialog dialog = categoryPreference.getDialog();
                if (dialog != null) {
                    ActionBar actionBar = dialog.getActionBar();
                    // -1 is MATCH_PARENT, so the custom title view fills the action bar in both
                    // directions.
                    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(-1, -1, Gravity.CENTER);
                    actionBar.setCustomView(LayoutInflater.from(dialog.getContext()).inflate(R.layout.title_layout, null), layoutParams);
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                    actionBar.setDisplayShowCustomEnabled(true);
                    TextView textView = (TextView) (dialog.findViewById(R.id.title_content));
                    textView.setText(categoryPreference.getTitle());
                    RelativeLayout backLayout = (RelativeLayout) (dialog.findViewById(R.id.backLayout));
                    backLayout.setOnClickListener(new DismissDialogListener(dialog));
                }
                Dialog dialog1 = categoryPreference.getDialog();
                if (dialog1 != null) {
                    View shadowView = dialog1.findViewById(android.R.id.list);
                    if (shadowView != null) {
                        shadowView.setBackgroundColor(getResources().getColor(R.color.dialog_background));
                    }
                }
            }
            return false;
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    /**
     * Compares the SSID without the quotes the system puts around it. Needs wifiManager to have
     * been set in onStart.
     */
    public static boolean isConnectedToDevice(DevicePreferActivity activity) {
        return SsidUtils.isDeviceSsid(SsidUtils.removeQuotes(activity.wifiManager.getConnectionInfo().getSSID()));
    }

    /**
     * Uses the password saved for the SSID held in deviceName (the default password when none is
     * saved). A connect type of 3 sets the last connect flag, and the attempt times out after 15 s.
     */
    public static void connectToDevice(DevicePreferActivity activity) {
        List<DevInfo> devInfos = LocalDevicePwdManager.getInstance().loadDevList(activity.getApplicationContext());
        // Only a null list stops the attempt; an empty list still goes on to connect to
        // deviceName.
        if (devInfos != null) {
            String mLocalPwd = LocalDevicePwdManager.getInstance().getPassword(activity.getApplicationContext(), Utility.cameraDevice.deviceName);
            g_2.l("PreferActivity", "准备连接 " + Utility.cameraDevice.deviceName);
            boolean whetherIsAPVD = CameraUtils.getConnectType(activity.getApplicationContext()) == 3;
            // The result goes to a new ConnectCallback, and nothing here waits for it, so the
            // change or click that called this has already been rejected.
            WifiUtils.withContext(activity).connectWith(Utility.cameraDevice.deviceName, mLocalPwd, null, true, whetherIsAPVD)
                    .setTimeout(15000L).onConnectionResult(new ConnectCallback()).start();
        }
    }
}
