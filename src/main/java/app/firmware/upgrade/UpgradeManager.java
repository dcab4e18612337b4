/*
 * Holds the latest firmware version data from the server in public fields and acts on it. It saves
 * that data as firmware info and an upgrade state, downloads the package, and parses marker lists
 * in the description. VersionCheckObserver fills the fields and then calls startDownload.
 * startDownload saves the record at once when the package file already exists; otherwise it
 * downloads the file with a DownloadListener that saves the record on completion.
 * saveUpgradeRecord reads these shared fields, so they must be set before it runs.
 */
package app.firmware.upgrade;

import android.content.Context;
import android.text.TextUtils;

import androidx.activity.StringsAndStates;
import androidx.activity.StringsAndFiles;

import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.cydatec.FileUtils;
import logging.FileLogger;
import prefs.PreferenceUtil;
import storage.StoragePaths;

/**
 * 自动下载摄像机固件管理器
 */

public final class UpgradeManager {

    /**
     * Filled from the server response and read by saveUpgradeRecord. The description may carry the
     * marker sections parsed below.
     */
    public int     versionCode;
    public String  version;
    public String  path;
    public String  deviceModel;
    public String  description;

    static final String     SF_TAG           = "固件升级 AutoDownloadDevManager";
    /**
     * TEMP_NAME and SW_NAME are the suffixes swapped between download and completion, and
     * LOG_FILE_NAME is the file every log call here writes to.
     */
    static final String     TEMP_NAME        = ".temp";
    static final String     SW_NAME          = ".sw";
    static final String     LOG_FILE_NAME    = "logDevUpgrade.txt";

    // Singleton mode.
    public static UpgradeManager instance;
    public UpgradeManager() {
        versionCode     = 0;
        version         = null;
        description     = null;
        path            = null;
        deviceModel     = null;
    }

