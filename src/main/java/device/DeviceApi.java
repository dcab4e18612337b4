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

/**
 * Operations against the camera device currently in use.
 */
public interface DeviceApi {

    boolean isConnected();

    String getDeviceSetting(String module, String name, String param);

    String getCodec(String param);

    int setParameter(String name, String value);

    int setDeviceTime(GregorianCalendar time);

    void setHost(String host);

    boolean isRecording(String deviceId);

    int getRecordState();

    int setDeviceSetting(String module, String name, String value);

    /**
     * The caller supplies the SdInfo that holds the result, separate from the returned int.
     */
    int getSdInfo(SdInfo info);

    ArrayList<CommCapability> getCapabilities();

    int setPassword(String user, String password);

    Boolean getBoolSetting(String name);

    /**
     * items is the caller's list that collects the results; start and end bound the requested
     * range.
     */
    int getFileList(String dir, String type, String startTime, String endTime, int start, int end, List<FileItem> items, int mode);

    boolean isSdEnabled(String deviceId);

    /**
     * The caller supplies the FileItem that holds the result.
     */
    int getFileInfo(String dir, String name, FileItem item);

    /**
     * values is the caller's map that collects the module's parameters.
     */
    int getParameters(String module, Map<String, String> values);

    int deleteFile(String path);

    boolean isBusy();

    boolean hasSdCard(String deviceId);

    boolean isReady();

    boolean isFileExist(String path);

    FileItem getFileItem(String path);

    int syncTime(GregorianCalendar time);

    /**
     * The caller supplies the SdInfo that holds the result.
     */
    int querySdInfo(String name, SdInfo info);

    String getRecordMode(String param);

    String getDeviceId();

    String getParamValue(String path);

    void reboot();

    CommandResult sendCommand(String command);

    List<DevGpsBean> getGpsList(Context context, String path);

    List<FileDir> getFileDirs();

    int getErrorCode();

    CommandResult executeCommand(String command, String param);

    String getSettingValue(String module, String name, String param);

    int getWorkMode();

    int startRecord();

    String getModel();

    DevGpsBean getGpsInfo(String path);

    String getFileUrl(String path);

    long getFileSize(String path);

    int stopRecord();

    PlayerInfo getPlayerInfo();

    String getThumbnailUrl(String path);

    int setWorkMode(int mode);

    int takePhoto();

    List<PreviewToggleInfo> getPreviewToggleInfos();

    int lockFile(String path);

    void disconnect();

    int setParameters(String module, Map<String, String> values);

    int formatSdCard(String deviceId);

    String getFileName(String path);

    boolean hasFeature(String name);

    String getPreviewUrl(String param);

    CommCapability getCapability(String module, String name);

    int addUser(String user, String password);

    int setTime(String deviceId, GregorianCalendar time);

    int unlockFile(String path);

    int setSecurity(String params, String value);

    void setTimeout(int timeout);

    /**
     * The caller supplies the DeviceAttr that holds the result.
     */
    int getDeviceAttr(String deviceId, DeviceAttr attr);

    int switchCamera(String camera);

    int resetDefault();

    int setWifi(String ssid, String password, String mode, String channel);

    int renameFile(String path, String newName);

    String getVersion();

    List getFileItems();

    boolean isSupported(String name);

    int getSdStatus();

    String getSerialNumber();

    List<FileDir> loadFileDirs(boolean refresh);

    int[] getChannels();
}
