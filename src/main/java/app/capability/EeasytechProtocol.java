/*
 * Adapts a dashcam on a fixed local HTTP address to the DeviceApi interface. Each operation is a
 * GET to an /app/ endpoint, and most replies are JSON objects whose "result" field is 0 on
 * success. loadDeviceAttr, which handshake also runs, fills the state other calls read:
 * cameraMode, currentCamId, parkEnabled and the deviceAttr checked by the Styleables.isLiteDevice
 * branches. searchFiles pages through file listings and builds FileItems through buildFileItem,
 * which records each one in fileItemCache. searchFiles also keeps a per-folder list in listCache;
 * getFileInfo, getFileItem and deleteFile later read or prune these caches. Settings go through
 * CapabilityManager, which loadSettingsMenu fills and getSettingValue/setSettingValue update after
 * each device reply.
 */
package app.capability;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.NumberedStrings;
import androidx.activity.WarningLogLines;
import androidx.activity.StringsAndFiles;
import androidx.fragment.app.SettingItemsAndLog;

import device.Styleables;

import com.amap.api.col._3sl.NumberLogLines;
import com.amap.api.maps.model.LatLng;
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
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.mapoper.Bean.DevGpsBean;

import command.ActivityGuard;
import common.CommandResult;

import logging.FileLogger;
import util.ParseUtils;

import date.DateUtil;

import device.DeviceApi;

import http.HttpClient;
import http.HttpResponse2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import geo.CoordinateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import time.TimeUtil;

/**
 * Connection state lives in public mutable fields shared by all methods, so the order in which
 * callers run loadDeviceAttr, setCameraType and searchFiles changes what later calls see.
 */
public final class EeasytechProtocol implements DeviceApi {

    private static final String TAG = "EeasytechProtocol";

    public Context context;
    public CapabilityManager capabilityManager;

    /**
     * Keyed by the FileItem's full HTTP path. buildFileItem adds every parsed entry here,
     * searchFiles clears it on a refresh, and getFileItem/getFileInfo only read it, so file info
     * is available only for entries listed since the last refresh.
     */
    public HashMap<String, FileItem> fileItemCache = new HashMap<>();

    /**
     * Created lazily by loadSdInfo and set back to null after a successful formatSdCard, so the
     * next loadSdInfo starts from a new object.
     */
    public SdInfo sdInfo;
    /**
     * Assigned only by loadDeviceAttr after an HTTP 200 reply, so it stays null until the first
     * successful attribute load; isLiteDevice checks elsewhere run against that value.
     */
    public DeviceAttr deviceAttr;

    /**
     * The constructor sends no request; the CapabilityManager shares the same Context and stays
     * empty until loadSettingsMenu feeds it.
     */
    public EeasytechProtocol(Context context) {
        new ArrayList<>();
        this.context = context;
        capabilityManager = new CapabilityManager(context);
    }

    @Override
    public boolean isDeviceLogSupported() {
        return false;
    }

    @Override
    public boolean isStorageInfoSupported() {
        return true;
    }

    /**
     * Returns true for every url; the argument is not inspected.
     */
    @Override
    public boolean isNotVideo(String url) {
        return true;
    }

    @Override
    public String getEmmcPromptKey() {
        return null;
    }

    @Override
    public String getSpeechActivationUrl(String ipAlias) {
        return null;
    }

    /**
     * Builds a new PlayerInfo on each call from fixed constants; nothing here is read from the
     * device.
     */
    @Override
    public PlayerInfo getPlayerInfo() {
        PlayerInfo playerInfo = new PlayerInfo();
        int[] httpRange = {2, 1};
        int[] localRange = {5, 2, 3};
        playerInfo.setDefultHttpPlayer(2);
        playerInfo.setHttpRange(httpRange);

        playerInfo.setDefultLocalPlayer(2);
        playerInfo.setLocalRange(localRange);
        return playerInfo;
    }

    @Override
    public String getWorkMode(String ipAlias) {
        return null;
    }

    @Override
    public void reboot() {

    }

    /**
     * A duration query doubles as the heartbeat. Only the HTTP status decides the result, and the
     * body is only logged on success.
     */
    @Override
    public boolean isConnected() {
        HttpResponse2 result = HttpClient.get("http://192.168.169.1/app/getrecduration");
        if (result.statusCode == 200) {
            androidx.activity.LogLines.appendAndLog(new StringBuilder("eeasytech 心跳发送成功 "), result.content, TAG);
        }
        return result.statusCode == 200;
    }

    /**
     * Returns 0 on HTTP 200 from exitrecorder and -1 otherwise; the page-exit calls before it
     * don't affect the return value even if they fail.
     */
    @Override
    public int unregisterClient(String ipAlias, String hcAlias) {
        // Note: deviceAttr is null until loadDeviceAttr has succeeded once.
        if (Styleables.isLiteDevice(deviceAttr)) {
            if (playbackEntered) {
                exitPlayback();
            }
            if (settingsEntered) {
                exitSettings();
            }
        }

        // The 7 second timeout bounds how long disconnecting can block; the reply body's result
        // code is not checked.
        HttpResponse2 result = HttpClient.getWithTimeout("http://192.168.169.1/app/exitrecorder", 7000);
        if (result.statusCode == 200) {
            g_2.l(TAG, "退出注册成功");
            return 0;
        } else {
            g_2.l(TAG, "退出注册失败");
            return -1;
        }
    }

    @Override
    public void restartWifi() {
        // Only lite devices get the wifireboot request; the short timeout keeps restartWifi from
        // blocking long.
        if (Styleables.isLiteDevice(deviceAttr)) {
            HttpClient.getWithTimeout("http://192.168.169.1/app/wifireboot", 2000);
        }
    }

    /**
     * The outcome is not reported to the caller: a non-200 reply is silently ignored, and a 200
     * reply is only logged.
     */
    @Override
    public void restoreFactorySettings(String ipAlias) {
        HttpResponse2 result = HttpClient.get("http://192.168.169.1/app/reset");
        if (result.statusCode == 200) {
            androidx.activity.LogLines.appendAndLog(new StringBuilder("恢复出厂设置返回 "), result.content, TAG);
        }
    }

