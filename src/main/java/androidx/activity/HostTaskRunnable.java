/*
 * Runs one of several small jobs, chosen by taskId, against a host object passed in untyped. The
 * jobs rebuild an activity's or a toolbar's menu, run a long preview state sync, show the
 * recording indicator on the test screen, show or hide a video clip's file info, or refresh a
 * player thumbnail. The PreviewActivity sync goes through registration, time, SD card,
 * picture-in-picture style, device info with a firmware upgrade check, work state and recording,
 * then the per-activity device type. It reads and writes flags on the activity and on the shared
 * Utility.cameraDevice. It changes views only through runOnUiThread, and most early exits, as well
 * as a fully successful pass, queue handler message 70 for another attempt.
 */
package androidx.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.camera.CameraDevice;
import settings.AppSettings;
import device.DeviceInitializer;
import logging.FileLogger;
import prefs.PreferenceUtil;
import device.HeartbeatManager;
import storage.StoragePaths;
import device.Styleables;
import app.preview.tasks.ApplyCameraSideTask;
import app.preview.tasks.HideClockShowControlsTask;
import app.preview.tasks.HideRecordingIndicatorTask;
import app.preview.tasks.PreviewRefresher;
import app.preview.tasks.SdCardFailedUpdater;
import app.preview.tasks.SdCardStatusUpdater;
import app.preview.tasks.ShowControlsTask;
import app.preview.tasks.ShowOverlayTask;
import app.firmware.upgrade.UpgradeManager;
import util.DateUtil;

import com.taldeza.dv.activitys.preview.DelayedOverlayShowRunnable;
import com.taldeza.dv.activitys.preview.OverlayShowRunnable;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.activitys.test.TestActivity;
import com.taldeza.dv.activitys.videoclip.VideoClipsActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.spx.library.player.ThumbExoPlayerView;

import java.io.File;
import java.util.TreeMap;

/**
 * One Runnable type is shared by several hosts. The constructor stores a host and a task id, and
 * run() performs the task for that id.
 */
public final class HostTaskRunnable implements Runnable {
    /**
     * Fixed at construction, so an instance performs the same task every time it runs.
     */
    public final int taskId;
    /**
     * Must be non-null, since every case dereferences it right after the cast.
     */
    public final Object host;

    /**
     * The host is kept untyped; each case casts it to the type it needs.
     */
    public HostTaskRunnable(Object host, int taskId) {
        this.taskId = taskId;
        this.host = host;
    }

