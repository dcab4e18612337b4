/*
 * Checks the preview's error paths and one-time rules against the connected camera: a camera
 * switch that the camera refuses, capture and recording with no card, the camera's speech
 * activation request, and a firmware offer that was dismissed. Each test opens the preview through
 * PreviewTestBase.open, polls while the clock moves on, and reads the activity's fields and the
 * saved settings.
 */
package com.taldeza.dv.activitys.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.selnelor.cameralib.utils.CameraUtils;
import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.DashcamState;
import storage.StoragePaths;

/** The rules and error paths the preview's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PreviewRulesTest extends PreviewTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aRefusedCameraSwitchGoesBackToTheCameraShown() {
        open(DashcamState.DVR);
        // The DVR camera's preview list must hold two streams before the toggle has a second
        // camera to switch to.
        assertTrue(waitFor(() -> device.getStreamProtocol().getPreviewList().size() == 2, 500));
        preview.cameraToggleView.performClick();
        // The first tap moves to camId 1; the label text is read only once it is filled in.
        assertTrue(waitFor(() -> preview.currentCameraText.getText().length() > 0 && preview.camId == 1));
        String shown = preview.currentCameraText.getText().toString();

        // The next tap wraps to camera 0, but the camera no longer answers
        idleFor(1100);
        unplugCamera();
        preview.cameraToggleView.performClick();
        assertTrue(waitFor(() -> preview.camId == 1));
        idleFor(10);
        // Once the refused switch settles, both camId and the label stay on camera 1, as they were
        // before the tap.
        assertEquals(shown, preview.currentCameraText.getText().toString());
    }

    @Test
    public void withoutACardNoPhotoIsTakenAndRecordingIsNotStarted() {
        // The card is removed before open, so the first sync already reports no card.
        cam.setSdState(DashcamState.SD_NONE);
        open(DashcamState.BELBEFEN);
        assertTrue(awaitPlaying());
        // Polls until the sync has stored the card info with state 2, stepping the clock 500 ms
        // per round.
        assertTrue(waitFor(() -> device.sdCardInfo != null && device.sdCardInfo.getSdState() == 2, 500));
        idleFor(1000);
        preview.captureIcon.performClick();
        // The no-card toast is shown as soon as capture is tapped, with no round trip to the
        // camera.
        assertEquals(app.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
        // Three seconds of delayed messages fire, and recording must still not have started.
        idleFor(3000);
        assertFalse(cam.isRecording());
    }

    @Test
    public void theCameraAsksForSpeechActivationOnce() {
        // The camera reports SPEECH as 1, which makes the preview offer activation after the sync.
        cam.setSetting(DashcamState.BELBEFEN, "SPEECH", "1");
        open(DashcamState.BELBEFEN);
        assertTrue(awaitPlaying());
        assertTrue(waitFor(() -> preview.activateDialog != null && preview.activateDialog.getDialog() != null, 500));
        AlertDialog dialog = (AlertDialog) preview.activateDialog.getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(preview).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ActivateSpeechActivity.class.getName());
        }));
        // After the accept, speechState is -2.
        assertEquals(-2, preview.speechState);
    }

    @Test
    public void aDismissedFirmwareOfferIsNotShownAgain() throws Exception {
        CameraUtils.saveFirmwareInfo(app, "him.hi3556v200.carrecorder.dual.GPS&1040&BelbeFen_A1B2&http://fw/update.bin&New night mode");
        File firmware = new File(StoragePaths.getFirmwareDir(app), "update.bin");
        firmware.getParentFile().mkdirs();
        assertTrue(firmware.createNewFile() || firmware.exists());

        open(DashcamState.BELBEFEN);
        assertTrue(waitFor(() -> preview.upgradeDialog != null && preview.upgradeDialog.getDialog() != null, 500));
        AlertDialog dialog = (AlertDialog) preview.upgradeDialog.getDialog();
        // The negative button is the dismissal, and the saved info then records the offer's code
        // 1040, taken from the firmware info, followed by true.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(10);
        assertEquals("1040&true", CameraUtils.getDevUpgradeDialogInfo(app));

        controller.pause().stop().destroy();
        open(DashcamState.BELBEFEN);
        // isDeviceInfoLoaded shows the second sync has read the camera, the point at which the
        // offer would be made.
        assertTrue(waitFor(() -> preview.isDeviceInfoLoaded, 500));
        idleFor(100);
        // 100 ms later no upgrade dialog has been created, because the saved dismissal still
        // matches code 1040.
        assertNull(preview.upgradeDialog);
    }
}
