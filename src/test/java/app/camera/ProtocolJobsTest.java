package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.FileItem;

import device.DeviceApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DashcamState;

/**
 * The jobs the screens do with a camera, called as they call them: handshake and registration
 * (scan screen, preview), device info, SD card and work state (preview), a setting's value,
 * options and change (settings screen), recording and photo (preview), file list and delete (album).
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolJobsTest extends DashcamTestBase {

    @Test
    public void fvDvr() {
        screenJobs(DashcamState.DVR, "V1.0.5_20240301", "looping_video", "looping_video", "5min");
    }

    @Test
    public void himDvr() {
        screenJobs(DashcamState.MSTART, "20240301_v1.0.5", "Camera.Menu.VideoClipTime", "VideoClipTime", "5MIN");
    }

    @Test
    public void nortano() {
        screenJobs(DashcamState.NORTANO, "NT96670_HZ_ANZNX2_V1.0.3", "2003", "2003", "1");
    }

    @Test
    public void belbeFen() {
        screenJobs(DashcamState.BELBEFEN, "1.0.3.3 20240301", "Rec_Split_Time", "Rec_Split_Time", "5MIN");
    }

    @Test
    public void eeasytech() {
        screenJobs(DashcamState.EEASYTECH, "V1.1.0", "rec_split_duration", "rec_split_duration", "2");
    }

    private void screenJobs(String protocol, String version, String key, String deviceKey, String newValue) {
        DeviceApi api = connect(protocol);
        String ip = device.deviceIp;
        // connect chooses the camera by protocol name, but initProtocol picks the API from the
        // SSID and address, so this checks that the pick matches.
        assertEquals(protocol, api.getProtocolName());

        // Handshake (ScanHandshakeThread), registration and clock (preview's sync pass)
        assertEquals(0, api.handshake());
        assertEquals(0, api.registerClient(ip, device.serialNumber));
        assertEquals(0, device.syncTime());

        // SD card, device info, work state
        assertEquals(0, device.refreshSdInfo());
        assertEquals(0, device.sdCardInfo.getSdState());
        assertEquals(0, device.loadDeviceAttr(device.deviceAttr));
        assertEquals(version, device.deviceAttr.getVersionName());
        TreeMap<String, String> state = new TreeMap<>();
        // Only -1 counts as failure; any other return is accepted.
        assertTrue(api.loadWorkState(ip, state) != -1);
        assertEquals("false", state.get("running"));

        // Settings screen: menu, list, value, options, change
        api.loadSettingsMenu();
        CommCapability setting = null;
        // The loop does not break, so if several capabilities share the key, the last one is used.
        for (CommCapability c : api.getCapabilities()) {
            if (c.getKey().equals(key)) {
                setting = c;
            }
        }
        assertNotNull(key, setting);
        assertNotNull(api.getSettingValue(ip, "NORM_REC", key));
        CommCapability options = api.getSettingOptions(ip, key);
        // When getSettingOptions returns null, the options are taken from the menu capability
        // found above.
        if (options == null) {
            options = setting;
        }
        List<String> values = Arrays.asList(options.getEntryValues());
        assertEquals(values.size(), options.getEntries().length);
        // If newValue is not among the entry values, the last displayed entry is sent instead. The
        // next assertion then holds only if that entry is stored as newValue.
        String shown = values.contains(newValue) ? newValue : options.getEntries()[values.size() - 1];
        assertEquals(0, api.setSettingValue(ip, "NORM_REC", key, shown));
        // This reads back under deviceKey, which proves the change reached the camera and not just
        // the app's copy.
        assertEquals(newValue, cam.getSetting(protocol, deviceKey));

        // Recording on and off, photo
        assertEquals(0, device.setRecording("start").code);
        assertTrue(cam.isRecording());
        assertEquals(0, device.setRecording("stop").code);
        assertFalse(cam.isRecording());
        int photos = cam.files(-1, "photo").size();
        assertEquals(0, api.takePhoto(ip).code);
        assertTrue(cam.files(-1, "photo").size() > photos);

        // Album: first folder of each list, pull-to-refresh, then delete the newest file
        String camera = api.listDirs(false).get(0).getDirName();
        String type = api.getFileDirs().get(0).getDirName();
        String storage = api.getStorageDirs().get(0).getDirName();
        List<FileItem> files = new ArrayList<>();
        assertTrue(api.searchFiles(ip, camera, type, storage, 0, 0, files, 2) > 0);
        DashcamState.Media newest = cam.files(0, "normal").get(0);
        assertEquals(newest.time / 1000 * 1000, files.get(0).getEndTimeStamp());
        int before = cam.files(-1, null).size();
        assertEquals(0, api.deleteFile(ip, files.get(0).getFileHttpPath()));
        // Deleting by HTTP path must remove exactly one file on the camera.
        assertEquals(before - 1, cam.files(-1, null).size());
    }
}
