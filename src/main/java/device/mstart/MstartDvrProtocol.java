/*
 * Drives one dashcam family through HTTP GET requests to /cgi-bin/Config.cgi and through RTSP
 * preview URLs, behind the DeviceApi interface. loadDeviceAttr, called by handshake, must run
 * first: it sets deviceModel, deviceType and firmwareVersion, and many later methods branch on
 * them. loadSettingsMenu turns cammenu.xml into settingsXml and fills capabilityStore, which
 * getSettingValue and setSettingValue use to translate between device values and display text.
 * searchFiles pages file listings into fileListCache and fileItemCache, and getFileItem and
 * getFileInfo read from those caches. loadSdInfo and loadEmmcInfo cache storage states that the
 * prompt getters and the format path read.
 */
package device.mstart;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.StringsAndFiles;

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

import app.camera.CameraDevice;
import common.CommandResult;
import command.ActivityGuard;
import date.DateUtil;
import device.DeviceApi;
import geo.CoordinateUtils;
import http.HttpClient;
import http.HttpResponse2;
import camera.settings.CommCapabilityManager;
import logging.FileLogger;
import util.ParseUtils;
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

/**
 * HTTP Config.cgi and RTSP client for this DVR family. deviceType and deviceModel, set by
 * loadDeviceAttr and loadWorkState, drive the streams, folders, file list actions and settings paths
 * chosen by the other methods.
 */
public final class MstartDvrProtocol implements DeviceApi {
    /**
     * Last SD card state from loadSdInfo. It is null before the first query, after a failed query
     * and after formatSdCard succeeds. getSdPromptKey and the SD branch of the format path in
     * setSettingValue read it, and both treat null as no card.
     */
    public SdInfo sdCardInfo;
    /**
     * Last built-in storage state from loadEmmcInfo. It is null before that method runs, after a
     * failed request and after an EMMC format. In that case getEmmcPromptKey returns null and EMMC
     * formatting is refused.
     */
    public SdInfo emmcInfo;
    /**
     * Raw version text taken from the handshake reply. isNewFirmwareVersion compares the part
     * before "_v" to choose between translating settings through the menu XML and using the fixed
     * resource tables.
     */
    public String firmwareVersion;
    /**
     * The same object that loadDeviceAttr filled. It is kept so that loadSettingsMenu can pass it
     * to capabilityStore.parseMenuXml.
     */
    public DeviceAttr deviceAttr;
    /**
     * Maps a file's full HTTP URL to the FileItem that jsonToFileItem built for it. getFileItem
     * and getFileInfo only find files that were listed since the last refresh cleared this map.
     */
    public HashMap fileItemCache = new HashMap();
    /**
     * Maps keys of the form action_property_deviceType to the list of FileItems fetched for that
     * folder over all pages so far, with duplicates removed. searchFiles reads it to serve cache
     * hits and to choose the next page offset.
     */
    public HashMap fileListCache = new HashMap();
    /**
     * Converted cammenu.xml menu. Null means the fixed translation tables in getSettingValue and
     * setSettingValue apply, unless the firmware string says otherwise.
     */
    public JSONArray settingsXml = null;
    /**
     * Camera layout code. loadDeviceAttr picks it from the model string and loadWorkState may
     * change it. getPreviewList, getFileDirs, listDirs, getStorageDirs and searchFiles all switch
     * on it, and it is part of every file-list cache key.
     */
    public int deviceType = 0;
    /**
     * Model text from the handshake reply. HY_HZ and HY_HZ_JWD make getSettingValue answer from
     * the capability store and make setSettingValue reload everything after a write. A null or
     * empty model lets loadWorkState reclassify deviceType.
     */
    public String deviceModel = "";
    /**
     * Custom id or device name from the reply. When the model is empty, an id containing "3snr"
     * selects type 3.
     */
    public String deviceId = null;
    /**
     * Starts true and is only updated by loadWorkState.
     */
    public boolean hasRearCamera = true;
    /**
     * Host used for every Config.cgi, thumbnail, file and RTSP URL built here. It is also the
     * prefix stripped from URLs in copyToSdCard, deleteFile and getFileInfo.
     */
    public String ipAddress;
    /**
     * The "from" offset of the last page that was fetched successfully. A load-more request asks
     * for this value plus the page size of 50.
     */
    public int pageOffset;
    /**
     * Full text of the last CustomId-style Camera.Menu.* reply. setHzParameters reads each
     * capability's current value from it, and when it is null that method does nothing.
     */
    public String settingsContent;
    public Context context;
    /**
     * Holds the CommCapability list built from the settings menu. Reads and writes of settings
     * store the device value and the display text in its items.
     */
    public CommCapabilityManager capabilityStore;

    /**
     * Without an address the class uses a fixed default host.
     */
    public MstartDvrProtocol(Context context) {
        this.ipAddress = "192.168.1.1";
        this.pageOffset = 0;
        this.settingsContent = null;
        this.context = context;
        capabilityStore = new CommCapabilityManager(context);
    }

    public MstartDvrProtocol(Context context, String ip) {
        this.pageOffset = 0;
        this.settingsContent = null;
        this.context = context;
        this.ipAddress = ip;
        capabilityStore = new CommCapabilityManager(context);
    }

    @Override
    public String getProtocolName() {
        return "HimDvr";
    }

    @Override
    public void setCameraType(int type) {
        // loadDeviceAttr also calls this after it classifies the model. loadWorkState writes the
        // field directly instead.
        deviceType = type;
    }

    @Override
    public int getCameraType() {
        return deviceType;
    }

    @Override
    public int handshake() {
        // Fills the attributes of the shared CameraDevice. The request itself always goes to the
        // ipAddress field, whatever address string is passed along.
        String ip = this.ipAddress;
        CameraDevice camera = Utility.cameraDevice;
        int result = loadDeviceAttr(ip, camera.deviceAttr);
        // GPS mode is decided only while it is off. Once a model containing "GPS" turns it on,
        // later handshakes leave it on even if a different model connects.
        if (!CameraUtils.isGpsMode(context)) {
            String msg;
            if (camera.deviceAttr.getModel() != null && camera.deviceAttr.getModel().contains("GPS")) {
                CameraUtils.setGpsMode(context, true);
                msg = "设置成GPS模式" + camera.deviceAttr.getModel();
            } else {
                CameraUtils.setGpsMode(context, false);
                msg = "不是GPS模式 ";
            }
            g_2.l("MstartDvrProtocol", msg);
        }
        return result;
    }

    @Override
    public int loadDeviceAttr(String videoUri, DeviceAttr deviceAttr) {
        // Returns -1 without sending any request when no DeviceAttr is supplied.
        if (deviceAttr == null) {
            return -1;
        }
        // One request for every Camera.Menu property. The reply text holds many key=value pairs,
        // which getValueForResult cuts apart.
        String url = "http://" + ipAddress + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu." +
                "*";
        g_2.l("MstartDvrProtocol", "握手 获取设备属性 " + url);
        HttpResponse2 result = HttpClient.get(url);
        boolean success = result.statusCode == 200;
        if (success) {
            String versionName, product;
            // Two reply styles exist: one carries Camera.Menu.CustomId and the other carries
            // Camera.Menu.DevInfo.* fields. The presence of a CustomId value decides which keys
            // are read.
            String deviceId = getValueForResult("Camera.Menu.CustomId=", result.content);
            if (deviceId != null) {
                versionName = getValueForResult("Camera.Menu.FWversion=", result.content);
                g_2.l("MstartDvrProtocol", "JWD_CarDV2.0 获取到 deviceID " + deviceId);
                String model;
                // Only the exact id "JWD_CarDV2.0" selects HY_HZ_JWD, which later skips SD queries
                // and uses a placeholder thumbnail. Every other CustomId gets HY_HZ.
                if (deviceId.equals("JWD_CarDV2.0")) {
                    g_2.l("MstartDvrProtocol", "JWD_CarDV2.0 判断为JWD设备 " + deviceId);
                    model = "HY_HZ_JWD";
                } else {
                    model = "HY_HZ";
                }
                deviceModel = model;
                // Stored only for this reply style, so setHzParameters can later read the current
                // setting values without extra requests.
                settingsContent = result.content;
                product = null;
            } else {
                versionName = getValueForResult("Camera.Menu.DevInfo.ver=", result.content);
                deviceId = getValueForResult("Camera.Menu.DevInfo.name=", result.content);
                deviceModel = getValueForResult("Camera.Menu.DevInfo.model=", result.content);
                product = getValueForResult("Camera.Menu.DevInfo.product=", result.content);
            }

            // 版本号取 "_v" 之后的部分
            int versionCode = 0;
            // Worked example: "230101_v1.2.3" gives start 8 and the substring "1.2.3", which
            // becomes "123" once the dots are removed, so versionCode is 123. A name without "_v"
            // leaves versionCode at 0. Integer.parseInt throws NumberFormatException for any
            // non-digit left after the dots are removed, and nothing here catches it.
            if (!TextUtils.isEmpty(versionName)) {
                g_2.l("MstartDvrProtocol", "getValueForResult start_v end end result " + versionName);
                String versionCodeStr = null;
                if (!versionName.contains("_v")) {
                    g_2.l("MstartDvrProtocol", "指令错误，result " + versionName + " 不包含 _v");
                } else {
                    int start = versionName.indexOf("_v") + 2, end = versionName.length();
                    if (start < 0 || end < 0) {
                        g_2.n("MstartDvrProtocol", "getValueForResult1 start " + start + " end " + end);
                    } else if (start >= end) {
                        g_2.n("MstartDvrProtocol", "getValueForResult2 start " + start + " end " + end);
                    } else if (start <= versionName.length() && end <= versionName.length()) {
                        versionCodeStr = versionName.substring(start, end);
                    } else {
                        g_2.n("MstartDvrProtocol", "getValueForResult3 start " + start + " end " + end);
                    }
                }
                if (!TextUtils.isEmpty(versionCodeStr)) {
                    versionCode = Integer.parseInt(versionCodeStr.replace(".", ""));
                }
            }

            // The caller's object gets the values first, and this class then keeps them.
            // deviceModel can be null here when a DevInfo reply has no model key.
            deviceAttr.setModel(deviceModel);
            deviceAttr.setVersionPackageName(deviceId);
            deviceAttr.setVersionName(versionName);
            deviceAttr.setVersionCode(versionCode);
            if (TextUtils.isEmpty(product)) product = "general";
            deviceAttr.setProduct(product);

            this.firmwareVersion = versionName;
            this.deviceId = deviceId;
            this.deviceAttr = deviceAttr;
            // For a null or empty model, an EMMC device (according to CameraUtils) becomes type 2
            // and an id containing "3snr" becomes type 3. Otherwise deviceType keeps its earlier
            // value, which loadWorkState may later set from the rear-camera probe.
            if (TextUtils.isEmpty(deviceModel)) {
                if (!CameraUtils.isEmmcDevice(context)) {
                    String id = this.deviceId;
                    boolean is3Snr = false;
                    if (!TextUtils.isEmpty(id)) {
                        is3Snr = id.contains("3snr");
                        FileLogger.appendLog((is3Snr ? "是 3录 设备 " : "3录 设备") + id);
                    }
                    if (is3Snr) {
                        setCameraType(3);
                    }
                } else {
                    setCameraType(2);
                }
            } else {
                // Each known model string maps to a fixed layout code; for example
                // "HY_2SENSOR_PARK" gives 6 and "HY_EMMC" gives 2. Models not listed, including
                // HY_HZ and HY_HZ_JWD, leave deviceType unchanged.
                switch (deviceModel) {
                    case "HY_1SENSOR_PARK":
                        setCameraType(5);
                        break;
                    case "HY_2SENSOR_EMMC":
                        setCameraType(4);
                        break;
                    case "HY_2SENSOR_PARK":
                        setCameraType(6);
                        break;
                    case "HY_2SENSOR":
                        setCameraType(1);
                        break;
                    case "HY_3SENSOR_PARK":
                        setCameraType(7);
                        break;
                    case "HY_3SENSOR_PARK_GPS":
                        setCameraType(10);
                        break;
                    case "HY_3SENSOR":
                        setCameraType(3);
                        break;
                    case "HY_2SENSOR_PARK_GPS":
                        setCameraType(9);
                        break;
                    case "HY_1SENSOR_PARK_GPS":
                        setCameraType(8);
                        break;
                    case "HY_EMMC":
                        setCameraType(2);
                        break;
                    default:
                        break;
                }
            }
            g_2.l("MstartDvrProtocol", "握手 获取到设备属性 " + this.deviceAttr.toString() + "\n" +
                    "deviceType = " + deviceType);
            // Saved through CameraUtils so the type outlives this object. loadWorkState saves it
            // again whenever it changes the type.
            CameraUtils.saveDeviceType(context, deviceType);
        } else {
            g_2.l("MstartDvrProtocol", "握手 失败 " + result.content);
        }
        return success ? 0 : -1;
    }

