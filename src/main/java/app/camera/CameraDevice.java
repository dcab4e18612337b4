/*
 * Holds the address, SD-card state and attributes of one device reached over the network, plus the
 * DeviceApi object that speaks its protocol. initProtocol chooses that object from the ssid prefix
 * and the IP segment, and getStreamProtocol builds a default one on first use. Most request
 * methods do not use this instance's protocol: they go through
 * Utility.cameraDevice.getStreamProtocol(), the shared instance, and pass this.deviceIp.
 * initProtocol writes ProtocolState.current, which is static and shared, and reads it back to
 * choose a segment when no usable IP is given.
 */
package app.camera;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col._3sl.SingleValueHolder;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.Utility;

import config.CameraConfig;

import device.DeviceApi;

import app.capability.EeasytechProtocol;

import enums.EnumOrdinal;

import device.dvr.DvrProtocol;

import gd.WifiRemoveCallback;

import app.belbefen.BelbeFenDeviceProtocol;

import http.HttpClient;
import http.HttpResponse2;

import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.TreeMap;

import logging.FileLogger;

import device.mstart.MstartDvrProtocol;

import nortano.NortanoDvrProtocol;

import platform.PlatformConfig;

import common.CommandResult;
import common.CommandResult2;
import protocol.ProtocolState;

public final class CameraDevice {
    public DeviceAttr deviceAttr;
    public String deviceIp;
    public String deviceName;
    public String gateway;
    public SingleValueHolder cameraSide;
    public WifiRemoveCallback wifiRemoveCallback;
    /**
     * Null until the first initProtocol call, which fills it with three prefixes that are then
     * checked in array order.
     */
    public String[] protocolPrefixes;
    /**
     * Null until refreshSdInfo runs, and set back to null when that refresh fails; fillWorkStatus
     * reads it.
     */
    public SdInfo sdCardInfo;
    public SdInfo sdInfo;
    public String serialNumber;
    /**
     * Null until initProtocol or switchProtocol assigns it; getStreamProtocol fills it on demand,
     * but getBaseUrl reads the field directly.
     */
    public DeviceApi streamProtocol;
    public CameraConfig streamConfig = new CameraConfig();
    public String workStateName;

    public CameraDevice() {
        this.deviceName = "";
        this.deviceIp = "192.168.0.1";
        this.gateway = "192.168.0.1";
        this.serialNumber = "";
        this.sdCardInfo = null;
        this.deviceAttr = new DeviceAttr();
        this.wifiRemoveCallback = new WifiRemoveCallback();
        this.cameraSide = new SingleValueHolder(4);
        this.gateway = "192.168.0.1";
        // Platform ordinal 0 gives "STATEMNG_STOP" and 1 gives "WORK_STATE_IDLE"; any other
        // ordinal returns early and leaves workStateName null.
        int platform = EnumOrdinal.ordinal(PlatformConfig.getPlatform());
        if (platform != 0) {
            if (platform != 1) {
                return;
            }
            this.workStateName = "WORK_STATE_IDLE";
        } else {
            this.workStateName = "STATEMNG_STOP";
        }
    }

    /**
     * Goes through the shared Utility.cameraDevice protocol, not this instance's. The stored attr
     * changes only when the call does not return -1.
     */
    public final int loadDeviceAttr(DeviceAttr deviceAttr) {
        if (-1 == Utility.cameraDevice.getStreamProtocol().loadDeviceAttr(this.deviceIp, deviceAttr)) {
            com.bumptech.glide.manager.g_2.l("HttpURLConnection", "失败 ");
            return -1;
        }
        this.deviceAttr = deviceAttr;
        return 0;
    }

    public final int refreshSdInfo() {
        com.bumptech.glide.manager.g_2.l("CameraDevice", "获取SD卡状态");
        // The holder is created first so the protocol call can fill it in place.
        if (this.sdCardInfo == null) {
            this.sdCardInfo = new SdInfo();
        }
        if (Utility.cameraDevice.getStreamProtocol().loadSdInfo(this.deviceIp, this.sdCardInfo) != -1) {
            if (this.sdCardInfo != null) {
                com.bumptech.glide.manager.g_2.l("CameraDevice", "获取SD卡状态 已用空间:" + this.sdCardInfo.getSdfreespace());
            }
            return 0;
        }
        // A failed load drops the holder, so fillWorkStatus then skips its SD-state check.
        this.sdCardInfo = null;
        return -1;
    }

    public final String buildRtspUrl(String str) {
        return androidx.fragment.app.SettingsListAndStrings.appendThreeToString(new StringBuilder("rtsp://"), this.deviceIp, ":554/livestream/", str);
    }

