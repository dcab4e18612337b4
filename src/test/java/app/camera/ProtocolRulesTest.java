package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnelor.cameralib.device.bean.FileItem;

import device.DeviceApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DashcamState;

/** The reply rules and failure paths the camera jobs rest on, for each of the five protocols. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest extends DashcamTestBase {

    /**
     * This repeats the album's first listing and ignores searchFiles' return, so a failed listing
     * shows up as an empty list.
     */
    private List<FileItem> firstFolder(DeviceApi api) {
        List<FileItem> files = new ArrayList<>();
        api.searchFiles(device.deviceIp, api.listDirs(false).get(0).getDirName(), api.getFileDirs().get(0).getDirName(),
                api.getStorageDirs().get(0).getDirName(), 0, 0, files, 2);
        return files;
    }

    @Test
    public void noReplyFailsHandshakeInfoRecordingAndList() {
        // The camera is unplugged once, before the loop, so all five protocols meet the same
        // closed port.
        unplugCamera();
        for (String[] c : CAMERAS) {
            DeviceApi api = connect(c[2]);
            // BelbeFen's handshake asks the camera nothing once GPS mode is known
            if (!c[2].equals(DashcamState.BELBEFEN)) {
                assertNotEquals(c[2], 0, api.handshake());
            }
            // Unlike the handshake and recording, which only need a non-zero code, a device-info
            // failure must return exactly -1.
            assertEquals(c[2], -1, device.loadDeviceAttr(device.deviceAttr));
            assertNotEquals(c[2], 0, device.setRecording("start").code);
            assertTrue(c[2], firstFolder(api).isEmpty());
        }
    }

    @Test
    public void removedCardReadsAsNoCardAndListsNothing() {
        for (String[] c : CAMERAS) {
            DeviceApi api = connect(c[2]);
            api.handshake();
            device.loadDeviceAttr(device.deviceAttr);
            cam.setSdState(DashcamState.SD_OK);
            // The state is set to OK and then to NONE before the read.
            cam.setSdState(DashcamState.SD_NONE);
            // The reply is still read, so refreshSdInfo returns 0, while state 2 marks no card.
            // isSdInfoValid rejects that state because it accepts only 0 or 1.
            assertEquals(c[2], 0, device.refreshSdInfo());
            assertEquals(c[2], 2, device.sdCardInfo.getSdState());
            assertTrue(c[2], firstFolder(api).isEmpty());
            // The card is restored so the next protocol in the loop starts with one.
            cam.setSdState(DashcamState.SD_OK);
        }
    }

    @Test
    public void refusedChangeAndMissingFileAreFailures() {
        // Keys are listed in CAMERAS order and paired with it by index i.
        String[] keys = {"looping_video", "Camera.Menu.VideoClipTime", "2003", "Rec_Split_Time", "rec_split_duration"};
        for (int i = 0; i < CAMERAS.length; i++) {
            // A file dated an hour back is added on every pass, so each protocol has something to
            // list after the previous pass deleted one.
            cam.addFile(0, "normal", System.currentTimeMillis() - 3600000L, 60);
            DeviceApi api = connect(CAMERAS[i][2]);
            api.handshake();
            device.loadDeviceAttr(device.deviceAttr);
            api.loadSettingsMenu();
            api.getCapabilities();
            // eeasytech takes any HTTP 200 as done, whatever the camera's result field says
            if (!CAMERAS[i][2].equals(DashcamState.EEASYTECH)) {
                // "99" is not among the offered values, so the camera refuses it.
                assertEquals(CAMERAS[i][2], -1, api.setSettingValue(device.deviceIp, "NORM_REC", keys[i], "99"));
            }
            List<FileItem> files = firstFolder(api);
            assertTrue(CAMERAS[i][2], files.size() > 0);
            FileItem file = files.get(0);
            assertEquals(CAMERAS[i][2], 0, api.deleteFile(device.deviceIp, file.getFileHttpPath()));
            // The same path deleted a second time must fail, because the file is already gone.
            assertNotEquals(CAMERAS[i][2], 0, api.deleteFile(device.deviceIp, file.getFileHttpPath()));
        }
    }

    @Test
    public void himDvrListWithOneFileIsRead() {
        DeviceApi api = connect(DashcamState.MSTART);
        api.handshake();
        List<DashcamState.Media> front = cam.files(0, "normal");
        for (int i = 1; i < front.size(); i++) {
            // Every front-camera normal file except the first is removed, so the list reply holds
            // exactly one entry.
            cam.state().delete(front.get(i));
        }
        List<FileItem> files = firstFolder(api);
        assertEquals(1, files.size());
        // As in the jobs test, the listed time is the file time cut to whole seconds.
        assertEquals(front.get(0).time / 1000 * 1000, files.get(0).getEndTimeStamp());
    }

    @Test
    public void unknownSettingReadsAsNothing() {
        DeviceApi api = connect(DashcamState.DVR);
        // Neither lookup needs a handshake, and an unknown key gives null rather than an empty
        // value.
        assertNull(api.getSettingValue(device.deviceIp, "NORM_REC", "no_such_setting"));
        assertNull(api.getSettingOptions(device.deviceIp, "no_such_setting"));
    }

    @Test
    public void himDvrAudioFlagIsWhatTheCameraReports() {
        connect(DashcamState.MSTART).handshake();
        cam.setSetting(DashcamState.MSTART, "RecordWithAudio", "ON");
        assertTrue(device.isAudioRecordingOn());
        cam.setSetting(DashcamState.MSTART, "RecordWithAudio", "OFF");
        assertFalse(device.isAudioRecordingOn());
    }
}
