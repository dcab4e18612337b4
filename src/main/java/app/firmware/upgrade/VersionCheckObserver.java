/*
 * Handles the server reply to a firmware version check and decides whether to download the
 * package. onError treats code 1011 as no version on the server and clears the saved firmware
 * info; other errors are only logged. onSuccess parses the JSON into the shared UpgradeManager
 * fields and then takes one of two paths. If the description lists specified version codes, a
 * download starts only when the local code or the target version is listed, with no comparison of
 * version numbers. Otherwise it starts only when the local code is lower than the server's.
 */
package app.firmware.upgrade;

import android.content.Context;

import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.okhttp.exception.ApiException;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObserver;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;
import logging.FileLogger;

public final class VersionCheckObserver extends HttpRxObserver {
    private final UpgradeManager manager;
    private final Context context;
    /**
     * localVersionCode is matched against the specifiedVerCode list or compared with the server
     * code, and targetVersion is matched against the specifiedVersion list.
     */
    private final int localVersionCode;
    private final String targetVersion;
    public VersionCheckObserver(UpgradeManager manager,
                                Context context,
                                int localVersionCode,
                                String version) {
        this.manager = manager;
        this.context = context;
        this.localVersionCode = localVersionCode;
        this.targetVersion = version;
    }

    @Override
    public void onStart(Disposable handle) {
        FileLogger.log(UpgradeManager.SF_TAG, "开始请求...", UpgradeManager.LOG_FILE_NAME);
    }

    @Override
    public void onError(ApiException e) {
        String msg;
        if (e.getCode() == 1011) {
            CameraUtils.saveFirmwareInfo(context, "");
            msg = "服务器上没有放版本，固件已经是最新!!!";
        } else {
            msg = "请求错误:" + e;
        }
        FileLogger.log(UpgradeManager.SF_TAG, msg, UpgradeManager.LOG_FILE_NAME);
    }

    @Override
    public void onSuccess(Object o) {
        FileLogger.log(UpgradeManager.SF_TAG, "请求成功...", UpgradeManager.LOG_FILE_NAME);
        FileLogger.log(UpgradeManager.SF_TAG, "onSuccess response:" + o.toString(), UpgradeManager.LOG_FILE_NAME);
        boolean notMatched = true;
        try {
            JSONObject json = new JSONObject(o.toString());
            // The fields are written before any decision, so the manager keeps the server data
            // even when nothing is downloaded. A missing key throws JSONException, caught below,
            // after any earlier fields were already set.
            this.manager.versionCode = json.getInt("version_code");
            this.manager.version = json.getString("version");
            this.manager.description = json.getString("app_desc");
            this.manager.path = json.getString("path");
            FileLogger.log(UpgradeManager.SF_TAG, "本地版本号:" + this.localVersionCode + "服务器版本号:" + manager.versionCode + " versiondesc " + manager.description, UpgradeManager.LOG_FILE_NAME);
            ArrayList<Integer> verCodes = this.manager.parseSpecifiedVerCodes(this.manager.description);
            // Non-null only when the description contains specifiedVerCode= followed by its end
            // marker.
            if (verCodes != null) {
                // The description may carry the real version code between "actualVersion=" and "endActualVersion"
                String desc = manager.description;
                int actualVersion = manager.versionCode;
                // end starts at 1, so without an actualVersion section the whole description goes
                // to parseInt. That text contains the specifiedVerCode list, so parsing fails and
                // the server code is kept. E.g. actualVersion=205endActualVersion yields 205.
                int end = 1;
                if (desc.contains("actualVersion=")) {
                    int start = desc.indexOf("actualVersion=") + 14;
                    end = desc.indexOf("endActualVersion");
                    // With actualVersion= present but no end marker, end is -1 and the parse below
                    // is skipped.
                    if (end >= 1) {
                        desc = desc.substring(start, end);
                    }
                }
                if (end >= 1) {
                    try {
                        actualVersion = Integer.parseInt(desc);
                    } catch (NumberFormatException ignored) {
                    }
                }
                // From here versionCode holds the actual version, which saveUpgradeRecord later
                // stores.
                manager.versionCode = actualVersion;
                boolean codeMatched = false;
                Iterator<Integer> codeIterator = verCodes.iterator();
                while (true) {
                    if (!codeIterator.hasNext()) {
                        break;
                    } else if (codeIterator.next().intValue() == this.localVersionCode) {
                        FileLogger.log(UpgradeManager.SF_TAG, "版本号 " + this.localVersionCode + " 符合条件", UpgradeManager.LOG_FILE_NAME);
                        codeMatched = true;
                        break;
                    }
                }
                if (!codeMatched) {
                    FileLogger.log(UpgradeManager.SF_TAG, "版本号 " + this.localVersionCode + " 不符合条件", UpgradeManager.LOG_FILE_NAME);
                }
                // Parsed from the untrimmed description, before the desc= section replaces it
                // below.
                ArrayList<String> versions = manager.parseSpecifiedVersions(manager.description);
                boolean versionMatched = false;
                if (versions != null) {
                    FileLogger.log(UpgradeManager.SF_TAG, "versions!=null", UpgradeManager.LOG_FILE_NAME);
                    Iterator<String> versionIterator = versions.iterator();
                    while (true) {
                        if (!versionIterator.hasNext()) {
                            break;
                        } else if (versionIterator.next().equals(this.targetVersion)) {
                            FileLogger.log(UpgradeManager.SF_TAG, "版本 " + this.targetVersion + " 符合条件", UpgradeManager.LOG_FILE_NAME);
                            versionMatched = true;
                            break;
                        }
                    }
                } else {
                    FileLogger.log(UpgradeManager.SF_TAG, "versions==null", UpgradeManager.LOG_FILE_NAME);
                }
                if (!versionMatched) {
                    FileLogger.log(UpgradeManager.SF_TAG, "版本不符合条件 " + this.targetVersion, UpgradeManager.LOG_FILE_NAME);
                }
                String description = manager.description;
                // E.g. desc=Fixes bugsenddesc becomes Fixes bugs. Without both markers in that
                // order the description is kept whole.
                if (description.contains("desc=") && description.indexOf("enddesc") >= description.indexOf("desc=") + 5) {
                    description = description.substring(description.indexOf("desc=") + 5, description.indexOf("enddesc"));
                }
                manager.description = description;
                // A match in either list is enough to download.
                if (codeMatched || versionMatched) {
                    notMatched = false;
                }
                if (notMatched) {
                    return;
                }
                FileLogger.log(UpgradeManager.SF_TAG, "固件已经是最新!", UpgradeManager.LOG_FILE_NAME);
                UpgradeManager.startDownload(this.manager, this.manager.path, this.context);
            } else if (this.localVersionCode < this.manager.versionCode) {
                UpgradeManager.startDownload(this.manager, this.manager.path, this.context);
            } else {
                FileLogger.log(UpgradeManager.SF_TAG, "固件已经是最新!", UpgradeManager.LOG_FILE_NAME);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FileLogger.log(UpgradeManager.SF_TAG, "解析错误:" + e, UpgradeManager.LOG_FILE_NAME);
        }
    }
}
