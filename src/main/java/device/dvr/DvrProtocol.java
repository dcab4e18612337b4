/*
 * Drives a networked video recorder over plain HTTP GET requests to one fixed host, where each
 * operation is a query carrying a numeric command and most replies are JSON objects whose "status"
 * of 0 means success. Several fields carry state between calls. sensorMode comes from
 * loadDeviceAttr or setCameraType and decides the folder tags, preview entries and file-list cache
 * keys. searchFiles fetches and filters listings, and parseFileItem turns each entry into a
 * FileItem recorded in fileItems for getFileItem and getFileInfo. Settings run through
 * capabilityManager: getCapabilities builds the menu, getSettingOptions and getSettingValue fill
 * each record through translateValue, and setSettingValue maps labels back to device values.
 */
package device.dvr;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.activity.StringsAndStates;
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
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.mapoper.Bean.DevGpsBean;

import app.camera.CameraDevice;
import logging.FileLogger;
import common.CommandResult;
import http.HttpClient;
import http.HttpResponse2;
import device.DeviceApi;
import time.TimeUtil;
import date.DateUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import nortano.CapabilityManager;

public final class DvrProtocol implements DeviceApi {

    /**
     * Supplies localized strings for folder names, setting labels and preview descriptions, the
     * files directory for download paths, and the constructor's CapabilityManager.
     */
    public Context context;
    /**
     * Owns the CommCapability records; getSettingValue, getSettingOptions and setSettingValue
     * update records looked up by key, and getCapabilities builds or returns its list.
     */
    public CapabilityManager capabilityManager;

    /**
     * Stays null until loadSdInfo runs, either directly or lazily through getSdPromptKey; the same
     * object is reused and cleared on every later HTTP 200 reply.
     */
    public SdInfo sdInfo;

    /**
     * Maps a file's HTTP URL to its FileItem; parseFileItem adds entries and searchFiles empties
     * the map before each device fetch, so lookups see only the most recent fetch.
     */
    public HashMap fileItems = new HashMap();
    /**
     * Maps a searchFiles cache key to a copied, sorted list; deleteFile empties it entirely after
     * a successful delete so stale listings are not served.
     */
    public HashMap fileListCache = new HashMap();
    /**
     * Set by loadDeviceAttr on any HTTP 200 reply and handed to capabilityManager by
     * loadSettingsMenu, where getCapabilities reads it to filter the menu.
     */
    public DeviceAttr deviceAttr;

