/*
 * Builds a debug settings screen from the debugpreferences XML, fills each switch and list with
 * the value currently kept through CameraUtils, and wires the switches to onPreferenceClick and
 * each list to its own change listener. onCreatePreferences must run before anything reads the
 * preference fields, since it is where they are looked up and given listeners. It also writes
 * phone, firmware and app details to the file logger, and when the fragment was built with the
 * action "send_log" it calls sendLog at once. sendLog trims the log directory to seven entries,
 * using the order set by the modified-time comparator, zips the directory under an SSID-based name
 * beside it and hands the archive to the share helper.
 */
package app.debug;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.SettingItemsAndLog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.amap.api.col._3sl.ShareAndMessageHelper;
import com.taldeza.dv.activitys.debug.DebugPreferActivityOld;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.FileUtils;
import guard.ActivityGuard;
import logging.FileLogger;
import settings.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 设置（偏好设置）
 */
public final class DebugSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    /**
     * Each field is looked up in onCreatePreferences() by the key noted beside it and stays null until onCreatePreferences() has run.
     */
    public SwitchPreferenceCompat mGpsModelPreference;          //gps_model
    public SwitchPreferenceCompat mNetworkSpeedPreference;   //show_network_speed
    public SwitchPreferenceCompat mRssiPreference;   //show_rssi
    public SwitchPreferenceCompat mBlackScreenPreference;   //black_screen_with_sound
    public ListPreference mBackPlayModelPreference;        //back_play_model
    public ListPreference mTranslationPreference;          //set_item_translation
    public ListPreference mMapSelectPreference;          //map_select
    public ListPreference mWifiConnectTypePreference;          //wifi_connect_type
    public ListPreference mGpsRssiPreference;          //gps_rssi
    public ListPreference mThmGetTypePreference;          //thm_get_type
    public ListPreference mSmallFramePreference;          //small_frame
    public ListPreference mAutoTestPreference;              //自动测试变化
    /**
     * Tag passed with every message this fragment writes to its own log calls.
     */
    public String mTag = "SettingFragment";
    /**
     * Set only by the constructor and read once, at the end of onCreatePreferences.
     */
    public String mAction;

    /**
     * 设置列表点击回调
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        int codePre = (int) CameraUtils.getAutoTestMode(getActivity());
        boolean gpsModel = CameraUtils.isGpsModel(getActivity());
        // Only the five keys below are handled; any other key falls through the switch and only
        // reaches the return.
        String key = preference.getKey();
        boolean checked;
        switch (key) {
            case "show_network_speed":
                // The new value is worked out from storage, not from the switch's checked state,
                // so the stored flag flips on each click even if the two ever disagree.
                checked = !CameraUtils.isShowNetworkSpeed(getActivity());
                CameraUtils.putBoolean(getActivity(), "show_network_speed", checked);
                break;
            case "show_rssi":
                checked = !CameraUtils.isShowRssi(getActivity());
                CameraUtils.putBoolean(getActivity(), "is_show_rssi", checked);
                break;
            case "black_screen_with_sound":
                // The stored value is cast straight to boolean, with false as the default when
                // nothing has been saved yet.
                checked = (boolean) CameraUtils.getPreferenceValue(getActivity(), "black_screen_with_sound", false);
                CameraUtils.putBoolean(getActivity(), "black_screen_with_sound", !checked);
                break;
            case "gps_model":
                // Flips the local copy read at the top of the method and writes it back, so two
                // clicks return the setting to where it started.
                gpsModel = !gpsModel;
                CameraUtils.setGpsModel(getActivity(), gpsModel);
                break;
            case "send_log":
                sendLog();
                break;
        }
        // Returning false tells the preference the click was not consumed, so the framework still
        // goes on to any intent or fragment attached to it.
        return false;
    }

    /**
     * xml设置创建回调：加载设置并初始化列表数据
     *
     * @param s 作为根节点的PreferenceScreen的key，可为null
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String s) {
        // Inflates the XML first, because findPreference returns null for every key until the
        // hierarchy exists.
        setPreferencesFromResource(R.xml.debugpreferences, s);

        Context activityContext = requireActivity();
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);
        Preference sendLog = findPreference("send_log");
        if (sendLog != null) {
            sendLog.setOnPreferenceClickListener(this);
        }

        findPreference("phone_model").setSummary(Build.MODEL);
        // The phone rows lead to the old debug screen, which shows them with its own switches.
        findPreference("phone_model").setIntent(new Intent(activityContext, DebugPreferActivityOld.class));
        findPreference("phone_manufacturer").setSummary(Build.MANUFACTURER);
        // Appending an empty string turns the numeric API level into summary text, e.g. 33 becomes
        // "33".
        findPreference("phone_android_version").setSummary(Build.VERSION.SDK_INT + "");

        // These lines run every time the screen is built, so each visit adds another copy of the
        // details to the file log.
        FileLogger.log("ssid:" + CameraUtils.getSsid(getActivity()));
        FileLogger.log("设备包名:" + CameraUtils.getDeviceBundleName(getActivity()));
        FileLogger.log("固件版本:" + CameraUtils.getFirmwareVersion(getActivity()));
        FileLogger.log("固件版本号:" + CameraUtils.getFirmwareVersionNumber(getActivity()));
        FileLogger.log("App版本:" + ActivityGuard.getAppVersion(requireActivity()));
        FileLogger.log("手机型号:" + Build.MODEL);
        FileLogger.log("手机厂商:" + Build.MANUFACTURER);
        FileLogger.log("安卓版本:" + Build.VERSION.SDK_INT);

        mAutoTestPreference = (ListPreference) findPreference("auto_test");
        int code = (int) CameraUtils.getAutoTestMode(getActivity());
        // A ListPreference holds string values, so the stored int is converted; mode 2 becomes "2"
        // and selects the entry whose value is "2".
        mAutoTestPreference.setValue(code + "");
        mAutoTestPreference.setOnPreferenceChangeListener(new AutoTestChangeListener(this));

        mGpsModelPreference = (SwitchPreferenceCompat) findPreference("gps_model");
        if (mGpsModelPreference != null) {
            boolean gpsModel = CameraUtils.isGpsModel(getActivity());
            // The switch shows the stored GPS model state, and the click listener keeps storage in
            // step with later taps.
            mGpsModelPreference.setChecked(gpsModel);
            mGpsModelPreference.setOnPreferenceClickListener(this);
        }

        mRssiPreference = (SwitchPreferenceCompat) findPreference("show_rssi");
        boolean showRssi = CameraUtils.isShowRssi(getActivity());
        mRssiPreference.setChecked(showRssi);
        mRssiPreference.setOnPreferenceClickListener(this);

        mBlackScreenPreference = (SwitchPreferenceCompat) findPreference("black_screen_with_sound");
        if (mBlackScreenPreference != null) {
            boolean bss = (boolean) CameraUtils.getPreferenceValue(getActivity(), "black_screen_with_sound", false);
            mBlackScreenPreference.setChecked(bss);
            mBlackScreenPreference.setOnPreferenceClickListener(this);
        }

        mNetworkSpeedPreference = (SwitchPreferenceCompat) findPreference("show_network_speed");
        boolean showSpeed = CameraUtils.isShowNetworkSpeed(getActivity());
        mNetworkSpeedPreference.setChecked(showSpeed);
        mNetworkSpeedPreference.setOnPreferenceClickListener(this);

        mBackPlayModelPreference= (ListPreference) findPreference("back_play_model");
        // 3 is the value handed to getBackPlayModel along with the activity.
        int backPlayModel = CameraUtils.getBackPlayModel(getActivity(),3);
        mBackPlayModelPreference.setValue(backPlayModel + "");
        mBackPlayModelPreference.setOnPreferenceChangeListener(new BackPlayModelChangeListener(this));

        mTranslationPreference = (ListPreference) findPreference("set_item_translation");
        int translation = (int) CameraUtils.getTranslation(getActivity());
        mTranslationPreference.setValue(translation + "");
        mTranslationPreference.setOnPreferenceChangeListener(new TranslationChangeListener(this));

        mMapSelectPreference = (ListPreference) findPreference("map_select");
        if (mMapSelectPreference != null) {
            int mapSelect = (int) CameraUtils.getMapSelect(getActivity());
            mMapSelectPreference.setValue(mapSelect + "");
            mMapSelectPreference.setOnPreferenceChangeListener(new MapSelectChangeListener(this));
        }
        // The entry and value arrays depend on the platform level, so they are loaded before the
        // stored type is applied below.
        mWifiConnectTypePreference = (ListPreference) findPreference("wifi_connect_type");
        /*****************************wifi连接方式**********************************************/
        if (ActivityGuard.getSdkVersion(requireContext()) > 28) {
            mWifiConnectTypePreference.setEntries(mWifiConnectTypePreference.getContext().getResources().getTextArray(R.array.wifi_connect_type_entries));
            mWifiConnectTypePreference.setEntryValues(mWifiConnectTypePreference.getContext().getResources().getTextArray(R.array.wifi_connect_type_values));
        } else {
            mWifiConnectTypePreference.setEntries(mWifiConnectTypePreference.getContext().getResources().getTextArray(R.array.wifi_connect_type_entries_28));
            mWifiConnectTypePreference.setEntryValues(mWifiConnectTypePreference.getContext().getResources().getTextArray(R.array.wifi_connect_type_values_28));
        }
        if (mWifiConnectTypePreference != null) {
            // The stored type is applied after the arrays are chosen, so "1" is matched against
            // whichever value list this SDK level got.
            int wifiConnectType = (int) CameraUtils.getWifiConnectType(getActivity());
            mWifiConnectTypePreference.setValue(wifiConnectType + "");
            mWifiConnectTypePreference.setOnPreferenceChangeListener(new WifiConnectTypeChangeListener(this));
        }
        /*****************************gps rssi种类**********************************************/
        mGpsRssiPreference = (ListPreference) findPreference("gps_rssi");
        // The list key is "gps_rssi" but the value is read under "debug_item_gps_rssi", defaulting
        // to 1 when nothing is stored.
        int gpsRssi = (int) CameraUtils.getPreferenceValue(getActivity(), "debug_item_gps_rssi", 1);
        mGpsRssiPreference.setValue(gpsRssi + "");
        mGpsRssiPreference.setOnPreferenceChangeListener(new GpsRssiChangeListener(this));
        /*****************************thm获取方式**********************************************/
        mThmGetTypePreference = (ListPreference) findPreference("thm_get_type");
        // Read under "debug_item_thm_get_type" rather than the list's own key, with 1 as the
        // default.
        int thmGetType = (int) CameraUtils.getPreferenceValue(getActivity(), "debug_item_thm_get_type", 1);
        mThmGetTypePreference.setValue(thmGetType + "");
        mThmGetTypePreference.setOnPreferenceChangeListener(new ThmGetTypeChangeListener(this));
        /*****************************small_frame类型**********************************************/
        mSmallFramePreference = (ListPreference) findPreference("small_frame");
        // Same pattern with "debug_item_small_frame", but the default here is 2.
        int smallFrame = (int) CameraUtils.getPreferenceValue(getActivity(), "debug_item_small_frame", 2);
        mSmallFramePreference.setValue(smallFrame + "");
        mSmallFramePreference.setOnPreferenceChangeListener(new SmallFrameChangeListener(this));

        if (mAction == null) {
            com.bumptech.glide.manager.g_2.l(mTag, "mAction == null");
        } else {
            androidx.activity.LogLines.appendAndLog(new StringBuilder("mAction = "), mAction, mTag);
            String action = mAction;
            // Building the screen with the action "send_log" runs the zip and share straight away,
            // with no click needed.
            if (action.equals("send_log")) {
                sendLog();
            }
        }
    }

    public final void sendLog() {
        com.bumptech.glide.manager.g_2.l(mTag, "发送日志");
        String filePath = FileLogger.getLogDirectory();
        // With no log directory there is nothing to zip, so the method stops before pruning or
        // sharing.
        if (TextUtils.isEmpty(filePath)) {
            AppSettings.showToast(getActivity(), "log目录为空");
            return;
        }
        // The directory is fetched and checked a second time; the pruning below uses this copy
        // while the zip step uses filePath.
        String logDirName = FileLogger.getLogDirectory();
        // keep the first 7 log files after sorting, delete the rest
        if (TextUtils.isEmpty(logDirName)) {
            AppSettings.showToast(getActivity(), "log目录为空");
        } else {
            String[] names = new File(logDirName).list();
            // File.list() returns null when the path is not a readable directory, so that case
            // only logs.
            if (names == null) {
                com.bumptech.glide.manager.g_2.l("log", "没有文件 ");
            } else if (names.length < 7) {
                com.bumptech.glide.manager.g_2.l("log", "log文件数太少");
            } else {
                ArrayList<File> files = new ArrayList<>();
                for (String name : names) {
                    // Paths are joined with a plain "/" to the directory name returned by
                    // FileLogger.
                    files.add(new File(logDirName + "/" + name));
                    com.bumptech.glide.manager.g_2.l("log", "添加文件 " + name);
                }
                // Which seven entries survive depends only on this comparator's order; every entry
                // after index 6 is removed.
                Collections.sort(files, new DebugPreferActivityOld.FileModifiedComparator());
                for (File file : files) {
                    com.bumptech.glide.manager.g_2.l("log", "排序以后 " + file.getName());
                }
                // Example: 10 entries leaves indexes 0 to 6 and deletes 7, 8 and 9, so at most
                // seven entries remain afterwards.
                for (int index = 7; index < files.size(); index++) {
                    File file = files.get(index);
                    if (file.exists()) {
                        // Each entry is removed by its absolute path; a failure shows a toast and
                        // the loop carries on with the next entry.
                        if (!app.cydatec.FileUtils.deleteDir(file.getAbsolutePath())) {
                            com.bumptech.glide.manager.g_2.l("log", "删除文件 " + file.getName() + "失败");
                            AppSettings.showToast(getActivity(), file.getAbsolutePath() + " delete failed");
                        } else {
                            androidx.activity.LogLines.appendAndLog(new StringBuilder("删除文件 ").append(file.getName()), "成功", "log");
                        }
                    } else {
                        androidx.activity.LogLines.appendAndLog(new StringBuilder("文件不存在 ").append(file.getName()), "", "log");
                    }
                }
            }
        }
        String sourcePath = filePath;
        // The archive name sits beside the log directory: for "/x/y/logs" the parent is "/x/y",
        // and the result is "/x/y" + separator + SSID + "_".
        String dest = filePath.substring(0, filePath.lastIndexOf("/")) + File.separator + CameraUtils.getSsid(getActivity()) + "_";
        // zipFiles returns the archive path, or null, in which case nothing is shared.
        String s = FileUtils.zipFiles(sourcePath, dest);
        SettingItemsAndLog.logConcat("压缩文件 ",s, mTag);
        if (s != null) {
            ArrayList<String> fileList = new ArrayList<>();
            fileList.add(s);
            // The share helper receives a one-item list holding just the new archive path.
            ShareAndMessageHelper.shareFiles(getActivity(), fileList);
        }
    }

    /**
     * mAction may be null; onCreatePreferences() then only logs it.
     */
    public DebugSettingsFragment(String mAction) {
        this.mAction = mAction;
    }
}