    public static UpgradeManager getInstance() {
        if(instance == null) instance = new UpgradeManager();
        return instance;
    }
    /**
     * Joins five values with & into the firmware info, which is saved on every call, even when the
     * state below is left alone. A null field appears as the text null.
     */
    public void saveUpgradeRecord(Context context){
        CameraUtils.saveFirmwareInfo(
                context,
                deviceModel + "&" + versionCode + "&" + CameraUtils.getDeviceName(context) + "&" + path + "&" + description
        );

        String upgradeRecord = CameraUtils.getUpgradeState(context);
        // The upgrade state has the form version&flag, and a first save always starts with the
        // flag false.
        if (upgradeRecord == null || upgradeRecord.equals("")) {
            FileLogger.log(SF_TAG, android.support.v4.media.LogMessages.startMessage("第一次获取到新固件版本，更新 ").append(versionCode).toString(), LOG_FILE_NAME);
            upgradeRecord = StringsAndFiles.appendNumberAndSuffix(new StringBuilder(), versionCode, "&false");
        } else {
            String[] strs = upgradeRecord.split("&");

            // A stored state without a numeric first part makes parseInt throw, and one without an
            // & makes strs[1] throw.
            int ver = Integer.parseInt(strs[0]);
            boolean downloadedAndNotRestart = Boolean.parseBoolean(strs[1]);

            // E.g. with stored 12&true, a versionCode of 12 or lower returns without touching the
            // state, and 15 stores 15&true, keeping the flag.
            if(versionCode <= ver)
                return;

            FileLogger.log(SF_TAG, android.support.v4.media.LogMessages.startMessage("新固件版本" + "大于老固件版本，更新 ").append(versionCode).toString(), LOG_FILE_NAME);
            upgradeRecord = versionCode + "&" + downloadedAndNotRestart;
        }

        CameraUtils.saveUpgradeState(context, upgradeRecord);
    }
    /**
     * A downloaded package newer than the device's firmware was found: raises the device upgrade
     * red dots once per package and version (the same keys are cleared when the package changes).
     */
    public void saveUpgradeInfo(Context context, int versionCode, String fileName, String packageName) {
        // The record ties package, version and file name together, so the flags are raised again
        // only when one of the three changes.
        String record = packageName + "&" + versionCode + "&" + fileName;
        if (record.equals(PreferenceUtil.get(context, "redbot_dev_version", ""))) {
            return;
        }
        PreferenceUtil.putString(context, "redbot_dev_version", record);
        PreferenceUtil.setUpgradePrompted(context, true);
        PreferenceUtil.setUpgradeDownloaded(context, true);
        PreferenceUtil.setUpgradeChecked(context, true);
    }
    public static void startDownload(UpgradeManager manager, String path, Context context) {

        FileLogger.log(SF_TAG, "开始下载", LOG_FILE_NAME);

        // An empty or null path is logged and nothing is downloaded.
        if (TextUtils.isEmpty(path)) {
            android.support.v4.media.LogMessages.logToFile("下载路径为空! ", path, SF_TAG, LOG_FILE_NAME);
            return;
        }
        String directory = StoragePaths.getFirmwareDir(context);
        String name = SsidUtils.getFileName(path);
        // The download is written under the .temp name, e.g. cam.sw becomes cam.temp.
        // DownloadListener renames it to .sw only after completion, so the existence check below
        // finds finished packages only.
        String realName = name.replace(SW_NAME, TEMP_NAME);
        String finalPath = StringsAndStates.concat(directory, name);
        File file = new File(finalPath);

        // An existing package skips the download and saves the record straight away.
        if (file.exists()) {
            FileLogger.log(SF_TAG, "固件已存在:" + directory + name, LOG_FILE_NAME);
            manager.saveUpgradeRecord(context);
        } else {
            FileUtils.downloadFile(
                    path, directory, realName,
                    new DownloadListener(manager, context)
            );
        }
    }
    /**
     * Returns null when the key is absent or the end marker is missing, and end < 1 also treats a
     * marker at index 0 as missing. E.g. specifiedVerCode=101,102,x,103endSpecifiedVerCode gives
     * [101, 102, 103]. Entries that fail parseInt, including ones with spaces, are dropped
     * silently. des must be non-null.
     */
    public ArrayList<Integer> parseSpecifiedVerCodes(String des) {
        ArrayList<Integer> retList = null;
        String key = "specifiedVerCode=";
        if (des.contains(key)) {
            // 17 is the key's length, so the list starts right after the equals sign.
            int start = des.indexOf(key) + 17;
            int end = des.indexOf("endSpecifiedVerCode");
            if (end < 1)
                return retList;

            String temp = des.substring(start, end);
            String[] codes = temp.split(",");

            retList = new ArrayList<Integer>();
            for (String codestring : codes) {
                try {
                    retList.add(Integer.parseInt(codestring));
                } catch (NumberFormatException nfe) {
                }
            }
        }
        return retList;
    }
    /**
     * Same layout and null cases as parseSpecifiedVerCodes, but entries stay raw strings, spaces
     * included, and are compared exactly later. Each step is logged.
     */
    public ArrayList<String> parseSpecifiedVersions(String des) {
        ArrayList<String> versions = null;

        FileLogger.log(SF_TAG, "desc " + des, LOG_FILE_NAME);
        boolean isContain = des.contains("specifiedVersion=");
        if (isContain) {
            int start = des.indexOf("specifiedVersion=") + 17;
            int end = des.indexOf("endSpecifiedVersion");
            if (end >= 1) {
                String temp = des.substring(start, end);
                String[] codes = temp.split(",");
                FileLogger.log(SF_TAG, android.support.v4.media.LogMessages.startMessage("codes ").append(codes.length).toString(), LOG_FILE_NAME);
                versions = new ArrayList<String>(Arrays.asList(codes));
                FileLogger.log(SF_TAG, android.support.v4.media.LogMessages.startMessage("specifiedVersions ").append(versions.size()).toString(), LOG_FILE_NAME);
            } else {
                FileLogger.log(SF_TAG, StringsAndFiles.concatNumber("end < 1 ", end), LOG_FILE_NAME);
            }
        } else {
            FileLogger.log(SF_TAG, "return null ", LOG_FILE_NAME);
        }
        return versions;
    }

}
