/*
 * Runs one of three jobs on an untyped target, chosen by an integer kind. Kind 0 copies the app's
 * stored locales into the platform LocaleManager once, on API 33 and up. Kind 1 runs a staged
 * state sync for a TestActivity against the shared Utility.cameraDevice: registration, time sync,
 * SD info, device attributes with a firmware upgrade check, work state, and finally device type.
 * Any other kind refreshes a ThumbExoPlayerView thumbnail. Each kind-1 stage is gated by the
 * boolean result of the stage before it and by testActivity.resumed, and a failing stage usually
 * logs, re-posts message 70 on the activity's handler after a delay, and ends the run. Progress
 * between runs is kept in TestActivity fields (registered, syncTimeAttempts, deviceInfoLoaded,
 * speechState, heartbeatStarted, deviceTypeSynced) and on the camera device.
 */
package app.task;

import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.AppLocalesStorageHelper;
import androidx.core.os.LocaleListCompat;

import app.camera.CameraDevice;
import com.taldeza.dv.activitys.test.TestActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.spx.library.player.ThumbExoPlayerView;
import util.DateUtil;
import device.DeviceInitializer;
import app.test.handlers.CameraFacingTask;
import app.test.handlers.HideClockTask;
import app.test.handlers.HideOverlayTask;
import app.test.handlers.NoOpTask;
import app.test.handlers.RefreshTask;
import app.test.handlers.SdErrorTask;
import app.test.handlers.SdStatusTask;
import app.test.handlers.VersionInfoTask;
import device.HeartbeatManager;
import logging.FileLogger;
import prefs.PreferenceUtil;
import settings.AppSettings;
import storage.StoragePaths;
import app.firmware.upgrade.UpgradeManager;
import device.Styleables;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The runtime type of target must match kind: a Context for 0, a TestActivity for 1, and a
 * ThumbExoPlayerView for any other value. A mismatch makes the cast in run throw
 * ClassCastException.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run. Only 0 and 1 have their own cases, and every other value falls to
     * the thumbnail refresh.
     */
    public final int kind;
    /**
     * Cast inside run to the type that kind requires. It is held as a plain strong reference for
     * the runnable's lifetime.
     */
    public final Object target;

    /**
     * The argument order is target first, then kind, which is the reverse of the field order.
     */
    public TaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.target;
                // LocaleManager and application locales at the platform level exist only from API
                // 33 (TIRAMISU). On older devices this case does nothing.
                if (Build.VERSION.SDK_INT >= 33) {
                    // The enabled state of this component is used as a persisted marker that the
                    // locale copy has already happened. This makes the work run at most once per
                    // install, not once per process.
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // A value of 1 is COMPONENT_ENABLED_STATE_ENABLED. The default (0) and
                    // disabled (2) states both mean the copy has not been done yet.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        // From T on, getApplicationLocales asks the locale service of the first
                        // active delegate that still has a context; before T it returns the
                        // requested list. With neither, the list is empty, which triggers the
                        // restore below.
                        LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
                        // Stored tags are applied only when the framework has no app locales, so
                        // a list already set there is never overwritten. If the locale service is
                        // null, nothing is applied, yet the component is still enabled below and
                        // this is not retried.
                        if (locales.isEmpty()) {
                            String storedLocales = AppLocalesStorageHelper.readLocales(context);
                            // "locale" is the Context.LOCALE_SERVICE name. The result is only cast
                            // to LocaleManager after the null check, so a missing service just
                            // skips the apply.
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                ((LocaleManager) systemService).setApplicationLocales(LocaleList.forLanguageTags(storedLocales));
                            }
                        }
                        // Marks the copy as done by setting the enabled state (1) with the
                        // DONT_KILL_APP flag (1), so the app process is not restarted. It runs
                        // whether or not locales were applied.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // AppCompatDelegate keeps its own "framework sync checked" flag private and sets it
                // after its own run of this copy.
                return;
            }
            case 1: {
                TestActivity testActivity = (TestActivity) this.target;
                int zeroId = TestActivity.ZERO_ID;
                // Result of the registration stage. false stops the whole chain for this run.
                boolean registered;
                // Every stage first checks resumed, so a paused activity ends the chain without
                // contacting the device or re-posting message 70.
                if (testActivity.resumed) {
                    if (!testActivity.registered) {
                        com.bumptech.glide.manager.g_2.l("PreviewActivity", "47456 正在注册...");
                        CameraDevice cameraDevice = Utility.cameraDevice;
                        String ip = cameraDevice.deviceIp;
                        String registerKey = cameraDevice.serialNumber;
                        // registerClient returns 0 on success. The outcome is stored on the
                        // activity, so later runs skip registration once it has succeeded.
                        testActivity.registered = cameraDevice.getStreamProtocol().registerClient(ip, registerKey) == 0;
                        String protocolName = cameraDevice.getStreamProtocol().getProtocolName();
                        // For this one protocol, work mode "1" is sent right after the
                        // registration attempt, even when that attempt failed.
                        if (protocolName.equals("nortano")) {
                            cameraDevice.getStreamProtocol().setWorkMode("1");
                        }
                        if (!testActivity.registered) {
                            com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 未注册，先不同步状态");
                            FileLogger.info("PreviewActivity", "未注册");
                            // Removing any pending message 70 before posting a new one keeps a
                            // single retry queued instead of stacking them. Registration retries
                            // after 1000 ms.
                            testActivity.messageHandler.removeMessages(70);
                            testActivity.messageHandler.sendEmptyMessageDelayed(70, 1000);
                            FileLogger.writeToFile("PreviewActivity", "syncState 线程结束1", "logAutoRecord.txt");
                            registered = false;
                        } else {
                            registered = true;
                        }
                    } else {
                        registered = true;
                    }
                } else {
                    registered = false;
                }
                if (registered) {
                    boolean timeSynced;
                    if (testActivity.resumed) {
                        // Time sync is tried on at most two failing runs. Success sets the counter
                        // to 10, so later runs skip this stage. Example: first failure, counter 1,
                        // message 3 is still posted and a retry is queued. Second failure, counter
                        // 2, only the retry is queued. The third run sees 2, which is not below 2,
                        // and treats time as synced, so the chain goes on without a successful
                        // sync.
                        if (testActivity.syncTimeAttempts < 2) {
                            FileLogger.info("PreviewActivity", "73687565 开始同步时间");
                            if (Utility.cameraDevice.syncTime() == 0) {
                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 同步时间成功");
                                testActivity.syncTimeAttempts = 10;
                                FileLogger.info("PreviewActivity", "73687565 同步时间成功 准备预览");
                                testActivity.messageHandler.sendEmptyMessage(3);
                                timeSynced = true;
                            } else {
                                testActivity.syncTimeAttempts++;
                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 同步时间失败");
                                // Only the first failure posts message 3, the same message a
                                // success sends. This lets the preview start while time sync keeps
                                // retrying.
                                if (testActivity.syncTimeAttempts == 1) {
                                    FileLogger.info("PreviewActivity", "73687565 同步时间成功 准备预览");
                                    testActivity.messageHandler.sendEmptyMessage(3);
                                }
                                testActivity.messageHandler.removeMessages(70);
                                // Time-sync failures retry after 2500 ms. That is longer than the
                                // 1000 ms used for registration failures.
                                testActivity.messageHandler.sendEmptyMessageDelayed(70, 2500);
                                FileLogger.writeToFile("PreviewActivity", "syncState 线程结束2", "logAutoRecord.txt");
                                timeSynced = false;
                            }
                        } else {
                            timeSynced = true;
                        }
                    } else {
                        timeSynced = false;
                    }
                    if (timeSynced) {
                        if (testActivity.resumed) {
                            // The labeled block lets the branch with a usable cached SD card info
                            // leave early. Every path out of this block, including a failed
                            // refresh that has already queued message 70, continues to
                            // syncEmmcSdInfo and the device-info stage.
                            sdCheck:
                            {
                                CameraDevice cameraDevice2 = Utility.cameraDevice;
                                // The checks from here down to the fetch decision only write logs.
                                // They do not change state.
                                if (cameraDevice2.sdCardInfo != null) {
                                    androidx.activity.WarningLogLines.appendAndWarn(android.support.v4.media.LogMessages.startMessage("73687565 sd卡信息不为空 "),
                                            testActivity.sdPromptState, "PreviewActivity");
                                }
                                if (!TextUtils.isEmpty(testActivity.sdPromptState) && testActivity.sdPromptState.equals("SDPROMPT_FORMAT_ING")) {
                                    androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("73687565 正在格式sd卡,开始获取 "),
                                            testActivity.sdPromptState, "PreviewActivity");
                                }
                                if (cameraDevice2.sdCardInfo != null) {
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity",
                                            android.support.v4.media.LogMessages.startMessage("73687565 sd卡 getSdState() ")
                                                    .append(cameraDevice2.sdCardInfo.getSdState()).toString());
                                }
                                SdInfo sdInfo = cameraDevice2.sdCardInfo;
                                // An SD state of 2 is the value the later stages treat specially.
                                // It forces emrrecord to "false" and counts as "no card" when
                                // deciding whether recording is needed.
                                if (sdInfo != null && sdInfo.getSdState() == 2) {
                                    androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("73687565 未插sd卡 "),
                                            testActivity.sdPromptState, "PreviewActivity");
                                }
                                // A refresh is skipped only when cached SD info exists, no format
                                // is in progress, and the cached state is not 2. Example: state 0
                                // with an empty prompt posts RefreshTask and leaves the block.
                                // State 2, a null info, or the "SDPROMPT_FORMAT_ING" prompt all
                                // fall through to refreshSdInfo.
                                if (cameraDevice2.sdCardInfo != null && (TextUtils.isEmpty(testActivity.sdPromptState) || !testActivity.sdPromptState.equals("SDPROMPT_FORMAT_ING"))) {
                                    SdInfo currentSdInfo = cameraDevice2.sdCardInfo;
                                    if (currentSdInfo == null || currentSdInfo.getSdState() != 2) {
                                        testActivity.runOnUiThread(new RefreshTask(testActivity));
                                        androidx.activity.LogLines.appendAndLog(new StringBuilder().append("73687565 sd卡不需要获取 "),
                                                testActivity.sdPromptState, "PreviewActivity");
                                        break sdCheck;
                                    }
                                }
                                com.bumptech.glide.manager.g_2.l("PreviewActivity",
                                        android.support.v4.media.LogMessages.startMessage("73687565 未获取到sd卡状态,开始获取 ")
                                                .append(testActivity.sdPromptState).toString());
                                // refreshSdInfo returns 0 on success. Any other value is a failure
                                // and queues a retry after 2500 ms.
                                if (cameraDevice2.refreshSdInfo() != 0) {
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 获取sd卡状态失败");
                                    // The SD error UI task is posted only when
                                    // AppSettings.testMode is set. The retry is queued either way.
                                    if (AppSettings.testMode) {
                                        testActivity.runOnUiThread(new SdErrorTask(testActivity));
                                    }
                                    testActivity.messageHandler.removeMessages(70);
                                    testActivity.messageHandler.sendEmptyMessageDelayed(70, 2500);
                                    FileLogger.writeToFile("PreviewActivity", "syncState 线程结束3", "logAutoRecord.txt");
                                } else if (cameraDevice2.sdCardInfo != null) {
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity",
                                            android.support.v4.media.LogMessages.startMessage("73687565 获取SD卡信息成功 ")
                                                    .append(cameraDevice2.sdCardInfo).toString());
                                    // State 0, 2 and 3 each only pick a log line. Any other value
                                    // is logged by the line above and handled the same way.
                                    int sdState = cameraDevice2.sdCardInfo.getSdState();
                                    if (sdState == 0) {
                                        com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 获取SD卡信息成功");
                                    } else if (sdState == 2) {
                                        com.bumptech.glide.manager.g_2.n("PreviewActivity", "73687565 未检测到SD卡");
                                    } else if (sdState == 3) {
                                        com.bumptech.glide.manager.g_2.n("PreviewActivity", "73687565 SD卡满");
                                    }
                                    // Recording is asked to start after any successful refresh
                                    // that left non-null info, whatever state value it reports,
                                    // and the SD status UI is then refreshed.
                                    cameraDevice2.setRecording("start");
                                    testActivity.runOnUiThread(new SdStatusTask(testActivity));
                                } else {
                                    // The refresh reported success but left no info, so this is
                                    // treated as a failure and retried after 2500 ms.
                                    com.bumptech.glide.manager.g_2.n("PreviewActivity", "73687565 获取SD卡状态失败 sdCardInfo为null");
                                    testActivity.messageHandler.removeMessages(70);
                                    testActivity.messageHandler.sendEmptyMessageDelayed(70, 2500);
                                    FileLogger.writeToFile("PreviewActivity", "syncState 线程结束4", "logAutoRecord.txt");
                                }
                            }
                        }
                        // This runs every time the chain gets this far. Its boolean result is
                        // ignored here, and only the later call at the end of the chain uses it.
                        testActivity.syncEmmcSdInfo();
                        boolean deviceInfoReady;
                        if (testActivity.resumed) {
                            // Device attributes, the upgrade check, and the saved device keys are
                            // handled once per activity, until deviceInfoLoaded is set. Later runs
                            // go straight to the work-state stage.
                            if (!testActivity.deviceInfoLoaded) {
                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 开始获取设备信息...");
                                CameraDevice cameraDevice3 = Utility.cameraDevice;
                                // Passes the device's own deviceAttr object, and the lines below
                                // read version, package, model and product back from it. 0 means
                                // success. Any other value retries after 2500 ms.
                                if (cameraDevice3.loadDeviceAttr(cameraDevice3.deviceAttr) != 0) {
                                    FileLogger.error("PreviewActivity", "获取设备信息失败");
                                    testActivity.messageHandler.removeMessages(70);
                                    testActivity.messageHandler.sendEmptyMessageDelayed(70, 2500);
                                    FileLogger.writeToFile("PreviewActivity", "syncState 线程结束5", "logAutoRecord.txt");
                                    deviceInfoReady = false;
                                } else {
                                    // The flag is set as soon as the load succeeds, so the upgrade
                                    // check below is not repeated on later runs, whatever its
                                    // outcome.
                                    testActivity.deviceInfoLoaded = true;
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity",
                                            android.support.v4.media.LogMessages.startMessage("73687565 获取设备信息成功 ")
                                                    .append(cameraDevice3.deviceAttr.toString()).toString());
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "检测固件升级");
                                    // The upgrade decision compares this stored server-side
                                    // firmware record with the attributes the device just
                                    // reported. An empty record skips straight to saving the
                                    // device info.
                                    String firmwareInfo = CameraUtils.getLocalFirmwareInfo(testActivity.getApplicationContext());
                                    boolean upgradeDialogShown;
                                    // upgradeDialogShown becomes true only through the break after
                                    // the dialog path. Every other path, including every early
                                    // exit, falls out of the block to the line that sets it false.
                                    upgradeCheck:
                                    {
                                        if (TextUtils.isEmpty(firmwareInfo)) {
                                            com.bumptech.glide.manager.g_2.l("PreviewActivity", "固件升级 本地下载固件信息为空");
                                        } else {
                                            // Stored as package&versionCode&extra[&downloadPath&note]
                                            String[] parts = firmwareInfo.split("&");
                                            // The record needs at least three fields and a numeric
                                            // second field. Fewer fields or a non-numeric version
                                            // makes the indexing or parseInt throw out of run.
                                            String serverPackageName = parts[0];
                                            String serverExtra = parts[2];
                                            int serverVersionCode = Integer.parseInt(parts[1]);
                                            String downloadPath;
                                            String upgradeNote;
                                            // Optional fields default to empty strings. Example:
                                            // "pkg&120&x" gives downloadPath "" and upgradeNote
                                            // "". "pkg&120&x&/fw/a.bin" gives downloadPath
                                            // "/fw/a.bin" and upgradeNote "".
                                            if (parts.length > 3) {
                                                downloadPath = parts[3];
                                                upgradeNote = parts.length > 4 ? parts[4] : "";
                                            } else {
                                                upgradeNote = "";
                                                downloadPath = "";
                                            }
                                            int versionCode = cameraDevice3.deviceAttr.getVersionCode();
                                            String versionPackageName = cameraDevice3.deviceAttr.getVersionPackageName();
                                            SsidUtils.normalizeSsid(cameraDevice3.deviceName);
                                            // A server version code below 100 is treated as "no
                                            // server firmware info". Example: 99 only logs and
                                            // leaves the upgrade path.
                                            if (serverVersionCode >= 100) {
                                                // A null device package name skips the comparison
                                                // entirely, with no log.
                                                if (versionPackageName != null) {
                                                    // A different package means the stored record
                                                    // belongs to another device. The stored device
                                                    // version and the three upgrade flags are cleared,
                                                    // and message 5015 is sent. No dialog is shown.
                                                    if (!versionPackageName.equals(serverPackageName)) {
                                                        com.bumptech.glide.manager.g_2.l("PreviewActivity",
                                                                "固件升级 与上一次连接的记录仪固件包名不一致 \n当前包名:"
                                                                        + versionPackageName
                                                                        + "\n服务器包名:" + serverPackageName + "\n");
                                                        UpgradeManager.getInstance();
                                                        Context applicationContext = testActivity.getApplicationContext();
                                                        PreferenceUtil.putString(applicationContext, "redbot_dev_version", "");
                                                        PreferenceUtil.setUpgradePrompted(applicationContext, false);
                                                        PreferenceUtil.setUpgradeDownloaded(applicationContext, false);
                                                        PreferenceUtil.setUpgradeChecked(applicationContext, false);
                                                        testActivity.messageHandler.sendEmptyMessage(5015);
                                                    } else if (versionCode >= serverVersionCode) {
                                                        com.bumptech.glide.manager.g_2.l("PreviewActivity",
                                                                "固件升级 已经是最新版本\n当前code:"
                                                                        + versionCode + "\n服务器code:"
                                                                        + serverVersionCode + "\n");
                                                    } else {
                                                        String protocolName = cameraDevice3.getStreamProtocol().getProtocolName();
                                                        String upgradeLog;
                                                        // The upgrade is blocked only when all three hold:
                                                        // the protocol is this one, the device version code
                                                        // is below 108, and Styleables.supportsUpgrade is
                                                        // false. Example: 105 without support logs and
                                                        // stops. 108 or above passes.
                                                        if (!protocolName.equals("eeasytechDvr") || versionCode >= 108
                                                                || Styleables.supportsUpgrade(cameraDevice3.deviceAttr)) {
                                                            String firmwareDir = StoragePaths.getFirmwareDir(testActivity);
                                                            if (TextUtils.isEmpty(downloadPath)) {
                                                                upgradeLog = "固件升级 没有下载路径";
                                                            } else {
                                                                // The local firmware file is expected in the
                                                                // firmware directory under the same file name as the
                                                                // end of downloadPath. Only an existing file leads
                                                                // to saving upgrade info and to the dialog.
                                                                String fileName = SsidUtils.fileNameOf(downloadPath);
                                                                String localFilePath = androidx.activity.StringsAndStates.concat(firmwareDir, fileName);
                                                                if (androidx.activity.StringsAndFiles.fileExists(localFilePath)) {
                                                                    // Records the server version, the local file name
                                                                    // and the device package before message 5015 is sent
                                                                    // and the dialog logic runs.
                                                                    UpgradeManager.getInstance().saveUpgradeInfo(testActivity.getApplicationContext(),
                                                                            serverVersionCode, fileName, versionPackageName);
                                                                    testActivity.messageHandler.sendEmptyMessage(5015);
                                                                    // The dialog record is stored as
                                                                    // "versionCode&shownFlag". The first field is
                                                                    // parsed, but only the flag decides whether the
                                                                    // dialog is shown.
                                                                    String dialogInfo = CameraUtils.getDevUpgradeDialogInfo(testActivity.getApplicationContext());
                                                                    String dialogLog;
                                                                    if (dialogInfo != null && !dialogInfo.equals("")) {
                                                                        String[] dialogParts = dialogInfo.split("&");
                                                                        Integer.parseInt(dialogParts[0]);
                                                                        // Shows the dialog only when the stored flag parses
                                                                        // as false. Boolean.parseBoolean gives false for
                                                                        // anything other than a case-insensitive "true".
                                                                        if (!Boolean.parseBoolean(dialogParts[1])) {
                                                                            testActivity.showUpgradeDialog(upgradeNote, localFilePath);
                                                                            dialogLog = "未弹过，弹窗";
                                                                        } else {
                                                                            dialogLog = "已弹过，不弹";
                                                                        }
                                                                    } else {
                                                                        // With no record yet, one is written with flag false
                                                                        // for the current server version, and then the
                                                                        // dialog is shown. Example: server 120 stores
                                                                        // "120&false".
                                                                        CameraUtils.setDevUpgradeDialogInfo(testActivity.getApplicationContext(),
                                                                                serverVersionCode + "&false");
                                                                        testActivity.showUpgradeDialog(upgradeNote, localFilePath);
                                                                        dialogLog = " loatDevUpgradeDialogInfo == null";
                                                                    }
                                                                    FileLogger.writeToFile("PreviewActivity", dialogLog, "logDevUpgrade.txt");
                                                                    upgradeDialogShown = true;
                                                                    break upgradeCheck;
                                                                }
                                                                // Reached when downloadPath is set but no local file
                                                                // exists at the joined path. Both paths are written
                                                                // to the upgrade log.
                                                                upgradeLog = "固件升级 升级文件不存在 " + localFilePath
                                                                        + " downloadPath " + downloadPath;
                                                            }
                                                        } else {
                                                            upgradeLog = "亿智220方案，108版本以上才支持固件升级 当前版本 " + versionCode;
                                                        }
                                                        FileLogger.writeToFile("PreviewActivity", upgradeLog, "logDevUpgrade.txt");
                                                    }
                                                }
                                            } else {
                                                com.bumptech.glide.manager.g_2.l("PreviewActivity",
                                                        androidx.activity.StringsAndStates.concat("固件升级 没有从服务器获取到固件信息 ", firmwareInfo));
                                            }
                                        }
                                        // Reached on every path of the upgrade block except the
                                        // one that showed the dialog.
                                        upgradeDialogShown = false;
                                    }
                                    // Once speechState is -2 it is never queried again here.
                                    if (!upgradeDialogShown && testActivity.speechState != -2) {
                                        testActivity.speechState = cameraDevice3.getStreamProtocol().getSpeechState(cameraDevice3.deviceIp);
                                    }
                                    // Saves the device's package, version name and code, SSID, IP,
                                    // product and protocol name to local storage after every
                                    // successful attribute load. This happens whether or not an
                                    // upgrade was found.
                                    CameraUtils.put(testActivity.getApplicationContext(), "local_dev_package", cameraDevice3.deviceAttr.getVersionPackageName());
                                    CameraUtils.put(testActivity.getApplicationContext(), "local_dev_version", cameraDevice3.deviceAttr.getVersionName());
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "4554 保存固件版本 " + cameraDevice3.deviceAttr.getVersionName());
                                    CameraUtils.put(testActivity.getApplicationContext(), "local_dev_version_code", cameraDevice3.deviceAttr.getVersionCode());
                                    CameraUtils.put(testActivity.getApplicationContext(), "local_dev_ssid", SsidUtils.normalizeSsid(cameraDevice3.deviceName));
                                    CameraUtils.put(testActivity.getApplicationContext(), "local_dev_ip", cameraDevice3.deviceIp);
                                    CameraUtils.put(testActivity.getApplicationContext(), "current_device", cameraDevice3.getStreamProtocol().getProtocolName());
                                    // Runs after the package name has been saved and before the UI
                                    // task is posted, using the same package name as input.
                                    DeviceInitializer.init(testActivity.getApplicationContext(), cameraDevice3.deviceAttr.getVersionPackageName());
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "4554 packageName " + cameraDevice3.deviceAttr.getVersionPackageName());
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "4554 model " + cameraDevice3.deviceAttr.getModel());
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", "协议 存ip " + cameraDevice3.deviceIp);
                                    CameraUtils.put(testActivity.getApplicationContext(), "local_dev_product", cameraDevice3.deviceAttr.getProduct());
                                    testActivity.runOnUiThread(new VersionInfoTask(testActivity));
                                    // Despite the variable name, this holds the protocol name.
                                    // Each branch of the switch adds protocol-specific follow-up
                                    // work, and unknown names do nothing.
                                    String deviceName = cameraDevice3.getStreamProtocol().getProtocolName();
                                    switch (deviceName) {
                                        case "HimDvr":
                                            cameraDevice3.getStreamProtocol().loadSettingsMenu();
                                            // The package-based checks run only when the device
                                            // reported a non-empty package name. Clock hiding
                                            // depends on both the package and the version code.
                                            if (!TextUtils.isEmpty(cameraDevice3.deviceAttr.getVersionPackageName())) {
                                                int deviceVersionCode = cameraDevice3.deviceAttr.getVersionCode();
                                                androidx.activity.NumberedStrings.logWithNumber(" versionCode ", deviceVersionCode, "PreviewActivity");
                                                if (DateUtil.hidesClock(cameraDevice3.deviceAttr.getVersionPackageName(), deviceVersionCode)) {
                                                    testActivity.runOnUiThread(new HideClockTask(testActivity));
                                                }
                                                if (DateUtil.isLegacyPackage(cameraDevice3.deviceAttr.getVersionPackageName())) {
                                                    testActivity.runOnUiThread(new NoOpTask());
                                                }
                                            }
                                            break;
                                        case "eeasytechDvr":
                                            cameraDevice3.getStreamProtocol().loadSettingsMenu();
                                            break;
                                        case "BelbeFen":
                                            // These protocols sync time again here, in addition to
                                            // the time-sync stage earlier in the chain.
                                            cameraDevice3.syncTime();
                                            // The camera-facing UI is updated only when the device
                                            // holds a non-null side value, which is cast to
                                            // String.
                                            if (((String) cameraDevice3.cameraSide.value) != null) {
                                                testActivity.runOnUiThread(new CameraFacingTask(testActivity));
                                            }
                                            break;
                                        case "fvDvr":
                                            cameraDevice3.syncTime();
                                            break;
                                        default:
                                            break;
                                    }
                                    deviceInfoReady = true;
                                }
                            } else {
                                deviceInfoReady = true;
                            }
                        } else {
                            deviceInfoReady = false;
                        }
                        if (deviceInfoReady) {
                            // Message 1 is sent whenever device info is ready, including on runs
                            // where it was loaded earlier. The final eMMC step may send it again.
                            testActivity.messageHandler.sendEmptyMessage(1);
                            boolean recordStateReady;
                            if (testActivity.resumed) {
                                com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 开始获取录像状态...");
                                CameraDevice cameraDevice4 = Utility.cameraDevice;
                                // loadWorkState fills this map. The stage succeeds only if the
                                // call does not return -1 and the map has "workmode", "running"
                                // and "emrrecord". Any missing key gives -1 and a retry after 2500
                                // ms.
                                TreeMap<String, String> workStates = new TreeMap<>();
                                String running = "";
                                String emrRecord = "";
                                int workStateResult;
                                if (-1 != Utility.cameraDevice.getStreamProtocol().loadWorkState(cameraDevice4.deviceIp, workStates) && workStates.get("workmode") != null) {
                                    running = workStates.get("running");
                                    if (running == null) {
                                        running = "";
                                        workStateResult = -1;
                                    } else {
                                        String emrValue = workStates.get("emrrecord");
                                        if (emrValue == null) {
                                            workStateResult = -1;
                                        } else {
                                            SdInfo sdInfo2 = cameraDevice4.sdCardInfo;
                                            // With no SD card (state 2), emergency recording is
                                            // treated as off whatever the device reports. Example:
                                            // emrrecord "true" with state 2 becomes "false", and
                                            // the running flag then decides.
                                            emrRecord = sdInfo2 != null && sdInfo2.getSdState() == 2 ? "false" : emrValue;
                                            workStateResult = 0;
                                        }
                                    }
                                } else {
                                    workStateResult = -1;
                                }
                                if (workStateResult == 0) {
                                    com.bumptech.glide.manager.g_2.l("PreviewActivity", " 工作状态 emrrecord " + emrRecord + " running " + running);
                                    // Emergency recording takes priority over normal recording,
                                    // and either one ends this stage as ready. Only when both are
                                    // off does the idle path below decide whether recording still
                                    // needs to start.
                                    if ("true".equals(emrRecord)) {
                                        cameraDevice4.workStateName = "STATEMNG_EMR_BEGIN";
                                        FileLogger.writeToFile("PreviewActivity", "syncState 线程结束8", "logAutoRecord.txt");
                                        recordStateReady = true;
                                    } else if ("true".equals(running)) {
                                        com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 正在录像");
                                        cameraDevice4.workStateName = "STATEMNG_START";
                                        testActivity.runOnUiThread(new androidx.activity.HostTaskRunnable(testActivity, 3));
                                        FileLogger.writeToFile("PreviewActivity", "syncState 线程结束8", "logAutoRecord.txt");
                                        recordStateReady = true;
                                    } else {
                                        testActivity.runOnUiThread(new HideOverlayTask(testActivity));
                                        cameraDevice4.workStateName = "WORK_STATE_IDLE";
                                        SdInfo sdInfo3 = cameraDevice4.sdCardInfo;
                                        SdInfo emmcSdInfo = cameraDevice4.sdInfo;
                                        // Recording is not needed when neither SD info is present
                                        // with a state other than 2, and the camera type is not 2
                                        // or 4. Example: sdCardInfo state 0 fails the first test,
                                        // so the else branch runs and the stage is not ready.
                                        if ((sdInfo3 == null || sdInfo3.getSdState() == 2)
                                                && (emmcSdInfo == null || emmcSdInfo.getSdState() == 2)
                                                && cameraDevice4.getStreamProtocol().getCameraType() != 2
                                                && cameraDevice4.getStreamProtocol().getCameraType() != 4) {
                                            if (cameraDevice4.sdCardInfo != null) {
                                                com.bumptech.glide.manager.g_2.l("PreviewActivity",
                                                        android.support.v4.media.LogMessages.startMessage("73687565  CAMERA_DEVICE.sdCardInfo.sdState ")
                                                                .append(cameraDevice4.sdCardInfo.getSdState()).toString());
                                            }
                                            if (cameraDevice4.sdInfo != null) {
                                                com.bumptech.glide.manager.g_2.l("PreviewActivity",
                                                        android.support.v4.media.LogMessages.startMessage("73687565  CAMERA_DEVICE.emmcSdCardInfo.sdState ")
                                                                .append(cameraDevice4.sdInfo.getSdState()).toString());
                                            }
                                            com.bumptech.glide.manager.g_2.l("PreviewActivity", "73687565 不需要开启录像");
                                            FileLogger.writeToFile("PreviewActivity", "syncState 线程结束8", "logAutoRecord.txt");
                                            recordStateReady = true;
                                        } else {
                                            String recordLog;
                                            // stopSent only changes which log lines are written.
                                            // Both paths clear the work state and retry after 5000
                                            // ms.
                                            if (!testActivity.stopSent) {
                                                FileLogger.writeToFile("PreviewActivity",
                                                        android.support.v4.media.LogMessages.startMessage("正常进入预览开始录像  isSendStopRecording ")
                                                                .append(testActivity.stopSent).toString(), "logAutoRecord.txt");
                                                recordLog = "73687565  未录像，开启录像";
                                            } else {
                                                FileLogger.writeToFile("PreviewActivity",
                                                        android.support.v4.media.LogMessages.startMessage("正常进入预览不需要开始录像 isSendStopRecording ")
                                                                .append(testActivity.stopSent).toString(), "logAutoRecord.txt");
                                                recordLog = "73687565  未开启录像，isSendStopRecording " + testActivity.stopSent;
                                            }
                                            com.bumptech.glide.manager.g_2.l("PreviewActivity", recordLog);
                                            // Clears the cached work state before the 5000 ms
                                            // retry, so the next run reads it again from the
                                            // device.
                                            cameraDevice4.workStateName = null;
                                            testActivity.messageHandler.removeMessages(70);
                                            testActivity.messageHandler.sendEmptyMessageDelayed(70, 5000);
                                            FileLogger.writeToFile("PreviewActivity", "syncState 线程结束7", "logAutoRecord.txt");
                                            recordStateReady = false;
                                        }
                                    }
                                } else {
                                    // A failed or incomplete work-state read retries after 2500 ms
                                    // and ends the chain for this run.
                                    FileLogger.error("PreviewActivity", "73687565  获取工作模式失败");
                                    testActivity.messageHandler.removeMessages(70);
                                    testActivity.messageHandler.sendEmptyMessageDelayed(70, 2500);
                                    FileLogger.writeToFile("PreviewActivity", "syncState 线程结束6", "logAutoRecord.txt");
                                    recordStateReady = false;
                                }
                            } else {
                                recordStateReady = false;
                            }
                            if (recordStateReady) {
                                // The flag first holds whether the camera type is 2 or 4, for the
                                // saved is_emmc_camera value. It is then set to true whenever the
                                // activity is resumed, so the final step depends on resumed and
                                // syncEmmcSdInfo.
                                boolean isEmmcCamera = false;
                                // The heartbeat is started once per activity instance, and the
                                // flag on the activity keeps later runs from sending it again.
                                if (!testActivity.heartbeatStarted) {
                                    HeartbeatManager.getInstance().sendHeartbeat(null);
                                    testActivity.heartbeatStarted = true;
                                }
                                if (testActivity.resumed) {
                                    // The device type is read and saved only once per activity.
                                    // Type 1 is stored as a single camera, and types 2 and 4 are
                                    // stored as eMMC cameras.
                                    if (!testActivity.deviceTypeSynced) {
                                        CameraDevice cameraDevice5 = Utility.cameraDevice;
                                        // The audio-recording state from the device is copied into
                                        // the activity's cameraState.
                                        testActivity.cameraState = cameraDevice5.isAudioRecordingOn();
                                        int deviceType = cameraDevice5.getStreamProtocol().getCameraType();
                                        FileLogger.writeToFile("PreviewActivity", "syncStatus deviceType " + deviceType, "doubleCamera.txt");
                                        CameraUtils.setSingleCamera(testActivity.getApplicationContext(), deviceType == 1);
                                        Context applicationContext = testActivity.getApplicationContext();
                                        if (deviceType == 2 || deviceType == 4) {
                                            isEmmcCamera = true;
                                        }
                                        CameraUtils.put(applicationContext, "is_emmc_camera", isEmmcCamera);
                                        com.bumptech.glide.manager.g_2.l("PreviewActivity", "emmc deviceType " + deviceType);
                                        testActivity.deviceTypeSynced = true;
                                        // && binds tighter than ||, so this matches either of two
                                        // exact package-prefix and version-name pairs. The
                                        // non-empty package check guards both. Only those pairs
                                        // get the low-fps recording time set to the closed value.
                                        if (!TextUtils.isEmpty(cameraDevice5.deviceAttr.getVersionPackageName())
                                                && (cameraDevice5.deviceAttr.getVersionPackageName().startsWith("himd.hy320.general.imx335")
                                                && cameraDevice5.deviceAttr.getVersionName().equals("20210909_v1.2")
                                                || cameraDevice5.deviceAttr.getVersionPackageName().startsWith("hime.hy340d.general.imx335")
                                                && cameraDevice5.deviceAttr.getVersionName().equals("20210914_v1.1.2"))) {
                                            com.bumptech.glide.manager.g_2.l("PreviewActivity", "4554 setParameter ");
                                            cameraDevice5.getStreamProtocol().setSettingValue(cameraDevice5.deviceIp, null, "LOW_FPS_REC_TIME",
                                                    testActivity.getString(R.string.mstart_low_fps_duration_close));
                                        }
                                    }
                                    isEmmcCamera = true;
                                }
                                // When syncEmmcSdInfo reports true, message 1 is sent again and
                                // message 70 is re-posted after 5000 ms. This is the only point
                                // where a fully successful chain re-posts message 70.
                                if (isEmmcCamera && testActivity.syncEmmcSdInfo() && testActivity.resumed) {
                                    testActivity.messageHandler.sendEmptyMessage(1);
                                    testActivity.messageHandler.removeMessages(70);
                                    testActivity.messageHandler.sendEmptyMessageDelayed(70, 5000);
                                    FileLogger.writeToFile("PreviewActivity", "syncState 线程结束15", "logAutoRecord.txt");
                                }
                            }
                        }
                    }
                }
                return;
            }
            default: {
                // Covers every kind other than 0 and 1, so an unexpected kind also casts target to
                // the player view.
                ThumbExoPlayerView thumbExoPlayerView = (ThumbExoPlayerView) this.target;
                int viewId = ThumbExoPlayerView.VIEW_ID;
                // Refreshes the thumbnail on the player view passed in as target.
                thumbExoPlayerView.updateThumb();
                return;
            }
        }
    }
}
