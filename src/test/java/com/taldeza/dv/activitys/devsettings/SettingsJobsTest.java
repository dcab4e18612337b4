package com.taldeza.dv.activitys.devsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.EditText;

import com.selnelor.cameralib.ui.HiListPreference;
import com.selnelor.cameralib.ui.HiPreference;
import com.selnelor.cameralib.ui.dialog.ModifyWifiActivity;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DashcamState;

/** The camera settings jobs, from the settings button of the preview on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends SettingsTestBase {

    @Test
    public void openingStopsRecordingAndShowsOneRowPerSettingWithItsValue() {
        cam.setRecording(true);
        openSettings(DashcamState.BELBEFEN);
        waitFor(() -> !cam.isRecording());

        // One preference row per capability the camera reported.
        assertEquals(fragment.capabilityList.size(), fragment.preferenceList.size());
        HiListPreference split = (HiListPreference) row("Rec_Split_Time");
        // The summary shows the display entry while the value keeps the camera's stored form.
        assertEquals("3 min", split.getSummary());
        assertEquals("3MIN", split.getValue());
        assertTrue(row("format") instanceof HiPreference);
        assertTrue(row("reset.cgi?") instanceof HiPreference);
    }

    @Test
    public void h265AsksFirstThenIsSentAndTheStoredValueShown() {
        openSettings(DashcamState.MSTART);
        tapRow("Camera.Menu.EncodeType");
        pick(1);
        // Right after the pick the camera still has H264: the H.265 choice waits for the confirm
        // dialog.
        assertEquals("H264", cam.getSetting(DashcamState.MSTART, "EncodeType"));

        // Only the positive button lets the change go out.
        confirmTips();
        drainCommands();
        assertEquals("H265", cam.getSetting(DashcamState.MSTART, "EncodeType"));
        assertEquals("h265", row("Camera.Menu.EncodeType").getSummary());
        assertEquals(text(R.string.operation_success), latestToast());
    }

    @Test
    public void formatReadsTheUnknownCardFirstThenFormatsIt() {
        openSettings(DashcamState.BELBEFEN);
        // The card must hold files so the format can be seen to empty it.
        assertTrue(cam.files(0, "normal").size() > 0);

        tapRow("format");
        confirmListDialog();
        drainCommands();
        // The first confirm yields the preparing toast and SD state 0; only the second pass
        // empties the normal folder.
        assertEquals(text(R.string.event_sdcard_preparing), latestToast());
        assertEquals(0, device.sdCardInfo.getSdState());

        tapRow("format");
        confirmListDialog();
        drainCommands();
        assertEquals(text(R.string.operation_success), latestToast());
        assertEquals(0, cam.files(0, "normal").size());
    }

    @Test
    public void restoreResetsTheCameraAndHoldsTheHomeScreenOff() {
        openSettings(DashcamState.DVR);
        // Set to a non-default value after opening, so the reset visibly brings it back to 3min.
        cam.setSetting(DashcamState.DVR, "looping_video", "5min");

        tapRow("reset_to_default");
        confirmListDialog();
        drainCommands();
        assertEquals(text(R.string.operation_success), latestToast());
        assertEquals("3min", cam.getSetting(DashcamState.DVR, "looping_video"));
        // Seconds since the epoch, the unit of the stored restore time; the restore must have been
        // recorded within the last 10 s.
        int now = (int) (System.currentTimeMillis() / 1000);
        assertTrue(now - CameraUtils.getLastRestoreTime(activity) < 10);
    }

    @Test
    public void wifiNameAndPasswordChangeOnTheCameraAndInTheSavedList() {
        openSettings(DashcamState.BELBEFEN);
        tapRow("getwifi.cgi?");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyWifiActivity.class.getName(), next.getComponent().getClassName());

        ModifyWifiActivity modify = Robolectric.buildActivity(ModifyWifiActivity.class, next).setup().get();
        // The edit field shows the SSID without its head: A1B2 here, and entering ROAD7 gives
        // BelbeFen_ROAD7 on the camera.
        assertEquals("A1B2", modify.ssidEdit.getText().toString());
        modify.ssidEdit.setText("ROAD7");
        ((EditText) modify.findViewById(R.id.etChannel)).setText("newpass99");
        modify.applyButton.performClick();
        assertTrue(modify.isFinishing());
        // The change runs on modifyTask's thread; after it ends, one more second of looper time
        // lets the result toast post.
        waitFor(() -> !modify.modifyTask.isAlive());
        idleFor(1000);

        assertEquals("BelbeFen_ROAD7", cam.getWifiSsid());
        assertEquals("newpass99", cam.getWifiKey());
        // The saved password moves to the new SSID, so a later rejoin finds it under the new name.
        assertEquals("newpass99", LocalDevicePwdManager.getInstance().getPassword(modify, "BelbeFen_ROAD7"));
        assertEquals(text(R.string.operation_success), latestToast());
    }

    @Test
    public void aboutRowOpensAboutDeviceAndBackLeavesTheSettings() {
        openSettings(DashcamState.EEASYTECH);
        tapRow("Camera.Menu.DevInfo.*");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutDeviceActivity.class.getName(), next.getComponent().getClassName());

        fragment.getView().findViewById(R.id.backLayout).performClick();
        assertTrue(activity.isFinishing());
    }
}