    /**
     * 前后双摄
     */
    public int sensorMode = 0; //0单摄，1双摄
    /**
     * Reports true only when the reply is HTTP 200, parses as JSON, has status 0 and has an
     * integer "value"; every other outcome, including a parse error, yields false.
     */
    @Override
    public boolean isConnected() {

        g_2.l("SmDvrProtocol", "心跳包 ");
        boolean result = false;

        HttpResponse2 response = HttpClient.execute("http://192.168.201.1/?cmd=501");
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                if (status == 0) {

                    // The number is discarded, but getInt throws when "value" is missing or not
                    // numeric, which skips the assignment below and keeps the result false.
                    json.getInt("value");
                    result = true;
                }

            } catch (JSONException e) {
            }
        }


        return result;
    }

    /**
     * No satellite message is ever recognised here; the GPS query methods below likewise return
     * false or null.
     */
    @Override
    public boolean isGlonassSatelliteMessage(String option) {
        return false;
    }

    /**
     * Playback needs no mode switch on this device, so entering and exiting both report 0 without
     * any request.
     */
    @Override
    public int enterPlayback() {
        return 0;
    }

    /**
     * searchFiles loads a whole listing in one request and never pages, so the page size is the
     * largest int.
     */
    @Override
    public int getPageSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void reboot() {

    }

    /**
     * Returns the reply's "value" on status 0; a failed request, bad JSON or nonzero status also
     * returns 0, so failure cannot be told apart from camera 0.
     */
    @Override
    public int getCurrentCameraId(String option) {
        int value = 0;

        HttpResponse2 response = HttpClient.execute("http://192.168.201.1/?cmd=556");
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                if (status == 0) {

                    value = json.getInt("value");
                }

            } catch (JSONException e) {
            }
        }


        return value;
    }

    /**
     * Appends matching files to the caller's fileItemList and returns that list's total size, so
     * items the caller already held are counted, sorted and cached along with the new ones; eType
     * 1 allows a cached answer.
     */
    @Override
    public int searchFiles(String option, String dirTag, String listTag, String attr, int call, int argument, List<FileItem> fileItemList, int eType) {
        NumberLogLines.appendNumberAndLog(StringsAndFiles.builderOfFive("获取指定目录文件列表 cameraTag ", dirTag, " fileTypeTag ", listTag, " 是否从缓存获取 "), eType, "SmDvrProtocol");

        // With SD state 2 no request is made and the list is returned untouched, so an empty list
        // gives 0.
        if (sdInfo != null && sdInfo.getSdState() == 2) {
            //检测SD卡
            return fileItemList.size();

        }
        // Every tag other than "double_after", including "single_front" and "double_front",
        // selects entries marked "ch0"; only "double_after" selects "ch1".
        boolean iscamera0 = false;
        if (!dirTag.equals("double_after")) {
            iscamera0 = true;
        }
        // The listing type follows the folder tag: "event" gives 1, "photo" gives 3 and anything
        // else, such as "normal", gives 0, with "_after" appended for the rear tag; for example
        // "double_after" with "photo" sends "3_after".
        String type;
        if (dirTag.equals("double_after")) {
            switch (listTag) {
                case "event":
                    type = "1_after";
                    break;
                case "photo":
                    type = "3_after";
                    break;
                default:
                    type = "0_after";
                    break;
            }
        } else {
            switch (listTag) {
                case "event":
                    type = "1";
                    break;
                case "photo":
                    type = "3";
                    break;
                default:
                    type = "0";
                    break;
            }
        }


        // Including sensorMode keeps listings from single and dual mode apart; "double_front" with
        // "event" in mode 1 gives "double_front_event_1".
        String cacheKey = dirTag + "_" + listTag+"_"+sensorMode;

        // Only eType 1 consults the cache, and only a non-empty cached list is used; a missing or
        // empty one falls through to a device request.
        if (eType == 1) {
            Object object = fileListCache.get(cacheKey);

            List<FileItem> temp = (List<FileItem>)object;

            if(temp != null && temp.size() > 0) {
                fileItemList.addAll(temp);

                g_2.l("SmDvrProtocol", "数据来自缓存");
                return fileItemList.size();
            }
            else {
                String msg = "temp == null";
                if(temp != null) {

                    msg = "temp.size() <= 0" + temp.size();
                }
                g_2.n("SmDvrProtocol", msg);
            }


        }

        g_2.l("SmDvrProtocol", "数据来自记录仪");

        String url = String.format("http://192.168.201.1/?cmd=201&type=%s",
                type);

        // Cleared here rather than at the top, so a cache hit leaves the previous fetch's entries
        // available to getFileItem.
        fileItems.clear();

        HttpResponse2 response = HttpClient.execute(url);
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                if (status == 0) {

                    // A reply without a "list" array throws, is caught below, and leaves the
                    // caller's list as it was.
                    JSONArray jArray = json.getJSONArray("list");

                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject item = jArray.getJSONObject(i);
                        boolean isShow = false;
                        if (iscamera0) {

                            // The test searches the whole serialized entry, so "ch0" or "ch1"
                            // anywhere in any field counts as a match.
                            if (item.toString().contains("ch0")) {
                                isShow = true;
                            }
                        } else {
                            if (item.toString().contains("ch1")) {
                                isShow = true;
                            }
                        }
                        if (isShow) {

                            // The folder tag and list tag become the directory segments of the
                            // local path, so a front event file lands under
                            // ".../double_front/event/".
                            FileItem file = parseFileItem(item, dirTag, listTag,attr);

                            fileItemList.add(file);

                        }
                    }

                    if(jArray.length() == 0) {
                        fileListCache.put(cacheKey, new ArrayList<FileItem>(fileItemList));
                    }


                }


            } catch (JSONException e) {
            }
        }

        // An empty result returns 0 before sorting or caching.
        if(fileItemList.size() <= 0) {
            return 0;
        }
        // Sorting puts the largest end-time strings first, per FileItemComparator.
        Collections.sort(fileItemList, new FileItemComparator());
        g_2.l("SmDvrProtocol", "缓存list " + fileItemList.size() + " key " + cacheKey);

        // A copy is cached so later changes the caller makes to its own list do not alter the
        // cached entry; each fetch replaces the entry for its key.
        fileListCache.put(cacheKey, new ArrayList<FileItem>(fileItemList));

        return fileItemList.size();
    }

    /**
     * The GPS track name is option with ".TXT" joined on.
     */
    @Override
    public String getGpsFileName(String option) {
        return StringsAndStates.concat(option, ".TXT");
    }

    /**
     * Three list folders, selected first: "normal", "event" and "photo" with ids 1 to 3; their
     * tags are the list tags searchFiles maps to types 0, 1 and 3.
     */
    @Override
    public List<FileDir> getFileDirs() {
        ArrayList<FileDir> list = new ArrayList<>();

        FileDir dir = new FileDir();
        StringsAndFiles.fillFileDir(context, R.string.norm, dir, "normal", 1);
        dir.setDownloadDirName("normal");
        dir.setSelected(true);

        FileDir dir1 = new FileDir();
        StringsAndFiles.fillFileDir(context, R.string.emr, dir1, "event", 2);
        dir1.setDownloadDirName("event");
        dir1.setSelected(false);

        FileDir dir2 = new FileDir();
        StringsAndFiles.fillFileDir(context, R.string.photo, dir2, "photo", 3);
        dir2.setDownloadDirName("photo");
        dir2.setSelected(false);

        list.add(dir);
        list.add(dir1);
        list.add(dir2);

        return list;
    }

    /**
     * Only "stop" selects the stop command; any other operation, including null-safe strings like
     * "start" or "pause", selects the start command, while a null operation throws when compared.
     */
    @Override
    public CommandResult setRecording(String option, String operation) {
        CommandResult result = new CommandResult();


        g_2.l("SmDvrProtocol", "录像开关 " + operation);
        // %S upper-cases its argument, which changes nothing for these all-digit values.
        String url = String.format("http://192.168.201.1/?cmd=%S",operation.equals("stop")?"102":"101");

        HttpResponse2 response = HttpClient.execute(url);
        // Success depends on the HTTP code alone; the JSON status in the body is only logged, not
        // checked.
        if (response.statusCode == 200) {
            result.code = 0;
            androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("result  "), response.content, "SmDvrProtocol");
        } else {
            result.code = -1;

        }

        return result;
    }

    @Override
    public int getStreamModel() {
        return 1;
    }

    /**
     * Returns the translated display text, not the raw device value, and null when the key is null
     * or the request fails; on status 0 both forms are also stored on the matching capability
     * record if one exists.
     */
    @Override
    public String getSettingValue(String option, String tag, String key) {
        String value = null;
        String valueNote =  null;
        SettingItemsAndLog.logConcat("获取参数的值 ", key, "SmDvrProtocol");
        if(key == null) {
            return value;
        }

        String url = String.format("http://192.168.201.1/?cmd=302&param=%s", key);
        HttpResponse2 response = HttpClient.execute(url);
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                if (status == 0) {

                    value = json.getString("value");

                    // translateValue hands back the raw value when the key or value has no label.
                    valueNote = translateValue(key, value);

                    CommCapability capability = capabilityManager.getCapability(key);
                    if(capability != null) {
                        capability.setValue(value);
                        capability.setNoteValue(valueNote);

                        FileLogger.write("SmDvrProtocol", "获取设置项的值\n"+capability.getTitle() + "\nkey "+ key + "\nvalue "+value + "\nvalueNote "+valueNote +"\n",
                                "logSettings.txt");
                    }
                }

            } catch (JSONException e) {
            }
        }


        return valueNote;
    }

    /**
     * Reads characters 4 through 17 of the name as yyyyMMddHHmmss in the default time zone, so a
     * name of at least 20 characters with a 4-character prefix parses; shorter names and
     * unparsable text return 0.
     */
    @Override
    public long getTimeFromFileName(String fileName) {


        long timeStamp = 0;//文件时间戳
        SettingItemsAndLog.logConcat("转时间之前:", fileName, "112244");
        if (fileName == null || fileName.length() < 20) {
            return timeStamp;
        }


        // The length check above keeps substring(4, 18) in range. The parsed time is taken in the
        // default time zone.
        String time = fileName.substring(4, 18);

        // SimpleDateFormat is lenient by default, so out-of-range digits such as a minute of 75
        // roll over into the next hour instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date;


        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

        timeStamp = date.getTime();
        g_2.l("112244", "转时间之后:" + TimeUtil.formatTime(timeStamp, null));

        return timeStamp;
    }

    /**
     * Fetches the option list for key and writes two aligned comma-joined lists, raw values and
     * their translated labels, onto the capability record; returns that record, which is null if
     * the manager has no such key, and returns null on any failed request or nonzero status.
     */
    @Override
    public CommCapability getSettingOptions(String option, String key) {
        SettingItemsAndLog.logConcat("获取参数的选项 ", key, "SmDvrProtocol");

        if(key == null) {
            return null;
        }

        CommCapability result = capabilityManager.getCapability(key);

        String capability = null;
        String capabilityNote = null;

        String url = String.format("http://192.168.201.1/?cmd=304&param=%s", key);
        HttpResponse2 response = HttpClient.execute(url);
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                StringBuilder rString = new StringBuilder();
                StringBuilder rNoteString = new StringBuilder();
                if (status == 0) {

                    JSONArray jArray = json.getJSONArray("options");
                    if (jArray.length() > 0) {

                        for (int i = 0; i < jArray.length(); i++) {

                            String item = jArray.getString(i);
                            // 列表在720P@25处截止
                            if(item.equals("720P@25")) {
                                break;
                            }
                            String noteItem = translateValue(key, item);

                            // A comma goes before every item but the first in both builders,
                            // keeping raw values and labels at the same indexes; if the first
                            // option is the cut-off, both strings stay empty and split gives one
                            // empty entry.
                            if (i == 0) {
                                rNoteString.append(noteItem);
                            } else {
                                rNoteString.append(",");
                                rNoteString.append(noteItem);

                                rString.append(",");
                            }

                            rString.append(item);
                        }


                    }
                    capability = rString.toString();
                    capabilityNote = rNoteString.toString();
                    g_2.l("SmDvrProtocol", "获取某个参数的选项 key " + key+ "\ncapability "+capability + "\ncapabilityNote "+ capabilityNote+"\n");
                    if(result != null) {

                        if(capabilityNote != null) {

                            result.setEntries(capabilityNote.split(","));
                        }
                        if(capability != null) {
                            result.setEntryValues(capability.split(","));
                        }
                    }

                    return result;
                }

            } catch (JSONException e) {
            }
        }


        return null;
    }

    /**
     * Folder tags depend on sensorMode: mode 0 gives "single_front"; mode 1 gives "double_front"
     * selected plus "double_after"; any other value gives an empty list.
     */
    @Override
    public List<FileDir> listDirs(boolean callServer) {
        ArrayList<FileDir> list = new ArrayList<>();

        switch (sensorMode) {
            case 0:
                FileDir defaultDir = new FileDir();
                StringsAndFiles.fillFileDir(context, R.string.front_sensor, defaultDir, "single_front", 1);
                defaultDir.setDownloadDirName("single_front");
                defaultDir.setSelected(true);
                list.add(defaultDir);
                break;
            case 1:
                FileDir dir = new FileDir();
                StringsAndFiles.fillFileDir(context, R.string.front_sensor, dir, "double_front", 1);
                dir.setDownloadDirName("double_front");
                dir.setSelected(true);

                FileDir dir1 = new FileDir();
                StringsAndFiles.fillFileDir(context, R.string.back_sensor, dir1, "double_after", 2);
                dir1.setDownloadDirName("double_after");
                dir1.setSelected(false);

                list.add(dir);
                list.add(dir1);
                break;
        }



        return list;
    }

    @Override
    public String getEmmcPromptKey() {
        return null;
    }

    /**
     * Always one unselected entry tagged "emmc_sd"; the eMMC queries themselves report no support.
     */
    @Override
    public List<FileDir> getStorageDirs() {
        ArrayList<FileDir> list = new ArrayList<>();

        FileDir dir = new FileDir();
        StringsAndFiles.fillFileDir(context, R.string.external_storage, dir, "emmc_sd", 1);
        dir.setDownloadDirName("emmc_sd");
        dir.setSelected(false);
        list.add(dir);

        return list;
    }

    @Override
    public List<DevGpsBean> getGpsList(Context context, String option) {
        return null;
    }

    /**
     * The manager is built from the same context this instance keeps, so both resolve the same
     * resources.
     */
    public DvrProtocol(Context context2) {
        this.context = context2;
        capabilityManager = new CapabilityManager(context);
    }


    /**
     * Overwrites sensorMode without saving it, unlike loadDeviceAttr, which also stores it through
     * CameraUtils; the new mode changes folders, previews and cache keys at once.
     */
    @Override
    public void setCameraType(int channal) {
        this.sensorMode = channal;
    }

    /**
     * The key must be a file's full HTTP URL as built in parseFileItem; anything not parsed by the
     * latest device fetch returns null.
     */
    @Override
    public FileItem getFileItem(String option) {
        SettingItemsAndLog.logConcat("从缓存获取文件信息 ", option, "SmDvrProtocol");
        return (FileItem)this.fileItems.get(option);
    }

    @Override
    public boolean isGpsSatelliteMessage(String option) {
        return false;
    }

    /**
     * Matches only the all-upper or all-lower ".JPG" suffix; mixed case such as ".Jpg" is not a
     * photo.
     */
    @Override
    public boolean isPhoto(String option) {
        return option.endsWith(".JPG") || option.endsWith(".JPG".toLowerCase());
    }

    /**
     * ".MP4", ".mp4", ".MOV", ".mov" and upper-case ".LRV" count as video; every other suffix,
     * lower-case ".lrv" included, is reported as not video.
     */
    @Override
    public boolean isNotVideo(String option) {
        return !option.endsWith(".MP4") && !option.endsWith(".MP4".toLowerCase()) &&
                !option.endsWith(".LRV") && !option.endsWith(".MOV") && !option.endsWith(".MOV".toLowerCase());
    }

    /**
     * Loads SD state only if none is held yet, so later calls reuse the first result until
     * loadSdInfo runs again; states 2 and 3 map to prompt keys and every other state yields null.
     */
    @Override
    public String getSdPromptKey(String option) {
        if (sdInfo == null) {
            loadSdInfo(option, null);
        }
        String errorMsg = null;
        if (sdInfo != null) {
            switch (sdInfo.getSdState()) {
                case 2:
                    //没有sd卡
                    errorMsg = "SDPROMPT_ERROR_PLUG";
                    break;
                case 3:
                    //需要格式化
                    errorMsg = "SDPROMPT_NEED_FORMAT";
                    break;
            }
        }

        return errorMsg;
    }

    @Override
    public DevGpsBean getGpsInfo(String option) {
        return null;
    }

    @Override
    public String fetchText(String alias) {
        return null;
    }

    @Override
    public String getBaseUrl(String option) {
        return "http://192.168.201.1";
    }

    @Override
    public String getProtocolName() {
        return "fvDvr";
    }

    @Override
    public String getDownloadDir() {
        return "download";
    }

    @Override
    public int setWorkMode(String fileName) {
        return -1;
    }

    @Override
    public String getSpeechActivationUrl(String ip) {
        return null;
    }

    @Override
    public int getSpeechState(String option) {
        return 0;
    }

    @Override
    public int exitPlayback() {
        return 0;
    }

    /**
     * Reads "value" before checking status, so a reply missing it throws and yields false; true
     * only when status is 0 and the value is exactly "on".
     */
    @Override
    public Boolean isAudioRecordingOn(String option) {
        g_2.l("SmDvrProtocol", "获取音频开关");

        boolean result = false;

        String url = String.format("http://192.168.201.1/?cmd=302&param=%s", "audio_on");
        HttpResponse2 response = HttpClient.execute(url);
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                String value = json.getString("value");
                if (status == 0) {

                    if(value.equals("on")) {

                        result = true;
                    }
                }

            } catch (JSONException e) {
            }
        }


        return result;
    }

    /**
     * Returns -1 for a non-200 reply or a nonzero status and 0 for status 0.
     */
    @Override
    public int formatSdCard(String option) {
        int count = -1;

        String url = "http://192.168.201.1/?cmd=308";
        HttpResponse2 response = HttpClient.execute(url);
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                if (status != 0) {
                    return count;
                }
                count = 0;

            } catch (JSONException e) {
                // A 200 reply whose body cannot be parsed is counted as success.
                count = 0;
            }
        }

        return count;
    }

    /**
     * The status is parsed and then discarded, so a caller cannot learn whether the reset
     * happened.
     */
    @Override
    public void restoreFactorySettings(String option) {
        HttpResponse2 response = HttpClient.execute("http://192.168.201.1/?cmd=309");
        if (response.statusCode == 200) {
            try {
                new JSONObject(response.content).getInt("status");
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public int setWifiName(String option) {
        return 0;
    }

    /**
     * Mode 0 gives one untitled entry; mode 1 gives front and back entries that share the same
     * stream URL and differ only in their labels; other modes give an empty list.
     */
    @Override
    public List<PreviewToggleInfo> getPreviewList() {
        List<PreviewToggleInfo> infos = new ArrayList<>();

        switch (sensorMode) {
            case 0:
                //单摄
                PreviewToggleInfo info = new PreviewToggleInfo();
                info.setRtsp("rtsp://192.168.201.1/live/ch00_0");
                info.setDesc("");
                infos.add(info);

                break;
            case 1:
                //双摄
                PreviewToggleInfo infoFront = new PreviewToggleInfo();
                infoFront.setRtsp("rtsp://192.168.201.1/live/ch00_0");
                infoFront.setDesc(context.getString(R.string.front_sensor));

                PreviewToggleInfo infoBack = new PreviewToggleInfo();
                infoBack.setRtsp("rtsp://192.168.201.1/live/ch00_0");
                infoBack.setDesc(context.getString(R.string.back_sensor));

                infos.add(infoFront);
                infos.add(infoBack);
                break;
        }



        return infos;
    }

    @Override
    public boolean downloadDeviceLog(String option) {
        return false;
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none, since
     * lastIndexOf gives -1 and the start becomes 0; "a/b/c.mp4" gives "c.mp4", and a trailing
     * slash gives an empty key.
     */
    @Override
    public String getCacheKey(String ip) {
        if (ip == null)
            return null;
        return ip.substring(ip.lastIndexOf('/') + 1, ip.length());
    }

    @Override
    public void restartWifi() {
    }

    @Override
    public int enterSettings() {
        return 0;
    }

    /**
     * Maps the connectivity check to 0 when connected and -1 otherwise.
     */
    @Override
    public int handshake() {

        return isConnected() ? 0 : -1;
    }

    /**
     * Turns the device's SD code into the app's state numbers: device 0 becomes 2, 1 becomes 0, 2
     * becomes 3 and 3 becomes 1, while a nonzero status also gives 3; any other code leaves the
     * cleared state. Always returns 0, whatever the request did.
     */
    @Override
    public int loadSdInfo(String alias, SdInfo info) {
        if (sdInfo == null) {
            sdInfo = new SdInfo();
        }

        g_2.l("SmDvrProtocol", "获取SD卡信息");
        HttpResponse2 response = HttpClient.execute("http://192.168.201.1/?cmd=106");
        if (response.statusCode == 200) {
            // Clearing first means a reply that fails to parse leaves a blank state instead of the
            // previous one.
            sdInfo.clear();
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                if (status == 0) {
                    int sdState = json.getInt("value");
                    if(sdState == 0) {

                        //检测SD卡
                        sdInfo.setSdState(2);

                    }
                    else if(sdState == 1) {
                        //正常
                        sdInfo.setSdState(0);

                    }else if(sdState == 2) {
                        //需要格式化
                        sdInfo.setSdState(3);

                    }else if(sdState == 3) {
                        sdInfo.setSdState(1);

                    }

                }
                else {
                    //需要格式化
                    sdInfo.setSdState(3);
                }

            } catch (JSONException e) {
            }
            // Runs after every 200 reply, even when parsing failed; getSdPromptKey passes null as
            // info.
            sdInfo.copy(info);
        }

        return 0;
    }

    @Override
    public boolean isStorageInfoSupported() {
        return false;
    }

    @Override
    public boolean isDeviceLogSupported() {
        return false;
    }

    @Override
    public int loadEmmcInfo(SdInfo info) {
        return -1;
    }

    @Override
    public int exitSettings() {
        return 0;
    }

    @Override
    public boolean isRealtimeGpsMessage(String fileName) {
        return false;
    }

    /**
     * Writes three entries: workmode fixed to "NORM_REC", emrrecord fixed to "false", and running
     * "true" only when the reply's value is 0. Returns 0 for any 200 reply, even when parsing
     * failed and no entry was written.
     */
    @Override
    public int loadWorkState(String fileName, Map<String, String> paramsMap) {
        String url = "http://192.168.201.1/?cmd=103";

        g_2.l("SmDvrProtocol", "获取工作模式 1 是未录像");

        HttpResponse2 response = HttpClient.execute(url);
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);

                // "value" and "status" are both read before any put, so a missing field throws and
                // leaves the map untouched.
                int running = json.getInt("value");

                json.getInt("status");

                paramsMap.put("workmode", "NORM_REC");

                paramsMap.put("emrrecord", "false");

                paramsMap.put("running", running == 0 ? "true" : "false");
            } catch (JSONException localJSONException) {
            }
        }

        return response.statusCode == 200 ? 0 : -1;
    }

    @Override
    public int registerClient(String option, String state) {
        return 0;
    }

    /**
     * Fixed player choices: the HTTP default 3 is the first of its range 3, 6, 5, and the local
     * default 5 is the first of its range 5, 6, 3.
     */
    @Override
    public PlayerInfo getPlayerInfo() {
        PlayerInfo info = new PlayerInfo();
        info.setDefultHttpPlayer(3);
        info.setHttpRange(new int[]{
                3, 6, 5
        });

        info.setDefultLocalPlayer(5);
        info.setLocalRange(new int[]{
                5, 6, 3
        });

        return info;

    }

    /**
     * Returns null unless external storage is mounted, even though the path is built under the
     * app's internal files directory. The path is files dir, three fixed folder names, the device
     * folder from CameraUtils, then the two tags.
     */
    @Override
    public String getLocalDownloadPath(String ip, String ip2, String alias) {

        g_2.l("SmDvrProtocol", "获取本地路径 "+ ip + " fileTypeTag " + ip2);
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return null;
        File root = context.getFilesDir();

        StringBuilder sb = new StringBuilder();

        sb.append(root.getAbsolutePath());
        sb.append("/Waycam");

        sb.append("/download");

        sb.append("/fvDvr");

        sb.append("/" + CameraUtils.getDeviceDir(context));

        sb.append("/" + ip);
        sb.append("/" + ip2);

        g_2.l("SmDvrProtocol", "获取本地路径 "+sb.toString());

        return sb.toString();
    }


    /**
     * ssid and password are each percent-encoded and joined with ':' in the query. Returns 0 only on
     * status 0.
     */
    @Override
    public int setWifiNameAndKey(String option, String ssid, String wifipwd) {
        g_2.l("SmDvrProtocol", "修改WIFI密码 ssid " + ssid);

        // Uri.encode also escapes ':', so a colon inside the SSID or password cannot be confused
        // with the single separator between them.
        HttpResponse2 response = HttpClient.execute(
                String.format("http://192.168.201.1/?cmd=301&param=network_ap&value=%s:%s",
                        Uri.encode(ssid), Uri.encode(wifipwd)));
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                if (status == 0) {

                    return 0;
                }

            } catch (JSONException e) {
            }
        }

        return -1;
    }

    @Override
    public int sendSpeechActivationBody(String option, String password) {
        return 0;
    }

    /**
     * Sends the time as year-MM-dd$HH:mm:ss with two-digit padding, so month 3 becomes "03" and
     * hour 9 becomes "09"; the year is not padded. Returns the device status when the reply
     * parses, 0 for a 200 reply that does not, and -1 otherwise.
     */
    @Override
    public int setDateTime(String name, GregorianCalendar gregorianCalendar) {

        int year = gregorianCalendar.get(gregorianCalendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to send months 1 to 12.
        int month = gregorianCalendar.get(gregorianCalendar.MONTH) + 1;
        int day = gregorianCalendar.get(gregorianCalendar.DAY_OF_MONTH);
        int hour = gregorianCalendar.get(gregorianCalendar.HOUR_OF_DAY);
        int minute = gregorianCalendar.get(gregorianCalendar.MINUTE);
        int second = gregorianCalendar.get(gregorianCalendar.SECOND);

        String ss = year + "";
        ss += "-";
        ss += month < 10 ? "0" + month : month;
        ss += "-";
        ss += day < 10 ? "0" + day : day;
        ss += "$";
        ss += hour < 10 ? "0" + hour : hour;
        ss += ":";
        ss += minute < 10 ? "0" + minute : minute;
        ss += ":";
        ss += second < 10 ? "0" + second : second;

        SettingItemsAndLog.logConcat("同步时间 ", ss, "SmDvrProtocol");

        HttpResponse2 response = HttpClient.execute(String.format("http://192.168.201.1/?cmd=306&param=%s", ss));
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");


                return status;

            } catch (JSONException e) {
            }
        }

        return response.statusCode == 200 ? 0 : -1;
    }

    @Override
    public int setWifiKey(String name, String value) {
        return 0;
    }

    /**
     * A null attr returns -1 with no request. A 200 reply returns 0 and assigns deviceAttr even if
     * parsing failed, in which case attr keeps its old values and sensorMode is not touched.
     */
    @Override
    public int loadDeviceAttr(String key, DeviceAttr attr) {
        int statusCode = -1;
        if (attr == null)
            return statusCode;
        HttpResponse2 response = HttpClient.execute("http://192.168.201.1/?cmd=305");
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);

                String deviceid = json.getString("deviceid");
                String version = json.getString("version");
                String factory = json.getString("factory");
                // All six fields are read before any setter runs, so a reply missing cpu, solution
                // or status leaves attr unchanged even when the others are present.
                json.getString("cpu");
                json.getString("solution");
                json.getInt("status");

                attr.setVersionName(version);
                int int_versionId = 0;
                try {

                    // A non-numeric device id leaves the version code at 0 rather than failing the
                    // call.
                    int_versionId = Integer.parseInt(deviceid);
                }catch (Exception exception) {

                }

                attr.setVersionCode(int_versionId);
                attr.setVersionPackageName(factory);

                if(factory.contains("dual")) {
                    // sensorMode drives listDirs, getPreviewToggles, getCameraType and the
                    // searchFiles cache key.
                    sensorMode = 1;
                }
                else {
                    sensorMode =0;
                }

                // Stores the chosen mode through CameraUtils, which setCameraType does not do.
                CameraUtils.saveSensorMode(context, sensorMode);
                g_2.l("SmDvrProtocol", "固件版本"+response.content);

            } catch (JSONException e) {
            }
            deviceAttr = attr;
        }

        return response.statusCode == 200 ? 0 : statusCode;
    }

    /**
     * Success depends on the HTTP code alone; the reply body is not read.
     */
    @Override
    public int selectChannel(int channel) {
        HttpResponse2 response = HttpClient.execute(
                String.format("http://192.168.201.1/?cmd=104&type=%d",channel));
        if (response.statusCode == 200) {

            g_2.l("SmDvrProtocol", "切换 成功");

            return 0;
        }

        return -1;
    }

    /**
     * Same rule as selectChannel: code 0 on HTTP 200 and -1 otherwise, with the body ignored.
     */
    @Override
    public CommandResult takePhoto(String name) {
        CommandResult result = new CommandResult();
        HttpResponse2 response = HttpClient.execute(
                "http://192.168.201.1/?cmd=105");
        result.code = response.statusCode == 200 ? 0 : -1;

        return result;
    }

    @Override
    public int getCameraType() {
        return sensorMode;
    }

    @Override
    public String getWorkMode(String option) {
        return null;
    }

    @Override
    public int copyToSdCard(String name, Map<String, String> params) {
        return 0;
    }

    /**
     * Strips the camera's prefix from fileName, then picks the type by folder; the first match
     * wins: JPEG/ 3, DCIM/ 0, LOCK/ 1, and -1 is sent otherwise. Utility.cameraDevice must be set
     * before this is called.
     */
    @Override
    public int deleteFile(String option, String fileName) {
        SettingItemsAndLog.logConcat("删除文件", fileName, "SmDvrProtocol");
        CameraDevice camera = Utility.cameraDevice;
        // The prefix is cut by length, so "<base>/DCIM/a.mp4" becomes "/DCIM/a.mp4" and then
        // matches type 0.
        if(fileName.contains(camera.getBaseUrl())) {
            fileName = fileName.substring(camera.getBaseUrl().length());
        }

        int type = -1;
        if(fileName.contains("JPEG/")) {
            type = 3;
        }
        else if(fileName.contains("DCIM/")) {
            type = 0;
        }
        else if(fileName.contains("LOCK/")) {
            type = 1;
        }

        // The type is sent as text, so an unmatched folder goes out as "-1" along with the file
        // path.
        String url = String.format("http://192.168.201.1/?cmd=202&type=%s&param=%s", "" + type, fileName);
        HttpResponse2 response = HttpClient.execute(url);
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                if (status == 0) {
                    // The whole cache is emptied, every folder and mode, so the next cached search
                    // refetches; fileItems keeps the deleted file's entry.
                    fileListCache.clear();
                    return 0;

                }

            } catch (JSONException e) {
            }
        }

        return -1;
    }

    @Override
    public int setTimeOfDay(GregorianCalendar gregorianCalendar) {
        return -1;
    }

    @Override
    public int setDate(GregorianCalendar gregorianCalendar) {
        return -1;
    }

    /**
     * Fixed values, with no request made.
     */
    @Override
    public int[] getResolutions() {
        return new int[]{16, 9, 16, 9};
    }

    /**
     * Precondition: target must be an HTTP URL parsed by the latest fetch; otherwise getFileItem
     * returns null and the copy call throws NullPointerException. Always returns 0 when it does
     * not throw.
     */
    @Override
    public int getFileInfo(String alias, String target, FileItem destination) {
        FileItem src = getFileItem(target);

        src.copy(destination);
        return 0;
    }

    /**
     * Maps a raw device value to a localized label for the keys listed here; an unknown key or an
     * unlisted value comes back unchanged. Cases without a break fall into default, which only
     * breaks, so the result is the same.
     */
    public String translateValue(String name, String value) {
        String result = value;

        switch (name) {
            case "speaker_volume":
                switch (value) {
                    case "close":
                        result = context.getString(R.string.speaker_volume_close);
                        break;
                    case "low":
                        result = context.getString(R.string.speaker_volume_low);
                        break;
                    case "middle":
                        result = context.getString(R.string.speaker_volume_middle);
                        break;
                    case "high":
                        result = context.getString(R.string.speaker_volume_high);
                    default:
                        break;
                }
                break;
            case "looping_video":
                switch (value) {
                    case "1min":
                        result = context.getString(R.string.video_duration_1min);
                        break;
                    case "3min":
                        result = context.getString(R.string.video_duration_3min);
                        break;
                    case "5min":
                        result = context.getString(R.string.video_duration_5min);
                        break;
                    default:
                        break;
                }
                break;
            case "park_gsensor_sensitivity":
                switch (value) {
                    case "close":
                        result = context.getString(R.string.gensor_park_close);
                        break;
                    case "low":
                        result = context.getString(R.string.gensor_park_low);
                        break;
                    case "middle":
                        result = context.getString(R.string.gensor_park_middle);
                        break;
                    case "high":
                        result = context.getString(R.string.gensor_park_high);
                    default:
                        break;
                }
                break;
            case "flicker_frequency":
                switch (value) {
                    case "50Hz":
                        result = context.getString(R.string.antiflicker_50hz);
                        break;
                    case "60Hz":
                        result = context.getString(R.string.antiflicker_60hz);
                    default:
                        break;
                }
                break;
            case "low_power_protect":
                switch (value) {
                    case "0":
                        result = context.getString(R.string.low_voltage_protection_11_8v);
                        break;
                    case "1":
                        result = context.getString(R.string.low_voltage_protection_12v);
                        break;
                    case "2":
                        result = context.getString(R.string.low_voltage_protection_12_2v);
                        break;
                    default:
                        break;
                }
                break;
            // Uses equals rather than a switch, so only exact "on" and "off" are translated.
            case "audio_on":

                if(value.equals("on")) {

                    result = context.getString(R.string.audio_on);
                }
                else if (value.equals("off")) {
                    result = context.getString(R.string.audio_off);
                }
                break;
            // Only the two resolutions get labels; other modes pass through as raw text.
            case "video_resolution":
                switch (value) {
                    case "1080P@25":
                        result = context.getString(R.string.media_model_1080);
                        break;
                    case "720P@25":
                        result = context.getString(R.string.media_model_720);
                        break;
                }

                break;
            case "low_fps_rec_time":
                switch (value) {
                    case "close":
                        result = context.getString(R.string.low_fps_duration_close);
                        break;
                    case "10min":
                        result = context.getString(R.string.low_fps_duration_10min);
                        break;
                    case "12h":
                        result = context.getString(R.string.low_fps_duration_12h);
                        break;
                    case "24h":
                        result = context.getString(R.string.low_fps_duration_24h);
                        break;
                    case "48h":
                        result = context.getString(R.string.low_fps_duration_48h);
                    default:
                        break;
                }
                break;
            case "emr_gsensor_sensitivity":
                switch (value) {
                    case "close":
                        result = context.getString(R.string.gensor_emr_video_close);
                        break;
                    case "low":
                        result = context.getString(R.string.gensor_emr_video_low);
                        break;
                    case "middle":
                        result = context.getString(R.string.gensor_emr_video_middle);
                        break;
                    case "high":
                        result = context.getString(R.string.gensor_emr_video_high);
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Reverse mapping from display text to device value for the key in fileName. Text that matches
     * nothing passes through unchanged. The request carries the device value valueNote; the record
     * keeps it as value and the display text as note, updated only after status 0.
     */
    @Override
    public int setSettingValue(String name, String res, String fileName, String value) {
        // 界面文字转换为设备取值
        String valueNote = value;
        // Each branch compares against the current localized labels, so only text produced by
        // translateValue under the same locale maps back; for example the 12 V label sends "1" for
        // low_power_protect.
        switch (fileName) {
            case "speaker_volume":
                if (value.equals(context.getString(R.string.speaker_volume_close))){
                    valueNote = "close";
                }
                else  if(value.equals(context.getString(R.string.speaker_volume_low))){
                    valueNote = "low";
                }
                else  if(value.equals(context.getString(R.string.speaker_volume_middle))){
                    valueNote = "middle";
                }
                else  if(value.equals(context.getString(R.string.speaker_volume_high))){
                    valueNote = "high";
                }
                break;
            case "looping_video":
                if (value.equals(context.getString(R.string.video_duration_1min))){
                    valueNote = "1min";
                }
                else  if(value.equals(context.getString(R.string.video_duration_3min))){
                    valueNote = "3min";
                }
                else  if(value.equals(context.getString(R.string.video_duration_5min))){
                    valueNote = "5min";
                }
                break;
            case "park_gsensor_sensitivity":
                if (value.equals(context.getString(R.string.gensor_park_close))){
                    valueNote = "close";
                }
                else  if(value.equals(context.getString(R.string.gensor_park_low))){
                    valueNote = "low";
                }
                else  if(value.equals(context.getString(R.string.gensor_park_middle))){
                    valueNote = "middle";
                }
                else  if(value.equals(context.getString(R.string.gensor_park_high))){
                    valueNote = "high";
                }
                break;
            case "flicker_frequency":
                if (value.equals(context.getString(R.string.antiflicker_50hz))){
                    valueNote = "50Hz";
                }
                else  if(value.equals(context.getString(R.string.antiflicker_60hz))){
                    valueNote = "60Hz";
                }
                break;
            case "low_power_protect":
                if (value.equals(context.getString(R.string.low_voltage_protection_12v))){
                    valueNote = "1";
                }
                else  if(value.equals(context.getString(R.string.low_voltage_protection_12_2v))){
                    valueNote = "2";
                }
                else  if(value.equals(context.getString(R.string.low_voltage_protection_11_8v))){
                    valueNote = "0";
                }
                break;
            case "audio_on":

                if(value.equals(context.getString(R.string.audio_on))) {

                    valueNote = "on";
                }
                else if (value.equals(context.getString(R.string.audio_off))) {
                    valueNote = "off";
                }
                break;
            case "video_resolution":
                if (value.equals(context.getString(R.string.media_model_1080))){
                    valueNote = "1080P@25";
                }
                else if(value.equals(context.getString(R.string.media_model_720))){
                    valueNote = "720P@25";
                }

                break;
            case "low_fps_rec_time":
                if (value.equals(context.getString(R.string.low_fps_duration_close))){
                    valueNote = "close";
                }
                else  if(value.equals(context.getString(R.string.low_fps_duration_10min))){
                    valueNote = "10min";
                }
                else  if(value.equals(context.getString(R.string.low_fps_duration_12h))){
                    valueNote = "12h";
                }
                else  if(value.equals(context.getString(R.string.low_fps_duration_24h))){
                    valueNote = "24h";
                }
                else  if(value.equals(context.getString(R.string.low_fps_duration_48h))){
                    valueNote = "48h";
                }
                break;
            case "emr_gsensor_sensitivity":
                if (value.equals(context.getString(R.string.gensor_emr_video_close))){
                    valueNote = "close";
                }
                else  if(value.equals(context.getString(R.string.gensor_emr_video_low))){
                    valueNote = "low";
                }
                else  if(value.equals(context.getString(R.string.gensor_emr_video_middle))){
                    valueNote = "middle";
                }
                else  if(value.equals(context.getString(R.string.gensor_emr_video_high))){
                    valueNote = "high";
                }
                break;
            default:
                break;
        }


        // The key goes in as the param and the mapped device value as the value.
        String url = String.format("http://192.168.201.1/?cmd=301&param=%s&value=%s", fileName, valueNote);
        g_2.l("SmDvrProtocol",  "设置值 key:" +fileName+" value:" +value);
        HttpResponse2 response = HttpClient.execute(url);
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(response.content);
                int status = json.getInt("status");
                if (status == 0) {

                    FileLogger.write("SmDvrProtocol","设置 key "+fileName + " value "+ value +" noteValue "+valueNote+" 成功 ", "logSettings.txt");
                    CommCapability capability = capabilityManager.getCapability(fileName);
                    if(capability != null) {
                        capability.setNoteValue(value);
                        capability.setValue(valueNote);
                    }
                    return 0;

                }

            } catch (JSONException e) {
            }
        }
        // Reached on a non-200 reply, unparsable JSON or a nonzero status; the capability record
        // is left as it was.
        g_2.l("SmDvrProtocol", "设置值 失败 key "+fileName + " value "+ value);

        return -1;
    }

    /**
     * Copies the attributes into the manager so getCapabilities can filter by factory name, which
     * needs loadDeviceAttr to have run first; there is no menu text to return.
     */
    @Override
    public String loadSettingsMenu() {
        capabilityManager.deviceAttr = deviceAttr;
        g_2.n("SmCapabilityManager", "xmlToList setItemXml == null");
        return null;
    }

    /**
     * Returns the existing list unchanged when it has at least one item, so the factory filters
     * apply only to the first build, and a later attribute change does not rebuild it.
     */
    @Override
    public ArrayList<CommCapability> getCapabilities() {
        CapabilityManager manager = capabilityManager;

        if(manager.capabilities != null && manager.capabilities.size() >= 1) {
            FileLogger.write("SmCapabilityManager", "获取设置列表", "logSettings.txt");
            for (CommCapability item:manager.capabilities) {

                FileLogger.write("SmCapabilityManager",item.toString(), "logSettings.txt");

            }
            return manager.capabilities;
        }

        FileLogger.write("SmCapabilityManager", "获取默认设置列表", "logSettings.txt");
        if (manager.capabilities == null) {
            manager.capabilities = new ArrayList<>();
        }
        // An empty list is rebuilt from scratch, keeping only the defaults below.
        manager.capabilities.clear();

        boolean containsNortano;
        boolean isNortano;
        // With no attributes both flags stay false, so every optional setting is included.
        DeviceAttr attr = manager.deviceAttr;
        if (attr != null) {
            containsNortano = attr.getVersionPackageName().contains("Nortano");
            isNortano = manager.deviceAttr.getVersionPackageName().equals("Nortano");
        } else {
            containsNortano = false;
            isNortano = false;
        }

        CommCapability capability = new CommCapability();
        capability.setKey("video_resolution");
        SettingItemsAndLog.setTitleAndListener(manager.context, R.string.video_resolution, capability, true);

        capability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities, capability, "SD0");
        capability.setTitle(manager.context.getString(R.string.format_sd_card));
        capability.setType(3);
        capability.setSetOnClickListener(true);

        capability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities, capability, "audio_on");
        SettingItemsAndLog.setTitleAndListener(manager.context, R.string.audio_codec, capability, true);

        capability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities, capability, "looping_video");
        SettingItemsAndLog.setTitleAndListener(manager.context, R.string.split_time, capability, true);
        manager.capabilities.add(capability);

        // The four sensor, low-frame-rate and voltage settings are left out when the factory name
        // contains the checked token.
        if (!containsNortano) {
            capability = new CommCapability();
            capability.setKey("emr_gsensor_sensitivity");
            SettingItemsAndLog.setTitleAndListener(manager.context, R.string.gsr_sensitivity, capability, true);

            capability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities, capability, "park_gsensor_sensitivity");
            SettingItemsAndLog.setTitleAndListener(manager.context, R.string.screen_stop_car, capability, true);

            capability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities, capability, "low_fps_rec_time");
            SettingItemsAndLog.setTitleAndListener(manager.context, R.string.low_fps_rec_time, capability, true);

            capability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities, capability, "low_power_protect");
            SettingItemsAndLog.setTitleAndListener(manager.context, R.string.low_voltage_protection_parameters, capability, true);
            manager.capabilities.add(capability);
        }

        // Speaker volume is left out only when the factory name equals the token exactly, so a
        // name that merely contains it keeps this item but loses the group above.
        if (!isNortano) {
            capability = new CommCapability();
            capability.setKey("speaker_volume");
            SettingItemsAndLog.setTitleAndListener(manager.context, R.string.video_volume, capability, true);
            manager.capabilities.add(capability);
        }

        capability = new CommCapability();
        capability.setKey("flicker_frequency");
        SettingItemsAndLog.setTitleAndListener(manager.context, R.string.anti_flicker, capability, true);

        capability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities, capability, "upsidedown");
        SettingItemsAndLog.setTitleAndListener(manager.context, R.string.mirror_and_flip, capability, true);

        capability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities, capability, "Net.WIFI_AP");
        capability.setTitle(manager.context.getString(R.string.modify_wifi_info));
        capability.setType(3);
        capability.setSetOnClickListener(true);

        capability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities, capability, "reset_to_default");
        capability.setTitle(manager.context.getString(R.string.restore_settings));
        capability.setType(3);
        capability.setSetOnClickListener(true);

        capability = androidx.fragment.app.SettingsListAndStrings.addAndStartNext(manager.capabilities, capability, "Camera.Menu.DevInfo.*");
        capability.setTitle(manager.context.getString(R.string.about_camera));
        capability.setType(3);
        capability.setSetOnClickListener(true);
        manager.capabilities.add(capability);

        // A second pass adds behaviour by key: format SD and reset get warning dialogs, flicker
        // shows a progress dialog, several items get action types, and the parking, low-frame-rate
        // and voltage items get the fuse-box summary.
        for (CommCapability item : manager.capabilities) {
            switch (item.getKey()) {
                case "park_gsensor_sensitivity":
                case "low_fps_rec_time":
                    item.setSummary(manager.context.getString(R.string.tips_fuse_box_power));
                    break;
                case "SD0":
                    //格式化SD卡
                    item.setActionType(2);
                    item.setDialogTitle(manager.context.getString(R.string.warning));
                    item.setDialogContent(manager.context.getString(R.string.format_the_sd_card_tip));
                    // Marks the end of a group of items.
                    item.setGroupBottom(true);
                    break;
                case "Net.WIFI_AP":
                    item.setActionType(1);
                    break;
                case "reset_to_default":
                    item.setActionType(3);
                    item.setDialogTitle(manager.context.getString(R.string.warning));
                    item.setDialogContent(manager.context.getString(R.string.restore_settings));
                    break;
                case "flicker_frequency":
                    item.setActionType(6);
                    item.setShowProgressDialog(true);
                    break;
                case "low_power_protect":
                    item.setGroupBottom(true);
                    item.setSummary(manager.context.getString(R.string.tips_fuse_box_power));
                    break;
                case "Camera.Menu.DevInfo.*":
                    item.setActionType(4);
                    break;
                default:
                    break;
            }
        }

        g_2.l("SmCapabilityManager", "获取到设备项的数量 " + manager.capabilities.size());
        return manager.capabilities;
    }

    @Override
    public int unregisterClient(String s, String s2) {
        return 0;
    }

    /**
     * Builds a FileItem from one listing entry whose size, timecode, time, name and path fields
     * are all required. Every setter runs after all parsing, so a missing field or a rejected name
     * leaves the item blank, and it is still stored and returned.
     */
    public FileItem parseFileItem(JSONObject jsonObject, String deviceId, String dirTag, String attr) {
        FileItem file = new FileItem();
        try {
            int fileSize = jsonObject.getInt("size");
            int duration = jsonObject.getInt("timecode");
            String lockTime = jsonObject.getString("time");
            String fileName = jsonObject.getString("name");
            String downloadPath = jsonObject.getString("path");

            String endTime = lockTime;

            // The entry's "time" text is read as yyyy/MM/dd HH:mm:ss.
            long timeStamp = DateUtil.parseTime(endTime, "yyyy/MM/dd HH:mm:ss");

            // getTimeFromFileName returns 0
            // when the name is shorter than 20 characters or does not parse. This value becomes
            // the end timestamp, while the entry's "time" field gives the start.
            long StartTimeStamp = getTimeFromFileName(fileName);
            // The download URL is the host joined with the device path, so the path is expected to
            // start with '/'.
            String url = "http://192.168.201.1" + downloadPath;

            // Replaces every lower-case ".mp4" in the URL to form the thumbnail URL; other names
            // are used as they are.
            String thmPath = url.replace(".mp4", ".jpg");

            // The local name keeps only the last segment of the device name; names rejected by
            // localFileName throw JSONException, caught below.
            String local = getLocalDownloadPath(deviceId, dirTag, attr)+"/"+localFileName(fileName);

            file.setFileHttpPath(url);
            file.setFileLocalPath(local);
            file.setThmPath(thmPath);
            file.setEndTimeStamp(StartTimeStamp);
            file.setEndTime(TimeUtil.formatTime(StartTimeStamp, null));
            file.setStartTimeStamp(timeStamp);
            file.setStartTime(TimeUtil.formatTime(timeStamp, null));
            file.setFileName(fileName);
            file.setFileSize(fileSize);
            file.setStartTime(lockTime);
            file.setDuration(duration);

        }
        catch (JSONException e) {

            g_2.n("SmDvrProtocol", "解析出文件出错:"+e.getMessage());
            e.printStackTrace();
        }

        g_2.l("SmDvrProtocol", "解析出文件:"+file.toString());

        // Recorded under its HTTP URL for getFileItem and getFileInfo; a second entry with the
        // same URL replaces the first.
        fileItems.put(file.getFileHttpPath(), file);

        return file;
    }

    /**
     * File.getName keeps only the text after the last separator, so "/DCIM/a.mp4" gives "a.mp4";
     * an empty result, "." or ".." is rejected, so the name is always a single entry inside the
     * download folder.
     */
    private static String localFileName(String fileName) throws JSONException {
        String name = new File(fileName).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            throw new JSONException("invalid file name: " + fileName);
        }
        return name;
    }

    /**
     * Compares the formatted end-time strings, not the timestamps, and swaps the operands so
     * larger strings sort first; items must be FileItem instances with non-null end times or the
     * cast or compareTo throws.
     */
    public final class FileItemComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            FileItem tmp1 = (FileItem) lhs;
            FileItem tmp2 = (FileItem) rhs;
            return tmp2.getEndTime().compareTo(tmp1.getEndTime());
        }
    }
}