    /**
     * Returns the text after the first occurrence of beginKey, up to the next "Camera." or, if
     * there is none, up to the next "0OK", or else to the end. Example: in
     * "Camera.Menu.A=ONCamera.Menu.B=OFF0OK", the key "Camera.Menu.A=" gives "ON" and
     * "Camera.Menu.B=" gives "OFF". Returns null for empty input or a missing key. A value that
     * itself contains "Camera." is cut short, and any line break before the next key stays in the
     * result.
     */
    public String getValueForResult(String beginKey, String result) {
        g_2.l("MstartDvrProtocol", "getValueForResult start" + beginKey + " result " + result);
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(beginKey))
            return null;
        if (!result.contains(beginKey)) {
            g_2.l("MstartDvrProtocol", "指令错误，result " + result + " 不包含 " + beginKey);
            return null;
        }
        int start = result.indexOf(beginKey);
        int pos = beginKey.length() + start;
        if (pos < 0) return null;
        result = result.substring(pos);
        // The next key is searched for first because "0OK" may be missing or may appear only once,
        // at the very end.
        int next = result.indexOf("Camera.");
        // 不一定有0OK
        if (next == -1) next = result.indexOf("0OK");
        return result.substring(0, next < 0 ? result.length() : next);
    }

    /**
     * Returns the display text for one setting and records both the device value and the display
     * text in the matching capability. The "format" pseudo-setting has no value and returns null
     * at once.
     */
    @Override
    public String getSettingValue(String videoUri, String driveUrl, String type) {
        g_2.l("MstartDvrProtocol", "获取参数的值 " + type);
        if (type.equals("format")) {
            return null;
        }
        // HY_HZ models are answered from the capability store without a request. Their display
        // texts are filled by setHzParameters and setSettingValue, so one of those must have run
        // first, or the item or its text is missing.
        if (deviceModel != null && (deviceModel.equals("HY_HZ") || deviceModel.equals("HY_HZ_JWD"))) {
            CommCapability item = capabilityStore.findCapability(type);
            if (item == null) {
                g_2.n("MstartDvrProtocol", "获取参数的值 设置项为空 " + "key " + type);
                return null;
            }
            String valueNote = item.getNoteValue();
            g_2.l("MstartDvrProtocol", "获取参数的值" + "HZ " + " value " + valueNote);
            return valueNote;
        }
        String url = "http://" + ipAddress + "/cgi-bin/Config.cgi?action=get&property=%s";
        // The type string is used as the property name unchanged, for example "GSR_PARKING" or a
        // full "Camera.Menu." key.
        HttpResponse2 result = HttpClient.get(String.format(url, type));
        if (result.statusCode != 200) {
            return null;
        }
        if (TextUtils.isEmpty(result.content)) {
            FileLogger.writeLog("MstartDvrProtocol", "获取参数的值 失败 result.content 为空", "logSettings.txt");
            return null;
        }
        // A normal reply has the value before the first "0OK". A reply that starts with "0OK"
        // leaves that piece empty, and a keyed lookup in the whole reply is tried instead.
        String[] array = result.content.split("0OK");
        // For a reply made only of "0OK" repeats, split drops the trailing empty strings and
        // returns an empty array, and this check catches that case.
        if (array.length < 1) {
            FileLogger.writeLog("MstartDvrProtocol", "获取参数的值 失败 字符无法根据 0OK 切割", "logSettings.txt");
            return null;
        }
        String value = array[0];
        if (TextUtils.isEmpty(value)) {
            g_2.l("MstartDvrProtocol", "获取的参数为空,重新获取 " + result.content);
            value = getValueForResult(type + "=", result.content);
            g_2.n("MstartDvrProtocol", "重新获取后 value " + value);
        }
        // A missing value becomes the empty string, so the fixed tables below always work on a
        // non-null value.
        if (TextUtils.isEmpty(value))
            value = "";
        String valueNote1 = value;
        String valueNote;
        // New firmware translates through the device's own menu XML; row 1 means device value to
        // display text. Older firmware uses the fixed resource tables below, and any value they do
        // not know is shown exactly as received.
        if (isNewFirmwareVersion()) {
            g_2.l("MstartDvrProtocol", "targetKey1 " + type);
            valueNote = getValueFromXml(type, value, 1);
        } else {
            switch (type) {
                case "GSR_PARKING":
                    switch (value) {
                        case "LEVEL0":
                            valueNote = context.getString(R.string.mstart_gensor_park_low);
                            break;
                        case "LEVEL1":
                            valueNote = context.getString(R.string.mstart_gensor_park_middle);
                            break;
                        case "LEVEL2":
                            valueNote = context.getString(R.string.mstart_gensor_park_high);
                            break;
                        case "OFF":
                            valueNote = context.getString(R.string.mstart_gensor_park_close);
                            break;
                        default:
                            valueNote = value;
                            break;
                    }
                    break;
                case "VOLUME":
                    switch (value) {
                        case "LEVEL0":
                            valueNote = context.getString(R.string.mstart_speaker_volume_level0);
                            break;
                        case "LEVEL1":
                            valueNote = context.getString(R.string.mstart_speaker_volume_level1);
                            break;
                        case "LEVEL2":
                            valueNote = context.getString(R.string.mstart_speaker_volume_level2);
                            break;
                        case "OFF":
                            valueNote = context.getString(R.string.mstart_speaker_volume_off);
                            break;
                        default:
                            valueNote = value;
                            break;
                    }
                    break;
                case "LOW_FPS_REC_TIME":
                    switch (value) {
                        case "12H":
                            valueNote = context.getString(R.string.mstart_low_fps_duration_12h);
                            break;
                        case "24H":
                            valueNote = context.getString(R.string.mstart_low_fps_duration_24h);
                            break;
                        case "48H":
                            valueNote = context.getString(R.string.mstart_low_fps_duration_48h);
                            break;
                        case "OFF":
                            valueNote = context.getString(R.string.mstart_low_fps_duration_close);
                            break;
                        case "10MIN":
                            valueNote = context.getString(R.string.mstart_low_fps_duration_10min);
                            break;
                        default:
                            valueNote = value;
                            break;
                    }
                    break;
                case "GSR_SENSITIVITY":
                    switch (value) {
                        case "LEVEL0":
                            valueNote = context.getString(R.string.mstart_gensor_emr_video_low);
                            break;
                        case "LEVEL1":
                            valueNote = context.getString(R.string.mstart_gensor_emr_video_middle);
                            break;
                        case "LEVEL2":
                            valueNote = context.getString(R.string.mstart_gensor_emr_video_high);
                            break;
                        case "OFF":
                            valueNote = context.getString(R.string.mstart_gensor_emr_video_close);
                            break;
                        default:
                            valueNote = value;
                            break;
                    }
                    break;
                case "Rec_Split_Time":
                    switch (value) {
                        case "1MIN":
                            valueNote = context.getString(R.string.mstart_video_duration_1min);
                            break;
                        case "3MIN":
                            valueNote = context.getString(R.string.mstart_video_duration_3min);
                            break;
                        case "5MIN":
                            valueNote = context.getString(R.string.mstart_video_duration_5min);
                            break;
                        default:
                            valueNote = value;
                            break;
                    }
                    break;
                // 分辨率 转换值
                case "MEDIAMODE":
                    g_2.l("MstartDvrProtocol", "分辨率 进到了视频分辨率选项 " + value);
                    // Each spelling the table knows has its own string resource; for example "2K",
                    // "2K30" and "2K30fps" are separate entries. Any other spelling is passed
                    // through unchanged.
                    switch (value) {
                        case "1080P30fps":
                            valueNote = context.getString(R.string.mstart_media_model_1080P30fps);
                            break;
                        case "2160P30s":
                            valueNote = context.getString(R.string.mstart_media_model_2160P30);
                            break;
                        case "2K30fps":
                            valueNote = context.getString(R.string.mstart_media_model_2k30fps);
                            break;
                        case "2K":
                            valueNote = context.getString(R.string.mstart_media_model_2k);
                            break;
                        case "1080":
                            valueNote = context.getString(R.string.mstart_media_model_1080);
                            break;
                        case "1440":
                            valueNote = context.getString(R.string.mstart_media_model_1440);
                            break;
                        case "1944":
                            valueNote = context.getString(R.string.mstart_media_model_1944);
                            break;
                        case "2160":
                            valueNote = context.getString(R.string.mstart_media_model_2160);
                            break;
                        case "2K30":
                            valueNote = context.getString(R.string.mstart_media_model_2k30);
                            break;
                        case "1080P":
                            valueNote = context.getString(R.string.mstart_media_model_1080P);
                            break;
                        case "1440P":
                            valueNote = context.getString(R.string.mstart_media_model_1440P);
                            break;
                        case "1944P":
                            valueNote = context.getString(R.string.mstart_media_model_1944P);
                            break;
                        case "2160P":
                            valueNote = context.getString(R.string.mstart_media_model_2160P);
                            break;
                        case "1944P30s":
                            valueNote = context.getString(R.string.mstart_media_model_1944P30);
                            break;
                        case "1944P30fps":
                            valueNote = context.getString(R.string.mstart_media_model_1944P30fps);
                            break;
                        case "1440P30fps":
                            valueNote = context.getString(R.string.mstart_media_model_1440P30fps);
                            break;
                        case "1080P30":
                            valueNote = context.getString(R.string.mstart_media_model_1080P30);
                            break;
                        case "2160P30fps":
                            valueNote = context.getString(R.string.mstart_media_model_2160P30fps);
                            break;
                        case "1440P30":
                            valueNote = context.getString(R.string.mstart_media_model_1440P30);
                            break;
                        default:
                            valueNote = value;
                            break;
                    }
                    break;
                case "LOW_POWER_PROTECT":
                    switch (value) {
                        case "LEVEL0":
                            valueNote = context.getString(R.string.mstart_low_voltage_protection_11_8v);
                            break;
                        case "LEVEL1":
                            valueNote = context.getString(R.string.mstart_low_voltage_protection_12v);
                            break;
                        case "LEVEL2":
                            valueNote = context.getString(R.string.mstart_low_voltage_protection_12_2v);
                            break;
                        default:
                            valueNote = value;
                            break;
                    }
                    break;
                case "ANTIFLICKER":
                    switch (value) {
                        case "50HZ":
                            valueNote = context.getString(R.string.mstart_antiflicker_50hz);
                            break;
                        case "60HZ":
                            valueNote = context.getString(R.string.mstart_antiflicker_60hz);
                            break;
                        default:
                            valueNote = value;
                            break;
                    }
                    break;
                default:
                    valueNote = value;
                    break;
            }
            if (valueNote.contains("1080")) {
                g_2.l("MstartDvrProtocol", "分辨率 转换后的值 " + valueNote);
            }
        }
        // The capability keeps both the raw device value and the display text, so a later
        // setSettingValue can translate back.
        CommCapability item = capabilityStore.findCapability(type);
        // When the menu has no item for this key, the text is returned but not remembered.
        if (item != null) {
            item.setValue(value);
            item.setNoteValue(valueNote);
            String str = "获取设置项的值" + "\n" + item.getTitle() + "\n" + "key " + type + "\n"
                    + "value " + valueNote1 + "\n" + "valueNote " + valueNote + "\n" +
                    "result.content " + result.content + "\n";
            FileLogger.writeLog("MstartDvrProtocol", str, "logSettings.txt");
        }
        return valueNote;
    }

    @Override
    public int getSpeechState(String ivId) {
        return -1;
    }

    @Override
    public String getBaseUrl(String cmd) {
        // Returns only the scheme and host, whatever cmd is.
        return "http://" + ipAddress + "" +
                "";
    }

    @Override
    public int copyToSdCard(String url, Map<String, String> resultMap) {
        String str = "复制文件 " + url;
        FileLogger.writeLog("MstartDvrProtocol", str, "logemmc.txt");
        url = url.replace("http://" + ipAddress + "/", "");
        url = url.replace("/", "$");
        str = "复制文件 " + url;
        FileLogger.writeLog("MstartDvrProtocol", str, "logemmc.txt");
        String copyUrl = "http://" + ipAddress + "" +
                "/cgi-bin/Config.cgi?action=copy&property=%s";
        // This request uses getWithTimeout with a large value, unlike the other requests here,
        // which call HttpClient.get.
        HttpResponse2 response = HttpClient.getWithTimeout(String.format(copyUrl, url), 200000);
        if (response.statusCode == 200) {
            str = "复制文件 请示成功 " + response.content;
            FileLogger.writeLog("MstartDvrProtocol", str, "logemmc.txt");
            if (TextUtils.isEmpty(response.content)) {
                str = "复制文件 失败 result.content is null";
            } else {
                str = response.content;
                resultMap.put("result", str);
                if (response.content.equals("SD card normal")) {
                    FileLogger.writeLog("MstartDvrProtocol", "复制文件 成功", "logemmc.txt");
                    return 0;
                }
                if (response.content.equals("No SD card")) {
                    FileLogger.writeLog("MstartDvrProtocol", "复制文件 失败 No SD card", "logemmc.txt");
                    return -51;
                }
                if (response.content.equals("SD card full")) {
                    FileLogger.writeLog("MstartDvrProtocol", "复制文件 失败 SD card full", "logemmc.txt");
                    return -50;
                }
                str = "复制文件 失败 无效返回结果 " + response.content;
            }
        } else {
            str = "请求失败 statusCode " + response.statusCode;
            resultMap.put("result", str);
            str = "复制文件 请求失败 result.statusCode " + response.statusCode;
        }
        FileLogger.writeLog("MstartDvrProtocol", str, "logemmc.txt");
        return -1;
    }

    /**
     * Returns the capability parsed from the menu for this key. It returns null when option is
     * null or the key is unknown, and it sends no request.
     */
    @Override
    public CommCapability getSettingOptions(String ivId, String option) {
        g_2.l("MstartDvrProtocol", "获取参数的选项 " + option);
        if (option == null) {
            g_2.n("MstartDvrProtocol", "获取参数的选项 失败 " + "type == null");
            return null;
        }
        CommCapability capability = capabilityStore.findCapability(option);
        return capability;
    }

    @Override
    public int unregisterClient(String cameraTag, String option) {
        return 0;
    }

    @Override
    public int registerClient(String cameraTag, String option) {
        return 0;
    }

    /**
     * Sends the calendar's local time as year, month, day, hour, minute and second. All fields
     * except the year are zero-padded to two digits, and each field is followed by "%24", the
     * URL-encoded '$'. Calendar.MONTH is zero-based, hence the +1; for example MONTH 2 is sent as
     * "03". Returns 0 only for HTTP 200, and the reply body is not checked.
     */
    @Override
    public int setDateTime(String ivId, final GregorianCalendar now) {
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        String time = ("" + year +
                "%24" + (month < 10 ? "0" : "") + month +
                "%24" + (day < 10 ? "0" : "") + day +
                "%24" + (hourOfDay < 10 ? "0" : "") + hourOfDay +
                "%24" + (minute < 10 ? "0" : "") + minute +
                "%24" + (second < 10 ? "0" : "") + second +
                "%24");
        g_2.l("MstartDvrProtocol", "同步时间 " + time);
        String url = "http://" + ipAddress + "" +
                "/cgi-bin/Config.cgi?action=set&property=TimeSettings&value=%s";
        HttpResponse2 result = HttpClient.get(String.format(url, time));
        if (result.statusCode == 200) {
            g_2.l("MstartDvrProtocol", "同步时间 " + "请求成功");
        }
        return result.statusCode == 200 ? 0 : -1;
    }

    /**
     * The request goes to the ipAddress parameter, not the field. Any value other than exactly
     * "ON" reports FALSE, and so does a failed request or a missing key.
     */
    @Override
    public Boolean isAudioRecordingOn(String ipAddress) {
        g_2.l("MstartDvrProtocol", "获取录音开关");
        // The device value (ON/OFF) as the camera reports it, not getSettingValue's display text
        HttpResponse2 reply = HttpClient.get("http://" + ipAddress + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.RecordWithAudio");
        String result = reply.statusCode == 200 ? getValueForResult("Camera.Menu.RecordWithAudio=", reply.content) : null;
        g_2.l("MstartDvrProtocol", "获取录音开关 value " + result);
        if (!TextUtils.isEmpty(result) && result.equals("ON")) return Boolean.TRUE;
        return Boolean.FALSE;
    }

    /**
     * Sends one setting to the device, or formats storage when urlSettings is "format". value is
     * the display text from the UI and is translated to a device value first; if the translation
     * gives null, value itself is sent. Returns 0 on success and -1 on every failure, including a
     * null key or a null value.
     */
    @Override
    public int setSettingValue(String ivId, String cameraTag, String urlSettings, final String value) {
        g_2.l("MstartDvrProtocol", "设置值 " + urlSettings + " 值 " + value);
        if (urlSettings == null) {
            g_2.n("MstartDvrProtocol", "设置值  type == null");
            return -1;
        }
        // The property in the URL has "Camera.Menu." removed; for example
        // "Camera.Menu.VoiceSwitch" is sent as "VoiceSwitch". Translation and capability lookups
        // keep the full key.
        String type = urlSettings.replace("Camera.Menu.", "");
        String valueNote1 = null;
        // New firmware: row 0 finds the menu item whose content equals the display text and takes
        // its id. The result is null when nothing matches.
        if (isNewFirmwareVersion()) {
            valueNote1 = getValueFromXml(urlSettings, value, 0);
        } else if (value != null) {
            // Old firmware: these are the reverse of the getSettingValue tables. A text found in
            // none of them is sent as given, so raw device values also pass through.
            switch (urlSettings) {
                case "GSR_PARKING":
                    if (value.equals(context.getString(R.string.mstart_gensor_park_close))) {
                        valueNote1 = "OFF";
                    } else if (value.equals(context.getString(R.string.mstart_gensor_park_low))) {
                        valueNote1 = "LEVEL0";
                    } else if (value.equals(context.getString(R.string.mstart_gensor_park_middle))) {
                        valueNote1 = "LEVEL1";
                    } else if (value.equals(context.getString(R.string.mstart_gensor_park_high))) {
                        valueNote1 = "LEVEL2";
                    } else {
                        valueNote1 = value;
                    }
                    break;
                case "VOLUME":
                    if (value.equals(context.getString(R.string.mstart_speaker_volume_off))) {
                        valueNote1 = "OFF";
                    } else if (value.equals(context.getString(R.string.mstart_speaker_volume_level0))) {
                        valueNote1 = "LEVEL0";
                    } else if (value.equals(context.getString(R.string.mstart_speaker_volume_level1))) {
                        valueNote1 = "LEVEL1";
                    } else if (value.equals(context.getString(R.string.mstart_speaker_volume_level2))) {
                        valueNote1 = "LEVEL2";
                    } else {
                        valueNote1 = value;
                    }
                    break;
                case "Camera.Menu.VoiceSwitch":
                    if (value.equals(context.getString(R.string.mstart_rec_volume_toggle_open))) {
                        valueNote1 = "ON";
                    } else if (value.equals(context.getString(R.string.mstart_rec_volume_toggle_close))) {
                        valueNote1 = "OFF";
                    } else {
                        valueNote1 = value;
                    }
                    break;
                case "LOW_FPS_REC_TIME":
                    if (value.equals(context.getString(R.string.mstart_low_fps_duration_close))) {
                        valueNote1 = "OFF";
                    } else if (value.equals(context.getString(R.string.mstart_low_fps_duration_10min))) {
                        valueNote1 = "10MIN";
                    } else if (value.equals(context.getString(R.string.mstart_low_fps_duration_12h))) {
                        valueNote1 = "12H";
                    } else if (value.equals(context.getString(R.string.mstart_low_fps_duration_24h))) {
                        valueNote1 = "24H";
                    } else if (value.equals(context.getString(R.string.mstart_low_fps_duration_48h))) {
                        valueNote1 = "48H";
                    } else {
                        valueNote1 = value;
                    }
                    break;
                case "ENC_PAYLOAD_TYPE":
                    if (value.equals(context.getString(R.string.mstart_decode_model_h264))) {
                        valueNote1 = "H264";
                    } else if (value.equals(context.getString(R.string.mstart_decode_model_h265))) {
                        valueNote1 = "H265";
                    } else {
                        valueNote1 = value;
                    }
                    break;
                case "GSR_SENSITIVITY":
                    if (value.equals(context.getString(R.string.mstart_gensor_emr_video_close))) {
                        valueNote1 = "OFF";
                    } else if (value.equals(context.getString(R.string.mstart_gensor_emr_video_low))) {
                        valueNote1 = "LEVEL0";
                    } else if (value.equals(context.getString(R.string.mstart_gensor_emr_video_middle))) {
                        valueNote1 = "LEVEL1";
                    } else if (value.equals(context.getString(R.string.mstart_gensor_emr_video_high))) {
                        valueNote1 = "LEVEL2";
                    } else {
                        valueNote1 = value;
                    }
                    break;
                case "Rec_Split_Time":
                    if (value.equals(context.getString(R.string.mstart_video_duration_1min))) {
                        valueNote1 = "1MIN";
                    } else if (value.equals(context.getString(R.string.mstart_video_duration_3min))) {
                        valueNote1 = "3MIN";
                    } else if (value.equals(context.getString(R.string.mstart_video_duration_5min))) {
                        valueNote1 = "5MIN";
                    } else {
                        valueNote1 = value;
                    }
                    break;
                // 分辨率 转换值
                case "MEDIAMODE":
                    if (value.equals(context.getString(R.string.mstart_media_model_1080))) {
                        valueNote1 = "1080P";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_1440))) {
                        valueNote1 = "1440P";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_2k))) {
                        valueNote1 = "2K";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_2160))) {
                        valueNote1 = "2160P";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_1944))) {
                        valueNote1 = "1944P";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_1080P))) {
                        valueNote1 = "1080P";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_1440P))) {
                        valueNote1 = "1440P";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_2160P))) {
                        valueNote1 = "2160P";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_1944P))) {
                        valueNote1 = "1944P";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_1080P30))) {
                        valueNote1 = "1080P30";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_1440P30))) {
                        valueNote1 = "1440P30";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_2k30))) {
                        valueNote1 = "2K30";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_2160P30))) {
                        valueNote1 = "2160P30";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_1944P30))) {
                        valueNote1 = "1944P30";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_1080P30fps))) {
                        valueNote1 = "1080P30fps";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_1440P30fps))) {
                        valueNote1 = "1440P30fps";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_2k30fps))) {
                        valueNote1 = "2K30fps";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_2160P30fps))) {
                        valueNote1 = "2160P30fps";
                    } else if (value.equals(context.getString(R.string.mstart_media_model_1944P30fps))) {
                        valueNote1 = "1944P30fps";
                    } else {
                        valueNote1 = value;
                    }
                    break;
                // This key arrives as "1" or "0" rather than as display text.
                case "Camera.Menu.RecordWithAudio":
                    if (value.equals("1")) {
                        valueNote1 = "ON";
                    } else if (value.equals("0")) {
                        valueNote1 = "OFF";
                    } else {
                        valueNote1 = value;
                    }
                    break;
                case "LOW_POWER_PROTECT":
                    if (value.equals(context.getString(R.string.mstart_low_voltage_protection_12v))) {
                        valueNote1 = "LEVEL1";
                    } else if (value.equals(context.getString(R.string.mstart_low_voltage_protection_12_2v))) {
                        valueNote1 = "LEVEL2";
                    } else if (value.equals(context.getString(R.string.mstart_low_voltage_protection_11_8v))) {
                        valueNote1 = "LEVEL0";
                    } else {
                        valueNote1 = value;
                    }
                    break;
                case "MIRROR_AND_FLIP":
                    // Accepts the literal on/off labels in English and Chinese instead of string
                    // resources.
                    if (value.equals("on") || value.equals("开")) {
                        valueNote1 = "ON";
                    } else if (value.equals("off") || value.equals("关")) {
                        valueNote1 = "OFF";
                    } else {
                        valueNote1 = value;
                    }
                    break;
                case "ANTIFLICKER":
                    if (value.equals(context.getString(R.string.mstart_antiflicker_50hz))) {
                        valueNote1 = "50HZ";
                    } else if (value.equals(context.getString(R.string.mstart_antiflicker_60hz))) {
                        valueNote1 = "60HZ";
                    } else {
                        valueNote1 = value;
                    }
                    break;
                default:
                    valueNote1 = value;
                    break;
            }
        }
        // A null value fails here for every key, including "format".
        if (value == null) {
            g_2.n("MstartDvrProtocol", "设置值 value == null type " + urlSettings + " value " + value);
            return -1;
        }
        if (urlSettings.equals("format")) {
            if (TextUtils.isEmpty(value)) {
                g_2.n("MstartDvrProtocol", "设置值 value is null type " + urlSettings + " value " + value);
                return -1;
            }
            // The value picks the storage to format: any text containing "EMMC" or "emmc" targets
            // built-in storage, and any other text targets the SD card.
            if (value.contains("EMMC") || value.contains("emmc")) {
                // Formatting is tried only when the last loadEmmcInfo reported state 0
                // (EMMC_NORMAL). A null emmcInfo or any other state returns -1 without a request.
                if (emmcInfo != null && emmcInfo.getSdState() == 0) {
                    String str = "格式化EMMC sdState " + emmcInfo.getSdState() + "\n" +
                            " sdStateEmmc " + emmcInfo.getSdState() + "\n" + " value " + value + "\n";
                    FileLogger.writeLog("MstartDvrProtocol", str, "logSettings.txt");
                    g_2.l("MstartDvrProtocol", "格式化SD卡EMMC");
                    String url = "http://" + ipAddress + "/cgi-bin/Config.cgi?action=set&property=EMMC";
                    HttpResponse2 result = HttpClient.get(url);
                    boolean success = result.statusCode == 200;
                    if (success) {
                        try {
                            // Once the device accepts the request, the calling thread is blocked
                            // for five seconds before success is reported.
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Clearing the cached state makes getEmmcPromptKey return null until
                        // getEmmcSdState is called again.
                        emmcInfo = null;
                        g_2.l("MstartDvrProtocol", "格式化TF卡 EMMC 成功");
                        return 0;
                    } else {
                        g_2.l("MstartDvrProtocol", "格式化TF卡 EMMC 失败");
                        return -1;
                    }
                } else {
                    g_2.n("MstartDvrProtocol", "格式化失败 无卡");
                    return -1;
                }
            } else {
                g_2.l("MstartDvrProtocol", "格式化外存储 " + value);
                // sdCardInfo is null after a failed loadSdInfo or a finished format, and that case
                // counts as no card.
                if (sdCardInfo != null && sdCardInfo.getSdState() == 0) {
                    return formatSdCard(ivId);
                } else {
                    g_2.n("MstartDvrProtocol", "格式化失败 无卡");
                    return -1;
                }
            }
        } else {
            // The stripped key and the translated value fill the two placeholders. For example,
            // VOLUME with the level-1 display text sends value=LEVEL1 on old firmware.
            String url = "http://" + ipAddress + "/cgi-bin/Config.cgi?action=set&property=%s&value=%s";
            HttpResponse2 result = HttpClient.get(String.format(url, type, valueNote1 == null ? value : valueNote1));
            boolean success = result.statusCode == 200;
            if (success) {
                FileLogger.writeLog("MstartDvrProtocol", "设置 key " + type + " value " + value + " 成功 ", "logSettings.txt");
                CommCapability item = capabilityStore.findCapability(urlSettings);
                if (item != null) {
                    // The display text is stored exactly as the UI sent it, so a later
                    // getSettingValue on HY_HZ models returns it without a request.
                    item.setNoteValue(value);
                    // The value sent: a device value picked from the list is not in the menu's
                    // display texts, so valueNote1 is null for it.
                    item.setValue(valueNote1 == null ? value : valueNote1);
                }
                // HY_HZ models repeat the handshake to refresh settingsContent and then reload
                // every capability's value from it, because getSettingValue answers these models
                // from the store.
                if ("HY_HZ".equals(deviceModel) || "HY_HZ_JWD".equals(deviceModel)) {
                    loadDeviceAttr(ipAddress, Utility.cameraDevice.deviceAttr);
                    setHzParameters(settingsContent);
                }
                return 0;
            } else {
                String str = "设置 key " + type + " value " + value + " 失败 code " + result.statusCode;
                FileLogger.writeLog("MstartDvrProtocol", str, "logSettings.txt");
            }
            return -1;
        }
    }

    @Override
    public List getStorageDirs() {
        // Types 2 and 4 list internal storage (selected) and then the SD card; every other type
        // lists only the SD card. The directory names are the storageTag values that searchFiles
        // and getLocalDownloadPath later receive.
        ArrayList usrs = new ArrayList();
        switch (deviceType) {
            case 2:
            case 4:
                FileDir five = new FileDir();
                StringsAndFiles.fillFileDir(context, R.string.memory_storage, five, "emmc_internal_storage", 1);
                five.setDownloadDirName("emmc_internal_storage");
                five.setSelected(true);
                FileDir four = new FileDir();
                StringsAndFiles.fillFileDir(context, R.string.external_storage, four, "emmc_sd", 2);
                four.setDownloadDirName("emmc_sd");
                four.setSelected(false);
                usrs.add(five);
                usrs.add(four);
                break;
            default:
                FileDir one = new FileDir();
                StringsAndFiles.fillFileDir(context, R.string.external_storage, one, "emmc_sd", 1);
                one.setDownloadDirName("emmc_sd");
                one.setSelected(false);
                usrs.add(one);
        }
        return usrs;
    }

    @Override
    public int setWifiKey(String cameraTag, final String option) {
        return 0;
    }

    @Override
    public int setWifiName(String cameraTag) {
        return 0;
    }

    /**
     * Streams av4, av5 and av6 are the first, second and third cameras. The last stream for two-
     * and three-camera types is listed only while hasRearCamera, which loadWorkState sets. Unknown
     * types get an empty list.
     */
    @Override
    public List<PreviewToggleInfo> getPreviewList() {
        ArrayList<PreviewToggleInfo> result = new ArrayList<>();
        switch (deviceType) {
            case 0:
            case 2:
            case 5:
            case 8:
                PreviewToggleInfo preview0 = new PreviewToggleInfo();
                preview0.setRtsp("rtsp://" + ipAddress + "" +
                        "/liveRTSP/av4");
                preview0.setDesc("");
                result.add(preview0);
                break;
            case 1:
            case 4:
            case 6:
            case 9:
                PreviewToggleInfo preview11_4 = new PreviewToggleInfo();
                preview11_4.setRtsp("rtsp://" + ipAddress + "" +
                        "/liveRTSP/av4");
                preview11_4.setDesc(context.getString(R.string.front_sensor));
                PreviewToggleInfo preview11_5 = new PreviewToggleInfo();
                preview11_5.setRtsp("rtsp://" + ipAddress + "" +
                        "/liveRTSP/av5");
                preview11_5.setDesc(context.getString(R.string.back_sensor));
                result.add(preview11_4);
                if (hasRearCamera) {
                    result.add(preview11_5);
                }
                break;
            case 3:
            case 7:
            case 10:
                PreviewToggleInfo preview42_4 = new PreviewToggleInfo();
                preview42_4.setRtsp("rtsp://" + ipAddress + "" +
                        "/liveRTSP/av4");
                preview42_4.setDesc(context.getString(R.string.one_camera));
                PreviewToggleInfo preview42_0 = new PreviewToggleInfo();
                preview42_0.setRtsp("rtsp://" + ipAddress + "" +
                        "/liveRTSP/av5");
                preview42_0.setDesc(context.getString(R.string.two_camera));
                PreviewToggleInfo preview42_1 = new PreviewToggleInfo();
                preview42_1.setRtsp("rtsp://" + ipAddress + "" +
                        "/liveRTSP/av6");
                preview42_1.setDesc(context.getString(R.string.three_camera));
                result.add(preview42_4);
                result.add(preview42_0);
                if (hasRearCamera) {
                    result.add(preview42_1);
                }
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public List<FileDir> getFileDirs() {
        // Every type gets normal, event and photo folders, and types 2 and 4 to 10 also get a
        // parking folder placed before photo. The directory names are the fileTypeTag values that
        // searchFiles maps to Normal, Event, Parking and Photo.
        ArrayList<FileDir> result = new ArrayList<>();
        FileDir one01 = new FileDir();
        StringsAndFiles.fillFileDir(context, R.string.norm, one01, "normal", 1);
        one01.setDownloadDirName("normal");
        one01.setSelected(true);
        FileDir one02 = new FileDir();
        StringsAndFiles.fillFileDir(context, R.string.emr, one02, "event", 2);
        one02.setDownloadDirName("event");
        one02.setSelected(false);
        result.add(one01);
        result.add(one02);
        switch (deviceType) {
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                FileDir one04 = new FileDir();
                StringsAndFiles.fillFileDir(context, R.string.park, one04, "parking", 3);
                one04.setDownloadDirName("parking");
                one04.setSelected(false);
                result.add(one04);
                break;
            default:
                break;
        }
        FileDir one03 = new FileDir();
        StringsAndFiles.fillFileDir(context, R.string.photo, one03, "photo", 4);
        one03.setDownloadDirName("photo");
        one03.setSelected(false);
        result.add(one03);
        g_2.l("MstartDvrProtocol", "文件类型TAG " + result.size());
        return result;
    }

    /**
     * With showAll the last camera is listed even when loadWorkState found no rear camera.
     */
    @Override
    public List<FileDir> listDirs(boolean showAll) {
        ArrayList<FileDir> result = new ArrayList<>();
        switch (deviceType) {
            // For these two-camera types the names are the cameraTag values that searchFiles maps
            // to dir and reardir.
            case 1:
            case 4:
            case 6:
            case 9:
                FileDir front = new FileDir();
                StringsAndFiles.fillFileDir(context, R.string.front_sensor, front, "double_front", 1);
                front.setDownloadDirName("double_front");
                front.setSelected(true);
                FileDir back = new FileDir();
                StringsAndFiles.fillFileDir(context, R.string.back_sensor, back, "double_after", 2);
                back.setDownloadDirName("double_after");
                back.setSelected(false);
                result.add(front);
                if (hasRearCamera || showAll) {
                    result.add(back);
                }
                return result;
            // Three-camera types set the names directly. searchFiles maps three_front to dir,
            // three_after to reardir and three_inside to thirddir.
            case 3:
            case 7:
            case 10:
                FileDir first = new FileDir();
                first.setDirNoteName(context.getString(R.string.one_camera));
                first.setDirName("three_front");
                first.setDownloadDirName("three_front");
                first.setSelected(true);
                FileDir second = new FileDir();
                second.setDirNoteName(context.getString(R.string.two_camera));
                second.setDirName("three_inside");
                second.setDownloadDirName("three_after");
                second.setSelected(false);
                FileDir third = new FileDir();
                third.setDirNoteName(context.getString(R.string.three_camera));
                third.setDirName("three_after");
                third.setDownloadDirName("three_inside");
                third.setSelected(false);
                result.add(first);
                result.add(second);
                if (hasRearCamera || showAll) {
                    result.add(third);
                }
                return result;
            default:
                // Every other type lists one front folder. For types 0, 5 and 8, searchFiles
                // ignores this tag and always asks for dir.
                FileDir single = new FileDir();
                StringsAndFiles.fillFileDir(context, R.string.front_sensor, single, "single_front", 1);
                single.setDownloadDirName("single_front");
                single.setSelected(true);
                result.add(single);
                return result;
        }
    }

    /*
     * action 存储文件夹 dir
     *                 reardir
     *                 thirddir        第三摄像头
     *                 sdreardir
     *                 sddir
     *                 emmcreardir
     *                 emmcdir
     * property 类型 Normal，Event，Parking，Photo
     * count 数量
     * from 起始
     */
    @Override
    public int searchFiles(String ivId, String cameraTag, String fileTypeTag, String
            storageTag, int start, int end, List<FileItem> result, int type) {
        // Adds up to one page of files for a camera, storage and category to result. type chooses
        // the mode: 1 returns the cached list when there is one and otherwise refreshes like 2; 2
        // clears both caches and fetches from offset 0; 3 fetches the page after pageOffset; any
        // other value fetches from 0 without clearing. Returns 0 for a missing camera or file tag,
        // -1 when no folder maps or nothing is fetched, and otherwise the size of result.
        FileLogger.writeLog("MstartDvrProtocol", "获取指定目录文件列表 cameraTag " + cameraTag + " fileTypeTag " + fileTypeTag + " start " + start + " end " + end, "logBackPlayList.txt");
        if (TextUtils.isEmpty(cameraTag) || TextUtils.isEmpty(fileTypeTag)) {
            FileLogger.writeLog("MstartDvrProtocol", "cameraTag/fileTypeTag is null", "logBackPlayList.txt");
            return 0;
        }
        String action = null;
        // Maps the camera tag, and for EMMC types also the storage tag, to a folder action. For
        // types 2 and 4, any tag other than the two front tags means the rear folder, and an
        // unknown storage tag leaves action null.
        switch (deviceType) {
            case 2:
            case 4:
                if (cameraTag.equals("double_front") || cameraTag.equals("single_front")) {
                    if (storageTag.equals("emmc_internal_storage")) {
                        action = "emmcdir";
                    } else if (storageTag.equals("emmc_sd")) {
                        action = "sddir";
                    }
                } else {
                    if (storageTag.equals("emmc_internal_storage")) {
                        action = "emmcreardir";
                    } else if (storageTag.equals("emmc_sd")) {
                        action = "sdreardir";
                    }
                }
                break;
            case 9:
            case 6:
            case 1:
                if (cameraTag.equals("double_front")) {
                    action = "dir";
                } else if (cameraTag.equals("double_after")) {
                    action = "reardir";
                }
                break;
            case 10:
            case 7:
            case 3:
                if (cameraTag.equals("three_front")) {
                    action = "dir";
                } else if (cameraTag.equals("three_after")) {
                    action = "reardir";
                } else if (cameraTag.equals("three_inside")) {
                    action = "thirddir";
                }
                break;
            case 5:
            case 0:
            case 8:
                action = "dir";
                break;
            default:
                break;
        }
        String property = null;
        // Only these four tags are recognised; any other tag leads to -1 below.
        if (fileTypeTag.equals("normal")) {
            property = "Normal";
        } else if (fileTypeTag.equals("event")) {
            property = "Event";
        } else if (fileTypeTag.equals("photo")) {
            property = "Photo";
        } else if (fileTypeTag.equals("parking")) {
            property = "Parking";
        }
        if (TextUtils.isEmpty(action)) {
            FileLogger.writeLog("MstartDvrProtocol", "获取文件列表错误 action == null " + cameraTag + " " + fileTypeTag, "logBackPlayList.txt");
            return -1;
        }
        if (TextUtils.isEmpty(property)) {
            FileLogger.writeLog("MstartDvrProtocol", "获取文件列表错误 property == null" + cameraTag + " " + fileTypeTag, "logBackPlayList.txt");
            return -1;
        }

        // The cache key combines storage action, file category and device type, so each folder
        // keeps its own accumulated list. A device type change from loadWorkState moves lookups to a
        // different key.
        String cacheKey = action + "_" + property + "_" + deviceType;
        // A cache hit returns the stored list in fetch order, not re-sorted, and does not contact
        // the device.
        if (type == 1) {
            List temp = (List) fileListCache.get(cacheKey);
            if (temp != null && temp.size() > 0) {
                result.addAll(temp);
                FileLogger.writeLog("MstartDvrProtocol", "数据来自缓存", "logBackPlayList.txt");
                return result.size();
            } else {
                if (temp == null) {
                    FileLogger.writeLog("MstartDvrProtocol", "temp == null", "logBackPlayList.txt");
                } else {
                    FileLogger.writeLog("MstartDvrProtocol", "temp.size() <= 0" + temp.size(), "logBackPlayList.txt");
                }
            }
        }
        g_2.l("MstartDvrProtocol", "数据来自记录仪");
        String from = "";
        String amount = "50";
        int tempPageOffset = 0;
        // The refresh modes drop every cached list and FileItem, so getFileItem misses files from
        // other folders until those folders are listed again.
        if (type == 2 || type == 1) { // 下拉刷新
            fileItemCache.clear();
            fileListCache.clear();
            g_2.l("MstartDvrProtocol", "2475245 下拉刷新,清空缓存");
        } else if (type == 3) {
            List temp = (List) fileListCache.get(cacheKey);
            if (temp == null) {
                tempPageOffset = 0;
            } else {
                tempPageOffset = pageOffset + Integer.parseInt(amount);
            }
            g_2.l("MstartDvrProtocol", "2475245 加载更多");
        }
        // The offset is sent as decimal text; an offset of 100 gives from=100 with count=50.
        from = from + tempPageOffset;
        g_2.l("MstartDvrProtocol", "2475245 from " + from);
        String url = "http://" + ipAddress + "/cgi-bin/Config.cgi?action=%s&property=%s&format=all&count=%s&from=%s";
        url = String.format(url, action, property, amount, from);
        FileLogger.writeLog("MstartDvrProtocol", "url " + url, "logBackPlayList.txt");
        HttpResponse2 response = HttpClient.get(url);
        if (response.statusCode == 200) {
            // The offset is committed only after a 200 reply, so a failed load-more asks for the
            // same offset next time.
            pageOffset = tempPageOffset;
            try {
                // The XML reply becomes JSON in which the category name, such as Normal or Event,
                // holds the amount and file fields.
                JsonParser.XmlRequest request = new JsonParser.XmlRequest(response.content);
                request.parentTags.add("/note");
                JSONObject jo = new JsonParser(request).root.getJSONObject(property);
                JSONArray array;
                // parseInt throws for a missing or non-numeric amount. That error, like every
                // other parse error, is logged below, and the items already added to result stay
                // there.
                if (Integer.parseInt(jo.getString("amount")) != 1) {
                    array = jo.getJSONArray("file");
                } else {
                    // 只获取到一个数据，json解析会自动解析成json对象
                    JSONObject obj = jo.getJSONObject("file");
                    array = new JSONArray();
                    array.put(obj);
                }

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String name = object.getString("name");
                    // Entries whose names contain .FREE or .sstar are skipped and never reach
                    // either cache.
                    if (!name.contains(".FREE") && !name.contains(".sstar")) {
                        FileItem info = jsonToFileItem(object, cameraTag, fileTypeTag, storageTag);
                        result.add(info);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                FileLogger.writeLog("MstartDvrProtocol", "获取指定目录文件列表 JSON 解析出错 " + e.getLocalizedMessage(), "logBackPlayList.txt");
                g_2.l("MstartDvrProtocol", "获取指定目录文件列表 JSON 解析出错 " + e.getLocalizedMessage());
            }
        }
        int count = result.size();
        // count includes items that may already be cached. Duplicates are removed next, so a page
        // made only of known names returns 0 rather than -1.
        if (count > 0) {
            FileLogger.writeLog("MstartDvrProtocol", "获取文件数 " + count, "logBackPlayList.txt");
            g_2.l("MstartDvrProtocol", "2475245 缓存list " + result.size() + " key " + cacheKey);
            List<FileItem> fc = (List<FileItem>) fileListCache.get(cacheKey);
            // 之前的缓存
            if (fc == null) {
                g_2.l("MstartDvrProtocol", "2475245 之前缓存 0 ");
                fc = new ArrayList<>();
            } else {
                g_2.l("MstartDvrProtocol", "2475245 之前缓存 " + fc.size());
            }
            List<FileItem> newFileCache = new ArrayList<>();
            // Each fetched item is compared by file name against every cached item. Only names not
            // yet cached are appended to the cache and handed back to the caller.
            for (FileItem item1 : result) {
                boolean f = false;
                for (FileItem item2 : fc) {
                    if (item2.getFileName().equals(item1.getFileName())) {
                        f = true;
                        g_2.l("MstartDvrProtocol", "2475245 重复 ");
                        break;
                    }
                }
                if (!f) {
                    newFileCache.add(item1);
                }
            }
            fc.addAll(new ArrayList(newFileCache));
            result.clear();
            result.addAll(newFileCache);
            // The caller sees only this page's new items, newest end time first.
            Collections.sort(result, new EndTimeComparator());

            g_2.l("MstartDvrProtocol", "2475245 现在缓存 " + fc.size());
            fileListCache.put(cacheKey, fc);

            g_2.l("MstartDvrProtocol", "\n\n\n排序后:");
            for (FileItem item : result) {
                g_2.l("MstartDvrProtocol", "排序后:" + item.toString());
            }
            int size = result.size();
            return size;
        } else {
            FileLogger.writeLog("MstartDvrProtocol", "获取文件数 0", "logBackPlayList.txt");
            return -1;
        }
    }

    /**
     * Orders FileItems by end timestamp, newest first. Long.compare avoids the overflow that
     * subtracting two long values and casting to int could cause. Items whose names gave no
     * timestamp have 0 and sort last.
     */
    public final class EndTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            FileItem f1 = (FileItem) o1;
            FileItem f2 = (FileItem) o2;
            long f1Time = f1.getEndTimeStamp();
            long f2Time = f2.getEndTimeStamp();
            g_2.n("MstartDvrProtocol", "o2Time " + f2Time + " o1Time " + f1Time);
            // 按结束时间倒序
            return Long.compare(f2Time, f1Time);
        }
    }

    /**
     * Builds a FileItem from one entry of the listing and registers it in fileItemCache under its
     * HTTP URL, the key getFileItem expects. A JSONException stops the filling midway, but the
     * partly filled item is still cached and returned.
     */
    public FileItem jsonToFileItem(JSONObject object, String cameraTag,
                                   String fileTypeTag, String storageTag) {
        g_2.l("MstartDvrProtocol", "jsonToFileItem " + object.toString());
        FileItem result = new FileItem();
        String gpsPath = null;
        try {
            // GPSPATH is optional; when it is missing, gpsPath stays null and no GPS fields are
            // set.
            gpsPath = object.getString("GPSPATH");
        } catch (JSONException e) {
            // 没有GPS文件
        }
        try {
            /*
             {"attr":"9","format":"normal","name":"20230330-142401R.MP4",
             "time":"2023-03-30 14:24:02","size":"6290448"
             }
            */
            int size = Integer.parseInt(object.getString("size"));
            String time = object.getString("time");
            String name = object.getString("name");
            g_2.l("MstartDvrProtocol", "fileItemFormat size " + size + " time " + time +
                    " name " + name + " format " + object.getString("format") + " attr " +
                    object.getString("attr")
            );
            // Turns the "yyyy-MM-dd HH:mm:ss" form into the 14-digit "yyyyMMddHHmmss" form that
            // the start-time parse expects.
            time = time.replace("-", "");
            time = time.replace(":", "");
            time = time.replace(" ", "");
            String fileName = SsidUtils.getFileName(name);
            long startTimeStamp = DateUtil.parseTime(time, "yyyyMMddHHmmss");
            // The end timestamp comes from the file name, not from the reply's time field, and it
            // is the value searchFiles sorts by.
            long endTimeStamp = getTimeFromFileName(fileName);
            // Device paths may start with '/', which is dropped so the URLs below do not get a
            // double slash.
            if (name.startsWith("/")) {
                name = name.substring(1);
            }
            String thmPath = "http://" + ipAddress + "/thumb/" + name;
            g_2.l("MstartDvrProtocol", "thmPath " + thmPath);
            String httpPath = "http://" + ipAddress + "/" + name;
            result.setFileSize(size);
            result.setStartTime(time);
            result.setStartTimeStamp(startTimeStamp);
            result.setFileName(fileName);
            result.setEndTimeStamp(endTimeStamp);
            result.setThmPath(thmPath);
            // HY_HZ_JWD gets the fixed marker "defult_thm" in place of the /thumb/ URL.
            if ("HY_HZ_JWD".equals(deviceModel)) {
                g_2.l("MstartDvrProtocol", "JWD_CarDV2.0 是JWD设备，缩略图路径置为 DEFULT_THM "
                        + deviceModel);
                result.setThmPath("defult_thm");
            } else {
                g_2.l("MstartDvrProtocol", "JWD_CarDV2.0 不是JWD设备 " + deviceModel);
            }
            result.setFileHttpPath(httpPath);
            result.setFileLocalPath(getLocalDownloadPath(cameraTag, fileTypeTag, storageTag) + "/" + result.getFileName());
            result.setFileName(fileName);
            // Anything isPhoto rejects (not JPG and not .FREE) is flagged for transcoding. The
            // target path is the local path with the suffix swapped for ".mp4".
            if (fileName != null && !isPhoto(fileName)) {
                String format = FileUtils.getFileExtension(fileName);
                result.setNeedTranscoding(true);
                result.setTranscodePath(result.getFileLocalPath().replace(format, ".mp4"));
            }
            if (!TextUtils.isEmpty(gpsPath)) {
                g_2.l("MstartDvrProtocol", "gpsPath " + "不等于空 " + gpsPath);
                String httpGpsPath = "http://" + ipAddress + "/" + gpsPath;
                // The GPS track uses the same scheme: its path is relative to the host, and it is
                // stored next to the video in the same local folder.
                result.setVideoGpsFileName(SsidUtils.getFileName(gpsPath));
                result.setVideoGpsHttpPath(httpGpsPath);
                result.setVideoGpsLocalPath(getLocalDownloadPath(cameraTag, fileTypeTag, storageTag) + "/" + result.getVideoGpsFileName());
            }
            g_2.l("MstartDvrProtocol", "fileInfo " + result.toString());
        } catch (JSONException e) {
            g_2.n("MstartDvrProtocol", "fileItemFormat " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        // The item is cached even when parsing failed, and such an item may have a null HTTP path
        // as its key.
        fileItemCache.put(result.getFileHttpPath(), result);
        return result;
    }

    /**
     * Builds the local folder for one listing from the files dir, then Waycam/download/mstart, the
     * device folder from CameraUtils, cameraTag, storageTag and fileTypeTag, in that order.
     * Returns null when external storage is not mounted, even though the path lies under the app's
     * internal files dir.
     */
    @Override
    public String getLocalDownloadPath(String cameraTag, String fileTypeTag, String storageTag) {
        g_2.l("MstartDvrProtocol", "获取本地路径 " + cameraTag + " fileTypeTag " + fileTypeTag + " storageTag " + storageTag);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File filesDir = context.getFilesDir();
        StringBuilder builder = new StringBuilder();
        builder.append(filesDir.getAbsolutePath());
        builder.append("/Waycam");
        builder.append("/download");
        builder.append("/mstart");
        builder.append("/");
        builder.append(CameraUtils.getDeviceDirName(context));
        builder.append("/");
        builder.append(cameraTag);
        builder.append("/");
        builder.append(storageTag);
        builder.append("/");
        builder.append(fileTypeTag);
        g_2.l("MstartDvrProtocol", "获取本地路径 " + builder.toString());
        return builder.toString();
    }

    /**
     * Completes a FileItem that searchFiles already cached. Only ".ts" URLs get a duration
     * request, and every other file gets a duration of 0. Returns -1 for an empty path or a URL
     * not found in fileItemCache; otherwise copies the cached item into item and returns 0.
     */
    @Override
    public int getFileInfo(String ivId, String filePath, FileItem item) {
        g_2.l("MstartDvrProtocol", "\n 获取文件信息 file :" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        String path = filePath.replace("http://" + ipAddress + "/", "");
        long duration = 0L;
        if (filePath.contains(".ts")) {
            String url = "http://" + ipAddress + "/cgi-bin/Config.cgi?action=get&property=duration&value=%s";
            HttpResponse2 result = HttpClient.get(String.format(url, path));
            if (result.statusCode == 200) {
                g_2.l("MstartDvrProtocol", "获取时长成功 " + result.content);
                // Example: a reply of "90000000" before "0OK" gives 90 seconds, with integer
                // division dropping any fraction. A reply without "0OK" gives 0. A non-numeric
                // prefix throws NumberFormatException, which is not caught here.
                int index = result.content.indexOf("0OK");
                if (index >= 0) {
                    // 设备返回的时长单位为微秒
                    duration = Long.parseLong(result.content.substring(0, index)) / 1000000L;
                } else {
                    duration = 0L;
                }
                if (duration == 0L) {
                    g_2.n("MstartDvrProtocol", "获取时长失败,时长为 0,http请求成功，返回内容:" + result.content);
                }
            } else {
                g_2.n("MstartDvrProtocol", "获取时长失败,原因，http请求失败 result.statusCode " + result.statusCode);
                g_2.n("MstartDvrProtocol", "获取时长失败 " + result.content);
            }
        }
        FileItem cached = getFileItem(filePath);
        if (cached == null) {
            return -1;
        }
        cached.setDuration((int) duration);
        cached.copy(item);
        return 0;
    }

    /**
     * Reads the recording status and whether the ahd_one input reports "Standby". Fills map with
     * workmode (NORM_REC for Videomode, BACK_REC for any other mode), emrrecord (always "false"),
     * running and ahd. On a failed request it returns -1 and changes neither map nor
     * hasRearCamera.
     */
    @Override
    public int loadWorkState(String ivId, Map<String, String> map) {
        g_2.l("MstartDvrProtocol", "获取工作模式 ");
        HttpResponse2 result = HttpClient.get("http://" + ipAddress + "/cgi-bin/Config.cgi?action=get&property=Camera.Preview.MJPEG.status.*");
        if (result.statusCode == 200) {
            g_2.l("MstartDvrProtocol", "获取工作模式 " + result.content);
            String mode = getValueForResult("Camera.Preview.MJPEG.status.mode=", result.content);
            String record = getValueForResult("Camera.Preview.MJPEG.status.record=", result.content);
            getValueForResult("Camera.Preview.MJPEG.status.MovieAudio=", result.content);
            String ahd = getValueForResult("Camera.Preview.MJPEG.status.ahd_one=", result.content);
            // Both mode and record must be present; otherwise defaults are reported with ahd
            // "Nonexist". hasRearCamera below still uses the real ahd value, and a null value
            // means no rear camera.
            if (!TextUtils.isEmpty(mode) && !TextUtils.isEmpty(record)) {
                g_2.l("MstartDvrProtocol", "获取工作模式 成功 " + result.content);
                String workMode = !mode.equals("Videomode") ? "BACK_REC" : "NORM_REC";
                map.put("workmode", workMode);
                map.put("emrrecord", "false");
                map.put("running", record.equals("Recording") ? "true" : "false");
                map.put("ahd", ahd);
            } else {
                g_2.l("MstartDvrProtocol", "获取工作模式错误 " + result.content);
                map.put("workmode", "NORM_REC");
                map.put("emrrecord", "false");
                map.put("running", "false");
                map.put("ahd", "Nonexist");
            }
            // Only the exact text "Standby" counts as a connected rear camera. This flag filters
            // the last entry in getPreviewList and listDirs.
            hasRearCamera = !TextUtils.isEmpty(ahd) && ahd.equals("Standby");
            FileLogger.writeLog("MstartDvrProtocol", "取得 Camera.Preview.MJPEG.status.ahd_one= " + ahd, "doubleCamera.txt");
            // Only models with an empty model string and a type other than 2 are reclassified. A
            // rear camera makes the type 1 unless it is already 3; no rear camera makes it 0, so a
            // type 3 drops to 0 when ahd is not "Standby".
            if (TextUtils.isEmpty(deviceModel) && deviceType != 2) {
                if (hasRearCamera) {
                    FileLogger.writeLog("MstartDvrProtocol", " 插了后拉 ", "doubleCamera.txt");
                    if (deviceType != 3) {
                        deviceType = 1;
                    }
                } else {
                    deviceType = 0;
                }
                g_2.l("MstartDvrProtocol", "deviceType = " + deviceType);
                CameraUtils.saveDeviceType(context, deviceType);
            }
        } else {
            FileLogger.writeLog("MstartDvrProtocol", "获取工作模式 请求失败 result.statusCode " + result.statusCode
                    + " 无法判断单双录", "doubleCamera.txt");
            g_2.l("MstartDvrProtocol", "获取工作模式 请求失败");
        }
        return result.statusCode != 200 ? -1 : 0;
    }

    @Override
    public FileItem getFileItem(String httpPath) {
        g_2.l("MstartDvrProtocol", "从缓存获取文件信息 " + httpPath);
        // The lookup key is the full http URL, and only items built by jsonToFileItem since the
        // last refresh are found.
        return (FileItem) fileItemCache.get(httpPath);
    }

    @Override
    public String getGpsFileName(String name) {
        // The video's extension is kept; for example "a.MP4" maps to "a.MP4.TXT".
        return name + ".TXT";
    }

    @Override
    public String getSpeechActivationUrl(String time) {
        return null;
    }

    @Override
    public String getDownloadDir() {
        // Matches the download/mstart segment that getLocalDownloadPath appends.
        return "download/mstart";
    }

    @Override
    public int getStreamModel() {
        return 0;
    }

    @Override
    public int getPageSize() {
        // Matches the count of 50 that searchFiles requests for each page.
        return 50;
    }

    @Override
    public int enterPlayback() {
        return 0;
    }

    @Override
    public int selectChannel(int channel) {
        return 0;
    }

    @Override
    public String getWorkMode(String param) {
        return null;
    }

    @Override
    public String fetchText(String url) {
        return null;
    }

    /*
     * 0:完成
     * 2:未插卡
     * 3:卡文件系统被破坏
     * 4:格式化失败
     * 5:提示格式化
     * 6:格式化中
     * 7:协议错误
     */
    @Override
    public String getSdPromptKey(String url) {
        g_2.l("MstartDvrProtocol", "获取SD卡提示");
        if (sdCardInfo == null) {
            g_2.l("MstartDvrProtocol", "获取SD卡提示" + " info == null");
            return null;
        } else {
            g_2.l("MstartDvrProtocol", "获取SD卡提示" + " info != null " + sdCardInfo.getSdState());
        }
        String prompt = null;
        // States 0 and 2 both reach default and give null, as does a null sdCardInfo. States 1 and
        // 5 share the need-format prompt.
        switch (sdCardInfo.getSdState()) {
            case 3:
                prompt = "SDPROMPT_DAMAGED_CHANGE";
                break;
            case 4:
                g_2.l("MstartDvrProtocol", " 格式化SD卡 " + "SDPROMPT_FORMAT_FAILED");
                prompt = "SDPROMPT_FORMAT_FAILED";
                break;
            case 1:
            case 5:
                prompt = "SDPROMPT_NEED_FORMAT";
                break;
            case 6:
                prompt = "SDPROMPT_FORMAT_ING";
                break;
            case 7:
                prompt = "SDPROMPT_PROTOCOL_ERROR";
                break;
            default:
                break;
        }
        return prompt;
    }

    /**
     * Queries the card status and capacity, caches them in sdCardInfo and copies them into info.
     * HY_HZ_JWD returns 0 at once, with no request and no change to info. A 200 reply returns 0
     * even when the state it reports is an error; only a failed request returns -1.
     */
    @Override
    public int loadSdInfo(String url, SdInfo info) {
        if (deviceModel != null && deviceModel.equals("HY_HZ_JWD")) {
            // JWD设备 不查询SD卡
            return 0;
        }
        // A fresh object for each call, so capacity from an earlier card never carries over.
        sdCardInfo = new SdInfo();
        String r = "http://" + ipAddress + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.CardInfo.*";
        HttpResponse2 result = HttpClient.get(r);
        if (result.statusCode == 200) {
            if (TextUtils.isEmpty(result.content)) {
                sdCardInfo.setSdState(7);
            } else {
                String status = getValueForResult("Camera.Menu.CardInfo.CardStatus=", result.content);
                // Some replies lack CardStatus. The exact no-card reply below means NONE, any
                // reply containing LifeTimeTotal is treated as NORMAL, and anything else becomes
                // "", which the switch turns into state 7.
                if (TextUtils.isEmpty(status)) {
                    if (result.content.equals("0OKCamera.Menu.CardInfo.*=NONE0OK")) {
                        g_2.l("MstartDvrProtocol", "获取SD卡信息" + " 未插卡");
                        status = "NONE";
                    } else if (result.content.contains("Camera.Menu.CardInfo.LifeTimeTotal")) {
                        status = "NORMAL";
                    } else {
                        status = "";
                    }
                }
                if (sdCardInfo == null) {
                    sdCardInfo = new SdInfo();
                }
                switch (status) {
                    case "NORMAL":
                        sdCardInfo.setSdState(0);
                        g_2.l("MstartDvrProtocol", "获取SD卡信息" + " 已插卡");
                        String totalStr = getValueForResult("Camera.Menu.CardInfo.LifeTimeTotal=", result.content);
                        String freeStr = getValueForResult("Camera.Menu.CardInfo.RemainLifeTime=", result.content);
                        sdCardInfo.setPartitionnum(-1);
                        if (!TextUtils.isEmpty(totalStr) && !TextUtils.isEmpty(freeStr)) {
                            try {
                                int totalMB;
                                // Sizes arrive as text with a G or M suffix and are stored in MB:
                                // "32G" gives 32 × 1024 = 32768, "1.5G" gives 1536 and "500M"
                                // gives 500. A total without either suffix becomes -1, a free
                                // value without one becomes 0, and a parse error sets both to -1.
                                if (totalStr.contains("G")) {
                                    g_2.m(" totalGB ");
                                    float totalGB = Float.parseFloat(totalStr.replace("G", ""));
                                    g_2.m(" totalGB " + totalGB);
                                    totalMB = (int) (totalGB * 1024f);
                                    g_2.m(" totalMB " + totalMB);
                                } else if (totalStr.contains("M")) {
                                    totalMB = (int) (Float.parseFloat(totalStr.replace("M", "")));
                                    g_2.m(" 1totalMB " + totalMB);
                                } else {
                                    totalMB = -1;
                                }
                                int freeMB;
                                if (freeStr.contains("G")) {
                                    g_2.m(" freeGB ");
                                    float freeGB = Float.parseFloat(freeStr.replace("G", ""));
                                    g_2.m(" freeGB " + freeGB);
                                    freeMB = (int) (1024f * freeGB);
                                    g_2.m(" freeGB " + freeGB + " freeMB " + freeMB);
                                } else if (freeStr.contains("M")) {
                                    freeMB = (int) (Float.parseFloat(freeStr.replace("M", "")));
                                    g_2.m(" 1freeMB " + freeMB);
                                } else {
                                    freeMB = 0;
                                }
                                sdCardInfo.setSdtotalspace(totalMB);
                                sdCardInfo.setSdfreespace(freeMB);
                            } catch (Exception e) {
                                g_2.n("MstartDvrProtocol", "获取SD卡信息 字符串转数字错误 totalStr " + totalStr
                                        + " freeStr " + freeStr + " result.content " + result.content + "\n" + e.getMessage());
                                sdCardInfo.setSdtotalspace(-1);
                                sdCardInfo.setSdfreespace(-1);
                            }
                        } else {
                            sdCardInfo.setSdfreespace(-1);
                            sdCardInfo.setSdtotalspace(-1);
                        }
                        break;
                    case "CARD_ERROR":
                        sdCardInfo.setSdState(3);
                        g_2.l("MstartDvrProtocol", "获取SD卡信息错误:result.content = " + result.content);
                        break;
                    case "FORMAT_FAILED":
                        sdCardInfo.setSdState(4);
                        break;
                    case "NEED_FORMAT":
                        sdCardInfo.setSdState(5);
                        break;
                    case "NONE":
                        sdCardInfo.setSdState(2);
                        break;
                    case "FORMAT_ING":
                        sdCardInfo.setSdState(6);
                        break;
                    default:
                        sdCardInfo.setSdState(7);
                        g_2.l("MstartDvrProtocol", "获取SD卡信息错误:result.content = " + result.content);
                        break;
                }
            }
            // Error states are copied into the caller's object too; after a failed request, info
            // is left as it was.
            sdCardInfo.copy(info);
            return 0;
        } else {
            g_2.l("MstartDvrProtocol", "获取SD卡信息 http请求 失败 " + result.statusCode);
            // A failed request drops the cached info, which getSdPromptKey and the SD format path
            // then treat as no card.
            sdCardInfo = null;
            return -1;
        }
    }

    /**
     * Reuses one SdInfo, cleared before each request. A failed request sets it to null, which
     * getEmmcPromptKey and the EMMC format path treat as no storage.
     */
    @Override
    public int loadEmmcInfo(SdInfo info) {
        g_2.l("MstartDvrProtocol", "getEmmcSdState()");
        if (emmcInfo == null) {
            emmcInfo = new SdInfo();
        }
        emmcInfo.clear();
        HttpResponse2 result = HttpClient.get("http://" + ipAddress + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.EmmcInfo.*");
        if (result.statusCode == 200) {
            if (TextUtils.isEmpty(result.content)) {
                emmcInfo.setSdState(7);
            } else {
                String status = getValueForResult("Camera.Menu.EmmcInfo.EmmcStatus=", result.content);
                if (TextUtils.isEmpty(status)) {
                    // Unlike the SD path there is no special no-storage reply. A missing status
                    // becomes EMMC_NORMAL only when LifeTimeTotal appears; otherwise the state is
                    // 7.
                    if (result.content.contains("Camera.Menu.EmmcInfo.LifeTimeTotal")) {
                        status = "EMMC_NORMAL";
                    } else {
                        status = "";
                    }
                }
                if (emmcInfo == null) {
                    emmcInfo = new SdInfo();
                }
                switch (status) {
                    case "EMMC_NORMAL":
                        emmcInfo.setSdState(0);
                        g_2.l("MstartDvrProtocol", "emmc 获取SD卡信息 已插卡");
                        String totalStr = getValueForResult("Camera.Menu.EmmcInfo.LifeTimeTotal=", result.content);
                        String freeStr = getValueForResult("Camera.Menu.EmmcInfo.RemainLifeTime=", result.content);
                        emmcInfo.setPartitionnum(-1);
                        boolean parsed = false;
                        if (!TextUtils.isEmpty(totalStr) && !TextUtils.isEmpty(freeStr)) {
                            try {
                                int totalMB;
                                // Uses the same G/M to MB conversion as loadSdInfo, except that a
                                // free value without a suffix is -1 here. A parse error leaves
                                // parsed false, so both sizes become -1 below.
                                if (totalStr.contains("G")) {
                                    g_2.m(" totalGB ");
                                    float totalGB = Float.parseFloat(totalStr.replace("G", ""));
                                    g_2.m(" totalGB " + totalGB);
                                    totalMB = (int) (totalGB * 1024f);
                                    g_2.m(" totalMB " + totalMB);
                                } else if (totalStr.contains("M")) {
                                    totalMB = (int) (Float.parseFloat(totalStr.replace("M", "")));
                                    g_2.m(" 1totalMB " + totalMB);
                                } else {
                                    totalMB = -1;
                                }
                                int freeMB;
                                if (freeStr.contains("G")) {
                                    g_2.m("emmc  freeGB ");
                                    float freeGB = Float.parseFloat(freeStr.replace("G", ""));
                                    g_2.m("emmc  freeGB " + freeGB);
                                    freeMB = (int) (1024f * freeGB);
                                    g_2.m("emmc  freeGB " + freeGB + " freeMB " + freeMB);
                                } else if (freeStr.contains("M")) {
                                    freeMB = (int) (Float.parseFloat(freeStr.replace("M", "")));
                                    g_2.m("emmc  1freeMB " + freeMB);
                                } else {
                                    freeMB = -1;
                                }
                                emmcInfo.setSdfreespace(freeMB);
                                emmcInfo.setSdtotalspace(totalMB);
                                parsed = true;
                            } catch (Exception e) {
                                g_2.l("MstartDvrProtocol", "emmc 获取SD卡信息 字符串转数字错误 totalStr " + totalStr
                                        + " freeStr " + freeStr + " result.content " + result.content + "\n" + e.getMessage());
                            }
                        }
                        if (!parsed) {
                            emmcInfo.setSdfreespace(-1);
                            emmcInfo.setSdtotalspace(-1);
                        }
                        break;
                    case "EMMC_NONE":
                        emmcInfo.setSdState(2);
                        break;
                    case "EMMC_NEED_FORMAT":
                        emmcInfo.setSdState(5);
                        break;
                    case "EMMC_FORMAT_FAILED":
                        emmcInfo.setSdState(4);
                        break;
                    case "EMMC_ERROR":
                        emmcInfo.setSdState(3);
                        g_2.l("MstartDvrProtocol", "emmc 获取SD卡信息错误:result.content = " + result.content);
                        break;
                    case "EMMC_FORMAT_ING":
                        emmcInfo.setSdState(6);
                        break;
                    default:
                        emmcInfo.setSdState(7);
                        g_2.l("MstartDvrProtocol", "emmc 获取SD卡信息错误:result.content = " + result.content);
                        break;
                }
            }
            g_2.l("MstartDvrProtocol", "emmc 复制 emmcInfo " + emmcInfo.toString());
            emmcInfo.copy(info);
            g_2.l("MstartDvrProtocol", "emmc 复制 mEmmcInfo " + info.toString());
            return 0;
        } else {
            g_2.n("MstartDvrProtocol", "emmc 获取SD卡信息 http请求 失败 " + result.statusCode);
            emmcInfo = null;
            return -1;
        }
    }

    /**
     * 从文件名中解析时间戳
     */
    @Override
    public long getTimeFromFileName(String index) {
        // Names of at least 20 characters are tried two ways: characters 3 to 17 read as
        // "yyyyMMdd-HHmmss", then "20" followed by characters 2 to 15. The first fits names with a
        // three-character prefix before a full date stamp. The second fits names that start with a
        // four-digit year beginning "20", read from the third character on. A non-positive parse
        // result counts as a failure, and failing both or a shorter name gives 0.
        if (index != null && index.length() >= 20) {
            long result = DateUtil.parseTime(index.substring(3, 18), "yyyyMMdd-HHmmss");
            if (result > 0) {
                return result;
            } else {
                result = DateUtil.parseTime("20" + index.substring(2, 16), "yyyyMMdd-HHmmss");
                if (result > 0) {
                    return result;
                }
            }
        }
        return 0;
    }

    @Override
    public int getCurrentCameraId(String ivId) {
        return 0;
    }

    @Override
    public int sendSpeechActivationBody(String ivId, final String option) {
        return 0;
    }

    @Override
    public int setDate(final GregorianCalendar option) {
        return -1;
    }

    @Override
    public int setTimeOfDay(final GregorianCalendar option) {
        return -1;
    }

    @Override
    public boolean isNotVideo(String property) {
        // && binds tighter than ||, so any name containing "cache" is not a video even with a
        // video suffix. Otherwise only .MP4/.mp4, .LRV (upper case only) and .MOV/.mov count as
        // video; for example "a.mp4" gives false and "cache/a.MP4" gives true.
        return !property.endsWith(".MP4") && !property.endsWith(".MP4".toLowerCase()) && !property.endsWith(".LRV")
                && !property.endsWith(".MOV") && !property.endsWith(".MOV".toLowerCase()) || property.contains("cache");
    }

    /**
     * Reads a GPS text file, parses one point per line, converts each point's latitude and
     * longitude through CoordinateUtils and returns the points, skipping lines that do not parse.
     * Returns null for an empty file. It also returns null for text made only of line breaks,
     * because split then drops every trailing empty string and gives an empty array.
     */
    @Override
    public List<DevGpsBean> getGpsList(Context context, String path) {
        String str = ActivityGuard.readText(path);
        String msg;
        if (TextUtils.isEmpty(str)) {
            msg = "没有从txt里读到gps";
        } else {
            String[] array = str.split("\n");
            if (array.length >= 1) {
                ArrayList<DevGpsBean> list = new ArrayList<DevGpsBean>();
                for (int i = 0; i < array.length; i++) {
                    DevGpsBean gpsBean = ParseUtils.parseGpsLine(array[i]);
                    if (gpsBean != null) {
                        LatLng latLng = CoordinateUtils.convert(context, gpsBean.getLatitude(), gpsBean.getLongitude());
                        gpsBean.setLongitude(latLng.longitude);
                        gpsBean.setLatitude(latLng.latitude);
                        list.add(gpsBean);
                    }
                }
                return list;
            }
            msg = "分割txt里的数据失败 " + str;
        }
        Log.e("MstartDvrProtocol", msg);
        return null;
    }

    @Override
    public CommandResult takePhoto(String cmd) {
        CommandResult result = new CommandResult();
        // Success depends on the HTTP status alone; the body is ignored.
        String url = ("http://" + ipAddress + "" +
                "/cgi-bin/Config.cgi?action=set&property=Video&value=capture");
        result.code = HttpClient.get(url).statusCode == 200 ? 0 : -1;
        return result;
    }

    @Override
    public boolean downloadDeviceLog(String currentUrl) {
        return false;
    }

    @Override
    public boolean isDeviceLogSupported() {
        return false;
    }

    /*
     * recordon 打开录像
     * recordoff 关闭录像
     */
    @Override
    public CommandResult setRecording(String cameraTag, final String option) {
        CommandResult result = new CommandResult();
        g_2.l("MstartDvrProtocol", "167893 录像开关 " + option);
        String action = "";
        // Only "stop" turns recording off; any other option, including an unknown one, turns it
        // on.
        if (option.equals("stop")) {
            action = "recordoff";
        } else {
            action = "recordon";
        }
        String url = ("http://" + ipAddress + "" +
                "/cgi-bin/Config.cgi?action=set&property=Video&value=%s");
        HttpResponse2 r = HttpClient.get(String.format(url, action));
        if (r.statusCode == 200) {
            result.code = 0;
            g_2.l("MstartDvrProtocol", "167893 result  " + r.content);
        } else {
            g_2.l("MstartDvrProtocol", "167893 result OnFail " + r.statusCode);
            result.code = -1;
        }
        return result;
    }

    @Override
    public int setWorkMode(String server) {
        return 0;
    }

    @Override
    public boolean isStorageInfoSupported() {
        // False only for HY_HZ_JWD, which matches loadSdInfo skipping the card query for that
        // model.
        return !"HY_HZ_JWD".equals(deviceModel);
    }

    @Override
    public boolean isGpsSatelliteMessage(String contents) {
        return false;
    }

    @Override
    public boolean isGlonassSatelliteMessage(String cameraTag) {
        return false;
    }

    /**
     * Formats the SD card through the SD0 property; the request goes to the ipAddress field
     * whatever ipAddr holds. On success it blocks for five seconds and clears sdCardInfo, so SD
     * formatting is refused until loadSdInfo runs again.
     */
    @Override
    public int formatSdCard(String ipAddr) {
        g_2.l("MstartDvrProtocol", "格式化SD卡");
        String url = "http://" + ipAddress + "/cgi-bin/Config.cgi?action=set&property=SD0";
        HttpResponse2 result = HttpClient.get(url);
        boolean success = result.statusCode == 200;
        if (success) {
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sdCardInfo = null;
            g_2.l("MstartDvrProtocol", "格式化TF卡 " + "成功");
            return 0;
        } else {
            g_2.l("MstartDvrProtocol", "格式化TF卡 " + "失败");
            return -1;
        }
    }

    @Override
    public int deleteFile(String ipAddr, String path) {
        String str = "删除文件 " + path;
        FileLogger.printLog("MstartDvrProtocol", str);
        // Same path form as copyToSdCard: the host prefix is removed and '/' becomes '$'.
        path = path.replace("http://" + ipAddress + "/", "");
        path = path.replace("/", "$");
        str = "删除文件 " + path;
        FileLogger.printLog("MstartDvrProtocol", str);
        String url = "http://" + ipAddress + "" +
                "/cgi-bin/Config.cgi?action=del&property=%s";
        // Any 200 reply counts as a deletion; the reply text is only logged.
        HttpResponse2 r = HttpClient.get(String.format(url, path));
        if (r.statusCode == 200) {
            str = "删除文件 成功 " + r.content;
            FileLogger.printLog("MstartDvrProtocol", str);
            return 0;
        } else {
            str = "删除文件 失败" + r.content;
            FileLogger.printLog("MstartDvrProtocol", str);
            return -1;
        }
    }

    /**
     * Decides whether settings go through the device menu XML. The text before "_v" is compared as
     * a string with "210909", after its first two characters are dropped when it is longer than
     * six. For example, "300000_v1" compares "300000" and returns true, while "12100000_v1"
     * becomes "100000" and returns false. When "_v" is missing or at position 0, the answer is
     * whether settingsXml is loaded; an empty version returns false.
     */
    public boolean isNewFirmwareVersion() {
        g_2.l("MstartDvrProtocol", " 固件版本 " + firmwareVersion);
        if (TextUtils.isEmpty(firmwareVersion)) return false;
        int vIndex = firmwareVersion.indexOf("_v");
        if (vIndex < 1) return settingsXml != null;
        String date = firmwareVersion.substring(0, vIndex);
        if (date.length() > 6)
            date = date.substring(2);
        g_2.l("MstartDvrProtocol", " 固件版本日期 " + date);
        if (date.compareTo("210909") > 0) {
            g_2.l("MstartDvrProtocol", " 固件版本大于 210909");
            return true;
        } else {
            g_2.l("MstartDvrProtocol", " 固件版本小于等于 210909");
        }
        return false;
    }

    /**
     * row 为 0 时按显示内容查设备值，为 1 时按设备值查显示内容
     */
    public String getValueFromXml(String targetKey, String targetValue, int row) {
        // Expects settingsXml[0].menu to be a list of entries, each with an id and an item that is
        // one object or an array, where every item has an id and a content. Only the first menu
        // entry whose id equals targetKey is searched. Returns null when no entry or no item
        // matches, when row is neither 0 nor 1, or when the JSON does not have this shape.
        JSONArray xml = settingsXml;
        if (xml == null) {
            g_2.n("MstartDvrProtocol", "getValueFromXml" + " setItemXml == null");
            return null;
        }
        try {
            JSONArray menu = xml.getJSONObject(0).getJSONArray("menu");
            for (int i = 0; i < menu.length(); i++) {
                JSONObject object = menu.getJSONObject(i);
                String key = object.getString("id");
                g_2.l("MstartDvrProtocol", "key " + key + " targetKey " + targetKey);
                if (key.equals(targetKey)) {
                    JSONArray value;
                    // A single item arrives as an object rather than an array, as in searchFiles,
                    // so it is wrapped in an array.
                    try {
                        value = object.getJSONArray("item");
                    } catch (JSONException e) {
                        value = new JSONArray();
                        value.put(object.getJSONObject("item"));
                    }
                    g_2.l("MstartDvrProtocol", "getValueFromXml item " + value.toString());
                    for (int j = 0; j < value.length(); j++) {
                        String key2 = value.getJSONObject(j).getString("id");
                        String value2 = value.getJSONObject(j).getString("content");
                        g_2.l("MstartDvrProtocol", "getValueFromXml id " + key2 + " content " +
                                value2 + " valueType " + row + " targetKey " + targetKey);
                        if (row == 0) {
                            if (value2.equals(targetValue))
                                return key2;
                        } else if (row == 1) {
                            // Resolution matches by substring, so the first item whose id contains
                            // the device value wins; for example, the device value "1080P" matches
                            // an id "1080P30" if that item comes first.
                            if (targetKey.equals("Camera.Menu.VideoRes")) {
                                // 分辨率
                                if (key2.contains(targetValue)) return value2;
                            } else {
                                if (key2.equals(targetValue)) return value2;
                            }
                        }
                    }
                    return null;
                }
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DevGpsBean getGpsInfo(String line) {
        return ParseUtils.parseGpsLine(line);
    }

    /**
     * Downloads cammenu.xml, converts it into settingsXml and rebuilds the capability list from
     * it. For models other than HY_HZ and HY_HZ_JWD, a menu whose text contains "version" is
     * discarded, so those models fall back to the fixed translation tables. Returns the menu JSON
     * text when a menu is kept, and null otherwise.
     */
    @Override
    public String loadSettingsMenu() {
        g_2.l("MstartDvrProtocol", "获取所有参数的选项 ");
        String r = "http://" + ipAddress + "/cammenu.xml";
        HttpResponse2 result = HttpClient.get(r);
        if (result.statusCode == 200) {
            // An empty body rebuilds the capabilities from whatever settingsXml already holds and
            // returns without calling setHzParameters.
            if (TextUtils.isEmpty(result.content)) {
                g_2.n("MstartDvrProtocol", "获取参数的选项" + " 失败" + " result.content 为空");
                capabilityStore.parseMenuXml(settingsXml, deviceAttr);
                return null;
            }
            g_2.m("文件列表:" + result.content);
            try {
                JsonParser.XmlRequest request = new JsonParser.XmlRequest(result.content);
                request.parentTags.add("/camera");
                // If parsing throws before this assignment completes, settingsXml keeps its
                // earlier value, so a previous menu stays in effect.
                settingsXml = new JsonParser(request).root.getJSONArray("camera");
                g_2.l("MstartDvrProtocol", "2544256 setItemXml 賦值 " + settingsXml);
                if (settingsXml != null) {
                    // HZ设备之外，含 version 的为老版本
                    if (settingsXml.toString().contains("version")) {
                        if (!deviceModel.equals("HY_HZ") && !deviceModel.equals("HY_HZ_JWD")) {
                            g_2.l("MstartDvrProtocol", "2544256 setItemXml 老版本");
                            settingsXml = null;
                        }
                    }
                }
            } catch (Exception e) {
                g_2.l("MstartDvrProtocol", "获取设置选项" + " JSON 解析出错 " +
                        result.content);
            }
            if (settingsXml != null) {
                capabilityStore.parseMenuXml(settingsXml, deviceAttr);
                setHzParameters(settingsContent);
                return settingsXml.toString();
            }
        }
        // Reached on a non-200 reply or when no menu was kept. The capabilities are still rebuilt,
        // possibly from a null or earlier settingsXml, and the HY_HZ values are reloaded.
        capabilityStore.parseMenuXml(settingsXml, deviceAttr);
        setHzParameters(settingsContent);
        return null;
    }

    /**
     * Copies the current values from a Camera.Menu.* reply into every type-0 capability, taking
     * the display text from ParseUtils.resolveNoteValue. Does nothing for null text or an empty
     * capability list. Keys missing from the text leave their items unchanged.
     */
    public void setHzParameters(String contents) {
        if (contents == null) {
            g_2.n("MstartDvrProtocol", "setHzParameter requestContent == null");
            return;
        }
        ArrayList<CommCapability> list = capabilityStore.getCapabilities();
        if (list == null || list.size() < 1) {
            g_2.n("MstartDvrProtocol", "setHzParameter " + "设置项为空");
            return;
        }
        String[] items = contents.split("Camera.Menu.");
        for (String str : items) {
            g_2.l("MstartDvrProtocol", "setHzParameter " + str);
        }
        for (CommCapability item : list) {
            if (item.getType() != 0) continue;
            // The capability key "Videores" differs in case from the device key, so it is mapped
            // to Camera.Menu.VideoRes. Every other key is used as it is after the prefix; for
            // example a key "Volume" looks up "Camera.Menu.Volume=".
            String key = item.getKey().equals("Videores") ? "Camera.Menu.VideoRes="
                    : "Camera.Menu." + item.getKey() + "=";
            String result = getValueForResult(key, contents);
            if (result != null) {
                g_2.l("MstartDvrProtocol", "setHzParameter " + "value " + result + " key " + item.getKey());
                item.setValue(result);
                item.setNoteValue(ParseUtils.resolveNoteValue(item.getKey(), result, context, result));
            } else {
                g_2.l("MstartDvrProtocol", "setHzParameter " + "value 为空 key " + item.getKey()
                        + " requestContent " + contents);
            }
        }
    }

    @Override
    public String getEmmcPromptKey() {
        g_2.l("MstartDvrProtocol", "获取emmc SD卡提示");
        if (emmcInfo == null) {
            g_2.l("MstartDvrProtocol", "获取emmc SD卡提示" + " info == null");
            return null;
        } else {
            g_2.l("MstartDvrProtocol", "获取emmc SD卡提示" + " emmcInfo != null " + emmcInfo.getSdState());
        }
        // Uses the same mapping as getSdPromptKey: states 0 and 2 give null, as does a null
        // emmcInfo.
        String prompt = null;
        switch (emmcInfo.getSdState()) {
            case 3:
                prompt = "SDPROMPT_DAMAGED_CHANGE";
                break;
            case 4:
                g_2.l("MstartDvrProtocol", " 格式化获取emmc SD卡 " + "SDPROMPT_FORMAT_FAILED");
                prompt = "SDPROMPT_FORMAT_FAILED";
                break;
            case 1:
            case 5:
                prompt = "SDPROMPT_NEED_FORMAT";
                break;
            case 6:
                prompt = "SDPROMPT_FORMAT_ING";
                break;
            case 7:
                prompt = "SDPROMPT_PROTOCOL_ERROR";
                break;
            default:
                break;
        }
        return prompt;
    }

    @Override
    public int setWifiNameAndKey(String ivId, String ssid, String password) {
        g_2.l("MstartDvrProtocol", "修改WIFI密码 ssid " + ssid + " wifipwd ******");
        // The SSID and the key are set in one request. Uri.encode percent-encodes both, so
        // characters such as '&' or spaces cannot split the query.
        String r = "http://" + ipAddress + "/cgi-bin/Config.cgi?action=set&property=Net.WIFI_AP." +
                "SSID&value=%s&property=Net.WIFI_AP.CryptoKey&value=%s";
        r = String.format(r, Uri.encode(ssid), Uri.encode(password));
        HttpResponse2 result = HttpClient.get(r);
        if (result.statusCode == 200) {
            g_2.l("MstartDvrProtocol", "修改WIFI密码 ssid " + "成功");
            return 0;
        } else {
            g_2.l("MstartDvrProtocol", "修改WIFI密码 ssid " + "失败");
            return -1;
        }
    }

    @Override
    public void restartWifi() {
    }

    @Override
    public boolean isConnected() {
        // A Heartbeat set request serves as the liveness probe; only HTTP 200 counts, and the body
        // is ignored.
        String r = "http://" + ipAddress + "/cgi-bin/Config.cgi?action=set&property=Heartbeat";
        HttpResponse2 result = HttpClient.get(r);
        boolean success = result.statusCode == 200;
        return success;
    }

    @Override
    public void reboot() {
    }

    @Override
    public boolean isPhoto(String param) {
        // Besides .JPG and .jpg, any name containing ".FREE" counts as a photo, so jsonToFileItem
        // does not mark such names for transcoding.
        return param.endsWith(".JPG") ||
                param.endsWith(".JPG".toLowerCase()) ||
                param.contains(".FREE");
    }

    @Override
    public boolean isRealtimeGpsMessage(String path) {
        // Lines that start with "Pos=" are treated as live position messages.
        return path.startsWith("Pos=");
    }

    @Override
    public void restoreFactorySettings(String ivId) {
        g_2.l("MstartDvrProtocol", "恢复出厂设置");
        // The outcome is only logged; callers get no status back.
        String url = "http://" + ipAddress + "/cgi-bin/Config.cgi?action=set&property=reset_to_default&value=1";
        g_2.l("MstartDvrProtocol", HttpClient.get(url).statusCode == 200
                ? "恢复出厂设置 成功"
                : "恢复出厂设置 失败");
    }

    @Override
    public int exitPlayback() {
        return 0;
    }

    @Override
    public ArrayList<CommCapability> getCapabilities() {
        return capabilityStore.getCapabilities();
    }

    @Override
    public PlayerInfo getPlayerInfo() {
        PlayerInfo info = new PlayerInfo();
        info.setDefultHttpPlayer(5);
        info.setHttpRange(new int[]{5, 6});
        info.setDefultLocalPlayer(5);
        info.setLocalRange(new int[]{5, 2, 6});
        return info;
    }

    @Override
    public String getCacheKey(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return name.replace("/", "_").replace(":", "#");
    }

    @Override
    public int enterSettings() {
        return 0;
    }

    @Override
    public int exitSettings() {
        return 0;
    }

    @Override
    public int[] getResolutions() {
        return new int[]{16, 9, 16, 9};
    }
}
