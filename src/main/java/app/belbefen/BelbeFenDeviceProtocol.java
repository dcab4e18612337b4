/*
 * Drives a recording camera over HTTP. Almost every operation formats a GET to a CGI script under
 * /cgi-bin/hisnet on a host and passes it to HttpClient, which gives back a status code, a body or
 * key-value pairs. searchFiles fetches directory listings 50 entries at a time and turns each
 * entry into a FileItem with download, thumbnail, GPS and transcode paths. It keeps these in
 * fileCache by URL and in listCache by list key, and getFileItem and getFileInfo read from those
 * caches. previewMode, set by loadDeviceAttr or setCameraType, chooses single or dual cameras and
 * shapes the cache keys, directory lists and preview streams. Settings are translated between
 * display text and device tokens, or, when AppSettings.isGuoKe holds for deviceAttr, served from
 * commCapabilityManager entries that loadSettingsMenu fills.
 */
package app.belbefen;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.NumberedStrings;
import androidx.activity.WarningLogLines;
import androidx.fragment.app.SettingItemsAndLog;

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
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.mapoper.Bean.DevGpsBean;

import logging.FileLogger;
import util.ParseUtils;

import geo.CoordinateUtils;

import common.CommandResult;
import command.ActivityGuard;

import date.DateUtil;

import device.DeviceApi;

import http.HttpClient;
import http.HttpResponse2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.AppSettings;

import time.TimeUtil;

import xml.JsonParser;

public final class BelbeFenDeviceProtocol implements DeviceApi
{
    /**
     * Private copy filled by loadSdInfo, which creates it on first use. It is copied into the
     * caller's object only after a fully successful read.
     */
    public SdInfo sdInfo;

    /**
     * Stored by loadDeviceAttr only after a successful attribute fetch. Every isGuoKe check in the
     * settings methods reads this field, so until then they see its initial null.
     */
    public DeviceAttr deviceAttr;

    public Context context;

    /**
     * 0   视频模式   CHANNEL 只设为0
     * 1   双路模式   CHANNEL 0 代表前  1 代表后
     */
    public int previewMode = 0;
    /**
     * Maps each file's full HTTP URL to its FileItem. searchFiles fills it, getFileItem and
     * getFileInfo read it, and refresh modes 1 and 2 clear it.
     */
    public HashMap<String, FileItem> fileCache = new HashMap<>();
    /**
     * Maps a key built from camera side, storage, folder type and previewMode to every
     * deduplicated item fetched so far for that list. Refresh mode 1 serves lists from here, and
     * load-more checks whether an entry exists to decide where to resume.
     */
    public HashMap<String, List<FileItem>> listCache = new HashMap<>();
    /**
     * Collects every parsed page across calls. It is reset only when searchFiles is called with
     * start 0, whatever the refresh mode.
     */
    public ArrayList<FileItem> tempList = new ArrayList<>();

    // 找不到文件时，重试前等待的时间
    public int TIMEOUT = 5000;

    // 文件读取重试的次数
    public int mRetryNum = 0;

    /**
     * Default camera address. handshake, setWorkMode, the URL built for each listed file and the
     * prefix stripped in getFileInfo and deleteFile all use this field rather than a host
     * argument.
     */
    public String deviceIp = "192.168.0.1";

    /**
     * The camera menu as a JSON array, set only by loadSettingsMenu on the isGuoKe path. Until then
     * it stays null.
     */
    public JSONArray setdata = null;

    /**
     * Holds the capability entries that the settings methods read and update and that
     * loadSettingsMenu fills from the camera menu.
     */
    public CommCapabilityManager commCapabilityManager;
    /**
     * pageEnd of the last successful directory fetch. Load-more (refresh 3) starts its next page
     * here, so after a first page of 0..50 the next request asks for 50..100.
     */
    public int readNum = 0;

    public BelbeFenDeviceProtocol(Context context)
    {
        this.context = context;
        commCapabilityManager = new CommCapabilityManager(context);
    }