    @Override
    public final void run() {
        // taskId selects the task and host is cast to the host type that task expects, so pairing an id
        // with the wrong host throws ClassCastException. Any id not listed falls through to the
        // thumbnail update.
        switch (taskId) {
            // Asks the activity to rebuild its options menu.
            case 0:
                ((ComponentActivity) host).invalidateOptionsMenu();
                break;
            // Asks the toolbar to rebuild its menu.
            case 1:
                ((Toolbar) host).invalidateMenu();
                break;
            case 2: {
                // Fields on the activity and on Utility.cameraDevice persist across passes, so
                // flags such as isRegistered, isDeviceInfoLoaded and isDeviceTypeSaved make later
                // passes skip work already done.
                PreviewActivity activity = (PreviewActivity) host;
                boolean canSync = true;
                // Registration is tried only while the activity is resumed and unregistered; once
                // isRegistered is true, later passes go straight to the stages below.
                if (!activity.resumed) {
                    canSync = false;
                } else if (!activity.isRegistered) {
                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "47456 正在注册...");
                    CameraDevice device = Utility.cameraDevice;
                    String ip = device.deviceIp;
                    String sn = device.serialNumber;
                    // Registration uses the device IP and serial number held by
                    // Utility.cameraDevice.
                    int result = device.getStreamProtocol().registerClient(ip, sn);
                    //result 0 注册成功
                    activity.isRegistered = result == 0;
                    String deviceType = device.getStreamProtocol().getProtocolName();
                    // nortano devices get setWorkMode("1") whether or not registration succeeded.
                    if (deviceType.equals("nortano")) {
                        device.getStreamProtocol().setWorkMode("1");
                    }
                    // An unregistered device ends the pass and queues message 70 after 5000 ms,
                    // twice the delay the other failure paths use.
                    if (!activity.isRegistered) {
                        com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 未注册，先不同步状态");
                        FileLogger.log("PreviewActivity", "未注册");
                        activity.handler.removeMessages(70);
                        activity.handler.sendEmptyMessageDelayed(70, 5000);
                        FileLogger.writeToFile("PreviewActivity", "syncState 线程结束1", "logAutoRecord.txt");
                        canSync = false;
                    }
                }
                // Case 2 runs as a chain of stages: time, SD card, device info, work state, then
                // final checks. Each stage runs only if the stage before left its flag true. A
                // failing stage removes any pending message 70 and queues it again 2500 ms later,
                // so at most one is ever pending. When resumed is false the pass ends with
                // nothing queued.
                if (canSync) {
                    boolean timeSynced = true;
                    //同步时间
                    if (activity.resumed) {
                        // This counter gates time sync. Success sets it to 10, so later passes
                        // skip the step, and each failure adds one. Once it reaches 2 the step is
                        // skipped and the chain carries on as if time were synced. Starting from
                        // 0, two failed passes (0→1→2) are the most that get retried.
                        if (activity.syncTimeAttempts < 2) {
                            FileLogger.log("PreviewActivity", "73687565 开始同步时间");
                            // syncTime returns 0 on success. Any other value fails the stage:
                            // timeSynced goes false, and the SD, device-info and work-state stages
                            // are all skipped this pass.
                            int i = Utility.cameraDevice.syncTime();
                            if (i != 0) {
                                timeSynced = false;
                                activity.syncTimeAttempts++;
                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 同步时间失败");
                                // After the increment this equals 0 only if the counter was -1
                                // before the failure.
                                if (activity.syncTimeAttempts == 0) {
                                    FileLogger.log("PreviewActivity", "73687565 同步时间成功 准备预览");
                                    activity.handler.sendEmptyMessage(3);
                                }
                                activity.handler.removeMessages(70);
                                activity.handler.sendEmptyMessageDelayed(70, 2500);
                                FileLogger.writeToFile("PreviewActivity", "syncState 线程结束2", "logAutoRecord.txt");
                            } else {
                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 同步时间成功");
                                activity.syncTimeAttempts = 10;
                                // In test mode, fetchDeviceInfo runs before message 3 is sent.
                                if (AppSettings.testMode) {
                                    activity.fetchDeviceInfo();
                                }
                                FileLogger.log("PreviewActivity", "73687565 同步时间成功 准备预览");
                                activity.handler.sendEmptyMessage(3);
                            }
                        }
                    } else {
                        // When the activity is not resumed, the chain stops here without queuing
                        // message 70.
                        timeSynced = false;
                    }
                    if (timeSynced) {
                        //获取sd卡状态
                        if (activity.resumed) {
                            CameraDevice device = Utility.cameraDevice;
                            if (device.sdCardInfo != null) {
                                WarningLogLines.appendAndWarn(new StringBuilder("73687565 sd卡信息不为空 "), activity.sdPrompt, "PreviewActivity");
                            }
                            if (!TextUtils.isEmpty(activity.sdPrompt) && activity.sdPrompt.equals("SDPROMPT_FORMAT_ING")) {
                                LogLines.appendAndLog(new StringBuilder("73687565 正在格式sd卡,开始获取 "), activity.sdPrompt, "PreviewActivity");
                            }
                            if (device.sdCardInfo != null) {
                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 sd卡 getSdState() " + device.sdCardInfo.getSdState());
                            }
                            SdInfo sdInfo = device.sdCardInfo;
                            if (sdInfo != null && sdInfo.getSdState() == 2) {
                                //未探测到SD卡
                                LogLines.appendAndLog(new StringBuilder("73687565 未插sd卡 "), activity.sdPrompt, "PreviewActivity");
                            }
                            sdInfo = device.sdCardInfo;
                            // The query is skipped only when SD info exists, no format is in
                            // progress and the state is not 2. For example, state 2 or a prompt of
                            // SDPROMPT_FORMAT_ING makes every pass ask the device again.
                            if (sdInfo != null && (TextUtils.isEmpty(activity.sdPrompt) || !activity.sdPrompt.equals("SDPROMPT_FORMAT_ING"))
                                    && sdInfo.getSdState() != 2) {
                                // Known SD info needs only a preview refresh on the UI thread.
                                activity.runOnUiThread(new PreviewRefresher(activity));
                                LogLines.appendAndLog(new StringBuilder("73687565 sd卡不需要获取 "), activity.sdPrompt, "PreviewActivity");
                            } else {
                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 未获取到sd卡状态,开始获取 " + activity.sdPrompt);
                                // A failed query or null SD info queues message 70 but leaves
                                // timeSynced true. The eMMC check and the later stages therefore
                                // still run in this pass.
                                if (device.refreshSdInfo() != 0) {
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 获取sd卡状态失败");
                                    if (AppSettings.testMode) {
                                        // In test mode the failure is also shown on the UI thread.
                                        activity.runOnUiThread(new SdCardFailedUpdater(activity));
                                    }
                                    activity.handler.removeMessages(70);
                                    activity.handler.sendEmptyMessageDelayed(70, 2500);
                                    FileLogger.writeToFile("PreviewActivity", "syncState 线程结束3", "logAutoRecord.txt");
                                } else if (device.sdCardInfo != null) {
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 获取SD卡信息成功 " + device.sdCardInfo);
                                    int sdState = device.sdCardInfo.getSdState();
                                    // Only states 0, 2 and 3 are logged; the status updater is
                                    // posted for every state.
                                    if (sdState == 0) {
                                        com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 获取SD卡信息成功");
                                    } else if (sdState == 2) {
                                        com.bumptech.glide.manager.g_2.n("PreviewActivity", "73687565 未检测到SD卡");
                                    } else if (sdState == 3) {
                                        com.bumptech.glide.manager.g_2.n("PreviewActivity", "73687565 SD卡满");
                                    }
                                    activity.runOnUiThread(new SdCardStatusUpdater(activity));
                                } else {
                                    com.bumptech.glide.manager.g_2.n("PreviewActivity", "73687565 获取SD卡状态失败 sdCardInfo为null");
                                    activity.handler.removeMessages(70);
                                    activity.handler.sendEmptyMessageDelayed(70, 2500);
                                    FileLogger.writeToFile("PreviewActivity", "syncState 线程结束4", "logAutoRecord.txt");
                                }
                            }
                        }
                        // Its boolean result is ignored here. Only the call at the end of the pass
                        // decides the second message 1 and the 5000 ms requeue.
                        activity.checkSyncState();
                        CameraDevice device = Utility.cameraDevice;
                        if (ProtocolAndWifiStrings.isProtocol(device, "nortano")) {
                            // The picture-in-picture style is fetched only while pendingUrl is
                            // null, so a null answer is asked for again on the next pass. The
                            // answer is matched against the sensor layout strings to set camId to
                            // 0 through 3. An unmatched answer leaves camId unchanged.
                            if (activity.pendingUrl == null) {
                                // The work mode passed in is read from the device within the same
                                // call.
                                activity.pendingUrl = device.getStreamProtocol().getSettingValue(
                                        device.deviceIp,
                                        device.getStreamProtocol().getWorkMode(device.deviceIp),
                                        "pip_style"
                                );
                                // A null answer leaves camId and the camera name unchanged.
                                if (activity.pendingUrl != null) {
                                    LogLines.appendAndLog(new StringBuilder(" 获得 mCamId "), activity.pendingUrl, "PreviewActivity");
                                    // Each comparison needs an exact match with the string
                                    // resource text.
                                    if (activity.pendingUrl.equals(activity.getString(R.string.front_sensor))) {
                                        activity.camId = 0;
                                    } else if (activity.pendingUrl.equals(activity.getString(R.string.back_sensor))) {
                                        activity.camId = 1;
                                    } else if (activity.pendingUrl.equals(activity.getString(R.string.front_big_after_small))) {
                                        activity.camId = 2;
                                    } else if (activity.pendingUrl.equals(activity.getString(R.string.front_samll_after_big))) {
                                        activity.camId = 3;
                                    }
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "获得 mCamId " + activity.camId);

                                    // The camera name is refreshed on the UI thread after any
                                    // non-null answer, whether or not it matched.
                                    activity.runOnUiThread(activity::updateCameraName);
                                }
                            }
                        }
                        boolean deviceReady = true;
                        if (activity.resumed) {
                            // Device info is fetched once per activity. After success,
                            // isDeviceInfoLoaded skips this whole block, including the upgrade
                            // check, the saved device values and the per-protocol setup.
                            if (!activity.isDeviceInfoLoaded) {
                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 开始获取设备信息...");
                                //获取设备信息
                                int ret = device.loadDeviceAttr(device.deviceAttr);
                                if (ret != 0) {
                                    deviceReady = false;
                                    FileLogger.logError("PreviewActivity", "获取设备信息失败");
                                    activity.handler.removeMessages(70);
                                    activity.handler.sendEmptyMessageDelayed(70, 2500);
                                    FileLogger.writeToFile("PreviewActivity", "syncState 线程结束5", "logAutoRecord.txt");
                                } else {
                                    // Set before the upgrade check, so the flag is already true
                                    // however that check ends.
                                    activity.isDeviceInfoLoaded = true;
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 获取设备信息成功 " + device.deviceAttr.toString());
                                    //检测固件升级
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "检测固件升级");
                                    // Upgrade info is an '&'-separated string: package name,
                                    // version code, a third field read into newMustUse, then an
                                    // optional download path and MD5. It needs at least three
                                    // fields with an integer second field, or the indexing or
                                    // parseInt throws. For example, pkg&120&x&/fw/a.bin gives code
                                    // 120, that path and an empty MD5.
                                    String updateInfo = CameraUtils.getDevUpgradeInfo(activity.getApplicationContext());
                                    boolean isShowUpdateUI = false;
                                    if (TextUtils.isEmpty(updateInfo)) {
                                        com.bumptech.glide.manager.g_2.l("PreviewActivity", "固件升级 本地下载固件信息为空");
                                    } else {
                                        // 比较版本code
                                        String[] updateVers = updateInfo.split("&");
                                        String newPackageName = updateVers[0];
                                        String newMustUse = updateVers[2];
                                        int newVerCode = Integer.parseInt(updateVers[1]);
                                        String newUpgradePath = "";
                                        String newPathMd5 = "";
                                        if (updateVers.length > 3) {
                                            newUpgradePath = updateVers[3];
                                            newPathMd5 = updateVers.length > 4 ? updateVers[4] : "";
                                        }
                                        // The local version code and package name come from the
                                        // attributes just loaded.
                                        int localVerCode = device.deviceAttr.getVersionCode();
                                        String localPackageName = device.deviceAttr.getVersionPackageName();
                                        SsidUtils.getSsid(device.deviceName);
                                        // Codes below 100 count as no server info, so no version
                                        // comparison is made.
                                        if (newVerCode < 100) {
                                            com.bumptech.glide.manager.g_2.l("PreviewActivity", StringsAndStates.concat("固件升级 没有从服务器获取到固件信息 ", updateInfo));
                                        } else if (localPackageName != null) {
                                            // A package name that differs from the server's resets
                                            // the saved version and the prompted, downloaded and
                                            // checked flags before message 5015 is sent.
                                            if (!localPackageName.equals(newPackageName)) {
                                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "固件升级 与上一次连接的记录仪固件包名不一致 \n" +
                                                        "当前包名:" + localPackageName + "\n" +
                                                        "服务器包名:" + newPackageName + "\n");
                                                // 包名与服务器记录不一致，清除已保存的升级记录
                                                UpgradeManager.getInstance();
                                                Context context = activity.getApplicationContext();
                                                // Empties the version saved under redbot_dev_version
                                                // before the three upgrade flags are cleared.
                                                PreferenceUtil.putString(context, "redbot_dev_version", "");
                                                PreferenceUtil.setUpgradePrompted(context, false);
                                                PreferenceUtil.setUpgradeDownloaded(context, false);
                                                PreferenceUtil.setUpgradeChecked(context, false);
                                                activity.handler.sendEmptyMessage(5015);
                                            } else if (localVerCode < newVerCode) {
                                                String protocolName = device.getStreamProtocol().getProtocolName();
                                                // The upgrade is offered unless the protocol is
                                                // eeasytechDvr, the local code is below 108 and
                                                // Styleables.isUpgradeSupported rejects the
                                                // attributes. An eeasytechDvr device at code 107
                                                // needs that check to pass; at 108 it does not.
                                                if (!protocolName.equals("eeasytechDvr") || localVerCode >= 108 || Styleables.isUpgradeSupported(device.deviceAttr)) {
                                                    String dir = StoragePaths.getFirmwareDir(activity);
                                                    if (TextUtils.isEmpty(newUpgradePath)) {
                                                        FileLogger.writeToFile("PreviewActivity", "固件升级 没有下载路径", "logDevUpgrade.txt");
                                                    } else {
                                                        // The local file path joins the firmware directory
                                                        // with the name that SsidUtils.getFileName takes
                                                        // from the download path.
                                                        String filePath = SsidUtils.getFileName(newUpgradePath);
                                                        String downloadPath = StringsAndStates.concat(dir, filePath);
                                                        // Upgrade info is saved and message 5015 is sent
                                                        // only when that file is already on disk; otherwise
                                                        // the missing file is logged.
                                                        if (StringsAndFiles.fileExists(downloadPath)) {
                                                            UpgradeManager.getInstance().saveUpgradeInfo(activity.getApplicationContext(), newVerCode, filePath, localPackageName);
                                                            activity.handler.sendEmptyMessage(5015);
                                                            String updateInfo2 = CameraUtils.getDevUpgradeDialogInfo(activity.getApplicationContext());
                                                            // Dialog info is stored as "versionCode&shown" and
                                                            // is written with false just before the first
                                                            // dialog. After that only the flag after '&'
                                                            // decides: while it stays false the dialog is shown
                                                            // whenever this check runs.
                                                            if (updateInfo2 == null || updateInfo2.equals("")) {
                                                                CameraUtils.setDevUpgradeDialogInfo(activity.getApplicationContext(), newVerCode + "&" + "false");
                                                                activity.showUpgradeDialog(newPathMd5, downloadPath);
                                                                FileLogger.writeToFile("PreviewActivity", " loatDevUpgradeDialogInfo == null", "logDevUpgrade.txt");
                                                            } else {
                                                                // The stored string must contain '&', or reading
                                                                // dlUp[1] throws. Boolean.parseBoolean treats only a
                                                                // case-insensitive true as true, so any other flag
                                                                // text shows the dialog again.
                                                                String[] dlUp = updateInfo2.split("&");
                                                                Integer.parseInt(dlUp[0]);
                                                                boolean loatShow = Boolean.parseBoolean(dlUp[1]);
                                                                if (!loatShow) {
                                                                    activity.showUpgradeDialog(newPathMd5, downloadPath);
                                                                    FileLogger.writeToFile("PreviewActivity", "未弹过，弹窗", "logDevUpgrade.txt");
                                                                } else {
                                                                    FileLogger.writeToFile("PreviewActivity", "已弹过，不弹", "logDevUpgrade.txt");
                                                                }
                                                            }
                                                            // Set whenever the firmware file check passed, even
                                                            // if the dialog was not shown again. It keeps the
                                                            // speech state from being refreshed below.
                                                            isShowUpdateUI = true;
                                                        } else {
                                                            FileLogger.writeToFile("PreviewActivity", "固件升级 升级文件不存在 " + downloadPath + " downloadPath " + newUpgradePath, "logDevUpgrade.txt");
                                                        }
                                                    }
                                                } else {
                                                    FileLogger.writeToFile("PreviewActivity", "亿智220方案，108版本以上才支持固件升级" + " 当前版本 " + localVerCode, "logDevUpgrade.txt");
                                                }
                                            } else {
                                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "固件升级 已经是最新版本\n当前code:" + localVerCode + "\n服务器code:" + newVerCode + "\n");
                                            }
                                        }
                                    }
                                    // A speechState of -2 is kept as is. Otherwise it is read from
                                    // the settings for this device IP, unless upgrade UI was
                                    // shown.
                                    if (!isShowUpdateUI && activity.speechState != -2) {
                                        activity.speechState = device.getStreamProtocol().getSpeechState(device.deviceIp);
                                    }
                                    // 保存设备信息
                                    CameraUtils.put(activity.getApplicationContext(), "local_dev_package", device.deviceAttr.getVersionPackageName());
                                    CameraUtils.put(activity.getApplicationContext(), "local_dev_version", device.deviceAttr.getVersionName());
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "4554 保存固件版本 " + device.deviceAttr.getVersionName());
                                    CameraUtils.put(activity.getApplicationContext(), "local_dev_version_code", device.deviceAttr.getVersionCode());
                                    // The saved SSID is derived from the device name by
                                    // SsidUtils.getSsid.
                                    CameraUtils.put(activity.getApplicationContext(), "local_dev_ssid", SsidUtils.getSsid(device.deviceName));
                                    CameraUtils.put(activity.getApplicationContext(), "local_dev_ip", device.deviceIp);
                                    CameraUtils.put(activity.getApplicationContext(), "current_device", device.getStreamProtocol().getProtocolName());
                                    // DeviceInitializer receives the firmware package name after
                                    // the saved values are written.
                                    DeviceInitializer.init(activity.getApplicationContext(), device.deviceAttr.getVersionPackageName());
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "4554 packageName " + device.deviceAttr.getVersionPackageName());
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "4554 model " + device.deviceAttr.getModel());
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "协议 存ip " + device.deviceIp);
                                    CameraUtils.put(activity.getApplicationContext(), "local_dev_product", device.deviceAttr.getProduct());
                                    // Posted on every successful load, before the per-protocol
                                    // step.
                                    activity.runOnUiThread(new ShowOverlayTask(activity));

                                    // Per-protocol follow-up: HimDvr, eeasytechDvr and nortano
                                    // read the camera time, while BelbeFen and fvDvr call syncClock.
                                    // Other protocol ids do nothing here.
                                    switch (device.getStreamProtocol().getProtocolName()) {
                                        // In the code, HimDvr, eeasytechDvr and nortano load the
                                        // settings menu, while BelbeFen and fvDvr call
                                        // device.syncTime again and ignore its result.
                                        case "HimDvr":
                                            device.getStreamProtocol().loadSettingsMenu();
                                            // An empty package name skips the clock, overlay and
                                            // test-mode checks; each check that passes posts its
                                            // own UI task.
                                            if (!TextUtils.isEmpty(device.deviceAttr.getVersionPackageName())) {
                                                int versionCode = device.deviceAttr.getVersionCode();
                                                NumberedStrings.logWithNumber(" versionCode ", versionCode, "PreviewActivity");
                                                if (DateUtil.shouldHideClock(device.deviceAttr.getVersionPackageName(), versionCode)) {
                                                    //隐藏时间栏
                                                    activity.runOnUiThread(new HideClockShowControlsTask(activity));
                                                }

                                                if (DateUtil.shouldDelayOverlay(device.deviceAttr.getVersionPackageName())) {
                                                    activity.runOnUiThread(new DelayedOverlayShowRunnable(activity));
                                                }
                                                // Test mode shows the controls only for packages
                                                // that start with him.
                                                if (AppSettings.testMode && device.deviceAttr.getVersionPackageName().startsWith("him.")) {
                                                    activity.runOnUiThread(new ShowControlsTask(activity));
                                                }
                                            }
                                            break;
                                        case "eeasytechDvr":
                                            device.getStreamProtocol().loadSettingsMenu();
                                            break;
                                        case "BelbeFen":
                                            device.syncTime();
                                            if (AppSettings.testMode) {
                                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "连续获取RTC时间");
                                                // In test mode the overlay runnable is posted after
                                                // the time sync.
                                                activity.runOnUiThread(new OverlayShowRunnable(activity));
                                            }
                                            // device.cameraSide.value must be a String or null
                                            // here, or the cast throws.
                                            if ((String) device.cameraSide.value != null) {
                                                activity.runOnUiThread(new ApplyCameraSideTask(activity));
                                            }
                                            break;
                                        case "fvDvr":
                                            device.syncTime();
                                            break;
                                        case "nortano":
                                            device.getStreamProtocol().loadSettingsMenu();
                                            break;
                                    }
                                }
                            }
                        } else {
                            deviceReady = false;
                        }
                        // A failed device-info load or a paused activity leaves deviceReady false
                        // and ends the pass here.
                        if (deviceReady) {
                            // Message 1 is sent once device info is ready, and again at the end of
                            // a fully successful pass.
                            activity.handler.sendEmptyMessage(1);
                            // stateReady tracks the work-state stage: it goes false after a failed
                            // query, after a start request, or when the activity is paused.
                            boolean stateReady = true;
                            // 获取工作状态
                            if (activity.resumed) {
                                // workStateName lives on the shared device, so the value one pass
                                // sets steers the next pass.
                                String workMode = device.workStateName;
                                // The work state is queried unless the device already reports
                                // STATEMNG_START. A null name forces the query.
                                if (workMode == null || !workMode.equals("STATEMNG_START")) {
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 开始获取录像状态...");
                                    // tmp starts empty for each query, so any key the device omits
                                    // stays null.
                                    TreeMap<String, String> tmp = new TreeMap<>();
                                    int stateResult = -1;
                                    String sec = "";
                                    String emrstring = "";
                                    // loadWorkState fills tmp with string values, and its return
                                    // is compared only with -1.
                                    int protocolType = Utility.cameraDevice.getStreamProtocol().loadWorkState(device.deviceIp, tmp);
                                    // The query counts as successful only when it returns
                                    // something other than -1 and the map holds workmode, running
                                    // and emrrecord. A missing key leaves stateResult at -1 and
                                    // takes the failure path.
                                    if (-1 != protocolType) {
                                        String workmode = tmp.get("workmode");
                                        if (workmode != null) {
                                            sec = tmp.get("running");
                                            if (sec != null) {
                                                emrstring = tmp.get("emrrecord");
                                                if (emrstring != null) {
                                                    stateResult = 0;
                                                    // With no SD card detected, emergency recording is
                                                    // reported as off whatever the device answered.
                                                    if (device.sdCardInfo != null && (device.sdCardInfo.getSdState() == 2)) {
                                                        emrstring = "false";
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (stateResult == 0) {
                                        com.bumptech.glide.manager.g_2.l("PreviewActivity", " 工作状态 emrrecord " + emrstring + " running " + sec);
                                        // Emergency recording takes precedence over normal
                                        // recording. Both compare against the exact text "true",
                                        // so any other value counts as off.
                                        if ("true".equals(emrstring)) {
                                            // Emergency recording sets the state name and leaves
                                            // stateReady true without touching the recording
                                            // indicator.
                                            device.workStateName = "STATEMNG_EMR_BEGIN";
                                            FileLogger.writeToFile("PreviewActivity", "syncState 线程结束8", "logAutoRecord.txt");
                                        } else {
                                            if ("true".equals(sec)) {
                                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 正在录像");
                                                // STATEMNG_START makes later passes skip the
                                                // work-state query and take the branch below that
                                                // acts only in test mode.
                                                device.workStateName = "STATEMNG_START";
                                                activity.runOnUiThread(() -> {
                                                    // Shows the REC indicator, as HostTaskRunnable case 3 does on the test screen.
                                                    activity.videoIcon.setAnimation(activity.blinkAnimation);
                                                    activity.videoIcon.setVisibility(View.VISIBLE);
                                                    activity.recText.setVisibility(View.VISIBLE);
                                                });
                                                FileLogger.writeToFile("PreviewActivity", "syncState 线程结束8", "logAutoRecord.txt");
                                            } else {
                                                // While not recording, the indicator is hidden on
                                                // the UI thread before the code decides whether to
                                                // start.
                                                activity.runOnUiThread(new HideRecordingIndicatorTask(activity));
                                                device.workStateName = "WORK_STATE_IDLE";
                                                // 没有可用的存储卡时不开启录像
                                                if ((device.sdCardInfo == null || device.sdCardInfo.getSdState() == 2)
                                                        && (device.sdInfo == null || device.sdInfo.getSdState() == 2)
                                                        && device.getStreamProtocol().getCameraType() != 2
                                                        && device.getStreamProtocol().getCameraType() != 4) {
                                                    if (device.sdCardInfo != null) {
                                                        com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565  CAMERA_DEVICE.sdCardInfo.sdState " + device.sdCardInfo.getSdState());
                                                    }
                                                    if (device.sdInfo != null) {
                                                        com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565  CAMERA_DEVICE.sdInfo.sdState " + device.sdInfo.getSdState());
                                                    }
                                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 不需要开启录像");
                                                    FileLogger.writeToFile("PreviewActivity", "syncState 线程结束8", "logAutoRecord.txt");
                                                } else {
                                                    StringBuilder info = null;
                                                    // A stop sent earlier (isSendStopRecording)
                                                    // suppresses auto-start. The state is still cleared
                                                    // and re-queried either way.
                                                    if (!activity.isSendStopRecording) {
                                                        FileLogger.writeToFile("PreviewActivity", "正常进入预览开始录像  isSendStopRecording " + activity.isSendStopRecording, "logAutoRecord.txt");
                                                        device.setRecording("start");
                                                        info = new StringBuilder("73687565  未录像，开启录像");
                                                    } else {
                                                        FileLogger.writeToFile("PreviewActivity", "正常进入预览不需要开始录像 isSendStopRecording " + activity.isSendStopRecording, "logAutoRecord.txt");
                                                        info = new StringBuilder("73687565  未开启录像，isSendStopRecording " + activity.isSendStopRecording);
                                                    }
                                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", info.toString());
                                                    // Clearing the state name and ending the pass makes
                                                    // the next pass query the work state again. The
                                                    // result of the start request is then read back from
                                                    // the device.
                                                    stateReady = false;
                                                    device.workStateName = null;
                                                    activity.handler.removeMessages(70);
                                                    activity.handler.sendEmptyMessageDelayed(70, 2500);
                                                    FileLogger.writeToFile("PreviewActivity", "syncState 线程结束7", "logAutoRecord.txt");
                                                }

                                            }
                                        }

                                    } else {
                                        FileLogger.logError("PreviewActivity", "73687565  获取工作模式失败");
                                        activity.handler.removeMessages(70);
                                        activity.handler.sendEmptyMessageDelayed(70, 2500);
                                        FileLogger.writeToFile("PreviewActivity", "syncState 线程结束6", "logAutoRecord.txt");
                                        stateReady = false;
                                    }
                                } else {
                                    //工作模式不为空
                                    if (AppSettings.testMode) {
                                        // Test mode applies the same storage rule the other way
                                        // round. Recording starts when either storage is usable or
                                        // the stream type is 2 or 4.
                                        if (device.sdCardInfo == null || device.sdCardInfo.getSdState() == 2) {
                                            // && binds tighter than ||, so this reads as usable
                                            // sdInfo, or type 2, or type 4; a usable sdCardInfo
                                            // goes to the outer else and starts recording at once.
                                            if (device.sdInfo != null && device.sdInfo.getSdState() != 2
                                                    || device.getStreamProtocol().getCameraType() == 2
                                                    || device.getStreamProtocol().getCameraType() == 4) {
                                                device.setRecording("start");
                                            }
                                        } else {
                                            device.setRecording("start");
                                        }
                                    }
                                    FileLogger.writeToFile("PreviewActivity", "工作模式不为空，不获取工作模式,开始录像", "logAutoRecord.txt");
                                }
                            } else {
                                stateReady = false;
                            }
                            if (stateReady) {
                                // The heartbeat is sent at most once per activity; the flag is set
                                // after the call.
                                if (!activity.isHeartbeatSent) {
                                    HeartbeatManager.getInstance().sendHeartbeat(null);
                                    activity.isHeartbeatSent = true;
                                }
                                if (activity.resumed) {
                                    // Device type is recorded once per activity: type 1 is saved
                                    // as a double camera, and types 2 and 4 as eMMC cameras.
                                    // deviceReady is reused as scratch for these flags and set
                                    // back to true below.
                                    if (!activity.isDeviceTypeSaved) {
                                        // isFlagS takes the device's audio-recording setting once,
                                        // together with the type flags.
                                        activity.isFlagS = device.isAudioRecordingOn();
                                        // For example, type 4 saves double camera false and eMMC
                                        // true, while type 1 saves double camera true and eMMC
                                        // false.
                                        int deviceType = device.getStreamProtocol().getCameraType();
                                        FileLogger.writeToFile("PreviewActivity", "syncStatus deviceType " + deviceType, "doubleCamera.txt");
                                        deviceReady = deviceType == 1;
                                        CameraUtils.setDoubleCamera(activity.getApplicationContext(), deviceReady);
                                        Context context = activity.getApplicationContext();
                                        deviceReady = deviceType == 2 || deviceType == 4;
                                        CameraUtils.put(context, "is_emmc_camera", deviceReady);
                                        com.bumptech.glide.manager.g_2.l("PreviewActivity", "emmc deviceType " + deviceType);
                                        activity.isDeviceTypeSaved = true;
                                        // The low-frame-rate write needs a non-empty package name
                                        // and runs only on the pass that saves the device type.
                                        if (!TextUtils.isEmpty(device.deviceAttr.getVersionPackageName())) {
                                            // Two firmware builds, matched by package prefix and
                                            // exact version name, get LOW_FPS_REC_TIME set once.
                                            // The value comes from mstart_low_fps_duration_close.
                                            if ((device.deviceAttr.getVersionPackageName().startsWith("himd.hy320.general.imx335") && device.deviceAttr.getVersionName().equals("20210909_v1.2"))
                                                    || (device.deviceAttr.getVersionPackageName().startsWith("hime.hy340d.general.imx335") && device.deviceAttr.getVersionName().equals("20210914_v1.1.2"))) {
                                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "4554 setParameter ");
                                                // The work-mode argument is null for this write.
                                                device.getStreamProtocol().setSettingValue(device.deviceIp, null, "LOW_FPS_REC_TIME", activity.getString(R.string.mstart_low_fps_duration_close));
                                            }
                                        }
                                    }
                                    deviceReady = true;
                                } else {
                                    // When the activity is paused, the final checks are skipped
                                    // and nothing is queued.
                                    deviceReady = false;
                                }
                                // A fully successful pass queues message 70 again after 5000 ms,
                                // so state keeps being polled while the activity stays active.
                                // checkSyncState is called a second time here.
                                if (deviceReady && activity.checkSyncState() && activity.resumed) {
                                    activity.handler.sendEmptyMessage(1);
                                    activity.handler.removeMessages(70);
                                    activity.handler.sendEmptyMessageDelayed(70, 5000);
                                    if (AppSettings.testMode) {
                                        // Test auto-exit sends message 55 after 3000 ms. This
                                        // needs the RTC test text to be hidden or passed, the
                                        // recording indicator to be visible and the video to be
                                        // playing.
                                        boolean isTestPass = (boolean) CameraUtils.get(activity.getApplicationContext(), "is_test_pass_auto_exit", false);
                                        if (isTestPass) {
                                            if ((activity.rtcTestText.getVisibility() == View.GONE || activity.rtcTestText.getText().toString().equals("RTC 测试通过"))
                                                    && activity.recText.getVisibility() == View.VISIBLE
                                                    && activity.videoView.isPlaying()
                                            ) {
                                                // Message 55 is queued only when all three
                                                // conditions hold; the log line below is written
                                                // either way.
                                                activity.handler.sendEmptyMessageDelayed(55, 3000);
                                            }
                                            com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565  mRec.getVisibility() " + activity.recText.getVisibility() + " mVideoView.isPlaying() " + activity.videoView.isPlaying() + " testrtc.getText().toString() " + activity.rtcTestText.getText().toString());
                                        }
                                    }
                                    FileLogger.writeToFile("PreviewActivity", "syncState 线程结束15", "logAutoRecord.txt");
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                // Changes views directly, so this task must be run on the UI thread.
                TestActivity testActivity = (TestActivity) this.host;
                // lastShowTime records when the blinking waiting layout and the recording text
                // were shown.
                testActivity.lastShowTime = System.currentTimeMillis();
                testActivity.videoIcon.setAnimation(testActivity.blinkAnimation);
                testActivity.videoIcon.setVisibility(View.VISIBLE);
                testActivity.tvRec.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                // Also changes views directly, so it too must be run on the UI thread.
                VideoClipsActivity activity = (VideoClipsActivity) this.host;
                // With a video file present, the loading view and path text are shown, and the
                // file is saved to the album when SsidUtils.isMediaStoreRequired allows it.
                // Otherwise both views are hidden.
                if (activity.hasVideoFile()) {
                    View loadingView = activity.loadingView;
                    com.bumptech.glide.manager.g_2.e(loadingView);
                    loadingView.setVisibility(View.VISIBLE);
                    // infoText is used both as the view made visible and as the TextView that
                    // shows the file path.
                    View infoView = activity.infoText;
                    com.bumptech.glide.manager.g_2.e(infoView);
                    infoView.setVisibility(View.VISIBLE);
                    TextView infoText = activity.infoText;
                    com.bumptech.glide.manager.g_2.e(infoText);
                    infoText.setText(activity.filePath);
                    Context context = Utility.appContext;
                    if (SsidUtils.isMediaStoreRequired()) {
                        FileUtils.insertGallery(new File(activity.filePath), activity);
                    }
                } else {
                    View loadingView = activity.loadingView;
                    com.bumptech.glide.manager.g_2.e(loadingView);
                    loadingView.setVisibility(View.GONE);
                    View infoView = activity.infoText;
                    com.bumptech.glide.manager.g_2.e(infoView);
                    infoView.setVisibility(View.GONE);
                }
                break;
            }
            default:
                ((ThumbExoPlayerView) this.host).updateThumb();
        }
    }
}
