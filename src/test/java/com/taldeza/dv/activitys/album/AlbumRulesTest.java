/*
 * Checks the conditions the album's download, delete and paging jobs depend on, using the same
 * base-class helpers as the job tests. The tests cover loading further pages, a file that already
 * exists at the download target (skip or rename), a camera lost mid-download, an
 * emergency-recording push, and a day whose only file is deleted. Each download or delete is
 * driven through the menu, selection, confirm and progress dialog, and then checked on disk, in
 * pathConnections or in the latest toast.
 */
package com.taldeza.dv.activitys.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selnelor.cameralib.bean.PathConnection;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.ui.dialog.ConfirmForActivity;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.ui.dialog.DownloadExceptionActivity;
import com.selnelor.cameralib.ui.dialog.PopupWinforPreviewActivity;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.DashcamState;

/** The rules the album's jobs rest on: paging, existing files, failures and cancels. */
@RunWith(RobolectricTestRunner.class)
public class AlbumRulesTest extends AlbumTestBase {

    /** Menu, download, then the rows ticked. */
    private void selectForDownload(int... rows) {
        // The caller still has to press confirm, so a file can be placed in the way between
        // selecting and confirming.
        album.previewMenuView.performClick();
        album.menuPopup.getContentView().findViewById(R.id.ibdownload).performClick();
        for (int r : rows) {
            row(r).performClick();
        }
    }

    /**
     * Takes the progress dialog, waits for it to finish on its own, and hands its result back to
     * the album.
     */
    private void runDialog() {
        DlgForProcessActivity dlg = follow(album, DlgForProcessActivity.class);
        assertTrue(waitFor(dlg::isFinishing));
        back(dlg);
    }

    @Test
    public void pullUpLoadsTheNextPageUntilAllFilesShow() {
        // Sixty files are added an hour apart, each older than the camera's first file, so the
        // folder holds more than the first page.
        long t = cam.files(0, "normal").get(0).time;
        for (int i = 1; i <= 60; i++) {
            cam.addFile(0, "normal", t - i * 3600000L, 60);
        }
        openCameraAlbum(DashcamState.BELBEFEN);
        // The first page holds 50 file rows; autoLoadMore keeps loading pages until the rows match
        // the camera's total.
        assertEquals(50, fileRows());
        album.refreshLayout.autoLoadMore();
        assertTrue(waitFor(() -> fileRows() == cam.files(0, "normal").size()));
    }

    @Test
    public void filesThatAppearedMeanwhileAreSkippedOrRenamedAsChosen() throws IOException {
        openCameraAlbum(DashcamState.MSTART);
        FileItem first = album.pathConnections.get(1).getFileItem();
        FileItem second = album.pathConnections.get(2).getFileItem();

        // Skip existing: only the second file comes
        selectForDownload(1, 2);
        // A 1-byte file is placed at the first file's target after selecting, so confirm finds it
        // and offers the choice screen; ibUndo skips it.
        writeByte(first.getFileLocalPath());
        album.confirmButton.performClick();
        DownloadExceptionActivity choice = follow(album, DownloadExceptionActivity.class);
        choice.findViewById(R.id.ibUndo).performClick();
        back(choice);
        runDialog();
        // The skipped file keeps its single byte, while the second file downloads in full and is
        // longer.
        assertEquals(1, new File(first.getFileLocalPath()).length());
        assertTrue(new File(second.getFileLocalPath()).length() > 1);

        // Rename: the existing file stays and the download gets a numbered name
        new File(second.getFileLocalPath()).delete();
        selectForDownload(2);
        writeByte(second.getFileLocalPath());
        album.confirmButton.performClick();
        choice = follow(album, DownloadExceptionActivity.class);
        choice.findViewById(R.id.ibrename).performClick();
        choice.findViewById(R.id.ibConfirm).performClick();
        back(choice);
        runDialog();
        assertEquals(1, new File(second.getFileLocalPath()).length());
        assertTrue(new File(second.getFileLocalPath().replace(".MP4", "_1.MP4")).length() > 1);
    }

    /**
     * A single byte marks a file as not downloaded, since any fetched file is longer than one
     * byte.
     */
    private static void writeByte(String path) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(1);
        }
    }

    @Test
    public void aDownloadThatLosesTheCameraFailsAndLeavesNoFile() {
        openCameraAlbum(DashcamState.MSTART);
        FileItem item = album.pathConnections.get(1).getFileItem();
        // The camera is unplugged before selecting, so the download fails: the toast starts with
        // the failure text and no partial file is left.
        unplugCamera();
        selectForDownload(1);
        album.confirmButton.performClick();
        runDialog();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(album.getString(R.string.download_finish_failed)));
        assertFalse(new File(item.getFileLocalPath()).exists());
    }

    @Test
    public void anEmergencyRecordingClosesTheDownloadDialog() {
        openCameraAlbum(DashcamState.MSTART);
        selectForDownload(1, 2);
        album.confirmButton.performClick();
        DlgForProcessActivity dlg = follow(album, DlgForProcessActivity.class);
        Intent push = new Intent("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        push.putExtra("data", "{\"eventid\":\"STATEMNG_EMR_BEGIN\",\"arg1\":\"\"}");
        // This time the album itself must also finish after cancelling the dialog.
        album.sendBroadcast(push);
        assertTrue(waitFor(dlg::isFinishing));
        assertTrue(dlg.cancelled);
        assertTrue(album.isFinishing());
    }

    @Test
    public void deletingEveryFileOfADayRemovesItsTitle() {
        long t = cam.files(0, "normal").get(0).time;
        // The extra file is three days older than the first, so it gets its own day title: the
        // title is at last - 1 and the file at last.
        cam.addFile(0, "normal", t - 3L * 24 * 3600000L, 60);
        openCameraAlbum(DashcamState.BELBEFEN);
        int last = album.pathConnections.size() - 1;
        assertEquals(1, album.pathConnections.get(last - 1).getViewType());
        album.previewMenuView.performClick();
        album.menuPopup.getContentView().findViewById(R.id.ibdelete).performClick();
        row(last).performClick();
        album.confirmButton.performClick();
        ConfirmForActivity confirm = follow(album, ConfirmForActivity.class);
        confirm.findViewById(R.id.btnDialogOK).performClick();
        back(confirm);
        runDialog();
        // Deleting that day's only file removes both its row and its title, so the size drops by
        // two and every row after index 0 is a file row.
        assertEquals(last - 1, album.pathConnections.size());
        for (PathConnection c : album.pathConnections.subList(1, album.pathConnections.size())) {
            assertEquals(0, c.getViewType());
        }
    }
}
