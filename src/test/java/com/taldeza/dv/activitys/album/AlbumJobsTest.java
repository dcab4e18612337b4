/*
 * Drives the album screen through Robolectric against the dashcam that cam serves, from the point
 * where its callers open it. Each test connects the camera with the base-class helpers and opens
 * the album with a filebrowserType. It then clicks rows, tabs and menus and takes each screen the
 * album starts with follow, handing the result back with back. Work runs on other threads, so each
 * check after an action goes through waitFor or awaitList, which pump the main looper until the
 * condition holds. The assertions compare pathConnections, started intents and toasts with what
 * the camera reports.
 */
package com.taldeza.dv.activitys.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.ui.dialog.ConfirmForActivity;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.ui.dialog.FileInfoActivity;
import com.selnelor.cameralib.ui.dialog.PopupWinforPreviewActivity;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.ImageUtils;
import com.selnelor.cameralib.utils.Utility;
import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;
import com.taldeza.dv.activitys.backplay.PhotoActivity;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.DashcamState;

/** The album's jobs, from the screen its callers open, against the dashcam stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest extends AlbumTestBase {

    @Test
    public void cameraAlbumShowsFolderTabsCamerasDaysAndSdEvents() {
        // openCameraAlbum joins the matching SSID, connects with the BELBEFEN protocol, sets
        // camera type 1 and opens filebrowserType 2.
        openCameraAlbum(DashcamState.BELBEFEN);
        // Row 0 is a day title with view type 1, and fileRows counts only type 0 rows, so the file
        // rows must match camera 0's normal folder one for one.
        assertEquals(1, album.pathConnections.get(0).getViewType());
        assertEquals(cam.files(0, "normal").size(), fileRows());

        // The folder tab grid has no children until it is measured and laid out, and getChildAt
        // would return null without this; 480x100 is enough to hold the tabs, and child 1 is the
        // event tab, as its label check confirms.
        album.gridRecyclerView.measure(0, 0);
        album.gridRecyclerView.layout(0, 0, 480, 100);
        View eventTab = album.gridRecyclerView.getChildAt(1);
        assertEquals(album.getString(R.string.emr), ((TextView) eventTab.findViewById(R.id.line_name)).getText().toString());
        eventTab.performClick();
        awaitList();
        assertEquals("event", album.currentFileTypeTag);
        assertEquals(cam.files(0, "event").size(), fileRows());

        // The after button switches the list to the rear camera, so the directory becomes
        // double_after and the file paths point into the camera's back_emr folder.
        album.afterButton.performClick();
        awaitList();
        assertEquals("double_after", album.currentDirectory);
        assertTrue(album.pathConnections.get(1).getFileItem().getFileHttpPath().contains("back_emr"));

        // The card is pulled: the camera pushes the event, the list empties and the toast tells it
        cam.setSdState(DashcamState.SD_NONE);
        // The camera's pushes arrive as broadcasts on this action, with a JSON payload in the data
        // extra whose eventid picks the handling; the SD state was set first so the reload that
        // follows finds no card.
        Intent push = new Intent("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        push.putExtra("data", "{\"eventid\":\"STORAGEMNG_DEV_UNPLUGED\",\"arg1\":\"\"}");
        album.sendBroadcast(push);
        // The toast appears only after the album handles the event off the main thread, so it is
        // polled; awaitList then waits for the emptied reload.
        assertTrue(waitFor(() -> album.getString(R.string.event_sdcard_not_exist).equals(ShadowToast.getTextOfLatestToast())));
        awaitList();
        assertEquals(0, fileRows());
    }

    @Test
    public void phoneAlbumListsDownloadedFilesAndMarksTsClips() throws IOException {
        connect(DashcamState.BELBEFEN);
        // The folder comes from the stream protocol, so the files land where the phone album
        // (filebrowserType 1) reads them.
        String dir = device.getStreamProtocol().getLocalDownloadPath("single_front", "normal", "emmc_sd");
        new File(dir).mkdirs();
        write(new File(dir, "2024_05_02_101000_F.MP4"));
        write(new File(dir, "2024_05_01_090000_F.ts"));
        // The text file is not listed: only the two video files count as rows.
        write(new File(dir, "notes.txt"));
        open(1);
        assertEquals(album.getString(R.string.phone_gallery), album.titleView.getText().toString());
        assertEquals(2, fileRows());
        // Newest first, one day title each
        assertEquals(4, album.pathConnections.size());
        // With 2 days and 2 files the list is title, 05_02 MP4, title, 05_01 ts, so index 3 is the
        // .ts clip and index 1 the MP4.
        FileItem ts = album.pathConnections.get(3).getFileItem();
        assertTrue(ts.isNeedTranscoding());
        // The transcode target keeps the clip's stem and swaps the extension for lowercase .mp4.
        assertTrue(ts.getTranscodePath().endsWith("2024_05_01_090000_F.mp4"));
        assertFalse(album.pathConnections.get(1).getFileItem().isNeedTranscoding());
    }

    @Test
    public void thumbnailsComeFromTheCameraIntoTheDiskCache() {
        openCameraAlbum(DashcamState.BELBEFEN);
        String origin = album.pathConnections.get(1).getFileItem().getFileHttpPath();
        row(1);
        // loadThumbnail fetches from the camera's HTTP path; the poll passes once the bitmap can
        // be read back from the disk cache under the thumbnail name derived from that path.
        album.fileAdapter.loadThumbnail(row(1));
        assertTrue(waitFor(() -> ImageUtils.loadBitmap(ImageUtils.getThumbnailFileName(origin)) != null));
    }

    @Test
    public void tappingAVideoOpensThePlayerAfterItsGpsTextAndAPhotoTheViewer() {
        // GPS mode is set before opening so that tapping a video first fetches its GPS text into
        // getVideoGpsLocalPath, which is checked once the player starts.
        CameraUtils.setGpsMode(RuntimeEnvironment.getApplication(), true);
        openCameraAlbum(DashcamState.BELBEFEN);
        FileItem video = album.pathConnections.get(2).getFileItem();
        row(2).performClick();
        assertTrue(waitFor(() -> shadowOf(album).peekNextStartedActivity() != null));
        Intent player = shadowOf(album).getNextStartedActivity();
        assertEquals(BackPlayIjkActivity.class.getName(), player.getComponent().getClassName());
        // Adapter position 2 is the second file after the day title at 0, so the player gets start
        // 1, and selectedFiles holds the tapped item at index 1.
        assertEquals(1, player.getIntExtra("start", -1));
        assertEquals(video, Utility.selectedFiles.get(1));
        assertTrue(new File(video.getVideoGpsLocalPath()).exists());

        album.gridRecyclerView.measure(0, 0);
        album.gridRecyclerView.layout(0, 0, 480, 100);
        // Tab 2 is the photo folder: the viewer gets CurIndex 0 for the first photo row and
        // PathNum equal to the camera's photo count.
        album.gridRecyclerView.getChildAt(2).performClick();
        awaitList();
        row(1).performClick();
        assertTrue(waitFor(() -> shadowOf(album).peekNextStartedActivity() != null));
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("CurIndex", -1));
        assertEquals(cam.files(0, "photo").size(), viewer.getIntExtra("PathNum", -1));
    }

    @Test
    public void longPressDownloadFetchesAndTranscodesAndMultiSelectDeletesOnTheCamera() {
        openCameraAlbum(DashcamState.BELBEFEN);
        FileItem item = album.pathConnections.get(1).getFileItem();
        row(1).performLongClick();
        PopupWinforPreviewActivity popup = follow(album, PopupWinforPreviewActivity.class);
        // On a camera album the long-press popup is told to show its download button.
        assertTrue(popup.getIntent().getBooleanExtra("bDownloadVisiable", false));
        popup.findViewById(R.id.ibdownload).performClick();
        // Handing the popup's result back is what makes the album start the progress dialog that
        // follow picks up next.
        back(popup);
        DlgForProcessActivity dlg = follow(album, DlgForProcessActivity.class);
        // The progress dialog finishes itself when the download ends, and its result produces the
        // finish toast.
        assertTrue(waitFor(dlg::isFinishing));
        back(dlg);
        assertEquals(album.getString(R.string.download_finish2), ShadowToast.getTextOfLatestToast());
        // The clip is transcoded to .mp4 through the FFmpeg stand-in, and the download then goes
        assertTrue(waitFor(() -> new File(item.getTranscodePath()).length() > 0 && !new File(item.getFileLocalPath()).exists()));

        // Menu, delete, select two files, confirm: both go from the camera and the list
        int before = cam.files(0, "normal").size();
        // The menu's delete item puts the grid into selection mode; the two taps tick rows 1 and
        // 2, and confirm asks through ConfirmForActivity before the progress dialog runs.
        album.previewMenuView.performClick();
        album.menuPopup.getContentView().findViewById(R.id.ibdelete).performClick();
        row(1).performClick();
        row(2).performClick();
        album.confirmButton.performClick();
        ConfirmForActivity confirm = follow(album, ConfirmForActivity.class);
        confirm.findViewById(R.id.btnDialogOK).performClick();
        back(confirm);
        dlg = follow(album, DlgForProcessActivity.class);
        assertTrue(waitFor(dlg::isFinishing));
        back(dlg);
        // Both the camera's folder and the album's file rows drop by exactly the two selected
        // files.
        assertEquals(before - 2, cam.files(0, "normal").size());
        assertEquals(before - 2, fileRows());
        assertEquals(album.getString(R.string.deletefile_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emergencyRecordingPushedDuringADownloadCancelsIt() {
        openCameraAlbum(DashcamState.BELBEFEN);
        row(1).performLongClick();
        PopupWinforPreviewActivity popup = follow(album, PopupWinforPreviewActivity.class);
        popup.findViewById(R.id.ibdownload).performClick();
        back(popup);
        DlgForProcessActivity dlg = follow(album, DlgForProcessActivity.class);
        // Android pauses the album beneath, and stops it too unless the new screen floats over it
        controller.pause();
        // A floating window leaves the album only paused, so stop is called only when the dialog
        // is not floating, as Android would do.
        if (!dlg.getWindow().isFloating()) {
            controller.stop();
        }
        Intent push = new Intent("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        push.putExtra("data", "{\"eventid\":\"STATEMNG_EMR_BEGIN\",\"arg1\":\"\"}");
        // The push is sent through the application rather than the album because the album may be
        // stopped; the dialog must set cancelled and finish.
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        assertTrue(waitFor(() -> dlg.cancelled && dlg.isFinishing()));
    }

    @Test
    public void longPressAndMenuCopyMoveEmmcFilesToTheSdCard() {
        // The eMMC flag is set on the camera before connecting so that the handshake reports it.
        cam.state().emmc = true;
        // connect is called directly here, so the phone's SSID is set by hand, as openCameraAlbum
        // would do.
        joinWifi("HimDvr_A1B2");
        connect(DashcamState.MSTART);
        // As the preview's status sync does: the handshake's model, then the eMMC flag from the stream type
        device.loadDeviceAttr(device.deviceAttr);
        int type = device.getStreamProtocol().getCameraType();
        // Stream types 2 and 4 store true; any other type stores false and the copy item would not
        // be offered.
        CameraUtils.put(RuntimeEnvironment.getApplication(), "is_emmc_camera", type == 2 || type == 4);
        open(2);
        assertEquals(View.VISIBLE, album.copyToSdMenuItem.getVisibility());

        // Long press, copy: the camera copies that one file to its card and the album hears of it
        row(1).performLongClick();
        PopupWinforPreviewActivity popup = follow(album, PopupWinforPreviewActivity.class);
        popup.findViewById(R.id.ibCopy).performClick();
        back(popup);
        ConfirmForActivity confirm = follow(album, ConfirmForActivity.class);
        confirm.findViewById(R.id.btnDialogOK).performClick();
        back(confirm);
        DlgForProcessActivity dlg = follow(album, DlgForProcessActivity.class);
        assertTrue(waitFor(dlg::isFinishing));
        back(dlg);
        // After the single copy, one file index is recorded on the phone and the camera logs one
        // SD copy.
        assertEquals(1, Utility.fileIndexes.size());
        assertEquals(1, cam.state().sdCopies.size());

        // The menu's copy item enters selection mode; rows 1 and 2 are ticked, then confirmed and
        // run as above, after which both counts read 2.
        album.previewMenuView.performClick();
        album.copyToSdMenuItem.performClick();
        row(1).performClick();
        row(2).performClick();
        album.confirmButton.performClick();
        confirm = follow(album, ConfirmForActivity.class);
        confirm.findViewById(R.id.btnDialogOK).performClick();
        back(confirm);
        dlg = follow(album, DlgForProcessActivity.class);
        assertTrue(waitFor(dlg::isFinishing));
        back(dlg);
        assertEquals(2, Utility.fileIndexes.size());
        assertEquals(2, cam.state().sdCopies.size());
        assertEquals(album.getString(R.string.copy_file_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressInfoShowsTheFileNameSizeAndFolder() throws IOException {
        connect(DashcamState.BELBEFEN);
        // The same folder the phone album reads, so the info screen's storage path must equal this
        // folder.
        String dir = device.getStreamProtocol().getLocalDownloadPath("single_front", "normal", "emmc_sd");
        new File(dir).mkdirs();
        write(new File(dir, "2024_05_02_101000_F.MP4"));
        open(1);
        row(1).performLongClick();
        PopupWinforPreviewActivity popup = follow(album, PopupWinforPreviewActivity.class);
        popup.findViewById(R.id.ibfileInfo).performClick();
        back(popup);
        FileInfoActivity info = follow(album, FileInfoActivity.class);
        assertEquals("2024_05_02_101000_F.MP4", ((TextView) info.findViewById(R.id.ibfilename)).getText().toString());
        // The size is formatted by the screen, so only its presence is checked.
        assertFalse(((TextView) info.findViewById(R.id.ibfilesize)).getText().toString().isEmpty());
        assertEquals(new File(dir).getPath(), ((TextView) info.findViewById(R.id.ibstoragepath)).getText().toString());
        info.cancelButton.performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void resumeStopsRecordingAndBackRestartsIt() {
        // Recording is on before opening so the test can see the album stop it on resume.
        cam.setRecording(true);
        openCameraAlbum(DashcamState.DVR);
        assertTrue(waitFor(() -> !cam.isRecording()));
        // onKeyDown is called directly with a back press; the album must finish and the camera
        // must be recording again.
        album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(waitFor(() -> album.isFinishing()));
        assertTrue(cam.isRecording());
    }

    /**
     * Writes the camera's video bytes so the phone album lists the file as a playable video with a
     * size.
     */
    private static void write(File f) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(DashcamState.videoBytes());
        }
    }
}
