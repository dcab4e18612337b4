/*
 * The flow starts at fetchVersion. It checks the network and asks the update API for the list's
 * metadata. On success it stores the returned path and calls downloadWifiList. That method either
 * reads an existing copy straight away or downloads to a .temp file. WifiDownloadListener then
 * renames the file and calls loadWifiList. The path field is the shared state: loadWifiList
 * derives the file name from it, so it must be set before any load.
 */
package app.wifi;

import android.content.Context;
import android.text.TextUtils;

import androidx.activity.StringsAndStates;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.selnelor.cameralib.utils.okhttp.exception.ApiException;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObservable;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

import app.cydatec.FileUtils;
import logging.FileLogger;
import guard.ActivityGuard;

/**
 * Asks the update API for the wifi list location, downloads the file into app storage, and loads
 * its comma separated entries into preferences and Utility.cameraDevice.wifiHeadList.
 */
public final class WifiListManager {
    public static WifiListManager instance;

    /**
     * Stays null until a successful fetchVersion response. loadWifiList uses it to decide which
     * file to read.
     */
    public String path = null;

    /**
     * Reads the file named after path from the wifi list directory. It stores the text under the
     * "wifi_head_list" preference and splits it on commas into SsidUtils.headList.
     */
    public final void loadWifiList(Context context) {
        String wifiListDir = getWifiListDir(context);
        String fileName = SsidUtils.getFileName(this.path);
        File file = new File(StringsAndStates.concat(wifiListDir, fileName));
        // If no file with that name exists, nothing is read and the previous list stays in place.
        if (!file.exists()) {
            FileLogger.log("AutoDownloadWifiListManager", "wifi list 不存在:" + wifiListDir + fileName, "logConnect.txt");
            return;
        }
        String content = null;
        if (file.exists()) {
            StringBuffer stringBuffer = new StringBuffer();
            FileInputStream fileInputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileInputStream = new FileInputStream(file);
                inputStreamReader = new InputStreamReader(fileInputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                String line = bufferedReader.readLine();
                while (line != null) {
                    // Line breaks are dropped when lines are appended. For example, "A,B\nC" is
                    // read as "A,BC".
                    stringBuffer.append(line);
                    line = bufferedReader.readLine();
                }
                bufferedReader.close();
                inputStreamReader.close();
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes whichever streams were opened when an IOException stops the read early.
                // On the normal path they were already closed above.
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            content = stringBuffer.toString();
        }
        FileLogger.log("AutoDownloadWifiListManager", "读取文件内容:" + content, "logConnect.txt");
        // A missing or empty file leaves the saved preference and headList unchanged.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        FileLogger.log("AutoDownloadWifiListManager", "保存到Shared" + content, "logConnect.txt");
        CameraUtils.saveString(context, "wifi_head_list", content);
        // For example, "A,B,C" gives three entries.
        SsidUtils.headList = content.split(",");
    }

    public final String getWifiListDir(Context context) {
        // The trailing slash lets callers append a file name directly.
        return context.getFilesDir().getAbsolutePath() + "/Waycam/wifiList/";
    }

    /**
     * Static, with the manager passed explicitly. An empty url is logged and nothing happens.
     */
    public static void downloadWifiList(WifiListManager autoDownloadWifiListManager, String str, Context context) {
        FileLogger.log("AutoDownloadWifiListManager", "开始下载 ", "logConnect.txt");
        if (TextUtils.isEmpty(str)) {
            FileLogger.log("AutoDownloadWifiListManager", "下载路径为空 ", "logConnect.txt");
            return;
        }
        String wifiListDir = autoDownloadWifiListManager.getWifiListDir(context);
        String fileName = SsidUtils.getFileName(str);
        // An existing file with the same name is loaded instead of downloaded. A newer list under
        // an unchanged file name is therefore not fetched again.
        if (new File(StringsAndStates.concat(wifiListDir, fileName)).exists()) {
            FileLogger.log("AutoDownloadWifiListManager", "wifi list 已存在 " + wifiListDir + fileName, "logConnect.txt");
            autoDownloadWifiListManager.loadWifiList(context);
            return;
        }
        // The download is written under a .temp name, for example list.txt becomes list.temp. This
        // keeps loadWifiList from seeing a partial file before the listener renames it.
        FileUtils.downloadFile(str, wifiListDir, fileName.replace(".txt", ".temp"), new WifiDownloadListener(autoDownloadWifiListManager, context));
    }

    public final void fetchVersion(Context context) {
        // Without a network connection no request is made at all.
        if (!ActivityGuard.isNetworkAvailable(context)) {
            g_2.n("AutoDownloadWifiListManager", "没有网络");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("package", "waycam.wifi.head.list");
        HttpRxObserver observer = new HttpRxObserver() {
            @Override
            public final void onError(ApiException apiException) {
                String str;
                // Error code 1011 is logged as the list already being current. Any other error is
                // logged with the exception.
                if (apiException.getCode() == 1011) {
                    str = "wifi list 已经是最新!!!";
                } else {
                    str = "请求错误:" + apiException;
                }
                FileLogger.log("AutoDownloadWifiListManager", str, "logConnect.txt");
            }

            @Override
            public final void onStart(Disposable disposable) {
                g_2.l("AutoDownloadWifiListManager", "开始请求...");
            }

            @Override
            public final void onSuccess(Object obj) {
                FileLogger.log("AutoDownloadWifiListManager", "请求成功:" + obj.toString(), "logConnect.txt");
                try {
                    // If any of the four keys is missing, the JSONException is printed and no
                    // download starts. If the "path" key itself is missing, the field is left
                    // unchanged.
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    // these fields must be present, their values are not used
                    jsonObject.getInt("version_code");
                    jsonObject.getString("version");
                    jsonObject.getString("app_desc");
                    // Stored before the download starts, because loadWifiList reads this field
                    // after the rename.
                    WifiListManager.this.path = jsonObject.getString("path");
                    WifiListManager wifiListAutoDownloadManager = WifiListManager.this;
                    WifiListManager.downloadWifiList(wifiListAutoDownloadManager, wifiListAutoDownloadManager.path, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Subscribing sends the request. Results arrive through the observer above.
        HttpRxObservable.getObservable(ApiUtils.getApi().updateApp(map), null, ActivityEvent.PAUSE).subscribe(observer);
    }
}