    /**
     * Fetches one page of entries for a camera and folder, filters them and drops names already
     * cached, then leaves only the new items in pageList, newest end time first. It returns the
     * count of new items, 0 for an empty camera or folder or when every parsed item was already
     * cached, and -1 for an unknown camera/folder mapping or when no item survives filtering.
     */
    @Override
    public int searchFiles(String ipAlias, String cameraAlias, String FileFolder, String hcAlias, int startPosition, int pageSize, List<FileItem> pageList, int getType) {

        String logSearchFiles = "12975 获取指定目录文件列表 摄像头 "
                + (cameraAlias.equals("double_front") ? "前录" : "后录")
                + " 文件类型 " + FileFolder
                + " start " + startPosition
                + " end " + pageSize
                + " getType " + getType;
        FileLogger.appendLog(TAG, logSearchFiles, "logBackPlayList.txt");
        g_2.l(TAG, "2475245 " + logSearchFiles);

        // Empty input returns 0, not the -1 used for errors, so callers can tell "nothing asked"
        // from "request failed".
        if (TextUtils.isEmpty(cameraAlias) || TextUtils.isEmpty(FileFolder)) {
            return 0;
        }
        // True for every camera except "double_after"; it later selects entries whose JSON text
        // contains "_f", and false selects "_b".
        boolean change = !cameraAlias.equals("double_after");
        boolean fileTypePark = FileFolder.equals("park");

        // With cameraMode 0 every camera maps to "dir". With mode 1 only the two double_* aliases
        // map, and any other mode or alias leaves action null and returns -1. action only feeds
        // the cache key; the request URL does not contain it.
        String action = null;
        if (cameraMode == 0) {
            action = "dir";
        } else if (cameraMode == 1) {
            if (cameraAlias.equals("double_front")) {
                action = "dir";
            } else if (cameraAlias.equals("double_after")) {
                action = "reardir";
            }
        }
        // Maps UI folder names to device folder names: normal to loop, event to emr, photo to
        // event. park queries "park" only when loadDeviceAttr saw a positive park flag and
        // otherwise falls back to loop; any other folder returns -1.
        String property = null;
        if (FileFolder.equals("normal")) {
            property = "loop";
        } else if (FileFolder.equals("event")) {
            property = "emr";
        } else if (FileFolder.equals("photo")) {
            property = "event";
        } else if (FileFolder.equals("park")) {
            if (parkEnabled) {
                property = "park";
            } else {
                property = "loop";
            }
        }

        if (TextUtils.isEmpty(action)) {
            g_2.l(TAG, "获取文件列表错误 action == null " + cameraAlias + " " + FileFolder);
            return -1;
        }
        if (TextUtils.isEmpty(property)) {
            g_2.l(TAG, "获取文件列表错误 property == null" + cameraAlias + " " + FileFolder);
            return -1;
        }

        // For example, cameraMode 1, camera "double_after" and folder "normal" give
        // "reardir_normal_1", so the front and rear lists of the same folder are cached apart.
        String cacheKey = action + "_" + FileFolder + "_" + cameraMode;
        g_2.l(TAG, "数据来自记录仪");
        // getType 1 or 2 restarts from index 0 and clears both caches; 3 continues from
        // loadedCount; any other value leaves start and end at 0. The span of 49 matches
        // getPageSize. After a refresh loadedCount is 49, so the next load asks for 49 to 98; any
        // overlap is removed by the name check further down.
        int queryStart = 0, queryEnd = 0;
        if (getType == 2 || getType == 1) {  //刷新列表
            fileItemCache.clear();
            listCache.clear();
            g_2.l(TAG, "2475245 下拉刷新,清空缓存");
            queryStart = 0;
            queryEnd = 49;
        } else if (getType == 3) {  //加载下一页
            List<FileItem> cahceList = listCache.get(cacheKey);
            if (cahceList == null) {
                queryStart = 0;
            } else {
                queryStart = loadedCount;
            }
            queryEnd = queryStart + 49;

            g_2.l(TAG, "2475245 加载更多，缓存有 " + queryStart + " 个文件");
        }
        String url = String.format("http://192.168.169.1/app/getfilelist?folder=%s&start=%s&end=%s", property, queryStart + "", queryEnd + "");
        g_2.l(TAG, "2475245 url " + url);
        FileLogger.appendLog(TAG, "12975 url " + url, "logBackPlayList.txt");
        // Listing can be slow on a full card, hence the 60 second timeout.
        HttpResponse2 result = HttpClient.getWithTimeout(url, 60000);
        if (result.statusCode == 200) {
            // loadedCount advances before parsing, so a reply that fails to parse still moves the
            // next page forward.
            loadedCount = queryEnd;

            FileLogger.appendLog(TAG, "文件列表:" + result.content, "logBackPlayList.txt");
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                // The values of result, count and folder are discarded. A missing key still
                // throws, which jumps to the catch below, so no entry from this reply is added.
                jsonObject.getInt("result");
                JSONArray fileArray = jsonObject.getJSONArray("info");
                JSONArray filesArray = fileArray.getJSONObject(0).getJSONArray("files");
                fileArray.getJSONObject(0).getInt("count");
                fileArray.getJSONObject(0).getString("folder");

                // Filtering is a case-sensitive substring test on each entry's whole JSON text,
                // not on a specific field.
                for (int i = 0; i < filesArray.length(); i++) {
                    JSONObject fileItem = filesArray.getJSONObject(i);

                    // The park folder keeps only entries containing "GAP" or "tlp". Other folders
                    // drop "GAP" entries unless they also contain "lock", and drop every "tlp"
                    // entry.
                    if (fileTypePark) {
                        if (!fileItem.toString().contains("GAP") && !fileItem.toString().contains("tlp")) {
                            continue;
                        }
                    } else {
                        if (fileItem.toString().contains("GAP") && !fileItem.toString().contains("lock")) {
                            continue;
                        }
                        if (fileItem.toString().contains("tlp")) {
                            continue;
                        }
                    }

                    // buildFileItem puts the item into fileItemCache before the size and camera
                    // checks below, so skipped entries remain cached too.
                    FileItem fragmentRecord = buildFileItem(fileItem, cameraAlias, FileFolder, hcAlias);
                    // Drops entries whose size is 0 or failed to parse, since buildFileItem leaves
                    // fileSize unset when parsing throws.
                    if (fragmentRecord.getFileSize() < 1) {
                        continue;
                    }
                    // The camera split lower-cases the entry text first, so "_F" and "_f" both
                    // count as front.
                    if (change) {
                        if (fileItem.toString().toLowerCase().contains("_f")) {
                            pageList.add(fragmentRecord);
                        }
                    } else {
                        if (fileItem.toString().toLowerCase().contains("_b")) {
                            pageList.add(fragmentRecord);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                String strCatch = "获取指定目录文件列表 JSON 解析出错 " + e.getLocalizedMessage();
                FileLogger.appendLog(TAG, strCatch, "logBackPlayList.txt");
                g_2.l(TAG, strCatch);
            }
        }

        // pageList may already hold items the caller passed in; they go through the same
        // de-duplication as the newly fetched ones.
        if (pageList.size() > 0) {
            FileLogger.appendLog(TAG, "获取文件数 " + pageList.size(), "logBackPlayList.txt");
            g_2.l(TAG, "2475245 缓存list " + pageList.size() + " key " + cacheKey);
            List<FileItem> cache = listCache.get(cacheKey);
            if (cache == null) {
                g_2.l(TAG, "2475245 之前缓存 0 ");
                cache = new ArrayList<>();
            } else {
                g_2.l(TAG, "2475245 之前缓存 " + cache.size());
            }

            // De-duplicates by file name against this key's cache. For example, if the cache holds
            // A and B and the page holds A and C, then pageList becomes [C], the cache becomes A,
            // B, C, and the method returns 1.
            List<FileItem> list2 = new ArrayList<>();
            for (FileItem info : pageList) {
                boolean isChong = false;
                for (FileItem info1 : cache) {
                    if (info1.getFileName().equals(info.getFileName())) {
                        isChong = true;
                        g_2.l(TAG, "2475245 重复 ");
                        break;
                    }
                }
                if (!isChong) {
                    list2.add(info);
                }
            }
            // The cache accumulates every page for this key, so later duplicate checks and
            // deleteFile see all loaded items, not just the last page.
            cache.addAll(new ArrayList<>(list2));
            pageList.clear();
            pageList.addAll(list2);
            // FileItemComparator orders by end timestamp, largest first. Items whose file name
            // held no parsable time have 0 and sort last.
            Collections.sort(pageList, new FileItemComparator());
            g_2.l(TAG, "2475245 现在缓存 " + cache.size());
            listCache.put(cacheKey, cache);

            g_2.l(TAG, "\n\n\n排序后:");
            for (FileItem fileItem : pageList) {
                g_2.l(TAG, "排序后:" + fileItem.toString());
            }
            // A page whose items were all already cached returns 0 here, not -1.
            return pageList.size();
        } else {
            g_2.l(TAG, "2475245 获取文件数 0 " + result.content);
            FileLogger.appendLog(TAG, "获取文件数 0", "logBackPlayList.txt");
            return -1;
        }
    }

    /**
     * Maps each searchFiles cache key to every item loaded for it since the last refresh;
     * deleteFile removes entries from these lists.
     */
    public HashMap<String, List<FileItem>> listCache = new HashMap<>();
    /**
     * Holds the end index of the last successful listing request, shared across all folders and
     * cameras.
     */
    public int loadedCount = 0;

    /**
     * Returns -1 unless searchFiles has already listed this URL into fileItemCache. Lite devices
     * get the cached item as is. Otherwise, URLs containing ".ts" in any case have their duration
     * fetched; other files get duration 0.
     */
    @Override
    public int getFileInfo(String cameraAlias, String fileUrl, FileItem fileInfo) {
        if (fileItemCache == null) {
            return -1;
        }
        if (fileItemCache.get(fileUrl) == null) {
            return -1;
        }

        // Returns before the duration request, so cached items for lite devices keep whatever
        // duration buildFileItem gave them.
        if (Styleables.isLiteDevice(deviceAttr)) {
            FileItem item = getFileItem(fileUrl);
            if (item == null) {
                return -1;
            }
            item.copy(fileInfo);
            return 0;
        }

        // Strips the base URL and its trailing slash to build the relative file parameter.
        String replace = fileUrl.replace("http://192.168.169.1/", "");
        int duration = 0;
        if (fileUrl.toLowerCase().contains(".ts")) {
            HttpResponse2 result = HttpClient.get(String.format("http://192.168.169.1/app/getduration?file=%s", replace));
            if (result.statusCode == 200) {
                androidx.activity.LogLines.appendAndLog(new StringBuilder("获取时长返回 "), result.content, TAG);
                // A reply with a non-zero or missing result code fails the whole call with -1,
                // while an HTTP failure below only leaves duration at 0.
                if (!isResultOk(result.content)) {
                    WarningLogLines.appendAndWarn(new StringBuilder("获取时长失败 "), result.content, TAG);
                    return -1;
                }
                try {
                    String resultContent = result.content;
                    JSONObject jsonObject = null;
                    if (!TextUtils.isEmpty(resultContent)) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(resultContent);
                            jsonObject = jsonObject1.getJSONObject("info");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (jsonObject != null) {
                        // The key name "duratiron" is used exactly as spelled here; if the key is
                        // absent, the inner JSONException is caught and duration stays 0.
                        duration = jsonObject.getInt("duratiron");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // This path still returns 0 below, with duration set to 0, because only the
                // reply-content check returns -1.
                g_2.n(TAG, "获取时长失败,原因，http请求失败 result.statusCode " + result.statusCode);
                WarningLogLines.appendAndWarn(new StringBuilder("获取时长失败 "), result.content, TAG);
            }
        }
        FileItem item = getFileItem(fileUrl);
        if (item == null) {
            return -1;
        }
        // The device value is in milliseconds and is cut to whole seconds; for example, 65432
        // becomes 65. The cached item itself is changed, so later getFileItem calls see this
        // duration.
        item.setDuration(duration / 1000);
        item.copy(fileInfo);
        g_2.l(TAG, "获取时长成功");
        return 0;
    }

    /**
     * thumbUrl must equal the item's full HTTP path, since that is what is matched in listCache
     * after deletion. Success needs HTTP 200 and a result of 0.
     */
    @Override
    public int deleteFile(String cameraAlias, String thumbUrl) {
        FileLogger.logInfo(TAG, "删除文件 " + thumbUrl);
        // Strips the base URL without a trailing slash, so the file parameter keeps its leading
        // slash, unlike the one getFileInfo sends.
        HttpResponse2 result = HttpClient.get(String.format("http://192.168.169.1/app/deletefile?file=%s", thumbUrl.replace("http://192.168.169.1", "")));
        if (result.statusCode == 200) {
            if (isResultOk(result.content)) {
                FileLogger.logInfo(TAG, "删除文件 成功 " + result.content);

                // Removes the first matching item from each cached list; fileItemCache is not
                // touched here.
                for (Map.Entry<String, List<FileItem>> entry : listCache.entrySet()) {
                    List<FileItem> cache = entry.getValue();
                    for (FileItem fileItem : cache) {
                        if (fileItem.getFileHttpPath().equals(thumbUrl)) {
                            // The break right after remove keeps the for-each loop from advancing
                            // over the changed list, which would throw
                            // ConcurrentModificationException.
                            cache.remove(fileItem);
                            listCache.put(entry.getKey(), cache);
                            break;
                        }
                    }
                }
                return 0;
            }
            FileLogger.logInfo(TAG, "删除文件 失败 " + result.content);
            return -1;
        }
        FileLogger.logError(TAG, "删除文件 失败" + result.content);
        return -1;
    }

    /**
     * Overrides the mode set by loadDeviceAttr. Values other than 0 and 1 make listDirs and
     * getPreviewList return empty lists and searchFiles return -1.
     */
    @Override
    public void setCameraType(int channelcount) {
        this.cameraMode = channelcount;
    }

    /**
     * A pure lookup with no request; it returns null for any URL not listed since the last
     * refresh.
     */
    @Override
    public FileItem getFileItem(String fileUrl) {
        SettingItemsAndLog.logConcat("从缓存获取文件信息 ", fileUrl, TAG);
        return fileItemCache.get(fileUrl);
    }

    /**
     * 0 means one camera and 1 means two. loadDeviceAttr sets it from camnum, and setCameraType
     * overrides it; searchFiles, listDirs and getPreviewList branch on it.
     */
    public int cameraMode = 0;
    /**
     * Updated from "curcamid" on each successful attribute parse and returned by
     * getCurrentCameraId.
     */
    public int currentCamId = 1;

    /**
     * Set from the device's "park" value by loadDeviceAttr; searchFiles reads it to choose between
     * the park and loop device folders.
     */
    public boolean parkEnabled = false;

    /**
     * Converts one listing entry into a FileItem and always caches it under its HTTP path. If a
     * required key is missing, the JSONException is logged and a partly filled item is still
     * cached and returned, possibly under a null key. A non-numeric size throws
     * NumberFormatException to the caller.
     */
    public FileItem buildFileItem(JSONObject fileItem, String camIdentity, String fileTypeTag, String storageTag) {
        FileItem fileInfo = new FileItem();
        // 生成视频对应的GPS文件名
        String GPSPATH = null;
        // GPSPATH is optional. Without it no GPS fields are set, and the failure is only logged.
        try {
            GPSPATH = fileItem.getString("GPSPATH");
        } catch (JSONException e) {
            FileLogger.appendLog(TAG, "没有 GPSPATH 字段", "logException.txt");
        }

        try {
            // The size arrives as a string; it is multiplied by 1024 when stored, so "2048"
            // becomes 2097152.
            int fileSize = Integer.parseInt(fileItem.getString("size"));
            // createtime is in seconds and is scaled to milliseconds for the start time stamp.
            long createTime = fileItem.getLong("createtime") * 1000L;
            String fileName = fileItem.getString("name");
            fileItem.getInt("duration");
            int type = fileItem.getInt("type");

            g_2.l(TAG, "fileItemFormat size " + fileSize
                    + " time " + createTime
                    + " name " + fileName);

            String fileFullName = FileUtils.getFileName(fileName);
            // The end time comes from the file name, not from the reply, and is 0 when the name
            // matches neither date pattern getTimeFromFileName tries.
            long endTime = getTimeFromFileName(fileFullName);
            String thmUrl = "http://192.168.169.1/app/getthumbnail?file=" + fileName;
            String fileUrl = "http://192.168.169.1" + fileName;
            if (GPSPATH != null) {
                String gpsFileName = getGpsFileName(FileUtils.getFileNameWithoutExtension(fileUrl));
                String gpsHttpPath = "http://192.168.169.1" + GPSPATH;
                fileInfo.setVideoGpsFileName(gpsFileName);
                fileInfo.setVideoGpsHttpPath(gpsHttpPath);
                // Uses the same download folder as the video, so both files land side by side.
                String gpsLocalPath = getLocalDownloadPath(camIdentity, fileTypeTag, storageTag) + "/" + fileInfo.getVideoGpsFileName();
                fileInfo.setVideoGpsLocalPath(gpsLocalPath);
            }
            // The duration key is read only as a presence check; the real duration comes from
            // getFileInfo.
            fileInfo.setFileSize(fileSize * 1024);
            fileInfo.setStartTime(TimeUtil.formatTime(createTime, null));
            fileInfo.setStartTimeStamp(createTime);
            fileInfo.setFileName(fileFullName);
            fileInfo.setEndTimeStamp(endTime);
            fileInfo.setThmPath(thmUrl);
            fileInfo.setFileHttpPath(fileUrl);
            fileInfo.setFileLocalPath(getLocalDownloadPath(camIdentity, fileTypeTag, storageTag) + "/" + fileInfo.getFileName());
            fileInfo.setFileName(fileFullName);

            // Type 2 entries are flagged for transcoding. Their target path replaces the text
            // returned by FileUtils.getFileExtension with ".mp4" everywhere it occurs in the local
            // path.
            if (fileFullName != null && type == 2) {
                String fileType = FileUtils.getFileExtension(fileFullName);

                fileInfo.setNeedTranscoding(true);
                fileInfo.setTranscodePath(fileInfo.getFileLocalPath().replace(fileType, ".mp4"));
            }
            g_2.l(TAG, "fileInfo " + fileInfo.toString());
        } catch (JSONException e) {
            g_2.n(TAG, "fileItemFormat " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        // The key is the HTTP path set above, which getFileItem and getFileInfo later look up.
        fileItemCache.put(fileInfo.getFileHttpPath(), fileInfo);
        return fileInfo;
    }


    /**
     * Keeps the first 14 characters and adds ".TXT", so "ABCDEFGHIJKLMN_F" gives
     * "ABCDEFGHIJKLMN.TXT". A title shorter than 14 characters throws
     * StringIndexOutOfBoundsException.
     */
    @Override
    public String getGpsFileName(String title) {
        String key = title.substring(0, 14) + ".TXT";
        return key;
    }

    /**
     * The result lies under the app's internal files directory, yet null is returned whenever
     * external storage is not mounted. Callers that append a file name then get a path starting
     * with "null".
     */
    @Override
    public String getLocalDownloadPath(String camIdentity, String fileTypeTag, String storageTag) {
        g_2.l(TAG, "获取本地路径 " + camIdentity + " fileTypeTag " + fileTypeTag + " storageTag " + storageTag);
        // The layout is filesDir/DashcamApp/download/<protocol folder>/<device
        // name>/<camIdentity>/<storageTag>/<fileTypeTag>.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File filesDir = context.getFilesDir();
        StringBuilder sb = new StringBuilder();
        sb.append(filesDir.getAbsolutePath());
        sb.append(File.separator);
        sb.append("DashcamApp");
        sb.append(File.separator);
        sb.append("download");
        sb.append(File.separator);
        sb.append("eeasytech");
        sb.append(File.separator);
        sb.append(CameraUtils.getDeviceName(context));
        sb.append(File.separator);
        sb.append(camIdentity);
        sb.append(File.separator);
        sb.append(storageTag);
        sb.append(File.separator);
        sb.append(fileTypeTag);

        g_2.l(TAG, "获取本地路径 " + sb.toString());
        return sb.toString();
    }

    /**
     * Each flag is set or cleared only when the matching enter or exit request gets HTTP 200.
     */
    public boolean playbackEntered = false;
    public boolean settingsEntered = false;

    /**
     * Success is HTTP 200 only; the body is logged but its result code is not checked.
     */
    @Override
    public int enterPlayback() {
        // 进入回放页
        HttpResponse2 result5 = HttpClient.get("http://192.168.169.1/app/playback?param=enter");
        if (result5.statusCode == 200) {
            androidx.activity.LogLines.appendAndLog(new StringBuilder("进入回放页成功 "), result5.content, TAG);
            // These flags record pages the device has entered. unregisterClient reads them on lite
            // devices and leaves the page first.
            playbackEntered = true;

            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Clears playbackEntered only on HTTP 200, so a failed exit makes unregisterClient try again
     * on lite devices.
     */
    @Override
    public int exitPlayback() {
        // 退出回放页
        HttpResponse2 result5 = HttpClient.get("http://192.168.169.1/app/playback?param=exit");
        if (result5.statusCode == 200) {
            androidx.activity.LogLines.appendAndLog(new StringBuilder("退出回放页成功"), result5.content, TAG);
            playbackEntered = false;

            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Mirrors enterPlayback for the settings page, and settingsEntered is read by unregisterClient
     * the same way.
     */
    @Override
    public int enterSettings() {
        // 进入设置页
        HttpResponse2 result5 = HttpClient.get("http://192.168.169.1/app/setting?param=enter");
        if (result5.statusCode == 200) {
            androidx.activity.LogLines.appendAndLog(new StringBuilder("进入设置页成功 "), result5.content, TAG);
            settingsEntered = true;

            return 0;
        }
        return -1;
    }

    @Override
    public int exitSettings() {
        // 退出设置页
        HttpResponse2 result5 = HttpClient.get("http://192.168.169.1/app/setting?param=exit");
        if (result5.statusCode == 200) {
            androidx.activity.LogLines.appendAndLog(new StringBuilder("退出设置页成功"), result5.content, TAG);
            settingsEntered = false;

            return 0;
        } else {
            return -1;
        }

    }

    /**
     * Returns code 0 only when the reply is HTTP 200 and its result is 0; both other outcomes give
     * -1.
     */
    @Override
    public CommandResult takePhoto(String hcAlias) {
        CommandResult result1 = new CommandResult();

        // 拍照
        HttpResponse2 result5 = HttpClient.get("http://192.168.169.1/app/snapshot");
        if (result5.statusCode == 200) {
            if (isResultOk(result5.content)) {
                result1.code = 0;
            } else {
                androidx.activity.LogLines.appendAndLog(new StringBuilder("拍照异常 "), result5.content, TAG);
                result1.code = -1;
            }
        } else {
            result1.code = -1;
        }
        return result1;
    }

    /**
     * Returns code 0 on any HTTP 200 reply, without checking the body's result.
     */
    @Override
    public CommandResult setRecording(String hcAlias, String state) {
        CommandResult result1 = new CommandResult();

        // 录像开关
        g_2.l(TAG, "167893 录像开关 " + state);
        String fromAlias;
        // Any state other than "stop" counts as start. On lite devices a start sends no request
        // and reports success; "stop" sends value 0.
        if (!state.equals("stop")) {
            if (Styleables.isLiteDevice(deviceAttr)) {
                result1.code = 0;
                return result1;
            }
            fromAlias = "1";
        } else {
            fromAlias = "0";
        }

        HttpResponse2 result3 = HttpClient.get(String.format("http://192.168.169.1/app/setparamvalue?param=rec&value=%s", fromAlias));
        if (result3.statusCode == 200) {
            result1.code = 0;
            androidx.activity.LogLines.appendAndLog(new StringBuilder("167893 result  "), result3.content, TAG);
        } else {
            NumberLogLines.appendNumberAndLog(new StringBuilder("167893 result OnFail "), result3.statusCode, TAG);
            result1.code = -1;
        }

        return result1;
    }

    @Override
    public int loadEmmcInfo(SdInfo sdInfo) {
        return 0;
    }

    /**
     * Needs HTTP 200 and a result of 0. The 30 second timeout covers the format itself.
     */
    @Override
    public int formatSdCard(String hcAlias) {
        g_2.l(TAG, "格式化SD卡");
        HttpResponse2 result3 = HttpClient.getWithTimeout("http://192.168.169.1/app/sdformat", 30000);
        if (result3.statusCode == 200) {
            if (!isResultOk(result3.content)) {
                return -1;
            }
            // Blocks the calling thread for 5 seconds after a successful format, so it must not
            // run on the UI thread.
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Drops the cached card info so the next loadSdInfo builds it from scratch.
            sdInfo = null;
            g_2.l(TAG, "格式化TF卡 成功");
            return 0;
        }
        g_2.l(TAG, "格式化TF卡 失败");
        return -1;
    }

    /**
     * Returns -1 only when the HTTP request fails. A non-zero result or a JSON error still copies
     * the cleared or partial sdInfo through sdInfo.copy(info) and returns 0.
     */
    @Override
    public int loadSdInfo(String hcAlias, SdInfo info) {
        if (sdInfo == null) {
            sdInfo = new SdInfo();
        }
        g_2.l(TAG, "获取SD卡信息");
        HttpResponse2 result = HttpClient.get("http://192.168.169.1/app/getsdinfo");
        if (result.statusCode == 200) {
            sdInfo.clear();
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                int Ret = jsonObject.getInt("result");
                // Device status 0, 2 and 3 are kept as they are and 4 is stored as 1; any other
                // status leaves the state set by clear().
                if (Ret == 0) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("info");
                    int statusNum = jsonObject1.getInt("status");
                    switch (statusNum) {
                        case 0:
                            sdInfo.setSdState(0);
                            break;
                        case 2:
                            sdInfo.setSdState(2);
                            break;
                        case 3:
                            sdInfo.setSdState(3);
                            break;
                        case 4:
                            sdInfo.setSdState(1);
                            break;
                    }

                    int freesize = jsonObject1.getInt("free");
                    int totalSize = jsonObject1.getInt("total");

                    sdInfo.setSdfreespace(freesize);
                    sdInfo.setSdtotalspace(totalSize);
                    g_2.l(TAG, "获取SD卡信息成功 " + result.content);
                } else {
                    g_2.n(TAG, "获取SD卡信息失败 status " + Ret);

                    // A non-zero result is stored as state 3, and free and total space are left as
                    // set by clear().
                    sdInfo.setSdState(3);
                }
            } catch (JSONException e) {
            }

            // Passes the caller's info to the shared sdInfo's copy, so the caller gets the same
            // values this instance keeps.
            sdInfo.copy(info);
        } else {
            g_2.n(TAG, "获取SD卡信息失败 result.statusCode  " + result.statusCode);
            // The shared sdInfo keeps its previous values here because clear() runs only after a
            // 200 reply.
            return -1;
        }
        return 0;
    }

    /**
     * Sends no request: it reads what loadSettingsMenu last fed to CapabilityManager, so it
     * returns null for every type until that has run.
     */
    @Override
    public CommCapability getSettingOptions(String hcAlias, String type) {

        SettingItemsAndLog.logConcat("获取参数的选项 ", type, TAG);
        if (type == null) {
            g_2.n(TAG, "获取参数的选项 失败 type == null");
            return null;
        }
        CommCapability settingBean = capabilityManager.getCapability(type);
        return settingBean;
    }

    @Override
    public int sendSpeechActivationBody(String hcAlias, String cameraAlias) {
        return 0;
    }

    /**
     * The f argument is not read; the list depends only on cameraMode, and its download names
     * match the camera aliases searchFiles accepts.
     */
    @Override
    public List<FileDir> listDirs(boolean f) {
        List<FileDir> list = new ArrayList<>();
        if (cameraMode == 0) {
            FileDir fileDir = new FileDir();
            StringsAndFiles.fillFileDir(context, R.string.front_sensor, fileDir, "single_front", 1);
            fileDir.setDownloadDirName("single_front");
            fileDir.setSelected(true);
            list.add(fileDir);
        } else if (cameraMode == 1) {
            FileDir fileDir = new FileDir();
            StringsAndFiles.fillFileDir(context, R.string.front_sensor, fileDir, "double_front", 1);
            fileDir.setDownloadDirName("double_front");
            fileDir.setSelected(true);

            FileDir fileDir1 = new FileDir();
            StringsAndFiles.fillFileDir(context, R.string.back_sensor, fileDir1, "double_after", 2);
            fileDir1.setDownloadDirName("double_after");
            fileDir1.setSelected(false);

            list.add(fileDir);
            list.add(fileDir1);
        }
        return list;
    }

    @Override
    public int getSpeechState(String tempId) {
        return 0;
    }

    /**
     * Returns 0 on any HTTP 200 reply and stores deviceAttr in this instance even when the JSON
     * fails to parse or result is non-zero. Fields are filled only when result is 0.
     */
    @Override
    public int loadDeviceAttr(String ipAlias, DeviceAttr deviceAttr) {
        g_2.l(TAG, "获取设备信息");
        if (deviceAttr == null) {
            g_2.n(TAG, "获取设备信息失败 null == deviceAttr ");
            return -1;
        }

        HttpResponse2 result = HttpClient.get("http://192.168.169.1/app/getdeviceattr");
        if (result.statusCode == 200) {
            g_2.l(TAG, "亿智获取设备信息成功 " + result.content);

            try {
                JSONObject jsonObject = new JSONObject(result.content);
                int Ret = jsonObject.getInt("result");
                if (Ret == 0) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("info");
                    // uuid, ssid and bssid values are discarded. A missing key still throws,
                    // skipping every later field including cameraMode.
                    jsonObject1.getString("uuid");
                    String softver = jsonObject1.getString("softver");
                    String hardver = jsonObject1.getString("hwver");
                    jsonObject1.getString("ssid");
                    jsonObject1.getString("bssid");
                    // gps is optional and defaults to 0. The stored GPS-device flag changes only
                    // when CameraUtils.isGpsLocked is false.
                    int gps = 0;
                    try {
                        gps = jsonObject1.getInt("gps");
                    } catch (JSONException e) {}

                    if (!CameraUtils.isGpsLocked(context)) {
                        if (gps == 1) {
                            g_2.l(TAG, "设备信息 GPS设备");
                            CameraUtils.setGpsDevice(context, true);
                        } else {
                            CameraUtils.setGpsDevice(context, false);
                        }
                    }

                    // camnum above 1 selects dual mode below; 0 or 1 selects single mode.
                    int camnum = jsonObject1.getInt("camnum");
                    currentCamId = jsonObject1.getInt("curcamid");

                    deviceAttr.setVersionName(softver);
                    // The version code is the digits after the last "v", or "V" if there is no
                    // lowercase one, with dots removed. "ABC_v1.2.3" gives 123, and a version with
                    // neither letter is parsed whole. Anything non-numeric leaves 0.
                    int v = 0;
                    try {
                        String versionNameCode = softver;
                        int versionNameStart = versionNameCode.lastIndexOf("v") + 1;
                        if (versionNameStart == 0) {
                            versionNameStart = versionNameCode.lastIndexOf("V") + 1;
                        }
                        String sss = versionNameCode.substring(versionNameStart).replace(".", "");
                        v = Integer.parseInt(sss);
                    } catch (Exception e) {
                    }

                    g_2.l(TAG, "deviceAttr " + jsonObject1);
                    deviceAttr.setVersionCode(v);
                    deviceAttr.setVersionPackageName(hardver);

                    // The mode set here replaces any earlier setCameraType value.
                    if (camnum > 1) {
                        cameraMode = 1;
                    } else {
                        cameraMode = 0;
                    }

                    // A missing product key is logged and falls back to "general"; an empty string
                    // is mapped to "general" below too.
                    String product = null;
                    try {
                        product = jsonObject1.getString("product");
                    } catch (JSONException e) {
                        FileLogger.appendLog(TAG, "解析设备product信息异常 " + e, "logException.txt");
                        g_2.n(TAG, "" + e);
                        product = "general";
                    }
                    int parkEnabled1 = 0;
                    try {
                        parkEnabled1 = jsonObject1.getInt("park");

                    } catch (JSONException e) {
                        FileLogger.appendLog(TAG, "解析设备park信息异常 " + e, "logException.txt");
                        g_2.n(TAG, "" + e);
                    }
                    if (parkEnabled1 > 0) {
                        parkEnabled = true;
                    } else {
                        parkEnabled = false;
                    }

                    if (!product.equals("")) {
                        deviceAttr.setProduct(product);
                    } else {
                        deviceAttr.setProduct("general");
                    }
                }
                // Runs after any successfully parsed reply, even when result is non-zero, so the
                // stored mode keeps its previous value in that case.
                CameraUtils.setCameraMode(context, cameraMode);
            } catch (JSONException e) {
                FileLogger.appendLog(TAG, "解析设备信息异常" + e, "logException.txt");
            }

            // Storing the caller's object means later lite checks read whatever the caller does to
            // it afterwards.
            this.deviceAttr = deviceAttr;
        } else {
            NumberLogLines.appendNumberAndLog(new StringBuilder("获取设备信息失败 "), result.statusCode, TAG);
        }

        // The return value depends only on the HTTP status, not on the parsed result code.
        return result.statusCode == 200 ? 0 : -1;
    }

    @Override
    public int setTimeOfDay(GregorianCalendar calendar) {
        return 0;
    }

    @Override
    public int setDate(GregorianCalendar calendar) {
        return 0;
    }

    /**
     * Sends local calendar fields as one yyyyMMddHHmmss string. Success is HTTP 200 only.
     */
    @Override
    public int setDateTime(String ipAlias, GregorianCalendar calendar) {

        int year = calendar.get(GregorianCalendar.YEAR);
        // Calendar months are zero-based, hence the +1.
        int month = calendar.get(GregorianCalendar.MONTH) + 1;
        int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
        int hour = calendar.get(GregorianCalendar.HOUR_OF_DAY);
        int min = calendar.get(GregorianCalendar.MINUTE); //分
        int sec = calendar.get(GregorianCalendar.SECOND); //秒

        String date = "";
        date += year;
        date += (month < 10 ? "0" : "") + month;
        date += (day < 10 ? "0" : "") + day;
        date += (hour < 10 ? "0" : "") + hour;
        date += (min < 10 ? "0" : "") + min;
        // Each field after the year is padded to two digits; for example, hour 7, minute 5, second
        // 3 end the string with "070503".
        date += (sec < 10 ? "0" + sec : "" + sec);
        SettingItemsAndLog.logConcat("同步时间 ", date, TAG);

        HttpResponse2 result = HttpClient.get(String.format("http://192.168.169.1/app/setsystime?date=%s", date));
        if (result.statusCode == 200) {
            g_2.l(TAG, "同步时间 请求成功");
        }

        return result.statusCode == 200 ? 0 : -1;
    }

    /**
     * Used by buildFileItem for end timestamps. Names shorter than 20 characters give 0, and so
     * does a name matching neither pattern.
     */
    @Override
    public long getTimeFromFileName(String fileName) {
        if (fileName == null || fileName.length() < 20) {
            return 0;
        }

        // The first try reads the leading 14 characters as a compact timestamp and accepts only a
        // positive parse result.
        String fileAlias = fileName.substring(0, 14);
        long fileTimeStamp = DateUtil.parse(fileAlias, "yyyyMMddHHmmss");
        if (fileTimeStamp > 0) {
            return fileTimeStamp;
        }

        // The second try reads the leading 19 characters as a dash-and-underscore timestamp.
        fileAlias = fileName.substring(0, 19);
        fileTimeStamp = DateUtil.parse(fileAlias, "yyyy-MM-dd_HH_mm_ss");
        if (fileTimeStamp > 0) {
            return fileTimeStamp;
        }

        return 0;
    }

    /**
     * Only the exact suffixes ".JPG" and ".jpg" match; a mixed-case suffix such as ".Jpg" returns
     * false.
     */
    @Override
    public boolean isPhoto(String buf) {
        if (buf.endsWith(".JPG") || buf.endsWith(".JPG".toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Plain substring tests on the raw message; "glonass_staellite" must match the message text
     * exactly as spelled.
     */
    @Override
    public boolean isGlonassSatelliteMessage(String result5) {
        if (result5 == null) {
            return false;
        }

        if (result5.contains("msgid") && result5.contains("glonass_staellite")) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isGpsSatelliteMessage(String result5) {
        if (result5 == null) {
            return false;
        }

        // "glonass_staellite" also contains "staellite", so it is excluded here to keep this check
        // and isGlonassSatelliteMessage from both matching.
        if (result5.contains("msgid") && result5.contains("staellite") && !result5.contains("glonass_staellite")) {
            return true;
        }
        return false;
    }

    /**
     * Any message containing both "msgid" and "gps" anywhere matches, with no field-level parsing.
     */
    @Override
    public boolean isRealtimeGpsMessage(String result5) {
        if (result5 == null) {
            return false;
        }

        if (result5.contains("msgid") && result5.contains("gps")) {
            return true;
        }
        return false;
    }

    /**
     * Loads attributes first so that unregisterClient's lite check sees the device's deviceAttr.
     * The load result is ignored, and only the unregister outcome is returned.
     */
    @Override
    public int handshake() {
        loadDeviceAttr("192.168.169.1", Utility.cameraDevice.deviceAttr);
        return unregisterClient(null, null);
    }

    /**
     * Returns null for empty input or a JSON error; otherwise it returns whatever
     * ParseUtils.parseGps makes of the string under info.value.
     */
    @Override
    public DevGpsBean getGpsInfo(String result) {
        if (result == null || result.equals("")) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            jsonObject.getString("msgid");
            // The msgid key is required though unused; the coordinate text sits in info.value.
            String hcAlias = jsonObject.getJSONObject("info").getString("value");

            DevGpsBean gpsBean = ParseUtils.parseGps(hcAlias);
            return gpsBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads a GPS text file with one record per line. Lines that parseGps rejects are skipped. It
     * returns null when the file is empty or unreadable.
     */
    @Override
    public List<DevGpsBean> getGpsList(Context context, String currentFtpPath) {
        String txtContent = ActivityGuard.readText(currentFtpPath);
        if (TextUtils.isEmpty(txtContent)) {
            String strErr = "没有从txt里读到gps";
            Log.e(TAG, strErr);
            return null;
        }

        g_2.l(TAG, " txtContent " + txtContent);

        // Split on "\n" only, so a trailing "\r" stays on each line for parseGps to handle.
        String[] split = txtContent.split("\n");
        if (split.length < 1) {
            String strErr = "分割txt里的数据失败 " + txtContent;
            Log.e(TAG, strErr);
            return null;
        }

        g_2.l(TAG, " txtContent 分割出了 " + split.length);
        List<DevGpsBean> gpsList = new ArrayList<>();
        for (int j = 0; j < split.length; j++) {
            DevGpsBean gpsBean = ParseUtils.parseGps(split[j]);
            if (gpsBean != null) {
                // Each point passes through CoordinateUtils.convert, and the converted latitude
                // and longitude overwrite the device values in place.
                LatLng latLng = CoordinateUtils.convert(context, gpsBean.getLatitude(), gpsBean.getLongitude());
                gpsBean.setLongitude(latLng.longitude);
                gpsBean.setLatitude(latLng.latitude);
                gpsList.add(gpsBean);
            }
        }
        return gpsList;
    }

    /**
     * Both values are URL-encoded so spaces or "&" in the SSID or password don't break the query.
     * Success needs HTTP 200 and a result of 0, and the password is masked in logs.
     */
    @Override
    public int setWifiNameAndKey(String ipAlias, String ssid, String pwd) {

        g_2.l(TAG, "修改WIFI密码 ssid " + ssid + " wifipwd ***");
        String url = String.format("http://192.168.169.1/app/setwifi?wifissid=%s&wifipwd=%s", Uri.encode(ssid), Uri.encode(pwd));
        HttpResponse2 result = HttpClient.get(url);

        if (result.statusCode == 200) {
            try {
                g_2.l(TAG, "修改WIFI密码 setWifiNameOrPwd " + result.content);
                JSONObject jsonObject = new JSONObject(result.content);
                int Ret = jsonObject.getInt("result");

                // A JSON error or a non-zero result falls through to -1.
                if (Ret == 0) {
                    return 0;
                }
            } catch (JSONException e) {
            }
        }

        return -1;
    }

    /**
     * Same request as setWifiNameAndKey with only the SSID parameter; returns 0 only on result 0.
     */
    @Override
    public int setWifiName(String ssid) {
        SettingItemsAndLog.logConcat("修改WIFI名 ssid ", ssid, TAG);

        String url = String.format("http://192.168.169.1/app/setwifi?wifissid=%s", Uri.encode(ssid));
        HttpResponse2 result = HttpClient.get(url);

        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                int Ret = jsonObject.getInt("result");
                if (Ret == 0) {
                    return 0;
                }
            } catch (JSONException e) {

            }
        }
        return -1;
    }

    /**
     * Same request with only the password parameter, which is masked in the log line.
     */
    @Override
    public int setWifiKey(String cameraAlias, String pwd) {
        SettingItemsAndLog.logConcat("修改WIFI密码 wifipwd ", "***", TAG);
        String url = String.format("http://192.168.169.1/app/setwifi?wifipwd=%s", Uri.encode(pwd));
        HttpResponse2 result = HttpClient.get(url);

        if (result.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                int Ret = jsonObject.getInt("result");
                if (Ret == 0) {
                    return 0;
                }
            } catch (JSONException e) {

            }
        }
        return -1;

    }

    /**
     * Changes one device parameter, then updates the matching capability entry. Success is HTTP
     * 200 only, without checking the result code, and the value is sent without URL encoding.
     */
    @Override
    public int setSettingValue(String ipAlias, String alias, String settingId, String userId) {

        g_2.l(TAG, "设置值 " + settingId + " 值 " + userId);

        if (settingId == null) {
            g_2.n(TAG, "设置值  type == null");
            return -1;
        }

        // The device parameter is the id without the "Camera.Menu." prefix; for example,
        // "Camera.Menu.mic" sends param=mic.
        String alias1 = settingId.replace("Camera.Menu.", "");

        if (userId == null) {
            g_2.n(TAG, "设置值 value == null type " + settingId + " value " + userId);
            return -1;
        }

        HttpResponse2 result = HttpClient.get(String.format("http://192.168.169.1/app/setparamvalue?param=%s&value=%s", alias1, userId));
        if (result.statusCode == 200) {
            FileLogger.appendLog(TAG, "设置 key " + alias1 + " value " + userId + " 成功 ", "logSettings.txt");

            // The lookup uses the full settingId, so capability keys keep the prefix the device
            // parameter drops.
            CommCapability settingBean = capabilityManager.getCapability(settingId);
            if (settingBean != null) {
                settingBean.setNoteValue(userId);
                settingBean.setValue(userId);
            }
            return 0;
        }
        FileLogger.appendLog(TAG, "设置 key " + alias1 + " value " + userId + " 失败 code " + result.statusCode, "logSettings.txt");
        return -1;
    }

    @Override
    public String getProtocolName() {
        return "eeasytechDvr";
    }

    @Override
    public String getDownloadDir() {
        return "download/eeasytech";
    }

    /**
     * The third argument is the device parameter name. Returns the value as a string, or null on
     * HTTP failure, an empty body or a missing or non-integer info.value.
     */
    @Override
    public String getSettingValue(String username, String password, String cameraAlias) {
        String value = "";
        SettingItemsAndLog.logConcat("获取参数的值 ", cameraAlias, TAG);
        HttpResponse2 result = HttpClient.get(String.format("http://192.168.169.1/app/getparamvalue?param=%s", cameraAlias));
        if (result.statusCode == 200) {

            if (TextUtils.isEmpty(result.content)) {
                FileLogger.appendLog(TAG, "获取参数的值 失败 result.content 为空", "logSettings.txt");
                return null;
            } else {
                FileLogger.appendLog(TAG, "获取参数的值 成功 result.content " + result.content, "logSettings.txt");
            }

            String key;
            try {
                JSONObject jsonObject = new JSONObject(result.content);
                jsonObject.getInt("result");
                JSONObject jsonObject1 = jsonObject.getJSONObject("info");
                // Values are read as integers, so key is never empty and the emptiness check below
                // always copies it into value.
                key = jsonObject1.getInt("value") + "";
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            if (!TextUtils.isEmpty(key)) {
                value = key;
            }

            // Sets both value and noteValue on the cached capability, keeping the menu in step
            // with the device reading.
            CommCapability settingBean = capabilityManager.getCapability(cameraAlias);
            if (settingBean != null) {
                settingBean.setValue(value);
                settingBean.setNoteValue(value);

                StringBuilder sb = new StringBuilder();
                sb.append("获取设置项的值\n");
                sb.append(settingBean.getTitle() + "\n");
                sb.append("key " + cameraAlias + "\n");
                sb.append("value " + value + "\n");
                sb.append("valueNote " + value + "\n");
                sb.append("result.content " + result.content + "\n");
                FileLogger.appendLog(TAG, sb.toString(), "logSettings.txt");
            }
            return value;
        }

        return null;
    }

    /**
     * Fetches every setting's option list and feeds it to CapabilityManager. Returns the JSON text
     * on success and null otherwise.
     */
    @Override
    public String loadSettingsMenu() {
        g_2.l(TAG, "获取所有参数的选项 ");
        HttpResponse2 result = HttpClient.get("http://192.168.169.1/app/getparamitems?param=all");
        if (result.statusCode == 200) {
            if (TextUtils.isEmpty(result.content)) {
                g_2.n(TAG, "获取参数的选项 失败 result.content 为空");
            } else {
                g_2.m("文件列表:" + result.content);

                try {
                    // The array is replaced before parsing, so an unparsable body leaves an empty
                    // array. The manager then receives that empty array and the method returns
                    // "[]".
                    setItemXml = new JSONArray();
                    JSONObject jsonObject = new JSONObject(result.content);
                    setItemXml.put(jsonObject);

                    g_2.l(TAG, "2544256 setItemXml 賦值 " + setItemXml);
                } catch (Exception e) {
                    androidx.activity.LogLines.appendAndLog(new StringBuilder("获取设置选项 JSON 解析出错 "), result.content, TAG);
                }

                // The whole reply object becomes the array's only element, which is the shape
                // xmlToList is given.
                if (setItemXml != null) {
                    capabilityManager.xmlToList(setItemXml);
                    return setItemXml.toString();
                }
            }
        }

        // Reached on HTTP failure or an empty body. The manager is fed the previous setItemXml,
        // which is null if no menu was ever loaded.
        capabilityManager.xmlToList(setItemXml);
        return null;
    }

    /**
     * Fills items only when the rec parameter reads with result 0; other outcomes return -1 and
     * leave items unchanged.
     */
    @Override
    public int loadWorkState(String hcAlias, Map<String, String> items) {
        g_2.l(TAG, "获取工作模式 0:停止 - 1:开始");

        // 获取工作模式 0:停止 - 1:开始
        HttpResponse2 result5 = HttpClient.get("http://192.168.169.1/app/getparamvalue?param=rec");
        if (result5.statusCode == 200) {
            g_2.l(TAG, "工作模式 " + result5.content);
            try {
                JSONObject jsonObject = new JSONObject(result5.content);
                int Ret = jsonObject.getInt("result");
                if (Ret == 0) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("info");
                    int value = jsonObject1.getInt("value");
                    items.put("workmode", "NORM_REC");
                    items.put("emrrecord", "false");
                    // workmode and emrrecord are fixed strings; only running reflects the device,
                    // true when rec is 1.
                    items.put("running", value == 1 ? "true" : "false");

                    return 0;
                }
            } catch (JSONException e) {

            }

            return -1;
        } else {
            return -1;
        }
    }

    @Override
    public int copyToSdCard(String settingId, Map<String, String> items) {
        return 0;
    }

    @Override
    public String getSdPromptKey(String ipAlias) {
        return null;
    }

    @Override
    public String fetchText(String ipAlias) {
        return null;
    }

    @Override
    public String getBaseUrl(String hcAlias) {
        return "http://192.168.169.1";
    }

    /**
     * Turns a path into a key without "/", ":" or "?"; for example, "a/b:c?d" gives "a_b#c-d".
     * Empty input gives null.
     */
    @Override
    public String getCacheKey(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return path.replace("/", "_").replace(":", "#").replace("?", "-");
    }

    /**
     * Matches the 49-entry span searchFiles adds to each start index.
     */
    @Override
    public int getPageSize() {
        return 49;
    }

    /**
     * Reads the "mic" parameter through getSettingValue, which also refreshes its capability
     * entry. Only the exact string "1" counts as on, and failure reads as off.
     */
    @Override
    public Boolean isAudioRecordingOn(String ipAlias) {
        g_2.l(TAG, "获取录音开关");
        String s = getSettingValue(null, null, "mic");
        g_2.l(TAG, "获取录音开关 value " + s);
        if (TextUtils.isEmpty(s) || !s.equals("1")) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Passes the index straight to the switchcam parameter; success is HTTP 200 only.
     */
    @Override
    public int selectChannel(int streamTypeIdx) {
        // 切换
        HttpResponse2 result5 = HttpClient.get(String.format("http://192.168.169.1/app/setparamvalue?param=switchcam&value=%s", streamTypeIdx));
        if (result5.statusCode == 200) {
            NumberedStrings.logWithNumber("切换 成功 ", streamTypeIdx, TAG);
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int setWorkMode(String mode) {
        return 0;
    }

    @Override
    public int getStreamModel() {
        return 1;
    }

    /**
     * The four tags match the FileFolder names searchFiles maps to device folders, with normal
     * preselected.
     */
    @Override
    public List<FileDir> getFileDirs() {
        List<FileDir> fileDirs = new ArrayList<>();

        FileDir fileDir2 = new FileDir();
        StringsAndFiles.fillFileDir(context, R.string.norm, fileDir2, "normal", 1);
        fileDir2.setDownloadDirName("normal");
        fileDir2.setSelected(true);

        FileDir fileDir3 = new FileDir();
        StringsAndFiles.fillFileDir(context, R.string.emr, fileDir3, "event", 2);
        fileDir3.setDownloadDirName("event");
        fileDir3.setSelected(false);

        fileDirs.add(fileDir2);
        fileDirs.add(fileDir3);

        FileDir fileDir4 = new FileDir();
        StringsAndFiles.fillFileDir(context, R.string.park, fileDir4, "park", 3);
        fileDir4.setDownloadDirName("park");
        fileDir4.setSelected(false);

        fileDirs.add(fileDir4);

        FileDir fileDir5 = new FileDir();
        StringsAndFiles.fillFileDir(context, R.string.photo, fileDir5, "photo", 4);
        fileDir5.setDownloadDirName("photo");
        fileDir5.setSelected(false);

        fileDirs.add(fileDir5);

        g_2.l(TAG, "文件类型TAG " + fileDirs.size());
        return fileDirs;
    }

    /**
     * Both dual-mode entries use the same RTSP URL and differ only in label. Single mode gets one
     * unlabeled entry, and other modes get none.
     */
    @Override
    public List<PreviewToggleInfo> getPreviewList() {
        List<PreviewToggleInfo> list = new ArrayList<>();

        int videoCount = cameraMode;

        if (videoCount == 0) {
            PreviewToggleInfo previewToggleInfo = new PreviewToggleInfo();
            previewToggleInfo.setRtsp("rtsp://192.168.169.1:554");
            previewToggleInfo.setDesc("");
            list.add(previewToggleInfo);
        } else if (videoCount == 1) {
            PreviewToggleInfo previewToggleInfo = new PreviewToggleInfo();
            previewToggleInfo.setRtsp("rtsp://192.168.169.1:554");
            previewToggleInfo.setDesc(context.getString(R.string.front_sensor));
            list.add(previewToggleInfo);

            previewToggleInfo = new PreviewToggleInfo();
            previewToggleInfo.setRtsp("rtsp://192.168.169.1:554");
            previewToggleInfo.setDesc(context.getString(R.string.back_sensor));
            list.add(previewToggleInfo);
        }
        return list;
    }

    /**
     * A single fixed storage entry, not selected by default.
     */
    @Override
    public List getStorageDirs() {
        List<FileDir> custom = new ArrayList<>();

        FileDir fileDir1 = new FileDir();
        StringsAndFiles.fillFileDir(context, R.string.external_storage, fileDir1, "emmc_sd", 1);
        fileDir1.setDownloadDirName("emmc_sd");
        fileDir1.setSelected(false);

        custom.add(fileDir1);
        return custom;
    }

    @Override
    public boolean downloadDeviceLog(String password) {
        return false;
    }

    @Override
    public int registerClient(String userName, String pwd) {
        // enterrecorder is paired with exitrecorder in unregisterClient; success is HTTP 200 only.
        HttpResponse2 result = HttpClient.get("http://192.168.169.1/app/enterrecorder");
        if (result.statusCode == 200) {
            g_2.l(TAG, "注册成功");
            return 0;
        } else {
            g_2.n(TAG, "注册失败 statusCode " + result.statusCode);
            return -1;
        }
    }

    /**
     * Runs a full attribute load into a throwaway DeviceAttr. On HTTP 200 that object replaces
     * this.deviceAttr, and cameraMode and parkEnabled are refreshed too.
     */
    @Override
    public int getCurrentCameraId(String streamType) {

        DeviceAttr deviceAttr = new DeviceAttr();
        // streamType is passed as the ipAlias argument, which loadDeviceAttr does not read.
        int attr = loadDeviceAttr(streamType, deviceAttr);
        if (attr == 0) {
            return currentCamId;
        } else {
            return -1;
        }
    }

    @Override
    public int getCameraType() {
        return cameraMode;
    }

    @Override
    public int[] getResolutions() {
        return new int[]{16, 9, 16, 9};
    }

    /**
     * Returns the manager's own list, not a copy, or null when it is missing or empty; each entry
     * is logged first.
     */
    @Override
    public ArrayList<CommCapability> getCapabilities() {
        ArrayList<CommCapability> returnList = null;
        if ((capabilityManager.capabilities != null) && (capabilityManager.capabilities.size() >= 1)) {
            FileLogger.appendLog("EeasytechCapabilityManager", "获取设置列表", "logSettings.txt");
            for (CommCapability fm : capabilityManager.capabilities) {
                FileLogger.appendLog("EeasytechCapabilityManager", fm.toString(), "logSettings.txt");
            }
            returnList = capabilityManager.capabilities;
        } else {
            g_2.n("EeasytechCapabilityManager", "capabilityList 为空");
        }

        return returnList;
    }

    /**
     * The last settings menu loaded by loadSettingsMenu, wrapped in a one-element array, or null
     * before any load.
     */
    public JSONArray setItemXml = null;

    /**
     * Orders FileItems by end timestamp, largest first. With s=100 and e=200 it returns 1, so the
     * second item sorts ahead. Ties return 0 and keep their order, since Collections.sort is
     * stable.
     */
    public final class FileItemComparator implements Comparator {

        @Override
        public final int compare(Object o1, Object o2) {

            FileItem fileItem1 = (FileItem) o1;
            FileItem fileItem2 = (FileItem) o2;

            // Items with no parsable time in their name carry 0 and sort last.
            long s = fileItem1.getEndTimeStamp();
            long e = fileItem2.getEndTimeStamp();

            if (e > s) // 如果e比s大的话,当使用s在前e在后，这样就会返回正值,就会降序排列
            {
                return 1; // 降序排列
            }
            if (e < s) {
                return -1;
            }
            return 0;
        }

    }

    /**
     * True only when the body parses as JSON with an integer "result" of 0; an empty body or a
     * parse failure gives false.
     */
    public boolean isResultOk(String resultContent) {
        if (TextUtils.isEmpty(resultContent)) {
            return false;
        }

        // errorCode starts at -1, so any parse failure falls through to false.
        boolean isOk = false;
        int errorCode = -1;
        try {
            JSONObject jsonObject = new JSONObject(resultContent);
            errorCode = jsonObject.getInt("result");
        } catch (JSONException e) {
            g_2.n(TAG, "获取时长异常 resultContent " + resultContent + " \n" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        if (errorCode == 0) {
            isOk = true;
        }

        return isOk;
    }

}
