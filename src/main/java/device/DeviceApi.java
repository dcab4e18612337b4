/*
 * Declares the operations a camera-device protocol exposes to the app. These cover connection
 * checks and handshake, Wi-Fi name and key, date and time, work mode and the settings menu, and
 * photo and recording commands. They also cover storage info and formatting, file listing, lookup,
 * download paths and deletion, preview channels and stream layout, and parsing of pushed GPS
 * messages. Most commands take the device host string and return an int or a CommandResult.
 * Several come as declared pairs, such as entering and exiting playback or settings, and
 * registering and unregistering a client.
 */
package device;

import android.content.Context;

import com.selnelor.cameralib.bean.PlayerInfo;
import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.device.bean.FileDir;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.prirolix.mapoper.Bean.DevGpsBean;

import common.CommandResult;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public interface DeviceApi {

    boolean isConnected(); // heartbeat

    String getLocalDownloadPath(String dirName, String fileType, String storage);

    int setWorkMode(String mode);

    int setWifiKey(String host, String key);

    int setTimeOfDay(GregorianCalendar time); // fallback

    void restoreFactorySettings(String host);

    boolean isRealtimeGpsMessage(String message); // pushed message carries realtime GPS

    int handshake();

    int setWifiNameAndKey(String host, String ssid, String key);

    int loadEmmcInfo(SdInfo info);

    /**
     * Returns the concrete ArrayList type, unlike the List-returning directory and preview
     * getters.
     */
    ArrayList<CommCapability> getCapabilities();

    int sendSpeechActivationBody(String host, String body);

    /**
     * The return type is a boxed Boolean, so a caller that unboxes it has to allow for null.
     */
    Boolean isAudioRecordingOn(String host);

    /**
     * Takes an index window from start to end, a caller-supplied list for the found items and a
     * mode flag, and, like most commands here, gives back an int.
     */
    int searchFiles(String host, String dirTag, String listTag, String storage, int start, int end, List<FileItem> items, int mode);

    boolean isPhoto(String fileName);

    int getFileInfo(String host, String path, FileItem item);

    int loadWorkState(String host, Map<String, String> values);

    String getSdPromptKey(String host);

    boolean isDeviceLogSupported();

    boolean downloadDeviceLog(String savePath);

    boolean isStorageInfoSupported();

    boolean isNotVideo(String fileName);

    FileItem getFileItem(String httpPath); // cached item

    int setDate(GregorianCalendar time); // fallback

    int loadSdInfo(String host, SdInfo info);

    int getCurrentCameraId(String host);

    String getProtocolName();

    String getGpsFileName(String name); // GPS text file name

    /**
     * Like restoreFactorySettings and restartWifi, this returns nothing, so callers get no status
     * for it.
     */
    void reboot();

    CommandResult takePhoto(String host);

    List<DevGpsBean> getGpsList(Context context, String path); // reads a GPS track file

    List<FileDir> getFileDirs(); // file-type folders

    int exitPlayback();

    CommandResult setRecording(String host, String command); // recording start/stop

    String getSettingValue(String host, String mode, String key);

    int getPageSize();

    int enterPlayback();

    String loadSettingsMenu();

    /**
     * Pairs with isRealtimeGpsMessage, which picks out the pushed messages this method turns into
     * a DevGpsBean.
     */
    DevGpsBean getGpsInfo(String message); // parses realtime GPS

    String fetchText(String url);

    long getTimeFromFileName(String fileName); // start time from the file name

    int exitSettings();

    PlayerInfo getPlayerInfo();

    String getCacheKey(String path); // cache key / name from a path

    int selectChannel(int channel); // switches the previewed camera

    int enterSettings();

    List<PreviewToggleInfo> getPreviewList();

    int setWifiName(String ssid);

    void restartWifi(); // applies Wi-Fi changes

    /**
     * Values are passed as string pairs in a Map, the same shape loadWorkState takes.
     */
    int copyToSdCard(String path, Map<String, String> values);

    int formatSdCard(String host);

    String getWorkMode(String host);

    boolean isGlonassSatelliteMessage(String message); // pushed message carries GLONASS satellites

    String getSpeechActivationUrl(String host);

    CommCapability getSettingOptions(String host, String key);

    int registerClient(String host, String client);

    int setDateTime(String host, GregorianCalendar time);

    int getSpeechState(String host);

    int unregisterClient(String host, String client);

    void setCameraType(int type);

    int loadDeviceAttr(String host, DeviceAttr attr);

    String getBaseUrl(String host);

    int getCameraType(); // 1 dual, 2/4 eMMC

    int setSettingValue(String host, String mode, String key, String value);

    int deleteFile(String host, String path);

    String getDownloadDir();

    List<FileDir> getStorageDirs();

    boolean isGpsSatelliteMessage(String message); // pushed message carries GPS satellites

    int getStreamModel(); // 0 one stream per camera, 1 one switched stream

    String getEmmcPromptKey();

    List<FileDir> listDirs(boolean refresh); // camera folders

    int[] getResolutions(); // display ratio and video size
}