    /**
     * Returns 0 only when the loaded map holds "workmode", "running" and "emrrecord". A missing
     * "emrrecord" still returns -1 after workStatus.running has been written, so the result can be
     * partly filled.
     */
    public final int fillWorkStatus(CommandResult2 workStatus) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        if (-1 == Utility.cameraDevice.getStreamProtocol().loadWorkState(this.deviceIp, treeMap)) {
            return -1;
        }
        if (treeMap.get("workmode") == null) {
            return -1;
        }
        String running = treeMap.get("running");
        if (running != null) {
            workStatus.running = running;
            String emrRecord = treeMap.get("emrrecord");
            if (emrRecord != null) {
                workStatus.emrRecord = emrRecord;
                SdInfo sdInfo = this.sdCardInfo;
                // When the last refreshed SD info has state 2, emrRecord is forced to "false"
                // whatever the device reported.
                if (sdInfo != null && sdInfo.getSdState() == 2) {
                    workStatus.emrRecord = "false";
                }
                return 0;
            }
        }
        return -1;
    }

    // Picks the protocol from the IP segment, or from the SSID prefix when no IP is given.
    public final void initProtocol(String ssid, String ipAddress) {
        int protocolIndex;
        // The prefix array is built on first use and then reused by later calls.
        if (this.protocolPrefixes == null) {
            this.protocolPrefixes = new String[]{"fvDvr", "BelbeFen", "HimDvr"};
        }
        // The first prefix the ssid starts with wins. With no match, ProtocolState.current keeps
        // its earlier value, which may be null.
        for (int i = 0; i < this.protocolPrefixes.length; i++) {
            if (ssid.startsWith(this.protocolPrefixes[i])) {
                ProtocolState.current = this.protocolPrefixes[i];
                break;
            }
        }
        // Default segment, kept by the "BelbeFen" and unknown cases so they map to index 3.
        String ipSegment = "192.168.0";
        // A null, empty or dot-free address is ignored and the segment comes from
        // ProtocolState.current instead; if that is null, requireNonNull throws.
        if (TextUtils.isEmpty(ipAddress) || !ipAddress.contains(".")) {
            String protocol = ProtocolState.current;
            Objects.requireNonNull(protocol);
            switch (protocol) {
                case "BelbeFen":
                    com.bumptech.glide.manager.g_2.l("CameraDevice", "切到海思协议");
                    break;
                case "fvDvr":
                    com.bumptech.glide.manager.g_2.l("CameraDevice", "切到升迈协议");
                    ipSegment = "192.168.201";
                    break;
                case "HimDvr":
                    com.bumptech.glide.manager.g_2.l("CameraDevice", "切到mstar协议");
                    ipSegment = "192.168.1";
                    break;
                case "eeasytechDvr":
                    ipSegment = "192.168.169";
                    break;
                case "gokeDvr":
                    ipSegment = "192.168.233";
                    break;
                default:
                    com.bumptech.glide.manager.g_2.l("CameraDevice", "切到默认海思协议");
                    break;
            }
        } else {
            ipSegment = ipAddress.substring(0, ipAddress.lastIndexOf("."));
            com.bumptech.glide.manager.g_2.l("CameraDevice", "切协议 " + ProtocolState.current + " ipSegment " + ipSegment);
        }
        Objects.requireNonNull(ipSegment);
        // "192.72.1" is reached only through a passed address, and any unlisted segment,
        // "192.168.233" included, gives -1 and the default branch.
        switch (ipSegment) {
            case "192.72.1":
                protocolIndex = 0;
                break;
            case "192.168.0":
                protocolIndex = 3;
                break;
            case "192.168.1":
                protocolIndex = 4;
                break;
            case "192.168.169":
                protocolIndex = 1;
                break;
            case "192.168.201":
                protocolIndex = 2;
                break;
            default:
                protocolIndex = -1;
                break;
        }
        switch (protocolIndex) {
            case 0:
                com.bumptech.glide.manager.g_2.l("CameraDevice", "切到合正mstar协议");
                this.streamProtocol = new MstartDvrProtocol(Utility.appContext, ipAddress);
                break;
            case 1:
                this.streamProtocol = new EeasytechProtocol(Utility.appContext);
                break;
            case 2:
                this.streamProtocol = new DvrProtocol(Utility.appContext);
                com.bumptech.glide.manager.g_2.l("CameraDevice", "Encryption 切到升迈协议");
                break;
            case 3:
                this.streamProtocol = new BelbeFenDeviceProtocol(Utility.appContext);
                com.bumptech.glide.manager.g_2.l("CameraDevice", "Encryption 切到海思协议");
                break;
            case 4:
                com.bumptech.glide.manager.g_2.l("CameraDevice", "Encryption 切到mstar协议");
                // Either branch below replaces this object, so index 4 always ends with a protocol
                // bound to ipAddress.
                this.streamProtocol = new MstartDvrProtocol(Utility.appContext);
                // An ssid containing "HZ" that does not start with "TOM" or "HimDvr" switches to
                // NortanoDvrProtocol. "ANZNX2" in the ssid selects channel 1 and saves dual-cam as
                // true; otherwise it is channel 0 and false.
                if (!ssid.startsWith("TOM") && !ssid.startsWith("HimDvr") && (ssid.contains("HZ") || ssid.contains("HZ".toUpperCase()))) {
                    com.bumptech.glide.manager.g_2.l("CameraDevice", "切到联咏协议");
                    com.bumptech.glide.manager.g_2.l("CameraDevice", "camnum 设置默认 " + ssid.contains("ANZNX2") + " ssid " + ssid);
                    this.streamProtocol = new NortanoDvrProtocol(Utility.appContext, ipAddress);
                    int camNum = ssid.contains("ANZNX2") ? 1 : 0;
                    CameraUtils.saveCamNum(Utility.appContext, camNum);
                    this.streamProtocol.setCameraType(camNum);
                    CameraUtils.saveDualCam(Utility.appContext, camNum != 0);
                } else {
                    com.bumptech.glide.manager.g_2.l("CameraDevice", "切到mstar协议");
                    this.streamProtocol = new MstartDvrProtocol(Utility.appContext, ipAddress);
                }
                break;
            default:
                this.streamProtocol = new BelbeFenDeviceProtocol(Utility.appContext);
                com.bumptech.glide.manager.g_2.l("CameraDevice", "Encryption 切到默认海思协议");
                break;
        }
        // The file logger is set up after every selection, and skipped while the app context is
        // still null.
        Context context = Utility.appContext;
        if (context != null) {
            FileLogger.init(context);
        }
    }

    /**
     * These three methods only forward to the shared instance's protocol, passing deviceIp where
     * the call takes an address.
     */
    public final Boolean isAudioRecordingOn() {
        return Utility.cameraDevice.getStreamProtocol().isAudioRecordingOn(this.deviceIp);
    }

    public final void loadSettingsMenu() {
        Utility.cameraDevice.getStreamProtocol().loadSettingsMenu();
    }

    public final CommandResult setRecording(String str) {
        return Utility.cameraDevice.getStreamProtocol().setRecording(this.deviceIp, str);
    }

    // Falls back to the calendar-only calls when the first call fails.
    public final int syncTime() {
        // The current time is taken once, and the same calendar goes to every fallback call.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        String str = this.deviceIp;
        CameraDevice cameraDevice = Utility.cameraDevice;
        // 0 means success. If setDateTime fails, setDate runs, and setTimeOfDay runs only after
        // setDate returns 0. The last result obtained is returned.
        int schedule = cameraDevice.getStreamProtocol().setDateTime(str, gregorianCalendar);
        if (schedule != 0) {
            schedule = cameraDevice.getStreamProtocol().setDate(gregorianCalendar);
            if (schedule == 0) {
                schedule = cameraDevice.getStreamProtocol().setTimeOfDay(gregorianCalendar);
            }
        }
        return schedule;
    }

    public final CommandResult setUsbMode(String str) {
        CommandResult commandResult = new CommandResult();
        HttpResponse2 response = HttpClient.get(String.format("http://%s%s/setusbmode.cgi?&-usbmode=%s", this.deviceIp, "/cgi-bin/hisnet", str));
        // Code 0 needs both status 200 and "Success" in the body. Status -1 gives -1, and any
        // other response leaves the code the new CommandResult started with.
        if (response.statusCode == 200 && response.content.contains("Success")) {
            commandResult.code = 0;
        } else if (response.statusCode == -1) {
            commandResult.code = -1;
        }
        return commandResult;
    }

    public final DeviceApi getStreamProtocol() {
        // Lazy default: "BelbeFen" sets the prefix and the address gives segment "192.168.0", index
        // 3, so a BelbeFenDeviceProtocol is built.
        if (this.streamProtocol == null) {
            initProtocol("BelbeFen", "192.168.0.1");
        }
        return this.streamProtocol;
    }

    public final String getBaseUrl() {
        // Uses this instance's protocol without the lazy default, so initProtocol or
        // getStreamProtocol must have run first or this throws.
        return this.streamProtocol.getBaseUrl(this.deviceIp);
    }

    public final void switchProtocol(String str) {
        // An unknown name leaves the current protocol in place, and a null name throws. Only
        // "nortano" is bound to deviceIp.
        switch (str) {
            case "nortano":
                this.streamProtocol = new NortanoDvrProtocol(Utility.appContext, this.deviceIp);
                return;
            case "fvDvr":
                this.streamProtocol = new DvrProtocol(Utility.appContext);
                return;
            case "BelbeFen":
                this.streamProtocol = new BelbeFenDeviceProtocol(Utility.appContext);
                return;
            case "eeasytechDvr":
                this.streamProtocol = new EeasytechProtocol(Utility.appContext);
                return;
            case "HimDvr":
                this.streamProtocol = new MstartDvrProtocol(Utility.appContext);
                return;
            default:
                return;
        }
    }

    /**
     * Only "Big" returns true. A null or any value other than "Big" or "Small" is rewritten to
     * "Small", e.g. "Medium" becomes "Small" and returns false.
     */
    public final boolean isBigStream() {
        String str = this.streamConfig.streamSize;
        if (str == null) {
            this.streamConfig.streamSize = "Small";
            return false;
        }
        Objects.requireNonNull(str);
        if (str.equals("Big")) {
            return true;
        }
        if (!str.equals("Small")) {
            this.streamConfig.streamSize = "Small";
        }
        return false;
    }
}
