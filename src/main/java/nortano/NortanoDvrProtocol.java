/*
 * Implements DeviceApi for a recording camera reached over Wi-Fi, where every HTTP request is a
 * GET to one constant device address carrying custom=1 and a numeric cmd, and each XML reply is
 * turned into JSON by JsonParser. Settings work in two steps: loadSettingsMenu reads the option
 * menu (cmd 3031) into settingItems and fills the CapabilityManager, and getSettingValue reads
 * current values (cmd 3014) into commParams and maps each option Index back to its Id and display
 * text. setSettingValue and selectChannel set previewChanged so the next read fetches commParams
 * again. searchFiles filters one cmd 3015 file list by category, caching each item by HTTP path in
 * fileItemCache and each sorted list per directory, storage tag, category and camId in
 * fileListCache. Many int results use 0 for success and -1 for failure, judged by the HTTP code
 * and often by the Status of the first Function element.
 */
package nortano;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.activity.WarningLogLines;
import androidx.activity.StringsAndFiles;
import androidx.fragment.app.SettingItemsAndLog;

import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.bean.PlayerInfo;
import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.device.bean.FileDir;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.mapoper.Bean.DevGpsBean;

import common.CommandResult;
import date.DateUtil;
import device.DeviceApi;
import http.HttpClient;
import http.HttpResponse2;
import logging.FileLogger;
import time.TimeUtil;
import xml.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NortanoDvrProtocol implements DeviceApi {

    /**
     * Set by the constructor to a constant local address, so it is the one place the host is
     * chosen. Every HTTP request URL, every file and thumbnail URL, and the RTSP preview address
     * are built from it.
     */
    public String deviceIp;
    public Context context;
    /**
     * Holds the capability list, built by loadSettingsMenu from the device menu or by the defaults
     * in getCapabilities when that list is empty. getSettingValue and setSettingValue write the
     * current raw option Index into it, looked up by command number.
     */
    public CapabilityManager capabilityManager;
    /**
     * Maps each file's full HTTP path to the FileItem made by buildFileObj. searchFiles clears it
     * before every device query, so after a query it holds only that query's items.
     */
    public HashMap fileItemCache = new HashMap<>();
    /**
     * Maps a key made of dirName, localPath, fileType and camId, joined by underscores, to a copy
     * of the sorted list searchFiles returned. Empty lists are never stored here.
     */
    public HashMap fileListCache = new HashMap<>();
    /**
     * Last SD card state stored by loadSdInfo. It stays null until one cmd 3024 request gets HTTP
     * 200, and getSdPromptKey loads it on demand.
     */
    public SdInfo sdInfo;
    /**
     * Holds the LIST array of the cmd 3031 reply; the Item array of its first element is what
     * loadSettingsMenu and getSettingOptionId scan. A later reply that fails to parse leaves the
     * older array in place.
     */
    public JSONArray settingItems = null;//设置列表
    /**
     * Its first element holds parallel Cmd and Status arrays that getSettingValue reads by
     * position.
     */
    public JSONArray commParams = null;//getCommParameterAll 获取到的数据
    /**
     * When true, the next getSettingValue call requests cmd 3014 again even though commParams is
     * set. It is cleared after a refetch whose reply body was non-empty and which left commParams
     * non-null.
     */
    public boolean previewChanged = false;
    /**
     * Set by setCameraType. It chooses the directories in listDirs, the preview list, and part of the
     * file list cache key.
     */
    public int camId = 0;

    /**
     * The ip argument only goes to the log; deviceIp is always the same constant address, so every
     * instance talks to the same host. The capability manager is built from the same context,
     * which later supplies localized titles.
     */
    public NortanoDvrProtocol(Context context, String ip) {
        this.deviceIp = "192.168.1.254";
        SettingItemsAndLog.logConcat("握手 ip ", ip, "NortanoDvrProtocol");
        this.context = context;
        this.capabilityManager = new CapabilityManager(context);
    }

    /**
     * Always false; this class keeps no connection state of its own.
     */
    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void setCameraType(int channel) {
        this.camId = channel;
    }

    @Override
    public String fetchText(String deviceId) {
        return null;
    }

    @Override
    public String getBaseUrl(String deviceId) {
        return "http://" + this.deviceIp + "";
    }

    @Override
    public boolean downloadDeviceLog(String deviceId) {
        return false;
    }

    @Override
    public boolean isDeviceLogSupported() {
        return false;
    }

    /**
     * Always 0 whatever camId holds; getCameraType is the method that reports camId.
     */
    @Override
    public int getCurrentCameraId(String deviceId) {
        return 0;
    }

    /**
     * Returns 1 without sending a request; enterSettings below returns 0 the same way, so neither
     * changes device or object state.
     */
    @Override
    public int exitSettings() {
        return 1;
    }

    @Override
    public int getStreamModel() {
        return 0;
    }

    @Override
    public int enterSettings() {
        return 0;
    }

    @Override
    public int enterPlayback() {
        return 0;
    }

    @Override
    public String getCacheKey(String headMsg) {
        return headMsg.substring(headMsg.lastIndexOf('/') + 1, headMsg.length());
    }

    /**
     * A relative name only; getLocalDownloadPath builds the real path with the same download
     * segments under the app files directory.
     */
    @Override
    public String getDownloadDir() {
        return "download/nortano";
    }

    @Override
    public String getProtocolName() {
        return "nortano";
    }

    /**
     * Turns the stored SD card state into a prompt key, loading the state first when none is
     * stored. State 1 asks for a format, state 3 reports a card error, and every other state, or a
     * failed load, gives null.
     */
    @Override
    public String getSdPromptKey(String deviceId) {

        // A fresh SdInfo is passed and becomes this.sdInfo only when cmd 3024 returns HTTP 200, so
        // after a failed load the method falls through to null and the next call tries again.
        if (this.sdInfo == null) {
            //查询sd卡情况
            this.loadSdInfo(deviceId, new SdInfo());
        }

        if (this.sdInfo != null) {
            int sdState = this.sdInfo.getSdState();
            // States come from loadSdInfo's mapping: device Value 5 gives state 1 and so
            // SDPROMPT_NEED_FORMAT, device Values 1 to 3 give state 3 and SDPROMPT_ERROR_PLUG, and
            // Values 0 or 4 give states 2 or 0, which return null.
            switch (sdState) {
                case 1:
                    //提示需要格式化SD卡
                    return "SDPROMPT_NEED_FORMAT";
                case 3:
                    //提示SD卡出错，请检查设备
                    return "SDPROMPT_ERROR_PLUG";
            }
        }

        return null;
    }

    @Override
    public boolean isNotVideo(String fileName) {
        return !fileName.endsWith(".MP4") && !fileName.endsWith(".MP4".toLowerCase()) &&
                !fileName.endsWith(".LRV") && !fileName.endsWith(".MOV") && !fileName.endsWith(".MOV".toLowerCase());
    }

    @Override
    public boolean isPhoto(String fileName) {
        return fileName.endsWith(".JPG") || fileName.endsWith(".JPG".toLowerCase());
    }

    /**
     * Requests the full option menu with cmd 3031 str=all, keeps its LIST array in settingItems,
     * and rebuilds the manager's capability list from it. Each device Item becomes one selectable
     * capability, then format, restore and about entries are appended. Returns the LIST array as
     * JSON text, or null when the HTTP status is not 200, the body is empty, or no menu was ever
     * parsed.
     */
    @Override
    public String loadSettingsMenu() {

        g_2.l("NortanoDvrProtocol", "获取所有参数的选项");

        String url = "http://" + deviceIp + "/?custom=1&cmd=3031&str=all";
        g_2.l("NortanoDvrProtocol", "778899 请求 " + url);
        HttpResponse2 result = HttpClient.get(url);
        // Any status other than 200 returns null without touching settingItems or the capability
        // list.
        if (result.statusCode == 200) {
            if (!TextUtils.isEmpty(result.content)) {
                try {
                    JsonParser.XmlRequest request = new JsonParser.XmlRequest(result.content);
                    request.paths.add("/LIST");
                    JsonParser parser = new JsonParser(request);
                    JSONObject jsonData = parser.json;
                    g_2.l("NortanoDvrProtocol", "2544256 json " + jsonData);
                    // If this throws, settingItems keeps the array from an earlier successful call
                    // and the block below rebuilds capabilities from that older menu.
                    settingItems = jsonData.getJSONArray("LIST");
                    g_2.l("NortanoDvrProtocol", "2544256 setItemXml 賦值 " + settingItems);

                    g_2.l("NortanoDvrProtocol", "778899 setItemXml " + settingItems.toString());

                } catch (Exception e) {
                    androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("获取设置选项 JSON 解析出错 "),
                            result.content, "NortanoDvrProtocol");
                }

                if (settingItems != null) {
                    g_2.l("NortanoDvrProtocol", "234634 setdata ");

                    FileLogger.writeLog("NortanoDvrProtocol", "获取设置列表\n " + settingItems, "logSettings.txt");
                    CapabilityManager manager = this.capabilityManager;
                    // The manager gets its own reference to the same LIST array that settingItems
                    // holds.
                    if ((manager.setItemXml = settingItems) == null) {
                        g_2.n("NortanoCapabilityManager", "xmlToList setItemXml == null");
                    } else {
                        if (manager.capabilities == null) {
                            manager.capabilities = new ArrayList<>();
                        }
                        // The list is cleared before refilling, so each successful call replaces
                        // the capabilities instead of adding a second copy of the device items.
                        manager.capabilities.clear();
                        JSONArray setItemXml = manager.setItemXml;
                        if (setItemXml != null) {
                            try {
                                // Only the first LIST element is read. Each of its Items gives one
                                // capability whose key is Cmd, whose title is Name and whose type
                                // is 0.
                                JSONObject jsonObject = setItemXml.getJSONObject(0);
                                g_2.l("NortanoCapabilityManager", "getSetItemCapability " + jsonObject);
                                JSONArray items = jsonObject.getJSONArray("Item");
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    JSONObject menuList = item.getJSONObject("MenuList");
                                    String cmd = item.getString("Cmd");
                                    String title = item.getString("Name");
                                    CommCapability capability = new CommCapability();
                                    capability.setKey(cmd);
                                    //已知的设置项使用本地化标题
                                    if (CameraUtils.getLanguageMode(manager.context).intValue() == 0) {
                                        int titleId = 0;
                                        switch (cmd) {
                                            case "1002":
                                                titleId = R.string.photo_size;
                                                break;
                                            case "2002":
                                                titleId = R.string.video_resolution;
                                                break;
                                            case "2003":
                                                titleId = R.string.split_time;
                                                break;
                                            case "2004":
                                                titleId = R.string.wdr;
                                                break;
                                            case "2005":
                                                titleId = R.string.ev;
                                                break;
                                            case "2007":
                                                titleId = R.string.audio_codec;
                                                break;
                                            case "2008":
                                                titleId = R.string.movie_dateimprint;
                                                break;
                                            case "2011":
                                                titleId = R.string.gsr_sensitivity;
                                                break;
                                            case "2012":
                                                titleId = R.string.wifi_auto_recording;
                                                break;
                                            case "2023":
                                                titleId = R.string.sensor_rotate;
                                                break;
                                            case "3008":
                                                titleId = R.string.language;
                                                break;
                                            case "3038":
                                                titleId = R.string.movie_park;
                                                break;
                                            case "3040":
                                                titleId = R.string.timelapse_fps;
                                                break;
                                            case "3041":
                                                titleId = R.string.timelapse_time;
                                                break;
                                            case "3101":
                                                titleId = R.string.screen_stop_car;
                                                break;
                                            case "8038":
                                                titleId = R.string.video_volume;
                                                break;
                                            case "10001":
                                                titleId = R.string.format_sd_card;
                                                break;
                                            case "10002":
                                                titleId = R.string.restore_settings;
                                                break;
                                            case "10003":
                                                titleId = R.string.about_camera;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (titleId != 0) {
                                            title = manager.context.getString(titleId);
                                        }
                                    }
                                    capability.setTitle(title);
                                    capability.setType(0);
                                    JSONArray options;
                                    // MenuList may carry one Option as an object rather than an
                                    // array; getJSONArray then throws and the catch wraps that
                                    // object into a one-element array so the loop below handles
                                    // both forms.
                                    try {
                                        options = menuList.getJSONArray("Option");
                                    } catch (JSONException e) {
                                        options = new JSONArray();
                                        options.put(menuList.getJSONObject("Option"));
                                    }
                                    // entries and entryValues are parallel: position k holds the
                                    // label shown and the Index the device expects back. An Option
                                    // with Index 1 and Id OFF gives the text of R.string.off as
                                    // entry and 1 as entry value.
                                    String[] entries = new String[options.length()];
                                    String[] entryValues = new String[options.length()];
                                    for (int k = 0; k < options.length(); k++) {
                                        String index = options.getJSONObject(k).getString("Index");
                                        String id = options.getJSONObject(k).getString("Id");
                                        capability.getKey();
                                        int labelId = 0;
                                        switch (id) {
                                            case "DE":
                                                labelId = R.string.device_language_de;
                                                break;
                                            case "EN":
                                                labelId = R.string.device_language_en;
                                                break;
                                            case "ES":
                                                labelId = R.string.device_language_es;
                                                break;
                                            case "FR":
                                                labelId = R.string.device_language_fr;
                                                break;
                                            case "IT":
                                                labelId = R.string.device_language_it;
                                                break;
                                            case "JP":
                                                labelId = R.string.device_language_jp;
                                                break;
                                            case "ON":
                                                labelId = R.string.hi_entrie_on;
                                                break;
                                            case "PO":
                                                labelId = R.string.device_language_po;
                                                break;
                                            case "RU":
                                                labelId = R.string.device_language_ru;
                                                break;
                                            case "SC":
                                                labelId = R.string.device_language_sc;
                                                break;
                                            case "TC":
                                                labelId = R.string.device_language_tc;
                                                break;
                                            case "LOW":
                                                labelId = R.string.low;
                                                break;
                                            case "MED":
                                                labelId = R.string.middle;
                                                break;
                                            case "OFF":
                                                labelId = R.string.off;
                                                break;
                                            case "1MIN":
                                                labelId = R.string.min1;
                                                break;
                                            case "3MIN":
                                                labelId = R.string.min3;
                                                break;
                                            case "HIGH":
                                                labelId = R.string.hi_entrie_high;
                                                break;
                                            default:
                                                break;
                                        }
                                        // Ids missing from the table are shown exactly as the
                                        // device sent them.
                                        if (labelId != 0) {
                                            id = manager.context.getString(labelId);
                                        }
                                        entries[k] = id;
                                        entryValues[k] = index;
                                    }
                                    capability.setEntryValues(entryValues);
                                    capability.setEntries(entries);
                                    capability.setSetChangeListener(true);
                                    manager.initCapability(capability);
                                    manager.capabilities.add(capability);
                                    g_2.l("NortanoCapabilityManager", "获得设置项 " + capability.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Format, restore and about entries follow the device items with type
                            // 3 and a click listener flag instead of an option list.
                            CommCapability formatCapability = new CommCapability();
                            formatCapability.setKey("10001");
                            formatCapability.setTitle(manager.context.getString(R.string.format_sd_card));
                            formatCapability.setType(3);
                            formatCapability.setSetOnClickListener(true);
                            manager.initCapability(formatCapability);
                            manager.capabilities.add(formatCapability);
                            g_2.l("NortanoCapabilityManager", "获取到设置项 " + manager.capabilities.size());
                            CommCapability restoreCapability = new CommCapability();
                            restoreCapability.setKey("10002");
                            restoreCapability.setTitle(manager.context.getString(R.string.restore_settings));
                            restoreCapability.setType(3);
                            restoreCapability.setSetOnClickListener(true);
                            manager.initCapability(restoreCapability);
                            // restoreCapability goes to addAndStartNext together with key 10003,
                            // and the object it returns is set up and added as the about entry.
                            CommCapability aboutCapability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities,
                                    restoreCapability, "10003");
                            aboutCapability.setTitle(manager.context.getString(R.string.about_camera));
                            aboutCapability.setType(3);
                            aboutCapability.setSetOnClickListener(true);
                            manager.initCapability(aboutCapability);
                            manager.capabilities.add(aboutCapability);
                        }
                    }

                    //返回所有设置列表
                    return settingItems.toString();
                }
                g_2.n("NortanoDvrProtocol", "setItemXml == null");
                return null;
            }
            g_2.n("NortanoDvrProtocol", "获取参数的选项 失败 result.content 为空");
            return null;
        }

        return null;
    }

    /**
     * Returns the manager's capability list itself, not a copy. A list filled by loadSettingsMenu
     * is returned as it stands; when it is null or empty, a default set is built in its place.
     * Returns null only when the default set is needed and the manager has no context.
     */
    @Override
    public ArrayList<CommCapability> getCapabilities() {
        CapabilityManager manager = this.capabilityManager;
        ArrayList<CommCapability> capabilities = manager.capabilities;
        ArrayList<CommCapability> result;
        // Each existing entry is written to logSettings.txt before the list is handed back.
        if (capabilities != null && capabilities.size() >= 1) {
            FileLogger.writeLog("NortanoCapabilityManager", "获取设置列表", "logSettings.txt");
            for (CommCapability capability : manager.capabilities) {
                FileLogger.writeLog("NortanoCapabilityManager", capability.toString(), "logSettings.txt");
            }
            result = manager.capabilities;
        } else {
            FileLogger.writeLog("NortanoCapabilityManager", "获取默认设置列表", "logSettings.txt");
            if (manager.capabilities == null) {
                manager.capabilities = new ArrayList<>();
            }
            manager.capabilities.clear();
            if (manager.context == null) {
                result = null;
            } else {
                // The default chain is video resolution 2002, format 10001, audio 2007, split time
                // 2003, gsr_sensitivity 2011 and about 10003; each addAndStartNext call receives
                // the previous capability and the key for the next one.
                CommCapability resolutionCapability = new CommCapability();
                resolutionCapability.setKey("2002");
                SettingItemsAndLog.setTitleAndListener(manager.context, R.string.video_resolution, resolutionCapability, true);
                CommCapability formatCapability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities,
                        resolutionCapability, "10001");
                formatCapability.setTitle(manager.context.getString(R.string.format_sd_card));
                formatCapability.setType(3);
                formatCapability.setSetOnClickListener(true);
                CommCapability audioCapability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities,
                        formatCapability, "2007");
                SettingItemsAndLog.setTitleAndListener(manager.context, R.string.audio_codec, audioCapability, true);
                CommCapability splitCapability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities,
                        audioCapability, "2003");
                SettingItemsAndLog.setTitleAndListener(manager.context, R.string.split_time, splitCapability, true);
                CommCapability gsrCapability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities,
                        splitCapability, "2011");
                SettingItemsAndLog.setTitleAndListener(manager.context, R.string.gsr_sensitivity, gsrCapability, true);
                CommCapability aboutCapability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities,
                        gsrCapability, "10003");
                aboutCapability.setTitle(manager.context.getString(R.string.about_camera));
                aboutCapability.setType(3);
                aboutCapability.setSetOnClickListener(true);
                manager.capabilities.add(aboutCapability);
                // Here initCapability runs once per entry after the list is complete, while
                // loadSettingsMenu calls it for each item as it is made.
                for (CommCapability capability : manager.capabilities) {
                    manager.initCapability(capability);
                }
                result = manager.capabilities;
            }
        }
        return result;
    }

    @Override
    public Boolean isAudioRecordingOn(String deviceId) {
        g_2.l("NortanoDvrProtocol", "获取音频开关");
        String toggle = getSettingValue("2007");
        SettingItemsAndLog.logConcat("获取音频开关 toggle ", toggle, "NortanoDvrProtocol");
        return toggle != null && toggle.equals("ON");
    }

    @Override
    public int formatSdCard(String format) {
        //发送从SD卡格式化请求。
        //{host}/?custom=1&cmd=3010&par=1
        String url = "http://" + this.deviceIp + "/?custom=1&cmd=3010&par=1";
        g_2.l("NortanoDvrProtocol", "格式化成功SD " + url);

        HttpResponse2 result = HttpClient.get(url);
        if (result.statusCode == 200) {
            androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("格式化成功 "), result.content,
                    "NortanoDvrProtocol");
            return 0;
        } else {
            androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("格式化失败 "), result.content,
                    "NortanoDvrProtocol");
            return -1;
        }
    }

    @Override
    public int loadEmmcInfo(SdInfo sdinfo) {
        return 0;
    }

    @Override
    public int getCameraType() {
        return this.camId;
    }

    @Override
    public String getSpeechActivationUrl(String deviceId) {
        return null;
    }

    @Override
    public int getSpeechState(String deviceId) {
        return 0;
    }


    /**
     * Returns the display text of the current value of one command, taken from the cached or
     * freshly fetched cmd 3014 reply. The Status entry paired with the command is an option Index;
     * getSettingOptionId turns it into the menu Id and getDisplayValue turns that into text.
     * Returns null when no reply was ever parsed, the command is absent, or parsing fails.
     */
    public final String getSettingValue(String searchCmd) {
        g_2.l("NortanoDvrProtocol", "获取设置项 " + searchCmd + " 的值");

        String cmd = searchCmd;
        // The 3014 reply is kept in commParams and reused until previewChanged is set by
        // setSettingValue or switchPreview. If a refetch fails, the older commParams stays in place and
        // is read below.
        if (this.commParams != null && !previewChanged) {
            SettingItemsAndLog.logConcat("不需要重新获取 ", cmd, "NortanoDvrProtocol");
        } else {
            g_2.l("NortanoDvrProtocol", "重新获取设置的值");
            g_2.l("NortanoDvrProtocol", "获取所有参数的值");
            String url = "http://" + deviceIp + "/?custom=1&cmd=3014";
            HttpResponse2 result = HttpClient.get(url);
            if (result.statusCode == 200) {
                if (!TextUtils.isEmpty(result.content)) {
                    try {
                        JsonParser.XmlRequest request = new JsonParser.XmlRequest(result.content);
                        request.paths.add("/Function");
                        JSONObject jsonData = request.build().json;
                        g_2.l("NortanoDvrProtocol", "2544256 json " + jsonData);
                        commParams = jsonData.getJSONArray("Function");
                        g_2.l("NortanoDvrProtocol", "2544256 setItemXml 賦值 " + commParams);
                        g_2.l("NortanoDvrProtocol", "getCommParameterAll " + commParams.toString());
                    } catch (Exception e) {
                        androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("获取设置选项 JSON 解析出错 "),
                                result.content, "NortanoDvrProtocol");
                    }
                    if (commParams != null) {
                        previewChanged = false;
                        commParams.toString();
                    }
                } else {
                    g_2.n("NortanoDvrProtocol", "获取参数的选项 失败 result.content 为空");
                }
            }
        }

        // Reached with an older commParams when a refetch failed, or with null when no fetch has
        // ever succeeded, in which case null is returned.
        if (this.commParams == null) {
            g_2.n("NortanoDvrProtocol", "setItemCommParameterXml == null");
        } else {
            try {
                //包含status和Cmd
                JSONObject jsonObject = this.commParams.getJSONObject(0);
                JSONArray getStatus = jsonObject.getJSONArray("Status");
                JSONArray getCmd = jsonObject.getJSONArray("Cmd");
                for (int i = 0; i < getCmd.length(); i++) {
                    //当前设置项cmd = 要搜索的设置cmd
                    String currentSettingCmd = getCmd.getJSONObject(i).getString("content");
                    if (currentSettingCmd.equals(cmd)) {
                        String currentSettingVal = getStatus.getJSONObject(i).getString("content");
                        g_2.l("NortanoDvrProtocol", " cmd " + cmd + " 得到值 " + currentSettingVal);

                        // Example trace: Cmd at position 3 is 2002 and Status at position 3 is 1;
                        // the menu Option with Index 1 has Id 720P, getDisplayValue leaves that Id
                        // unchanged for 2002, and 720P is returned.
                        String currentSettingOptionId = this.getSettingOptionId(cmd, currentSettingVal);
                        // The capability keeps the raw Index, the same form setSettingValue sends,
                        // while the caller receives display text.
                        this.capabilityManager.getCapability(cmd).setValue(currentSettingVal);
                        String currentSettingOptionName = this.getDisplayValue(cmd, currentSettingOptionId);
                        return currentSettingOptionName;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public boolean isRealtimeGpsMessage(String deviceId) {
        return false;
    }


    @Override
    public FileItem getFileItem(String httpPath) {
        return (FileItem) this.fileItemCache.get(httpPath);
    }


    @Override
    public int setDate(GregorianCalendar timeZoneTime) {

        int year = timeZoneTime.get(Calendar.YEAR);
        int month = timeZoneTime.get(Calendar.MONTH);//0-11
        int day = timeZoneTime.get(Calendar.DATE);

        // Calendar months run 0 to 11, so one is added; month and day are padded to two digits.
        // Month index 2 and day 5 give the year followed by -03-05.
        String yearMonthDaySTR = "" + year + "-" + ((month + 1) < 10 ? ("0" + (month + 1)) : ("" + (month + 1))) + "-" + (day < 10 ? ("0" + day) : ("" + day));

        g_2.l("NortanoDvrProtocol", "同步年月日 " + yearMonthDaySTR);
        String url = "http://" + this.deviceIp + "/?custom=1&cmd=3005&str=%s";
        url = String.format(url, yearMonthDaySTR);
        HttpResponse2 result = HttpClient.get(url);
        if (result.statusCode == 200) {
            androidx.activity.LogLines.appendAndLog(androidx.activity.NumberedStrings.builderOfThree("同步日期请求成功 ", yearMonthDaySTR, " "),
                    result.content, "NortanoDvrProtocol");
            if (this.getStatusInt(result.content, "Status") == 0) {
                androidx.activity.LogLines.appendAndLog(androidx.activity.NumberedStrings.builderOfThree("同步日期成功 ", yearMonthDaySTR, " "),
                        result.content, "NortanoDvrProtocol");
                return 0;
            }
        } else {
            WarningLogLines.appendAndWarn(androidx.activity.NumberedStrings.builderOfThree("同步日期失败 ", yearMonthDaySTR, " "), result.content,
                    "NortanoDvrProtocol");
        }

        return -1;
    }

    /**
     * Reads one integer field, such as Status or Value, from the first Function element of an XML
     * reply. Returns -1 when the body is empty, the reply does not parse, or the field is missing
     * or not an int; callers treat 0 as success.
     */
    public final int getStatusInt(String dataStr, String searchStr) {
        JSONObject jsonData = this.getFunctionJson(dataStr);
        if (jsonData != null) {
            try {

                return jsonData.getInt(searchStr);
            } catch (JSONException e) {
                g_2.n("NortanoDvrProtocol", "解析异常 getValueFromJSONData " + jsonData);
                g_2.n("NortanoDvrProtocol", "解析异常 " + e);
            }
        }

        return -1;
    }

    /**
     * Parses an XML reply with /Function added to the request paths and returns the first element
     * of its Function array. Returns null for an empty body or when that element cannot be read,
     * after writing the reason to the log.
     */
    public final JSONObject getFunctionJson(String dataStr) {
        String message;
        if (!TextUtils.isEmpty(dataStr)) {
            JsonParser.XmlRequest request = new JsonParser.XmlRequest(dataStr);
            request.paths.add("/Function");
            JSONObject json = request.build().json;

            try {
                JSONObject function = json.getJSONArray("Function").getJSONObject(0);
                return function;
            } catch (JSONException e) {
                message = "解析异常 getJSONData " + json;
            }
        } else {
            message = "解析xml失败 result is empty";
        }

        g_2.n("NortanoDvrProtocol", message);
        return null;
    }

    /**
     * Finds the entry paired with one command in a reply's first Function element: with getStatus
     * true the matching Status value, otherwise the matching String value. Returns null when the
     * reply does not parse, the command is absent, or the arrays do not line up.
     */
    public final String getStatusForCmd(String dataStr, String cmd, boolean getStatus) {
        JSONObject jsonData = this.getFunctionJson(dataStr);
        g_2.n("NortanoDvrProtocol", "getStatusForCmd jsonData " + jsonData);
        if (jsonData != null) {
            try {
                JSONArray getCmd;// Cmd
                // A reply with a single command carries Cmd as a plain value; the catch wraps it
                // as a one-element array of objects with a content key, and Status and String
                // below are wrapped the same way.
                try {
                    getCmd = jsonData.getJSONArray("Cmd");
                } catch (JSONException e) {
                    getCmd = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("content", jsonData.getString("Cmd"));
                    getCmd.put(object);
                }
                JSONArray getStatus1 = null, getString = null;
                if (getStatus) {//得到发送命令的状态
                    try {
                        getStatus1 = jsonData.getJSONArray("Status");
                    } catch (JSONException e) {
                        getStatus1 = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("content", jsonData.getString("Status"));
                        getStatus1.put(object);
                    }
                } else {
                    try {
                        getString = jsonData.getJSONArray("String");
                    } catch (JSONException e) {
                        getString = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("content", jsonData.getString("String"));
                        getString.put(object);
                    }
                }

                String status = null, string = null;


                // The paired value is read at the same position before Cmd is compared, so the
                // second array must be at least as long as Cmd up to the match, otherwise the
                // JSONException path returns null. Example: Cmd 3012 with String abc, asked for
                // 3012 with getStatus false, returns abc.
                for (int i = 0; i < getCmd.length(); ++i) {
                    if (getStatus) {
                        status = getStatus1.getJSONObject(i).getString("content");
                    } else {
                        string = getString.getJSONObject(i).getString("content");
                    }
                    //获取某个指令的状态 （录像状态）
                    if (cmd.equals(getCmd.getJSONObject(i).getString("content"))) {
                        g_2.l("NortanoDvrProtocol", "录像状态 匹配到 " + cmd);
                        string = getStatus ? status : string;
                        return string;
                    }
                }

                return null;
            } catch (JSONException e) {
                g_2.n("NortanoDvrProtocol", "录像状态 解析异常 getValueFromJSONData " + jsonData);
                g_2.n("NortanoDvrProtocol", "录像状态 解析异常 " + e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Maps a command's option Index to the option Id from the menu in settingItems, loading the
     * menu first when it is missing. Returns the Index unchanged when the menu is unavailable, the
     * command or Index is not found, or parsing fails.
     */
    public final String getSettingOptionId(String cmd, String index) {
        if (this.settingItems == null) {
            this.loadSettingsMenu();
        }

        if (this.settingItems == null) {
            g_2.n("NortanoDvrProtocol", "setItemXml == null");
            return index;
        } else {
            try {
                JSONObject object = this.settingItems.getJSONObject(0);
                g_2.l("NortanoDvrProtocol", "getSetItemCapability " + object);
                JSONArray items = object.getJSONArray("Item");

                for (int i = 0; i < items.length(); ++i) {

                    JSONObject item = items.getJSONObject(i);
                    g_2.l("NortanoDvrProtocol", "Items " + item);
                    String currentSettingCmd = item.getString("Cmd");
                    if (currentSettingCmd.equals(cmd)) {
                        String name = item.getString("Name");
                        g_2.l("NortanoDvrProtocol", "name " + name + " mCmd " + currentSettingCmd);
                        JSONArray options;
                        try {
                            // A single option arrives as an object and is wrapped the same way as
                            // in loadSettingsMenu.
                            options = item.getJSONObject("MenuList").getJSONArray("Option");
                        } catch (JSONException e) {
                            options = new JSONArray();
                            JSONObject option = item.getJSONObject("MenuList").getJSONObject("Option");
                            options.put(option);
                        }

                        // Example: cmd 2002 with Options Index 0 Id 1080P and Index 1 Id 720P,
                        // asked for index 1, returns 720P; asked for index 5 it falls through and
                        // returns 5.
                        for (int k = 0; k < options.length(); ++k) {
                            String id = options.getJSONObject(k).getString("Id");
                            //找到要设置的id
                            if (options.getJSONObject(k).getString("Index").equals(index)) {
                                return id;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return index;
        }
    }

    /**
     * 显示为文本
     *
     * @param cmd
     * @param id
     * @return 返回显示文本　
     */
    public final String getDisplayValue(String cmd, String id) {
        // Only language 3008 and camera layout 3028 have tables; every other cmd returns id
        // unchanged, which is how values such as ON reach isAudioRecordingOn as sent.
        g_2.l("NortanoDvrProtocol", "值转别名 cmd " + cmd + " id " + id);
        String result = id;//默认为接收到的值
        int option;
        int stringId;
        Context context;
        switch (cmd) {
            case "3008":
                switch (id) {
                    case "DE":
                        option = 0;
                        break;
                    case "EN":
                        option = 1;
                        break;
                    case "ES":
                        option = 2;
                        break;
                    case "FR":
                        option = 3;
                        break;
                    case "IT":
                        option = 4;
                        break;
                    case "JP":
                        option = 5;
                        break;
                    case "PO":
                        option = 6;
                        break;
                    case "RU":
                        option = 7;
                        break;
                    case "SC":
                        option = 8;
                        break;
                    case "TC":
                        option = 9;
                        break;
                    default:
                        option = -1;
                }

                // The id string is first turned into an option number and then into a string
                // resource; an unknown id gives -1 and returns the raw id. For example FR becomes
                // 3 and then the text of device_language_fr.
                switch (option) {
                    case 0:
                        context = this.context;
                        stringId = R.string.device_language_de;
                        break;
                    case 1:
                        context = this.context;
                        stringId = R.string.device_language_en;
                        break;
                    case 2:
                        context = this.context;
                        stringId = R.string.device_language_es;
                        break;
                    case 3:
                        context = this.context;
                        stringId = R.string.device_language_fr;
                        break;
                    case 4:
                        context = this.context;
                        stringId = R.string.device_language_it;
                        break;
                    case 5:
                        context = this.context;
                        stringId = R.string.device_language_jp;
                        break;
                    case 6:
                        context = this.context;
                        stringId = R.string.device_language_po;
                        break;
                    case 7:
                        context = this.context;
                        stringId = R.string.device_language_ru;
                        break;
                    case 8:
                        context = this.context;
                        stringId = R.string.device_language_sc;
                        break;
                    case 9:
                        context = this.context;
                        stringId = R.string.device_language_tc;
                        break;
                    default:
                        return result;
                }

                result = context.getString(stringId);
                return result;
            case "3028":
                switch (id) {
                    case "1T1B2S":
                        option = 2;
                        break;
                    case "1T1F":
                        option = 0;
                        break;
                    case "1T1S2B":
                        option = 3;
                        break;
                    case "2T2F":
                        option = 1;
                        break;
                    default:
                        option = -1;
                }
                // For 3028, 1T1F gives front_sensor, 2T2F gives back_sensor, 1T1B2S gives
                // front_big_after_small and 1T1S2B gives front_samll_after_big; any other id is
                // returned as sent.
                switch (option) {
                    case 0:
                        context = this.context;
                        stringId = R.string.front_sensor;
                        break;
                    case 1:
                        context = this.context;
                        stringId = R.string.back_sensor;
                        break;
                    case 2:
                        context = this.context;
                        stringId = R.string.front_big_after_small;
                        break;
                    case 3:
                        context = this.context;
                        stringId = R.string.front_samll_after_big;
                        break;
                    default:
                        return result;
                }

                result = context.getString(stringId);
                return result;
            default:
                return result;
        }
    }

    /**
     * Always returns 0. The cache is keyed by full HTTP path, so fileName must be such a path for
     * copy to be called on a cached entry with fileItem as its argument.
     */
    @Override
    public int getFileInfo(String deviceId, String fileName, FileItem fileItem) {
        if (this.fileItemCache == null) {
            return 0;
        }
        if (fileItem == null) {
            fileItem = new FileItem();
        }
        if (this.fileItemCache.get(fileName) != null) {
            ((FileItem) this.fileItemCache.get(fileName)).copy(fileItem);
        }
        return 0;
    }

    /**
     * Sends cmd 4003 with the path in device form and returns 0 only when HTTP is 200 and Status
     * is 0; any other reply returns -1.
     */
    @Override
    public int deleteFile(String deviceId, String fileName) {
        g_2.l("NortanoDvrProtocol", "删除文件" + fileName);
        // Reverses the path conversion in buildFileObj: slashes become backslashes and A: is
        // prefixed, so /MOVIE/x.MP4 is sent as str=A:\MOVIE\x.MP4.
        String devicePath = fileName.replace("/", "\\");
        String url = "http://" + this.deviceIp + "/?custom=1&cmd=4003&str=A:%s";
        url = String.format(url, devicePath);
        HttpResponse2 result = HttpClient.get(url);
        if (result.statusCode == 200) {
            if (this.getStatusInt(result.content, "Status") == 0) {
                g_2.l("NortanoDvrProtocol", "删除文件 成功 ");
                return 0;
            }
            WarningLogLines.appendAndWarn(android.support.v4.media.LogMessages.startMessage("删除文件 失败 "), result.content, "NortanoDvrProtocol");
        }
        return -1;
    }

    /**
     * 获取指定目录下的文件列表
     *
     * @param httpUrl
     * @param dirName
     * @param fileType
     * @param localPath
     * @param fileTypeEnum
     * @param sortOrder
     * @param videoList
     * @param showAll
     * @return 文件数
     */
    @Override
    public int searchFiles(String httpUrl, String dirName, String fileType, String localPath, int fileTypeEnum, int sortOrder, List<FileItem> videoList, int showAll) {
        // Appends the files of one category to videoList and returns the size of videoList
        // afterwards. It either reuses a cached list or asks the device for all files, keeps those
        // matching fileType, sorts them newest first and caches a copy.
        NumberLogLines.appendNumberAndLog(StringsAndFiles.builderOfFive("回放 获取指定目录下文件 ", dirName, " ", fileType, " ").append(localPath)
                .append(" start ").append(fileTypeEnum).append(" end "), sortOrder, "NortanoDvrProtocol");
        // Listing is skipped only for sdState 2, which loadSdInfo sets from device value 0. When no
        // SD info has been loaded yet, the device is still queried.
        if (this.sdInfo == null || this.sdInfo.getSdState() != 2) {
            // Example key: dirName double_front, localPath emmc_sd, fileType 1_NORMAL and camId 1
            // give double_front_emmc_sd_1_NORMAL_1, so the same category under another camId is
            // cached apart.
            String cacheKey = dirName + "_" + localPath + "_" + fileType + "_" + this.camId;
            // Only showAll 1 reads the cache; any other value always asks the device and replaces
            // the cached list on success.
            if (showAll == 1) {
                List cached = (List) this.fileListCache.get(cacheKey);
                if (cached != null && cached.size() > 0) {
                    videoList.addAll(cached);
                    g_2.l("NortanoDvrProtocol", "回放 获取文件列表 数据来自缓存");
                    // The count includes any items videoList already held before this call, since
                    // cached items are appended rather than replacing the contents.
                    return videoList.size();
                }
                g_2.n("NortanoDvrProtocol", (cached == null ? "回放 temp == null" : "回放 temp.size() <= 0" + cached.size()));
            }
            g_2.l("NortanoDvrProtocol", "回放 获取文件列表 数据来自记录仪");
            //发送获取该目录的所有文件　请求
            //{host}/?custom=1&cmd=3015
            String url = "http://" + this.deviceIp + "/?custom=1&cmd=3015";
            // Cleared before the request, so getFileItem sees only this listing's items even when
            // the request then fails.
            this.fileItemCache.clear();
            HttpResponse2 result = HttpClient.get(url);
            if (result.statusCode == 200) {
                androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("回放 获取文件列表 "), result.content,
                        "NortanoDvrProtocol");
                // A reply without ALLFile counts as an empty card: 0 is returned and nothing is
                // cached.
                if (!result.content.contains("ALLFile")) {
                    return 0;
                }

                JsonParser.XmlRequest request = new JsonParser.XmlRequest(result.content);
                request.paths.add("/LIST");
                JsonParser parser = new JsonParser(request);
                JSONObject json = parser.json;

                try {
                    JSONObject list = json.getJSONArray("LIST").getJSONObject(0);
                    g_2.l("NortanoDvrProtocol", "回放 文件列表 " + list);
                    //该目录下的所有文件
                    JSONArray files = list.getJSONArray("ALLFile");
                    for (int i = 0; i < files.length(); ++i) {
                        //每个文件
                        JSONObject file = files.getJSONObject(i);
                        JSONObject file2 = file.getJSONObject("File");// file2  文件
                        FileItem fileItem = this.buildFileObj(file2, dirName, fileType, localPath);

                        g_2.l("NortanoDvrProtocol", "回放 labelFile " + file2 + " FPATH " + fileItem.getFileHttpPath());
                        // Classification is by path. .../MOVIE/x.MP4 is a normal video,
                        // .../MOVIE/RO/x.MP4 is not normal but counts as an event video because it
                        // contains /RO/, and any path containing .JPG in any case is a photo.
                        boolean isNormalVideo = fileItem.getFileHttpPath().toUpperCase().contains(".MP4") && (fileItem.getFileHttpPath().contains("/1_VIDEO/") ||
                                fileItem.getFileHttpPath().contains("/MOVIE/") && !fileItem.getFileHttpPath().contains("/MOVIE/RO"));
                        boolean isUrgentVideo = fileItem.getFileHttpPath().toUpperCase().contains(".MP4") && (fileItem.getFileHttpPath().contains("/RO/") || fileItem.getFileHttpPath().contains("/EMR/"));
                        boolean isPhoto = fileItem.getFileHttpPath().toUpperCase().contains(".JPG");
                        boolean add = false;
                        // The category names match the dir names from getFileDirs; any other
                        // fileType adds every file unfiltered.
                        switch (fileType) {
                            case "1_NORMAL":
                                g_2.l("NortanoDvrProtocol", "回放 普通视频 " + (isNormalVideo ? "添加" : "不添加"));
                                //过滤
                                if (isNormalVideo) {
                                    add = true;
                                }
                                break;
                            case "Event":
                                g_2.l("NortanoDvrProtocol", "回放 紧急视频 " + (isUrgentVideo ? "添加" : "不添加"));
                                if (isUrgentVideo) {
                                    add = true;
                                }
                                break;
                            case "2_PHOTO":
                                g_2.l("NortanoDvrProtocol", "回放 照片 " + (isPhoto ? "添加" : "不添加"));
                                if (isPhoto) {
                                    add = true;
                                }
                                break;
                            default:
                                //其他目录不过滤
                                add = true;
                                break;
                        }
                        if (add) {
                            videoList.add(fileItem);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Empty results are not cached, so the next showAll 1 call asks the device again.
            if (videoList.size() <= 0) {
                return 0;
            }
            // The cache gets its own ArrayList copy, so later changes the caller makes to
            // videoList do not alter the cached list.
            Collections.sort(videoList, new FileItemComparator());
            g_2.l("NortanoDvrProtocol", "回放 获取文件列表 缓存list " + videoList.size() + " key " + cacheKey);
            this.fileListCache.put(cacheKey, new ArrayList<>(videoList));
        } else {
            g_2.l("NortanoDvrProtocol", "回放 无卡，或卡错误");
        }
        return videoList.size();
    }

    //按结束时间倒序排列
    public final class FileItemComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            FileItem firstItem = (FileItem) first;
            return ((FileItem) second).getEndTime().compareTo(firstItem.getEndTime());
        }
    }

    /**
     * Builds one FileItem from a File element with SIZE, TIMECODE, TIME, NAME and FPATH, and
     * stores it in fileItemCache under its HTTP path. All five fields are read before any setter
     * runs, so a missing field leaves the item with none of its fields set, and it is still cached
     * and returned.
     */
    public final FileItem buildFileObj(JSONObject file, String dirName, String fileType, String localPath) {
        FileItem fileItem = new FileItem();

        try {
            int size;
            size = file.getInt("SIZE");
            int timecode = file.getInt("TIMECODE");
            String time = file.getString("TIME");
            String name = file.getString("NAME");
            String path = file.getString("FPATH").replace("A:", "").replace("\\", "/");
            String httpPath = "http://" + this.deviceIp + path;
            fileItem.setFileHttpPath(httpPath);
            String thumbnailPath = this.getThumbnailUrl(fileItem.getFileHttpPath());
            fileItem.setThmPath(thumbnailPath);
            String fileName = SsidUtils.extractFileName(path);
            // The end timestamp comes from the file name, not from TIME, which is stored as the
            // start time; a name that fits no pattern gives 0.
            long endTimeStamp = this.getTimeFromFileName(fileName);
            String fileLocalPath = getLocalDownloadPath(dirName, fileType, localPath) + "/" + fileName;
            fileItem.setFileSize(size);
            fileItem.setStartTime(time);
            fileItem.setFileName(fileName);
            fileItem.setFileLocalPath(fileLocalPath);
            fileItem.setEndTimeStamp(endTimeStamp);
            fileItem.setEndTime(TimeUtil.formatTime(endTimeStamp, (String) null));
            g_2.l("NortanoDvrProtocol", "name " + name + " path " + path + " size " + size + " timecode " + timecode + " time " + time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.fileItemCache.put(fileItem.getFileHttpPath(), fileItem);
        return fileItem;
    }

    @Override
    public String getEmmcPromptKey() {
        return null;
    }

    @Override
    public long getTimeFromFileName(String name) {
        if (name != null && name.length() >= 14) {

            //文件名以 yyyy_MMdd_HHmmss 或 yyyyMMddHHmmss 开头
            String timePart = name.substring(0, Math.min(19, name.length()));
            long result = DateUtil.parseTime(timePart, "yyyy_MMdd_HHmmss");
            if (result > 0L) {
                g_2.n("NortanoDvrProtocol", "nameToTime 转换时间成功1 " + TimeUtil.format(result, null));
                return result;
            }
            // Falls back to the first 14 characters as the compact digits-only pattern.
            String shortTimePart = name.substring(0, 14);
            result = DateUtil.parseTime(shortTimePart, "yyyyMMddHHmmss");
            if (result > 0L) {
                g_2.n("NortanoDvrProtocol", "nameToTime 转换时间成功2 " + TimeUtil.format(result, null));
                return result;
            }

            return 0L;
        } else {
            g_2.n("NortanoDvrProtocol", "nameToTime name为空或小于14 " + name);
            return 0L;
        }
    }

    public final String getThumbnailUrl(String httpPath) {
        g_2.l("NortanoDvrProtocol", "获取缩略图 " + httpPath + " 是否本地路径 false");
        SettingItemsAndLog.logConcat("获取缩略图 fileName ", FileUtils.getFileName(httpPath), "NortanoDvrProtocol");

        String thumbnailUrl = String.format("%s?custom=1&cmd=4001", httpPath);
        SettingItemsAndLog.logConcat("缩略图路径 ", thumbnailUrl, "NortanoDvrProtocol");
        return thumbnailUrl;
    }

    /**
     * Returns null unless external storage is mounted; otherwise the path is under the app's files
     * directory, not on external storage.
     */
    @Override
    public String getLocalDownloadPath(String dirName, String fileTypeTag, String storageTag) {
        g_2.l("NortanoDvrProtocol", StringsAndFiles.builderOfFive("获取本地路径 ", dirName, " fileTypeTag ", fileTypeTag, " storageTag ")
                .append(storageTag).toString());
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return null;
        }
        // Layout is files/Recorder/download/nortano/device dir/dirName/storageTag/fileTypeTag;
        // buildFileObj passes localPath as storageTag, so single_front, 1_NORMAL and emmc_sd end
        // in /single_front/emmc_sd/1_NORMAL.
        File filesDir = this.context.getFilesDir();
        StringBuilder builder = new StringBuilder();
        builder.append(filesDir.getAbsolutePath());
        builder.append("/Recorder");
        builder.append("/download");
        builder.append("/nortano");
        builder.append("/");
        builder.append(CameraUtils.getDeviceDirName(this.context));
        builder.append("/");
        builder.append(dirName);
        builder.append("/");
        builder.append(storageTag);
        builder.append("/");
        builder.append(fileTypeTag);
        g_2.l("NortanoDvrProtocol", "获取本地路径 " + builder.toString());
        return builder.toString();
    }

    @Override
    public boolean isStorageInfoSupported() {
        return false;
    }

    @Override
    public String getSettingValue(String deviceId, String deviceIp, String groupName) {
        g_2.l("NortanoDvrProtocol", "getParameter " + groupName);
        return getSettingValue(groupName);
    }

    @Override
    public String getWorkMode(String deviceId) {
        return null;
    }

    @Override
    public List<FileDir> listDirs(boolean refresh) {
        ArrayList<FileDir> dirs = new ArrayList<>();

        if (this.camId == 1) {
            FileDir frontDir = new FileDir();
            String noteName;
            if (this.context != null) {
                noteName = this.context.getString(R.string.front_sensor);
            } else {
                noteName = "前视";
            }
            frontDir.setDirNoteName(noteName);
            frontDir.setDirName("double_front");
            frontDir.setNum(1);
            frontDir.setDownloadDirName("double_front");
            frontDir.setSelected(true);
            FileDir backDir = new FileDir();
            if (this.context != null) {
                noteName = this.context.getString(R.string.back_sensor);
            } else {
                noteName = "后视";
            }

            backDir.setDirNoteName(noteName);
            backDir.setDirName("double_after");
            backDir.setNum(2);
            backDir.setDownloadDirName("double_after");
            backDir.setSelected(false);
            dirs.add(frontDir);
            dirs.add(backDir);

        } else {
            FileDir frontDir = new FileDir();
            String noteName;
            if (this.context != null) {
                noteName = this.context.getString(R.string.front_sensor);
            } else {
                noteName = "前视";
            }

            frontDir.setDirNoteName(noteName);
            frontDir.setDirName("single_front");
            frontDir.setNum(1);
            frontDir.setDownloadDirName("single_front");
            frontDir.setSelected(true);
            dirs.add(frontDir);
        }

        return dirs;
    }

    @Override
    public List<FileDir> getFileDirs() {
        ArrayList<FileDir> dirs = new ArrayList<>();
        FileDir normalDir = new FileDir();
        String noteName;
        if (this.context == null) {
            noteName = "正常";
        } else {
            noteName = this.context.getString(R.string.norm);
        }

        normalDir.setDirNoteName(noteName);
        normalDir.setDirName("1_NORMAL");
        normalDir.setNum(1);
        normalDir.setDownloadDirName("1_NORMAL");
        normalDir.setSelected(true);
        FileDir eventDir = new FileDir();
        if (this.context == null) {
            noteName = "紧急";
        } else {
            noteName = this.context.getString(R.string.emr);
        }

        eventDir.setDirNoteName(noteName);
        eventDir.setDirName("Event");
        eventDir.setNum(2);
        eventDir.setDownloadDirName("Event");
        eventDir.setSelected(false);
        FileDir photoDir = new FileDir();
        if (this.context == null) {
            noteName = "照片";
        } else {
            noteName = this.context.getString(R.string.photo);
        }

        photoDir.setDirNoteName(noteName);
        photoDir.setDirName("2_PHOTO");
        photoDir.setNum(3);
        photoDir.setDownloadDirName("2_PHOTO");
        photoDir.setSelected(false);
        dirs.add(normalDir);
        dirs.add(eventDir);
        dirs.add(photoDir);
        return dirs;
    }

    @Override
    public String getGpsFileName(String deviceId) {
        return null;
    }

    @Override
    public List getStorageDirs() {
        ArrayList dirs = new ArrayList<>();
        FileDir storageDir = new FileDir();
        String noteName;
        if (this.context == null) {
            noteName = "";
        } else {
            noteName = this.context.getString(R.string.external_storage);
        }

        storageDir.setDirNoteName(noteName);
        storageDir.setDirName("emmc_sd");
        storageDir.setNum(1);
        storageDir.setDownloadDirName("emmc_sd");
        storageDir.setSelected(false);
        dirs.add(storageDir);
        return dirs;
    }

    /**
     * The password is URI-encoded so reserved characters survive the query string. Returns 0 only
     * when HTTP is 200 and Status is 0, otherwise -1.
     */
    @Override
    public int setWifiKey(String deviceId, String password) {
        g_2.l("NortanoDvrProtocol", "修改WIFI密码");
        String url = "http://" + this.deviceIp + "/?custom=1&cmd=3004&str=%s";
        url = String.format(url, Uri.encode(password));
        HttpResponse2 result = HttpClient.get(url);
        if (result.statusCode == 200 && this.getStatusInt(result.content, "Status") == 0) {
            g_2.l("NortanoDvrProtocol", "修改WIFI密码 成功 ");
            return 0;
        }
        WarningLogLines.appendAndWarn(android.support.v4.media.LogMessages.startMessage("修改WIFI密码 失败 "), result.content, "NortanoDvrProtocol");
        return -1;
    }

    @Override
    public int registerClient(String param1, String param2) {
        return 0;
    }

    @Override
    public int loadSdInfo(String deviceId, SdInfo sdInfo) {

        g_2.l("NortanoDvrProtocol", "获取SD卡信息");
        //发送获取 SD卡状态的请求。
        String url = "http://" + this.deviceIp + "/?custom=1&cmd=3024";

        HttpResponse2 result = HttpClient.get(url);
        if (result.statusCode == 200) {
            String dataStr = result.content;
            this.getStatusInt(dataStr, "Status");
            int sdValue = this.getStatusInt(dataStr, "Value");
            // Device Value 0 becomes state 2, which makes searchFiles skip listing; 1 to 3 become
            // 3, 4 becomes 0, and 5 becomes 1. A Value outside 0 to 5, including -1 from a failed
            // parse, leaves the state unchanged, yet the object is still stored below.
            switch (sdValue) {
                case 0: {
                    sdInfo.setSdState(2);
                    break;
                }

                case 1:
                case 2:
                case 3: {
                    sdInfo.setSdState(3);
                    break;
                }
                case 4: {
                    sdInfo.setSdState(0);
                    break;
                }
                case 5: {
                    //需要格式化
                    sdInfo.setSdState(1);
                    break;
                }
            }
            g_2.l("NortanoDvrProtocol", android.support.v4.media.LogMessages.startMessage("获取卡信息 ").append(dataStr).toString());
            sdInfo.setPartitionnum(-1);
            sdInfo.setSdfreespace(-1);
            sdInfo.setSdfreespace(-1);
            // The caller's object is kept by reference, so changes the caller makes to it later
            // are seen here too.
            this.sdInfo = sdInfo;
            return 0;
        } else {
            // A non-200 reply leaves this.sdInfo as it was.
            return 0;
        }

    }

    /**
     * 返回
     * 0 获取成功
     * -1 获取失败
     *
     * @param deviceId
     * @param attr
     * @return
     */
    @Override
    public int loadDeviceAttr(String deviceId, DeviceAttr attr) {

        // Reads the version text with cmd 3012 into attr and returns -1 for a null attr or a
        // non-200 reply, otherwise 0.
        if (attr == null) {
            return -1;
        }
        g_2.l("NortanoDvrProtocol", "获取版本信息 ");
        String url = "http://" + this.deviceIp + "/?custom=1&cmd=3012";
        HttpResponse2 result = HttpClient.get(url);
        int code = -1;
        if (result.statusCode == 200) {
            // The version text is the String value paired with Cmd 3012; versionCode is always set
            // to 0.
            String versionName = getStatusForCmd(result.content, "3012", false);

            attr.setVersionCode(0);
            attr.setVersionName(versionName);
            g_2.l("NortanoDvrProtocol", "获取版本信息成功 " + versionName);
            if (versionName == null) {
                androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("获取版本信息 "), result.content,
                        "NortanoDvrProtocol");
            }
        } else {
            WarningLogLines.appendAndWarn(android.support.v4.media.LogMessages.startMessage("获取版本信息失败 "), result.content, "NortanoDvrProtocol");
        }

        // Success depends only on HTTP 200, so 0 can come back with a null versionName.
        if (result.statusCode == 200) {
            code = 0;
        }

        return code;
    }

    @Override
    public int unregisterClient(String deviceId, String waySecurity) {
        return 0;
    }

    @Override
    public int sendSpeechActivationBody(String deviceId, String resolution) {
        return 0;
    }

    @Override
    public int setWorkMode(String codec) {
        g_2.l("NortanoDvrProtocol", "切换模式 " + codec);
        String url = "http://" + this.deviceIp + "/?custom=1&cmd=3001&par=%s";
        url = String.format(url, codec);
        HttpResponse2 result = HttpClient.get(url);
        int code = -1;
        if (result.statusCode == 200 && this.getStatusInt(result.content, "Status") == 0) {
            androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("切换模式成功 "), result.content,
                    "NortanoDvrProtocol");
            code = 0;
        } else {
            androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("切换模式失败 "), result.content,
                    "NortanoDvrProtocol");
        }

        return code;
    }

    @Override
    public int setSettingValue(String deviceId, String type, String command, String commandValue) {
        g_2.l("NortanoDvrProtocol", "设置 " + command + " 值 " + commandValue);
        String url = "http://" + deviceIp + "/?custom=1&cmd=%s&par=%s";
        url = String.format(url, command, commandValue);
        HttpResponse2 result = HttpClient.get(url);
        if (result.statusCode == 200 && getStatusInt(result.content, "Status") == 0) {
            // Marks commParams stale so the next getSettingValue fetches cmd 3014 again and does
            // not return the value from before the change.
            previewChanged = true;
            this.capabilityManager.getCapability(command).setValue(commandValue);
            return 0;
        }
        return -1;
    }

    @Override
    public int setDateTime(String deviceId, GregorianCalendar timeZoneTime) {
        return -1;
    }

    @Override
    public List<DevGpsBean> getGpsList(Context context, String deviceId) {
        return null;
    }

    @Override
    public DevGpsBean getGpsInfo(String devId) {
        return null;
    }

    @Override
    public int setTimeOfDay(GregorianCalendar dateTime) {

        int hour = dateTime.get(Calendar.HOUR_OF_DAY);//时
        int minute = dateTime.get(Calendar.MINUTE);//分
        int second = dateTime.get(Calendar.SECOND);//秒

        String hourMinuteSecondSTR = "" + (hour < 10 ? ("0" + hour) : ("" + hour)) + ":" + (minute < 10 ? ("0" + minute) : ("" + minute)) + ":" + (second < 10 ? ("0" + second) : ("" + second));

        g_2.l("NortanoDvrProtocol", "同步时分秒 " + hourMinuteSecondSTR);

        String url = "http://" + this.deviceIp + "/?custom=1&cmd=3006&str=%s";
        url = String.format(url, hourMinuteSecondSTR);
        HttpResponse2 result = HttpClient.get(url);
        int code = -1;
        if (result.statusCode == 200) {
            androidx.activity.LogLines.appendAndLog(androidx.activity.NumberedStrings.builderOfThree("同步时分秒请求成功 ", hourMinuteSecondSTR, " "),
                    result.content, "NortanoDvrProtocol");
            if (this.getStatusInt(result.content, "Status") == 0) {
                androidx.activity.LogLines.appendAndLog(androidx.activity.NumberedStrings.builderOfThree("同步时分秒成功 ", hourMinuteSecondSTR, " "),
                        result.content, "NortanoDvrProtocol");
                return 0;
            }
        } else {
            WarningLogLines.appendAndWarn(androidx.activity.NumberedStrings.builderOfThree("同步时分秒失败 ", hourMinuteSecondSTR, " "), result.content,
                    "NortanoDvrProtocol");
        }


        if (result.statusCode == 200) {
            code = 0;
        }

        return code;
    }

    /**
     * 拍照
     *
     * @return
     */
    @Override
    public CommandResult takePhoto(String deviceId) {
        g_2.l("NortanoDvrProtocol", "拍照");
        CommandResult result = new CommandResult();

        //{host}/?custom=1&cmd=2017
        String url = "http://" + this.deviceIp + "/?custom=1&cmd=2017";

        HttpResponse2 res = HttpClient.get(url);
        if (res.statusCode == 200) {
            if (this.getStatusInt(res.content, "Status") == 0) {
                result.code = 0;
                g_2.l("NortanoDvrProtocol", "拍照 成功 ");
            } else {
                WarningLogLines.appendAndWarn(android.support.v4.media.LogMessages.startMessage("拍照 失败 "), res.content, "NortanoDvrProtocol");
            }
            return result;

        }

        result.code = -1;
        return result;
    }

    /**
     * 开关录像
     *
     * @param deviceId
     * @param recordState
     * @return
     */
    @Override
    public CommandResult setRecording(String deviceId, String recordState) {
        CommandResult result = new CommandResult();

        //{host}/?custom=1&cmd=2001&par=parameter
        //parameter：0=停止录影, 1=启动录影
        g_2.l("NortanoDvrProtocol", "录像开关 " + recordState);
        // Only the exact string stop sends 0; any other value, such as start or STOP, sends 1 and
        // starts recording.
        String sendState = !recordState.equals("stop") ? "1" : "0";

        String url = "http://" + this.deviceIp + "/?custom=1&cmd=2001&par=%s";
        url = String.format(url, sendState);
        g_2.l("NortanoDvrProtocol", "录像开关  " + url);

        HttpResponse2 res = HttpClient.get(url);
        if (res.statusCode == 200) {
            result.code = 0;
            androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("录像开关 成功"), res.content,
                    "NortanoDvrProtocol");
        } else {
            androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("录像开关 失败"), res.content,
                    "NortanoDvrProtocol");
            result.code = -1;
        }

        return result;
    }

    @Override
    public int exitPlayback() {
        return 0;
    }

    @Override
    public int setWifiNameAndKey(String deviceId, String src, String valArr) {
        return -1;
    }

    @Override
    public int selectChannel(int cameraId) {
        // The camera id goes as par of cmd 3028, which getSettingValue also reads, hence
        // previewChanged. camId is not changed here; setCameraType sets it.
        String url = "http://" + this.deviceIp + "/?custom=1&cmd=3028&par=%d";
        // Returns 0 on HTTP 200 without reading Status, and -1 for any other HTTP code.
        if (HttpClient.get(String.format(url, Integer.valueOf(cameraId))).statusCode == 200) {
            previewChanged = true;
            g_2.l("NortanoDvrProtocol", "预览切换 切换 成功");
            return 0;
        }
        g_2.l("NortanoDvrProtocol", "预览切换 切换 失败");
        g_2.l("NortanoDvrProtocol", "预览切换 切换 失败 回退到 mCamId " + cameraId);
        return -1;
    }

    @Override
    public List<PreviewToggleInfo> getPreviewList() {
        ArrayList<PreviewToggleInfo> list = new ArrayList<>();
        if (this.camId == 0) {
            PreviewToggleInfo info = new PreviewToggleInfo();
            info.setRtsp("rtsp://" + this.deviceIp + "/xxxx.mov");
            info.setDesc("");
            list.add(info);
        }
        return list;
    }

    @Override
    public int setWifiName(String deviceId) {
        g_2.l("NortanoDvrProtocol", "修改WIFI名 " + deviceId);
        String url = "http://" + this.deviceIp + "/?custom=1&cmd=3003&str=%s";
        url = String.format(url, Uri.encode(deviceId));
        HttpResponse2 result = HttpClient.get(url);
        if (result.statusCode == 200 && this.getStatusInt(result.content, "Status") == 0) {
            g_2.l("NortanoDvrProtocol", "修改WIFI名 成功 ");
            return 0;
        }
        WarningLogLines.appendAndWarn(android.support.v4.media.LogMessages.startMessage("修改WIFI名 失败 "), result.content, "NortanoDvrProtocol");
        return -1;
    }

    @Override
    public int copyToSdCard(String param, Map<String, String> map) {
        return 0;
    }

    @Override
    public int loadWorkState(String param, Map<String, String> map) {

        g_2.l("NortanoDvrProtocol", "获取当前模式");
        String url = "http://" + this.deviceIp + "/?custom=1&cmd=3014";
        HttpResponse2 result = HttpClient.get(url);
        if (result.statusCode == 200) {
            String recordStatus = getStatusForCmd(result.content, "2001", true);
            int currentModel = 0;
            try {
                // A missing or non-numeric status, including null, throws NumberFormatException
                // and leaves currentModel at 0, so running is reported as false.
                currentModel = Integer.parseInt(recordStatus);
            } catch (NumberFormatException e) {
            }
            androidx.activity.LogLines.appendAndLog(new StringBuilder().append("获取录像状态成功 currentModel ").append(currentModel),
                    result.content, "NortanoDvrProtocol");
            map.put("workmode", "NORM_REC");
            map.put("emrrecord", "false");
            // workmode and emrrecord are always the same constants; only running depends on the
            // device, true when the status is exactly 1.
            map.put("running", currentModel == 1 ? "true" : "false");
        }

        return result.statusCode != 200 ? -1 : 0;
    }

    @Override
    public int handshake() {
        // Runs the version query for the shared main device entry, so the result is 0 or -1 from
        // loadDeviceAttr.
        return this.loadDeviceAttr(Utility.cameraDevice.deviceIp, Utility.cameraDevice.deviceAttr);
    }

    @Override
    public boolean isGlonassSatelliteMessage(String deviceId) {
        return false;
    }

    @Override
    public boolean isGpsSatelliteMessage(String deviceId) {
        return false;
    }

    @Override
    public PlayerInfo getPlayerInfo() {
        return null;
    }

    @Override
    public void restoreFactorySettings(String ip) {
        HttpClient.get("http://" + this.deviceIp + "/?custom=1&cmd=3011");
    }

    @Override
    public void reboot() {

    }

    @Override
    public void restartWifi() {

        g_2.l("NortanoDvrProtocol", "重连WIFI ");
        String url = "http://" + this.deviceIp + "/?custom=1&cmd=3018";
        HttpResponse2 result = HttpClient.get(url);
        if (result.statusCode == 200) {
            if (this.getStatusInt(result.content, "Status") == 0) {
                g_2.l("NortanoDvrProtocol", "重连WIFI 成功 ");
            } else {
                WarningLogLines.appendAndWarn(android.support.v4.media.LogMessages.startMessage("重连WIFI 失败 "), result.content, "NortanoDvrProtocol");
            }
        }

    }

    @Override
    public CommCapability getSettingOptions(String deviceId, String key) {
        return null;
    }

    @Override
    public int getPageSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int[] getResolutions() {
        return new int[]{16, 9, 16, 9};
    }
}