    @Override
    public void restoreFactorySettings(String ip)
    {
        // Writes one raw HTTP GET to port 80 by hand instead of going through HttpClient. The
        // socket is then closed without reading any reply, so the caller gets no result, and
        // connection errors only reach the catch blocks.
        String strUrl = "/reset.cgi?";
        g_2.l("BelbeFenProtocol", "strUrl = " + strUrl);
        Socket socket = null;
        OutputStream out = null;
        try
        {
            socket = new Socket(ip, 80);
            socket.setSoTimeout(6000);
            out = socket.getOutputStream();
            String header = "GET " + "/cgi-bin/hisnet" + strUrl + " HTTP/1.1\r\n";
            header += "Host: " + ip + "\r\n";
            header += "Connection: Keep-Alive\r\n";
            header += "User-Agent: HiCamera\r\n";
            header += "\r\n";
            out.write(header.getBytes(Charset.defaultCharset()));
        }
        catch (UnknownHostException e)
        {
            g_2.l("BelbeFenProtocol", "strUrl = " + "UnknownHostException");
            e.printStackTrace();
        }
        catch (IOException e)
        {
            g_2.l("BelbeFenProtocol", "strUrl = " + "IOException");
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (socket != null)
                {
                    socket.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int handshake()
    {
        // Runs only when CameraUtils reports that no GPS mode is stored yet, and either branch
        // below stores one. The method returns 0 in every case.
        if (!CameraUtils.isGpsSet(context))
        {
            // Reads the shared Utility.cameraDevice attributes rather than this class's deviceAttr
            // field. loadDeviceAttr below fills that object and also stores it into the field.
            DeviceAttr da = Utility.cameraDevice.deviceAttr;
            String versionPackageName = da.getVersionPackageName();
            if (versionPackageName == null)
            {
                // The device attributes are loaded on demand. loadDeviceAttr fills da in place, so
                // the name can be read again right after.
                String url = deviceIp;
                loadDeviceAttr(url, da);
                versionPackageName = da.getVersionPackageName();
            }
            // A package name containing "GPS" turns GPS mode on. A null name, as left by a failed
            // attribute fetch, or any other name turns it off.
            if (versionPackageName != null && versionPackageName.contains("GPS"))
            {
                CameraUtils.setGpsMode(context, true);
                g_2.l("BelbeFenProtocol", "设置成GPS模式 " + versionPackageName);
            }
            else
            {
                CameraUtils.setGpsMode(context, false);
                g_2.l("BelbeFenProtocol", "不是GPS模式 " + versionPackageName);
            }
        }
        int status = 0;
        return status;
    }

    @Override
    public final String getGpsFileName(String str)
    {
        // Appends the GPS track extension, so "X" becomes "X.TXT". searchFiles builds its GPS file
        // names the same way, from the name without its extension.
        return str + ".TXT";
    }

    // 本地存放路径：.../download/belbeFen/设备目录/单双路/存储盘/文件类型
    @Override
    public final String getLocalDownloadPath(String mode, String fileTypeTag, String storageTag)
    {
        // For mode double_front, storage emmc_sd and type event the result is <filesDir>/<app
        // name>/download/belbeFen/<device folder>/double_front/emmc_sd/event. It returns null when
        // external storage is not mounted or there is no context, even though the path lies under
        // the internal files directory.
        g_2.l("BelbeFenProtocol", "获取本地路径 " + mode + " fileTypeTag " + fileTypeTag + " storageTag " + storageTag);
        if (!Environment.getExternalStorageState().equals("mounted"))
        {
            return null;
        }
        if (context == null)
        {
            return null;
        }
        File filesDir = context.getFilesDir();
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(filesDir.getAbsolutePath());
        pathBuilder.append("/");
        pathBuilder.append(context.getString(R.string.aigz_app_name));
        pathBuilder.append("/download");
        pathBuilder.append("/belbeFen");
        pathBuilder.append("/");
        pathBuilder.append(CameraUtils.getDeviceFolder(context));
        pathBuilder.append("/");
        pathBuilder.append(mode);
        pathBuilder.append("/");
        pathBuilder.append(storageTag);
        pathBuilder.append("/");
        pathBuilder.append(fileTypeTag);
        g_2.l("BelbeFenProtocol", "获取本地路径 " + pathBuilder.toString());
        return pathBuilder.toString();
    }

    /**
     * MFront_after 双路
     * normal  event
     * emmc_sd 存储盘
     */
    @Override
    public int searchFiles(String deviceIp, String MFront_after, String normal, String emmc_sd, int start, int end, List<FileItem> listFileItem, int refresh)
    {
        g_2.l("BelbeFenProtocol", "获取指定目录下文件 " + MFront_after + " " + normal + " " + emmc_sd + " start " + start + " end " + end);
        /**
         * 双路模式
         *   1. 循环录像  front_norm  / back_norm
         *   2. 紧急录像  front_emr   / back_emr
         *   3. 照片录像  front_photo / back_photo
         *
         * 单路模式
         *   1. 循环录像  norm
         *   2. 紧急录像  emr
         *   3. 照片录像  photo
         */
        String dir = "";
        // Maps camera side and folder type to the device directory name. double_after with event
        // gives back_emr, and double_front with photo gives front_photo. Any other side, such as
        // single_front, uses the unprefixed names, and any folder type other than event or photo
        // falls back to the norm directory.
        if (MFront_after.equals("double_after"))
        {
            switch (normal)
            {
                case "event":
                    dir = "back_emr";
                    break;
                case "photo":
                    dir = "back_photo";
                    break;
                default:
                    dir = "back_norm";
                    break;
            }
        }
        else if (MFront_after.equals("double_front"))
        {
            switch (normal)
            {
                case "event":
                    dir = "front_emr";
                    break;
                case "photo":
                    dir = "front_photo";
                    break;
                default:
                    dir = "front_norm";
                    break;
            }
        }
        else
        {
            switch (normal)
            {
                case "event":
                    dir = "emr";
                    break;
                case "photo":
                    dir = "photo";
                    break;
                default:
                    dir = "norm";
                    break;
            }
        }

        int arrayLen = previewMode;

        // previewMode is part of the key, so single and dual lists never share a cache entry; for
        // example double_front_emmc_sd_normal_1.
        String keyCache = MFront_after + "_" + emmc_sd + "_" + normal + "_" + arrayLen;
        /**
         * mode  1  从缓存获取
         * mode  2  下拉刷新  -- 从记录仪获取
         * mode  3  加载更多  -- 从记录仪获取
         */
        if (refresh == 1)
        {
            // Mode 1 appends the cached list to whatever listFileItem already holds and returns
            // its size. A miss, null or empty, falls through to a full reload that clears both
            // caches the same way a pull-to-refresh does.
            List<FileItem> temp = listCache.get(keyCache);
            g_2.l("BelbeFenProtocol", "list 从缓存取出 " + listFileItem.size() + " key " + keyCache);
            if (temp != null && temp.size() > 0)
            {
                listFileItem.addAll(temp);
                g_2.l("BelbeFenProtocol", "数据来自缓存 " + temp.size());
                return listFileItem.size();
            }
            else
            {
                g_2.n("BelbeFenProtocol", temp == null ? "temp == null" : "temp.size() <= 0" + temp.size());
            }
        }
        g_2.l("BelbeFenProtocol", "数据来自记录仪");
        int pageStart;
        int pageEnd;
        // Pages are 50 entries wide, matching getPageSize. Refresh 1 and 2 restart at 0 and drop
        // every cached list and item. Refresh 3 resumes at readNum only when this key already has
        // a cached list, otherwise at 0. Any other refresh value requests start 0 and end 0.
        switch (refresh)
        {
            case 1:
            case 2:
                fileCache.clear();
                listCache.clear();
                g_2.l("BelbeFenProtocol", "2475245 下拉刷新,清空缓存");
                pageStart = 0;
                pageEnd = 50;
                break;
            case 3:
                int length = 0;
                if (listCache.get(keyCache) != null)
                {
                    length = readNum;
                }
                pageStart = length;
                pageEnd = pageStart + 50;
                g_2.l("BelbeFenProtocol", "2475245 加载更多，缓存有 " + length + " 个文件");
                break;
            default:
                pageStart = 0;
                pageEnd = 0;
                break;
        }
        String startStr = "";
        String endStr = "";
        startStr += pageStart;
        endStr += pageEnd;
        g_2.l("BelbeFenProtocol", "2475245 开始 " + pageStart + " 结束 " + endStr);
        String dirFileList = "http://%s%s/getdirfilelist.cgi?&-dir=%s&-start=%s&-end=%s";
        String url = String.format(dirFileList, deviceIp, "/cgi-bin/hisnet", dir, startStr, endStr);
        g_2.l("BelbeFenProtocol", " getDirFileList url:" + url);
        HttpResponse2 httpResponse2 = HttpClient.fetch(url);
        int ret = httpResponse2.statusCode;
        if (ret != 200)
        {
            // A 404 is retried by recursion after sleeping TIMEOUT ms, at most 3 times, and
            // mRetryNum counts the attempts across the recursive calls. Any other failure, or a
            // fourth 404, resets the counter and returns -1. An interrupt during the sleep is
            // rethrown as a RuntimeException.
            if (ret == 404 && mRetryNum < 3)
            {
                mRetryNum++;
                try
                {
                    // 找不到文件，睡一会儿再取
                    Thread.sleep(TIMEOUT);
                }
                catch (InterruptedException e)
                {
                    throw new RuntimeException(e);
                }
                return searchFiles(deviceIp, MFront_after, normal, emmc_sd, start, end, listFileItem, refresh);
            }
            mRetryNum = 0;
            return -1;
        }
        mRetryNum = 0;
        // readNum advances only after a successful fetch, so a failed load-more asks for the same
        // page again.
        readNum = pageEnd;
        g_2.l("BelbeFenProtocol", " httpResult.content : " + httpResponse2.content);
        List<String> fileList = new ArrayList<String>();
        String content = httpResponse2.content;
        // The body is a list of paths, each ending in ';'. Blank pieces are skipped and any text
        // after the last ';' is dropped: "a;b;;c" yields only a and b.
        int spaceBegin = 0;
        int colon = content.indexOf(";", spaceBegin);
        while (colon >= 0 && spaceBegin <= colon)
        {
            String file = content.substring(spaceBegin, colon).trim();
            spaceBegin = colon + 1;
            colon = content.indexOf(";", spaceBegin);
            if (file.length() == 0)
            {
                continue;
            }
            fileList.add(file);
        }
        // On the device path the caller's list is replaced here rather than extended.
        listFileItem.clear();

        for (String path : fileList)
        {
            FileItem fileInfo = new FileItem(); // 本地视频文件
            String name = SsidUtils.normalizeName(path);
            String local = getLocalDownloadPath(MFront_after, normal, emmc_sd);
            local += "/" + name;
            String fileHttpPath = path.replace("sd", "http://" + this.deviceIp + "/sd");
            // 取缩略图
            int dotIndex = fileHttpPath.lastIndexOf(".");
            String thmPath = fileHttpPath.substring(0, dotIndex) + ".THM";

            // 由文件名得到的时间
            long endTimeStamp = getTimeFromFileName(name);

            String gpsPath = FileUtils.getFileNameWithoutExtension(fileHttpPath) + ".TXT";
            // GPS tracks are always fetched from a fixed address and the GPSdata folder, whatever
            // deviceIp holds. They are saved in the same local directory as the video.
            String gpsDownloadPath = "http://192.168.0.1/sd//GPSdata/" + gpsPath;

            g_2.l("BelbeFenProtocol", " gps123 gpsFileName " + gpsPath + " downloadPath " + fileHttpPath + " gpsDownloadPath " + gpsDownloadPath);

            fileInfo.setVideoGpsFileName(gpsPath);             // GPS回放数据
            fileInfo.setVideoGpsHttpPath(gpsDownloadPath);
            fileInfo.setVideoGpsLocalPath(getLocalDownloadPath(MFront_after, normal, emmc_sd) + "/" + fileInfo.getVideoGpsFileName());

            fileInfo.setFileHttpPath(fileHttpPath);
            fileInfo.setFileLocalPath(local);                   // 下载路径

            fileInfo.setThmPath(thmPath);
            fileInfo.setEndTimeStamp(endTimeStamp);
            fileInfo.setEndTime(TimeUtil.format(endTimeStamp, null));
            fileInfo.setFileName(name);

            // Every file that is not a JPG is marked for transcoding. Its target path is the local
            // path with the extension text replaced by .mp4.
            if (null != name && !isPhoto(name))
            {
                // 需要转码
                String extension = FileUtils.getFileExtension(name);
                fileInfo.setNeedTranscoding(true);
                fileInfo.setTranscodePath(fileInfo.getFileLocalPath().replace(extension, ".mp4"));
            }
            // 将文件信息存放缓存

            g_2.l("BelbeFenProtocol", "缓存带有缩略图路径的 fileInfo " + fileInfo.getThmPath());

            // Keyed by the HTTP URL so getFileItem and getFileInfo can find the item from that
            // same URL later. Fetching the same file again overwrites the entry.
            fileCache.put(fileInfo.getFileHttpPath(), fileInfo);
            g_2.l("BelbeFenProtocol", "解析文件 " + fileInfo.toString());
            listFileItem.add(fileInfo);
        }
        // 下拉刷新,清除缓存
        if (start == 0)
        {
            // Only the field is reset here. The list cache is handled below under the key.
            tempList.clear();
        }
        // 将数据添加到缓存
        tempList.addAll(listFileItem);
        g_2.l("BelbeFenProtocol", " temp " + tempList.size());

        if (listFileItem.size() > 0)
        {
            // 去重复、排序，
            FileLogger.appendLog("BelbeFenProtocol", "获取文件数 " + listFileItem.size(), "logBackPlayList.txt");

            g_2.l("BelbeFenProtocol", "2475245 缓存list " + listFileItem.size() + " key " + keyCache);

            // 临时用来装数据，去重复后，加入listCache数据
            List<FileItem> tempList = listCache.get(keyCache);
            // This local tempList hides the field and holds this key's cached list. New items are
            // checked against it, and those not yet present are appended to it and become the
            // returned list.
            if (tempList == null)
            {
                g_2.l("BelbeFenProtocol", "2475245 之前缓存 0 ");
                tempList = new ArrayList<>();
            }
            else
            {
                g_2.l("BelbeFenProtocol", "2475245 之前缓存 " + tempList.size());
            }

            // 新数据去重复
            List<FileItem> tempN = new ArrayList<>();
            // Items are matched by file name only, and only against names cached before this page.
            // Two entries with the same name inside one page are both kept.
            for (FileItem fileItem : listFileItem)
            {
                boolean repeat = false;
                for (FileItem fileInfoT : tempList)
                {
                    if (fileInfoT.getFileName().equals(fileItem.getFileName()))
                    {
                        g_2.l("BelbeFenProtocol", "2475245 重复 ");
                        repeat = true;
                        break;
                    }
                }
                if (!repeat)
                {
                    tempN.add(fileItem);
                }
            }
            tempList.addAll(new ArrayList<>(tempN));

            // On load-more the caller receives only the new items, sorted latest first by
            // EndTimeComparator, while listCache keeps the full merged list. The returned count is
            // 0 when every item on the page was already cached. An empty page returns 0 without
            // touching listCache.
            listFileItem.clear();
            listFileItem.addAll(tempN);

            // 排序
            Collections.sort(listFileItem, new EndTimeComparator());
            g_2.l("BelbeFenProtocol", "2475245 现在缓存 " + tempList.size());
            listCache.put(keyCache, tempList);
            g_2.l("BelbeFenProtocol", "\n\n\n排序后:");
            for (FileItem info : listFileItem)
            {
                g_2.l("BelbeFenProtocol", "排序后:" + info.toString());
            }
            return listFileItem.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int getFileInfo(String filePath, String file, FileItem fileInfo)
    {
        // 获取指定文件名的文件的详细信息
        g_2.l("BelbeFenProtocol", "获取文件信息 file :" + file);
        String strUrl = "http://%s%s/getfileinfo.cgi?&-name=%s";
        String sFile = file.replace("http://" + deviceIp + "/", "");
        strUrl = String.format(strUrl, filePath, "/cgi-bin/hisnet", sFile);

        HashMap<String, String> result = new HashMap<>();

        // 返回一个map，里面包含了该文件的 size create time
        int ret = HttpClient.fetchMap(strUrl, result);

        // Requires the item to have been cached by an earlier searchFiles. An uncached URL returns
        // -1 even when the info request succeeded, and a failed request returns its code without
        // touching the cache.
        FileItem itemFromCache = getFileItem(file);
        int duration = -1;
        if (itemFromCache == null)
        {
            return -1;
        }
        if (ret != 0)
        {
            return ret;
        }

        // 构造文件信息
        String startTime = result.get("create");
        int fileSize = -1;
        try
        {
            // size is parsed before time, so a bad size leaves both at -1. Duration arrives in
            // milliseconds and is stored as duration / 1000 + 1: 61500 becomes 62, and the -1
            // fallback becomes 1 through integer division.
            fileSize = Integer.parseInt(result.get("size"));
            duration = Integer.parseInt(result.get("time"));
        }
        catch (NumberFormatException e)
        {
            WarningLogLines.appendAndWarn(android.support.v4.media.LogMessages.startMessage("文件大小转换错误 "), result.get("size"), "BelbeFenProtocol");
        }
        // 更新缓存信息
        itemFromCache.setStartTimeStamp(DateUtil.parse(startTime, "yyyy/MM/dd HH:mm:ss"));
        itemFromCache.setStartTime(startTime);
        itemFromCache.setDuration(duration / 1000 + 1);
        itemFromCache.setFileSize(fileSize);
        // 从缓存拿总的文件信息
        itemFromCache.copy(fileInfo);
        return ret;
    }

    @Override
    public boolean isDeviceLogSupported()
    {
        // Device logs count as supported when any capability has action type 9. The first match
        // returns true.
        for (CommCapability type : commCapabilityManager.buildCapabilities())
        {
            if (type.getActionType() == 9)
            {
                g_2.l("BelbeFenProtocol", "设备日志 匹配到了 " + type.getTitle());
                return true;
            }
            else
            {
                g_2.l("BelbeFenProtocol", "设备日志 " + type.getTitle() + " ActionType " + type.getActionType());
            }
        }
        g_2.l("BelbeFenProtocol", "设备日志 没有找到");
        return false;
    }

    // 下载设备日志到 savePath/DevLog/设备目录 下
    @Override
    public final boolean downloadDeviceLog(String savePath)
    {
        String url = String.format("http://%s%s/getlogfilelist.cgi?", deviceIp, "/cgi-bin/hisnet");
        HttpResponse2 httpResult = HttpClient.fetch(url);
        if (httpResult.statusCode == 200)
        {
            String content = httpResult.content;
            if (content == null || content.equals(""))
            {
                g_2.n("BelbeFenProtocol", "设备日志 httpResult.content == null is empty");
                return false;
            }
            androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("设备日志 httpResult.content:"), httpResult.content, "BelbeFenProtocol");
            String[] logFiles = httpResult.content.split(";");
            for (String logFile : logFiles)
            {
                String logUrl = "http://192.168.0.1" + logFile;
                String separator = File.separator;
                String localPath = savePath + separator + "DevLog" + separator + CameraUtils.getDeviceFolder(context) + separator + FileUtils.getFileName(logUrl);
                FileUtils.downloadFile(logUrl, localPath, new LogDownloadCallback(), 16000);
            }
        }
        return true;
    }

    @Override
    public FileItem getFileItem(String mHttpPath)
    {
        SettingItemsAndLog.logConcat("缩略图 从缓存获取文件信息 key ", mHttpPath, "BelbeFenProtocol");
        // The key must be the full URL exactly as searchFiles stored it. A miss returns null,
        // which also happens for every item after a refresh has cleared the cache.
        FileItem result = fileCache.get(mHttpPath);
        if (result == null)
        {
            g_2.n("BelbeFenProtocol", "缩略图 从缓存获取文件信息失败 key " + mHttpPath);
        }
        return result;
    }

    @Override
    public int loadSdInfo(String deviceIp, SdInfo sdInfo)
    {
        // The member copy is cleared before the request, and only after all fields are filled is
        // it copied into the caller's sdInfo. Any -1 return therefore leaves the caller's object
        // as it was.
        if (this.sdInfo == null)
        {
            this.sdInfo = new SdInfo();
        }
        // 先清空 避免之前的数据干扰
        this.sdInfo.clear();
        String url = String.format("http://%s%s/getsdstatus.cgi?", deviceIp, "/cgi-bin/hisnet");
        TreeMap<String, String> errInfo = new TreeMap<>();
        int ret = HttpClient.fetchMap(url, errInfo);
        // Only -1 counts as failure here. Other nonzero codes go on to read whatever keys the map
        // received.
        if (-1 == ret)
        {
            g_2.n("BelbeFenProtocol", "Common.FAILURE == ret");
            return -1;
        }
        String state = errInfo.get("sdstatus");
        String free = errInfo.get("sdfreespace");
        String total = errInfo.get("sdtotalspace");
        String partitionnum = errInfo.get("partitionnum");

        g_2.l("BelbeFenProtocol", "sd卡 state = " + state + ", free = " + free + ", total = " + total);

        // The device status is remapped: "0" gives 2, "1" gives 0 and "4" gives 3. Any other
        // status also gives 3, but the method returns -1 before reading the sizes.
        switch (state)
        {
            case "0":
                this.sdInfo.setSdState(2);
                break;
            case "1":
                this.sdInfo.setSdState(0);
                break;
            case "4":
                this.sdInfo.setSdState(3);
                break;
            default:
                this.sdInfo.setSdState(3);
                return -1;
        }

        if (total != null)
        {
            // Sizes arrive as text such as "1024 MB". The suffix is removed before parsing, and a
            // missing key stores -1.
            int sdtotal = Integer.parseInt(total.replace(" MB", ""));
            this.sdInfo.setSdtotalspace(sdtotal);
        }
        else
        {
            this.sdInfo.setSdtotalspace(-1);
        }

        if (free != null)
        {
            int sdfree = Integer.parseInt(free.replace(" MB", ""));
            this.sdInfo.setSdfreespace(sdfree);
        }
        else
        {
            this.sdInfo.setSdfreespace(-1);
        }

        // State 0 with zero free space is reported as state 1.
        if (this.sdInfo.getSdState() == 0 && free != null && free.replace(" MB", "").equals("0"))
        {
            this.sdInfo.setSdState(1);
        }

        if (partitionnum != null)
        {
            this.sdInfo.setPartitionnum(Integer.parseInt(partitionnum));
        }
        else
        {
            this.sdInfo.setPartitionnum(-1);
        }

        this.sdInfo.copy(sdInfo);
        return 0;
    }

    @Override
    public final String getEmmcPromptKey()
    {
        return null;
    }

    @Override
    public final String getBaseUrl(String host)
    {
        String url = "http://" + host + "/";
        return url;
    }

    @Override
    public final int exitPlayback()
    {
        return 0;
    }

    // 删除文件
    @Override
    public final int deleteFile(String currentHostName, String path_upper_case)
    {
        String url = "http://%s%s/deletefile.cgi?&-name=%s";
        String sFilePath = path_upper_case.replace("http://" + deviceIp + "/", "");
        url = String.format(url, currentHostName, "/cgi-bin/hisnet", sFilePath);
        return HttpClient.sendCommand(url);
    }

    @Override
    public final int getPageSize()
    {
        // Matches the 50-entry page width that searchFiles requests.
        return 50;
    }

    @Override
    public int getCameraType()
    {
        // Returns the value loadDeviceAttr derives from the package name, or the value
        // setCameraType last set.
        return previewMode;
    }

    @Override
    public List<FileDir> getFileDirs()
    {
        List<FileDir> listFileDir = new ArrayList<>();
        FileDir fileDir = new FileDir();
        // The dirName values normal, event and photo are the folder types that searchFiles maps to
        // device directories. Without a context, fixed labels are used instead of string
        // resources.
        String normal = context == null ? "正常" : context.getString(R.string.norm);
        fileDir.setDirNoteName(normal);
        fileDir.setDirName("normal");
        fileDir.setNum(1);
        fileDir.setDownloadDirName("normal");
        fileDir.setSelected(true);

        FileDir fileDirEmr = new FileDir();
        String emergency = context == null ? "紧急" : context.getString(R.string.emr);
        fileDirEmr.setDirNoteName(emergency);
        fileDirEmr.setDirName("event");
        fileDirEmr.setNum(2);
        fileDirEmr.setDownloadDirName("event");
        fileDirEmr.setSelected(false);

        FileDir fileDirPhoto = new FileDir();
        String photo = context == null ? "照片" : context.getString(R.string.photo);
        fileDirPhoto.setDirNoteName(photo);
        fileDirPhoto.setDirName("photo");
        fileDirPhoto.setNum(3);
        fileDirPhoto.setDownloadDirName("photo");
        fileDirPhoto.setSelected(false);

        listFileDir.add(fileDir);
        listFileDir.add(fileDirEmr);
        listFileDir.add(fileDirPhoto);

        return listFileDir;
    }

    @Override
    public List<FileDir> listDirs(boolean isBackPlay)
    {
        List<FileDir> mFileDirs = new ArrayList<>();
        int arrayLen = previewMode;
        // Any previewMode other than 1 yields only single_front. Mode 1 yields double_front and
        // double_after, the side names that searchFiles maps to front and back directories.
        // isBackPlay is not consulted.
        if (arrayLen != 1)
        {
            FileDir fileDirN0 = new FileDir();
            String front = context == null ? "前视" : context.getString(R.string.front_sensor);
            fileDirN0.setDirNoteName(front);
            fileDirN0.setDirName("single_front");
            fileDirN0.setNum(1);
            fileDirN0.setDownloadDirName("single_front");
            fileDirN0.setSelected(true);
            mFileDirs.add(fileDirN0);
        }
        else
        {
            FileDir fileDirN0 = new FileDir();
            String front = context == null ? "前视" : context.getString(R.string.front_sensor);
            fileDirN0.setDirNoteName(front);
            fileDirN0.setDirName("double_front");
            fileDirN0.setNum(1);
            fileDirN0.setDownloadDirName("double_front");
            fileDirN0.setSelected(true);
            FileDir fileDirN1 = new FileDir();
            String after = context == null ? "后视" : context.getString(R.string.back_sensor);
            fileDirN1.setDirNoteName(after);
            fileDirN1.setDirName("double_after");
            fileDirN1.setNum(2);
            fileDirN1.setDownloadDirName("double_after");
            fileDirN1.setSelected(false);
            mFileDirs.add(fileDirN0);
            mFileDirs.add(fileDirN1);
        }
        return mFileDirs;
    }

    @Override
    public List getStorageDirs()
    {
        List<FileDir> mFileDirs_un_change = new ArrayList<>();
        FileDir fileDirUser = new FileDir();
        // The only storage entry, emmc_sd, becomes the storage tag in cache keys and local paths.
        String sdCard = context == null ? "" : context.getString(R.string.external_storage);
        fileDirUser.setDirNoteName(sdCard);
        fileDirUser.setDirName("emmc_sd");
        fileDirUser.setNum(1);
        fileDirUser.setDownloadDirName("emmc_sd");
        fileDirUser.setSelected(false);
        mFileDirs_un_change.add(fileDirUser);

        return mFileDirs_un_change;
    }

    @Override
    public final String getDownloadDir()
    {
        return "download";
    }

    @Override
    public String getProtocolName()
    {
        return "BelbeFen";
    }

    @Override
    public final String fetchText(String url)
    {
        String host = null;
        HttpResponse2 httpResult = HttpClient.fetch(url);
        // Returns the body for every status except -1, so the body of an error reply is returned
        // as well.
        if (httpResult.statusCode != -1)
        {
            host = httpResult.content;
        }
        return host;
    }

    @Override
    public String getSpeechActivationUrl(String currentHostName)
    {
        String url = "http://%s%s/getspeechurl.cgi?";
        url = String.format(url, currentHostName, "/cgi-bin/hisnet");
        String key = "url";
        String speechUrl = HttpClient.fetchValue(url, key);
        return speechUrl;
    }

    @Override
    public final List<PreviewToggleInfo> getPreviewList()
    {
        List<PreviewToggleInfo> listPreview = new ArrayList<PreviewToggleInfo>();
        // Mode 0 gives one stream, /livestream/1 on port 554, with an empty description. Mode 1
        // labels that stream as the front view and adds /livestream/2 as the rear view. Any other
        // mode gives an empty list.
        switch (previewMode)
        {
            case 0:
                PreviewToggleInfo previewInfo_1 = new PreviewToggleInfo();
                previewInfo_1.setRtsp("rtsp://" + deviceIp + ":554/livestream/1");
                previewInfo_1.setDesc("");
                listPreview.add(previewInfo_1);
                break;
            case 1:
                PreviewToggleInfo previewInfo = new PreviewToggleInfo();
                previewInfo.setRtsp("rtsp://" + deviceIp + ":554/livestream/1");

                String before = context == null ? "前视" : context.getString(R.string.front_sensor);
                previewInfo.setDesc(before);

                PreviewToggleInfo previewInfo2 = new PreviewToggleInfo();
                previewInfo2.setRtsp("rtsp://" + deviceIp + ":554/livestream/2");
                String after = context == null ? "后视" : context.getString(R.string.back_sensor);
                previewInfo2.setDesc(after);

                listPreview.add(previewInfo);
                listPreview.add(previewInfo2);
                break;
        }
        return listPreview;
    }

    @Override
    public final int selectChannel(int chn)
    {
        return 0;
    }

    @Override
    public int setSettingValue(String hostName, String model, String type, String value)
    {
        // The parameter type chooses the endpoint: 1 sends to setcamparam with the workmode, 2
        // sends to setcommparam. The raw value is what goes to the device; valueNote is only the
        // text stored on the capability after a successful command.
        int type_key = resolveParamType(type);
        g_2.l("BelbeFenProtocol", "setParameter type " + type + " value " + value);
        String valueNote = null;
        if (value != null)
        {
            // On the isGuoKe path the note is the capability's current value, read before the new
            // value is stored.
            if (AppSettings.isGuoKe(deviceAttr))
            {
                CommCapability capability = commCapabilityManager.findByKey(type);
                valueNote = capability.getValue();
            }
            else
            {
                SettingItemsAndLog.logConcat("getServerLanguage ", value, "BelbeFenProtocol");
                // Otherwise display text is turned into the device token, the reverse of
                // getLocalLanguage. The mute string gives MUTE, min3 gives 3MIN, and the low-fps
                // and voltage labels give 0 to 3. Unknown text passes through unchanged, and a
                // null value leaves valueNote null.
                if (value.equals(context.getString(R.string.mute)))
                {
                    valueNote = "MUTE";
                }
                else if (value.equals(context.getString(R.string.off)))
                {
                    valueNote = "OFF";
                }
                else if (value.equals(context.getString(R.string.none)))
                {
                    valueNote = "NONE";
                }
                else if (value.equals(context.getString(R.string.low)))
                {
                    valueNote = "LOW";
                }
                else if (value.equals(context.getString(R.string.middle)))
                {
                    valueNote = "MIDDLE";
                }
                else if (value.equals(context.getString(R.string.high)))
                {
                    valueNote = "HIGH";
                }
                else if (value.equals(context.getString(R.string.min1)))
                {
                    valueNote = "1MIN";
                }
                else if (value.equals(context.getString(R.string.min3)))
                {
                    valueNote = "3MIN";
                }
                else if (value.equals(context.getString(R.string.min5)))
                {
                    valueNote = "5MIN";
                }
                else if (value.equals(context.getString(R.string.low_fps_min15)) || value.equals(context.getString(R.string.low_11_8v)))
                {
                    valueNote = "0";
                }
                else if (value.equals(context.getString(R.string.low_fps_hour12)) || value.equals(context.getString(R.string.middle_12v)))
                {
                    valueNote = "1";
                }
                else if (value.equals(context.getString(R.string.low_fps_hour24)) || value.equals(context.getString(R.string.high_12_2v)))
                {
                    valueNote = "2";
                }
                else if (value.equals(context.getString(R.string.low_fps_hour48)))
                {
                    valueNote = "3";
                }
                else if (value.equals(context.getString(R.string.list_volume)))
                {
                    valueNote = "MUTE,LOW,MIDDLE,HIGH";
                }
                else if (value.equals(context.getString(R.string.list_gsensor)))
                {
                    valueNote = "OFF,LOW,MIDDLE,HIGH";
                }
                else if (value.equals(context.getString(R.string.list_antiflicker)))
                {
                    valueNote = "NONE,50,60";
                }
                else if (value.equals(context.getString(R.string.list_rec_split_time)))
                {
                    valueNote = "1MIN,3MIN,5MIN";
                }
                else if (value.equals(context.getString(R.string.list_low_fps_rec_time)))
                {
                    valueNote = "0,1,2,3";
                }
                else if (value.equals(context.getString(R.string.list_low_voltage_protection_parameters)))
                {
                    valueNote = "0,1,2";
                }
                else if (value.equals(context.getString(R.string.list_audio)) || value.equals(context.getString(R.string.list_low_fps_rec)))
                {
                    valueNote = "0,1";
                }
                else
                {
                    valueNote = value;
                }
            }
        }
        String url1 = null;
        switch (type_key)
        {
            case 2:
                url1 = "http://%s%s/setcommparam.cgi?&-type=%s&-value=%s";
                url1 = String.format(url1, hostName, "/cgi-bin/hisnet", type, value);
                break;
            // MIRROR  FLIP 等工作模式下的配置
            case 1:
                url1 = "http://%s%s/setcamparam.cgi?&-workmode=%s&-type=%s&-value=%s";
                url1 = String.format(url1, hostName, "/cgi-bin/hisnet", model, type, value);
                break;
            default:
                break;
        }
        int ret = HttpClient.sendCommand(url1);
        NumberedStrings.logWithNumber("设置某个设置的值 ret ", ret, "BelbeFenProtocol");
        // The capability is updated only when the command returns 0 and a capability with that key
        // exists. The outcome is appended to logSettings.txt in either case.
        CommCapability capability = commCapabilityManager.findByKey(type);
        String logSucc;
        if (ret == 0 && capability != null)
        {
            capability.setNoteValue(valueNote);
            capability.setValue(value);
            logSucc = "设置 key " + type + " value " + value + " 成功 ";
        }
        else
        {
            logSucc = "设置 key " + type + " value " + value + " 失败 ret " + ret;
        }
        FileLogger.appendLog("BelbeFenProtocol", logSucc, "logSettings.txt");
        return ret;
    }

    @Override
    public final int registerClient(String currentHostName, String ip)
    {
        String url = String.format("http://%s%s/client.cgi?&-operation=register&-ip=%s", currentHostName, "/cgi-bin/hisnet", ip);
        int ret = HttpClient.sendCommand(url);
        // Only -2222 is logged as failure. The raw code is returned in every case.
        androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("心跳注册"), ret != -2222 ? "成功" : "失败", "BelbeFenProtocol");
        return ret;
    }

    @Override
    public final int setWifiKey(String ip, String ssid)
    {
        String url = "http://%s%s/setwifi.cgi?&-wifikey=%s";
        // The key is encoded with Uri.encode so that reserved characters survive inside the query
        // string.
        url = String.format(url, ip, "/cgi-bin/hisnet", Uri.encode(ssid));
        return HttpClient.sendCommand(url);
    }

    @Override
    public void reboot()
    {

    }

    @Override
    public final void restartWifi()
    {

    }

    @Override
    public final boolean isNotVideo(String response)
    {
        // Counts as video only for the endings .MP4, .mp4, .LRV, .MOV and .mov. A lowercase .lrv,
        // like any other name, counts as not video.
        if (response.endsWith(".MP4") || response.endsWith(".MP4".toLowerCase()) || response.endsWith(".LRV") || response.endsWith(".MOV") || response.endsWith(".MOV".toLowerCase()))
        {
            return false;
        }
        return true;
    }

    // 读取 AUDIO 参数，"1" 或 "ON" 时为开启
    @Override
    public Boolean isAudioRecordingOn(String currentHostName)
    {
        Boolean opState;

        String url = String.format("http://%s%s/getcommparam.cgi?&-type=AUDIO", currentHostName, "/cgi-bin/hisnet");
        // A missing value gives false.
        String state = HttpClient.fetchValue(url, "value");
        if (state == null)
        {
            opState = false;
        }
        else
        {
            opState = state.equals("1") || state.equals("ON");
        }
        return opState;
    }

    @Override
    public final String getSdPromptKey(String currentHostName)
    {
        return HttpClient.fetchValue(String.format("http://%s%s/getsdpromptinfo.cgi?", currentHostName, "/cgi-bin/hisnet"), "sdPromptDesc");
    }

    @Override
    public final ArrayList<CommCapability> getCapabilities()
    {
        return commCapabilityManager.buildCapabilities();
    }

    @Override
    public final String getWorkMode(String currentHostName)
    {
        return HttpClient.fetchValue(String.format("http://%s%s/getworkmode.cgi?", currentHostName, "/cgi-bin/hisnet"), "workmode");
    }

    // SPEECH 参数："0"、"1"、"2" 对应 0、1、2，其它为 -1
    @Override
    public final int getSpeechState(String currentHostName)
    {
        String url = String.format("http://%s%s/getcommparam.cgi?&-type=SPEECH", currentHostName, "/cgi-bin/hisnet");
        // A missing reply also gives -1.
        String state = HttpClient.fetchValue(url, "value");
        int speechState = -1;
        if (state != null)
        {
            switch (state)
            {
                case "0":
                    speechState = 0;
                    break;
                case "1":
                    speechState = 1;
                    break;
                case "2":
                    speechState = 2;
                    break;
                default:
                    speechState = -1;
                    break;
            }
        }
        return speechState;
    }

    @Override
    public int enterPlayback()
    {
        return 0;
    }

    @Override
    public int enterSettings()
    {
        return 0;
    }

    @Override
    public final PlayerInfo getPlayerInfo()
    {
        PlayerInfo info = new PlayerInfo();
        // These player choices and ranges are fixed and do not depend on the connected device.
        info.setDefultHttpPlayer(6);
        info.setHttpRange(new int[] {3, 6});
        info.setDefultLocalPlayer(5);
        info.setLocalRange(new int[] {5, 2, 3});
        return info;
    }

    /**
     * 从服务器上的路径获取文件名
     */
    @Override
    public String getCacheKey(String mProductName)
    {
        if (TextUtils.isEmpty(mProductName))
        {
            return null;
        }
        // Returns the text after the last character with code 47. When there is none, lastIndexOf
        // gives -1 and the whole string is returned. Empty or null input gives null.
        return mProductName.substring(mProductName.lastIndexOf(47) + 1, mProductName.length());
    }

    @Override
    public int exitSettings()
    {
        return 0;
    }

    @Override
    public final int unregisterClient(String currentHostName, String username)
    {
        String url = "http://%s%s/client.cgi?&-operation=unregister&-ip=%s";
        url = String.format(url, currentHostName, "/cgi-bin/hisnet", username);
        return HttpClient.sendCommand(url);
    }

    @Override
    public final int loadDeviceAttr(String currentHostName, DeviceAttr deviceAttr)
    {
        // A null target returns -1 before any request, and previewMode is not saved in that case.
        if (deviceAttr == null)
        {
            return -1;
        }
        String oCmd = "http://%s%s/getdeviceattr.cgi?";
        int ver = 0;
        String cmd = String.format(oCmd, currentHostName, "/cgi-bin/hisnet");
        g_2.l("BelbeFenProtocol", "获取设备信息 " + cmd);
        HashMap<String, String> deviceMsg = new HashMap<>();

        int ret = HttpClient.fetchMap(cmd, deviceMsg);
        if (ret == 0)
        {
            g_2.l("BelbeFenProtocol", "设备信息 " + deviceMsg.toString());
            String softVersion = deviceMsg.get("softversion");
            String boardVersion = deviceMsg.get("boardversion");
            String modelName = deviceMsg.get("model");
            String product = deviceMsg.get("product");
            // An empty product or GNR is stored as general.
            if (TextUtils.isEmpty(product) || Objects.equals(product, "GNR"))
            {
                product = "general";
            }

            String verStr = softVersion.substring(0, 7);
            verStr = verStr.replace(".", "");
            try
            {
                ver = Integer.parseInt(verStr);
            }
            catch (Exception e)
            {
            }
            deviceAttr.setModel(modelName);
            deviceAttr.setProduct(product);
            deviceAttr.setVersionCode(ver);
            deviceAttr.setVersionName(softVersion);

            // These two models store the model name as package name; all others store
            // boardversion. handshake looks for "GPS" in this value.
            if (modelName.equals("Hi3518EV300-CARRECORDER-GC2053-NONESCREEN") || modelName.equals("Hi3518EV300-CARRECORDER-IMX307-NONESCREEN"))
            {
                deviceAttr.setVersionPackageName(modelName);
            }
            else
            {
                deviceAttr.setVersionPackageName(boardVersion);
            }
            // As fvDvr's factory name does, a package naming "dual" is a camera with a rear sensor.
            previewMode = deviceAttr.getVersionPackageName() != null && deviceAttr.getVersionPackageName().contains("dual") ? 1 : 0;

            this.deviceAttr = deviceAttr;
            g_2.l("BelbeFenProtocol", "234634 mDeviceAttr ");
        }
        // Saved whenever the target is non-null, so a failed fetch stores the previous previewMode
        // unchanged.
        CameraUtils.saveMode(context, previewMode);

        return ret;
    }

    /**
     * 使用的HI3760V200设备，不使用分辨率概念，
     * 录像分辨率 Rec_Resolution：前视 1920x1080,1280x720，后视1280x720
     * 预览分辨率 Preview_Resolution:前视 1280x720，后视 640x480
     *
     * */

    @Override
    public int[] getResolutions()
    {
        // Returns fixed values, whatever the device or previewMode.
        int[] resultion = new int[4];
        resultion[0] = 16;
        resultion[1] = 9;
        resultion[2] = 16;
        resultion[3] = 9;
        return resultion;
    }

    @Override
    public int getStreamModel()
    {
        return 0;
    }

    @Override
    public void setCameraType(int channel)
    {
        // Changes the cache key, directory list and preview streams that depend on previewMode.
        // The device is not contacted.
        previewMode = channel;
    }

    @Override
    public int setWorkMode(String str)
    {
        String url = "http://%s%s/setworkmode.cgi?&-workmode=%s";
        // Always sends to this.deviceIp; there is no host argument.
        url = String.format(url, deviceIp, "/cgi-bin/hisnet", str);
        return HttpClient.sendCommand(url);
    }

    @Override
    public final boolean isStorageInfoSupported()
    {
        return true;
    }

    @Override
    public final String loadSettingsMenu()
    {
        g_2.l("BelbeFenProtocol", "778899 获取所有参数的选项 ");
        // Off the isGuoKe path no request is made. setdata, which is still null unless an earlier
        // isGuoKe call filled it, goes to parseItemXml and the method returns null.
        if (!AppSettings.isGuoKe(deviceAttr))
        {
            // 不是国科，就是海思
            FileLogger.appendLog("BelbeFenProtocol", "不是国科，是海思，不获取设备列表\n " + setdata, "logSettings.txt");
            commCapabilityManager.parseItemXml(setdata, deviceAttr);
            return null;
        }
        {
            String url123 = "http://192.168.0.1/app/bin/cammenu.xml";
            HttpResponse2 data = HttpClient.fetch(url123);
            if (data.statusCode != 200)
            {
                return null;  // 获取设置项的值失败，返回空
            }

            if (TextUtils.isEmpty(data.content))
            {
                g_2.n("BelbeFenProtocol", "获取参数的选项 失败 result.content 为空");
                return null;  // 获取设置项的值失败，返回空
            }
            try
            {
                // /camera is declared an array path so the converter yields a JSONArray even when
                // the menu has a single camera element. On a parse error setdata keeps its earlier
                // value, which is then parsed and returned below.
                JsonParser.XmlRequest request = new JsonParser.XmlRequest(data.content);
                request.arrayPaths.add("/camera");
                setdata = new JsonParser(request).json.getJSONArray("camera");
                g_2.m("获取所有参数的选项 XmlToJson " + setdata.toString());
            }
            catch (Exception e)
            {
                androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("获取所有参数的选项 JSON 解析出错 "), data.content, "BelbeFenProtocol");
            }
            if (setdata != null)
            {
                g_2.l("BelbeFenProtocol", "234634 setdata ");
                FileLogger.appendLog("BelbeFenProtocol", "获取设置列表\n " + setdata, "logSettings.txt");

                commCapabilityManager.parseItemXml(setdata, deviceAttr);
                return setdata.toString();
            }
        }
        return null;
    }

    // 1：工作模式下的配置，2：系统级配置
    public final int resolveParamType(String key)
    {
        // The seven listed keys are per-workmode settings. Every other key, including unknown
        // ones, is system level, so the value is always 1 or 2.
        int type = 0;
        switch (key)
        {
            case "MIRROR":
            case "MEDIAMODE":
            case "ANTIFLICKER":
            case "FLIP":
            case "MD_SENSITIVITY":
            case "Rec_Split_Time":
            case "ENC_PAYLOAD_TYPE":
                type = 1;
                break;
            default:
                type = 2;
        }
        return type;
    }

    // 由文件名中的时间得到时间戳
    @Override
    public final long getTimeFromFileName(String name)
    {
        SettingItemsAndLog.logConcat("转时间之前:", name, "112244");

        // name 是文件名
        if (name == null || name.length() < 20)
        {
            return 0;
        }
        // Names shorter than 20 characters have already returned 0. The first 17 characters must
        // match yyyy_MM_dd_HHmmss, parsed in the default time zone; the rest of the name is
        // ignored, and a mismatch also gives 0.
        String videoTime = name.substring(0, 17);
        g_2.l("112244", "videoTime:" + videoTime);
        DateFormat df = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
        Date date;
        try
        {
            date = df.parse(videoTime);
            long time = date.getTime();
            g_2.l("112244", "转时间之后:" + TimeUtil.format(time, null));
            return time;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int setTimeOfDay(GregorianCalendar calNow)
    {
        return -1;
    }

    @Override
    public final int setDate(GregorianCalendar calNow)
    {
        return -1;
    }

    @Override
    public int loadWorkState(String currentHostName, Map<String, String> params)
    {
        String url = String.format("http://%s%s/getworkstate.cgi?", currentHostName, "/cgi-bin/hisnet");
        return HttpClient.fetchMap(url, params);
    }

    @Override
    public final int copyToSdCard(String currentHostName, Map<String, String> params)
    {
        return 0;
    }

    @Override
    public int sendSpeechActivationBody(String currentHostName, String password)
    {
        String arg = "http://%s%s/setspeechbody.cgi?&-body=%s";
        String bodyUrl = String.format(arg, currentHostName, "/cgi-bin/hisnet", password);
        g_2.l("BelbeFenProtocol", "SpeechActivateId " + bodyUrl);
        int setPasswordRet = HttpClient.sendCommand(bodyUrl);
        return setPasswordRet;
    }

    @Override
    public int setDateTime(String hostName, GregorianCalendar now)
    {
        // Builds a 14-digit yyyyMMddHHmmss value. Calendar months start at 0, hence the +1, and
        // %02d pads single digits, so a month field of 0 is sent as 01.
        String url = "http://%s%s/setsystime.cgi?&-time=%04d%02d%02d%02d%02d%02d";

        url = String.format(url, hostName, "/cgi-bin/hisnet", now.get(Calendar.YEAR), (now.get(Calendar.MONTH) + 1)
                , now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));

        return HttpClient.sendCommand(url);
    }

    @Override
    public int setWifiName(String currentHostName)
    {
        return 0;
    }

    @Override
    public final int getCurrentCameraId(String currentHostName)
    {
        return 0;
    }

    @Override
    public int setWifiNameAndKey(String deviceIp, String ssid, String password)
    {
        String url = "http://%s%s/setwifi.cgi?&-wifissid=%s&-wifikey=%s";
        url = String.format(url, deviceIp, "/cgi-bin/hisnet", Uri.encode(ssid), Uri.encode(password));
        int ret = HttpClient.sendCommand(url);
        return ret;
    }

    @Override
    public final int loadEmmcInfo(SdInfo req)
    {
        return 0;
    }

    @Override
    public final int formatSdCard(String currentHostName)
    {
        HashMap<String, String> result = new HashMap<>();
        // The format command goes through fetchMap and its return code is passed back; the parsed
        // map is not used.
        int ret = HttpClient.fetchMap(String.format("http://%s%s/sdcommand.cgi?&-format", currentHostName, "/cgi-bin/hisnet"), result);
        return ret;
    }

    @Override
    public final boolean isGlonassSatelliteMessage(String bound_device)
    {
        if (bound_device == null)
        {
            return false;
        }
        // Any text that passes this check also passes isGpsSatelliteMessage, which tests only for
        // msgid and staellite.
        return bound_device.contains("msgid") && bound_device.contains("glonass_staellite");
    }

    @Override
    public final boolean isConnected()
    {
        boolean bResult = true;
        // Uses the addresses in Utility.cameraDevice, not this.deviceIp. An empty or null device
        // address fails without sending anything.
        String serverIp = Utility.cameraDevice.deviceIp;

        if (serverIp == null || serverIp.equals(""))
        {
            return false;
        }

        int ret;

        String oCmd = "http://%s%s/checkconnect.cgi?&-ip=%s";
        // The serial number is sent as the ip parameter. Only -2222 marks the check as failed;
        // every other code counts as connected.
        oCmd = String.format(oCmd, Utility.cameraDevice.deviceIp, "/cgi-bin/hisnet", Utility.cameraDevice.serialNumber);
        ret = HttpClient.sendCommand(oCmd);

        if (ret == -2222)
        {
            bResult = false;
        }
        g_2.l("BelbeFenProtocol", (!bResult ? "发送心跳失败 " : "发送心跳成功 ") + ret);
        return bResult;
    }

    // 拍照
    @Override
    public CommandResult takePhoto(String currentHostName)
    {
        CommandResult result = new CommandResult();
        String cmd = String.format("http://%s%s/workmodecmd.cgi?&-cmd=trigger", currentHostName, "/cgi-bin/hisnet");
        HttpResponse2 httpResult = HttpClient.fetch(cmd);
        if (httpResult.statusCode == 200)
        {
            androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("拍照结果:"), httpResult.content, "BelbeFenProtocol");
            // A 200 reply counts as success only if its body contains Success. Otherwise, and for
            // every status other than 200, code is -1.
            if (httpResult.content == null || !httpResult.content.contains("Success"))
            {
                result.code = -1;
                return result;
            }
            result.code = 0;
            return result;
        }
        result.code = -1;
        if (httpResult.statusCode == -1)
        {
            return result;
        }
        else
        {
            try
            {
                int indexOfKuo = httpResult.content.lastIndexOf("\"");
                Integer.parseInt(httpResult.content.substring(15, indexOfKuo));
            }
            catch (Exception e)
            {

            }
            return result;
        }
    }

    @Override
    public CommandResult setRecording(String currentHostName, String filePath)
    {
        CommandResult result = new CommandResult();
        String cmd = String.format("http://%s%s/workmodecmd.cgi?&-cmd=%s", currentHostName, "/cgi-bin/hisnet", filePath);
        HttpResponse2 httpResult = HttpClient.fetch(cmd);
        if (httpResult.statusCode == 200)
        {
            // Any 200 reply counts as success without checking the body. filePath is placed
            // directly into the cmd parameter.
            result.code = 0;
            return result;
        }
        if (httpResult.statusCode == -1)
        {
            result.code = -1;
            return result;
        }
        else
        {
            try
            {
                int indexOfKuo = httpResult.content.lastIndexOf("\"");
                Integer.parseInt(httpResult.content.substring(15, indexOfKuo));
            }
            catch (Exception e)
            {

            }
            return result;
        }
    }

    @Override
    public boolean isPhoto(String strFile)
    {
        if (TextUtils.isEmpty(strFile))
        {
            g_2.n("BelbeFenProtocol", "fileIsPhoto() param:strFile is null " + strFile);
            return false;
        }
        // Only .JPG and .jpg count, and empty or null input gives false. searchFiles uses this to
        // keep photos out of transcoding.
        if (strFile.endsWith(".JPG") || strFile.endsWith(".JPG".toLowerCase()))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isGpsSatelliteMessage(String result)
    {
        if (result == null)
        {
            return false;
        }
        boolean support = false;

        support = result.contains("msgid") && result.contains("staellite");
        return support;
    }

    @Override
    public DevGpsBean getGpsInfo(String path_upper_case)
    {
        DevGpsBean devGpsBean = null;
        if (path_upper_case != null && !path_upper_case.equals(""))
        {
            try
            {
                // The event must carry both eventid and info keys. A missing key or invalid JSON
                // gives null, and only the info string is parsed into the bean.
                JSONObject json = new JSONObject(path_upper_case);
                json.getString("eventid");
                String info = json.getString("info");
                devGpsBean = ParseUtils.parseGps(info);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return devGpsBean;
    }

    // 读取GPS的txt文件，逐行解析并转换坐标
    @Override
    public final List<DevGpsBean> getGpsList(Context context, String path)
    {
        String txtContent = ActivityGuard.readText(path);
        String error;
        if (TextUtils.isEmpty(txtContent))
        {
            error = "没有从txt里读到gps";
        }
        else
        {
            g_2.l("BelbeFenProtocol", " txtContent " + txtContent);
            String[] lines = txtContent.split("\n");
            if (lines.length >= 1)
            {
                g_2.l("BelbeFenProtocol", " txtContent 分割出了 " + lines.length);
                ArrayList<DevGpsBean> list = new ArrayList<>();
                for (int i = 0; i < lines.length; i++)
                {
                    // Each line is parsed on its own, and lines that give no bean are skipped. The
                    // others have their coordinates converted through CoordinateUtils before being
                    // kept. Empty file text gives null.
                    DevGpsBean bean = ParseUtils.parseGps(lines[i]);
                    if (bean != null)
                    {
                        LatLng latLng = CoordinateUtils.convert(context, bean.getLatitude(), bean.getLongitude());
                        bean.setLongitude(latLng.longitude);
                        bean.setLatitude(latLng.latitude);
                        list.add(bean);
                    }
                }
                return list;
            }
            error = "分割txt里的数据失败 " + txtContent;
        }
        Log.e("BelbeFenProtocol", error);
        return null;
    }

    @Override
    public final boolean isRealtimeGpsMessage(String mRecording)
    {
        // Requires the text to contain both eventid and GPS_RTDATA.
        if (mRecording != null && !mRecording.equals("") && mRecording.contains("eventid") && mRecording.contains("GPS_RTDATA"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public final String getSettingValue(String currentHostName, String model, String message2)
    {
        if (message2 == null)
        {
            return null;
        }
        int type_key = resolveParamType(message2);
        String value = null;
        g_2.l("BelbeFenProtocol", "getParameter");

        // On the isGuoKe path, LOW_FPS_REC_TIME is requested and looked up as LOW_FPS_REC. The
        // endpoint was already chosen from the original key, which is system level in both
        // spellings.
        if (AppSettings.isGuoKe(deviceAttr))
        {
            // 国科的，兼容下
            switch (message2)
            {

                case "LOW_FPS_REC_TIME":
                    message2 = "LOW_FPS_REC";
                    break;
            }
        }

        String url = null;
        switch (type_key)
        {
            case 2:
                url = "http://%s%s/getcommparam.cgi?&-type=%s";
                url = String.format(url, currentHostName, "/cgi-bin/hisnet", message2);
                break;
            case 1:
                url = "http://%s%s/getcamparam.cgi?&-workmode=%s&-type=%s";
                url = String.format(url, currentHostName, "/cgi-bin/hisnet", model, message2);
                break;
            default:
                break;
        }
        // Only a non-null reply updates the capability's raw and display values. A null reply
        // returns null and leaves the capability unchanged.
        String response = HttpClient.fetchValue(url, "value");
        if (response != null)
        {
            value = getLocalLanguage(message2, response);
            CommCapability capability = commCapabilityManager.findByKey(message2);
            if (capability != null)
            {
                capability.setValue(response);
                capability.setNoteValue(value);
                String logSettings = "获取设置项的值\n" + capability.getTitle() +
                        "\nkey " + message2 +
                        "\nvalue " + response +
                        "\nvalueNote " + value + "\n";
                FileLogger.appendLog("BelbeFenProtocol", logSettings, "logSettings.txt");
            }
        }
        return value;
    }

    /**
     * 把设备返回的参数值转换成本地显示的文字
     */
    public final String getLocalLanguage(String message2, String response)
    {
        // On the isGuoKe path the response is ignored and the capability's stored note is
        // returned.
        if (AppSettings.isGuoKe(deviceAttr))
        {
            CommCapability capability = commCapabilityManager.findByKey(message2);
            return capability.getNoteValue();
        }
        else
        {
            if (message2 == null)
            {
                return null;
            }

            g_2.l("BelbeFenProtocol", "getLocalLanguage " + " key " + message2 + " value " + response);
            // Single tokens become display strings. "0", "1" and "2" depend on the key:
            // LOW_POWER_PROTECT gives voltage labels, the low-fps keys give duration labels, and
            // any other key keeps the digit. "3" always gives the 48-hour label. Comma lists map
            // to one list string, and anything unmatched is returned as received.
            switch (response)
            {
                case "LOW":
                    response = context.getString(R.string.low);
                    break;
                case "MIDDLE":
                    response = context.getString(R.string.middle);
                    break;
                case "OFF":
                    response = context.getString(R.string.off);
                    break;
                case "HIGH":
                    response = context.getString(R.string.high);
                    break;
                case "MUTE":
                    response = context.getString(R.string.mute);
                    break;
                case "NONE":
                    response = context.getString(R.string.none);
                    break;
                case "1MIN":
                    response = context.getString(R.string.min1);
                    break;
                case "3MIN":
                    response = context.getString(R.string.min3);
                    break;
                case "5MIN":
                    response = context.getString(R.string.min5);
                    break;
                case "OFF,1MIN,3MIN":
                    response = context.getString(R.string.list_screen_dormant);
                    break;
                case "1MIN,3MIN,5MIN":
                    response = context.getString(R.string.list_rec_split_time);
                    break;
                case "0":
                    switch (message2)
                    {
                        case "LOW_POWER_PROTECT":
                            response = context.getString(R.string.low_11_8v);
                            break;
                        case "LOW_FPS_REC_TIME":
                        case "LOW_FPS_REC":
                            response = context.getString(R.string.low_fps_min15);
                            break;
                    }
                    break;
                case "1":
                    switch (message2)
                    {
                        case "LOW_POWER_PROTECT":
                            response = context.getString(R.string.middle_12v);
                            break;
                        case "LOW_FPS_REC_TIME":
                        case "LOW_FPS_REC":
                            response = context.getString(R.string.low_fps_hour12);
                            break;
                    }
                    break;
                case "2":
                    switch (message2)
                    {
                        case "LOW_POWER_PROTECT":
                            response = context.getString(R.string.high_12_2v);
                            break;
                        case "LOW_FPS_REC_TIME":
                        case "LOW_FPS_REC":
                            response = context.getString(R.string.low_fps_hour24);
                            break;
                    }
                    break;
                case "3":
                    response = context.getString(R.string.low_fps_hour48);
                    break;
                case "OFF,ON":
                case "0,1":
                    response = context.getString(R.string.list_audio);
                    break;
                case "0,1,2,3":
                    response = context.getString(R.string.list_low_fps_rec_time);
                    break;
                case "0,1,2":
                    response = context.getString(R.string.list_low_voltage_protection_parameters);
                    break;
                case "MUTE,LOW,MIDDLE,HIGH":
                    response = context.getString(R.string.list_volume);
                    break;
                case "MUTE,LOW,HIGH":
                    response = context.getString(R.string.list_volume_h8);
                    break;
                case "OFF,LOW,MIDDLE,HIGH":
                    response = context.getString(R.string.list_gsensor);
                    break;
                case "NONE,50,60":
                    response = context.getString(R.string.list_antiflicker);
                    break;
                default:
                    break;
            }
            return response;
        }
    }

    @Override
    public CommCapability getSettingOptions(String currentHostName, String type)
    {
        SettingItemsAndLog.logConcat("getCapability key ", type, "BelbeFenProtocol");

        // The isGuoKe path returns the stored capability without sending a request.
        if (AppSettings.isGuoKe(deviceAttr))
        {
            return commCapabilityManager.findByKey(type);
        }

        String capability;
        int type_key = resolveParamType(type);

        String url = null;
        switch (type_key)
        {
            case 2:
                // 系统级配置
                url = "http://%s%s/getcommparamcapability.cgi?&-type=%s";
                url = String.format(url, currentHostName, "/cgi-bin/hisnet", type);
                break;
            case 1:
                // 工作模式下的配置
                url = "http://%s%s/getcamparamcapability.cgi?&-workmode=%s&-type=%s";
                // Options for workmode settings are always read for NORM_REC.
                url = String.format(url, currentHostName, "/cgi-bin/hisnet", "NORM_REC", type);
                break;
            default:
                break;
        }
        CommCapability capabilityOb = commCapabilityManager.findByKey(type);
        // Three keys use fixed option lists and never query the device. For other keys, an empty
        // reply returns null.
        if (type.equals("LOW_FPS_REC_TIME"))
        {
            capability = "0,1,2,3";
        }
        else if (type.equals("LOW_POWER_PROTECT"))
        {
            capability = "0,1,2";
        }
        else if (type.equals("AUDIO") || type.equals("LOW_FPS_REC"))
        {
            capability = "0,1";
        }
        else
        {
            String key = "capability";
            capability = HttpClient.fetchValue(url, key);
        }
        if (TextUtils.isEmpty(capability))
        {
            return null;
        }
        // Entries are the localized text split on commas, and entryValues are the raw tokens. For
        // example, MUTE,LOW,MIDDLE,HIGH gives those four tokens as values and the split
        // list_volume string as entries. With no stored capability, nothing is set and null is
        // returned.
        String capabilityNote = getLocalLanguage(type, capability);
        g_2.l("BelbeFenProtocol", "获取某个参数的选项 key " + type + "\n" + "capability " + capability + "\n" + "capabilityNote " + capabilityNote + "\n");
        if (capabilityOb != null)
        {
            String[] capabilityValue = null;
            if (capabilityNote != null)
            {
                capabilityValue = capabilityNote.split(",");
                capabilityOb.setEntries(capabilityValue);
            }

            String[] capabilityNoteValue = null;
            if (capability != null)
            {
                capabilityNoteValue = capability.split(",");
                capabilityOb.setEntryValues(capabilityNoteValue);
            }
        }
        return capabilityOb;
    }

    // 按结束时间倒序
    public final class EndTimeComparator implements Comparator<FileItem>
    {
        /**
         * Compares the second argument with the first, so lists sort in descending order of the
         * endTime strings, later strings first.
         */
        @Override
        public int compare(FileItem t2, FileItem t1)
        {
            String t1_endTime = t1.getEndTime();
            String t2_endTime = t2.getEndTime();
            int result = t1_endTime.compareTo(t2_endTime);
            return result;
        }
    }
}
