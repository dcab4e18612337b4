/*
 * Drives the playback screens as the user reaches them from the album: the Ijk player on a camera
 * video, the VLC player on a video saved to the phone, the photo viewer on a camera photo, and the
 * clip editor. Setup goes through the base class's album and connection helpers. Tests follow the
 * activity an earlier screen started, feed results back with receiveResult, and call turn to apply
 * an orientation change to the followed screen. Phone-side files are written into the folder the
 * device's stream protocol names for local downloads, filled with DashcamState's video bytes. Work
 * that finishes off the looper's first pass is awaited with waitFor, and its result is asserted.
 */
package com.taldeza.dv.activitys.backplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;
import android.view.View;

import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.Utility;
import com.taldeza.dv.activitys.videoclip.VideoClipsActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;

import app.ffmpeg.FfmpegCmdManager;
import standin.DashcamState;

import com.amap.api.maps.model.LatLng;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import amap.AmapOperator;
import map.MapManager;

/** The playback jobs, reached from the album as the user reaches them, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest extends PlaybackTestBase {

    @Test
    public void ijkPlaysTheCameraVideoWithItsGpsTrackStepsToThePreviousOneAndHandsItsPlaceBack() {
        // openIjk(2) opens the second of two camera videos, so the title ends with "(2/2)".
        BackPlayIjkActivity player = openIjk(2);
        assertTrue(awaitPlaying(player.videoView));
        assertTrue(player.titleText.getText().toString().endsWith("(2/2)"));

        // The track of the tapped video, from the GPS text the album fetched, and its marker moving on
        AmapOperator map = (AmapOperator) MapManager.getInstance().mapOperator;
        assertTrue(player.gpsList.size() > 2);
        // The map and the speedometer get the same track, so their point counts match.
        assertEquals(player.gpsList.size(), player.dashboardView.speedometerView.gpsList.size());
        // The first marker's position is read before playback starts; it is the fixed point for
        // the move check below.
        LatLng start = map.map.getMapScreenMarkers().get(0).getPosition();
        // The protocol converted the track to the map's frame once
        assertEquals(player.gpsList.get(0).getLatitude(), start.latitude, 1e-9);
        assertEquals(player.gpsList.get(0).getLongitude(), start.longitude, 1e-9);
        // Playing the track for two seconds of looper time moves the marker off its start and sets
        // the speedometer to 36 within 0.5.
        MapManager.getInstance().play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(start.latitude, map.map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(36.0, player.dashboardView.speedometerView.speed, 0.5);

        // The previous button steps to index 0 and changes the title to "(1/2)", and the new video
        // plays.
        player.mediaController.prevButton.performClick();
        assertEquals(0, player.playingIndex);
        assertTrue(player.titleText.getText().toString().endsWith("(1/2)"));
        assertTrue(awaitPlaying(player.videoView));

        // Back hands the place to the album as result code 33, with pos set to the index now
        // playing, which is 0 after the step above.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(33, shadowOf(player).getResultCode());
        assertEquals(0, shadowOf(player).getResultIntent().getIntExtra("pos", -1));
        back(player);
    }

    @Test
    public void ijkDownloadsTheCameraVideoFromItsMenuAndTellsTheAlbum() {
        BackPlayIjkActivity player = openIjk(2);
        assertTrue(awaitPlaying(player.videoView));
        // The download entry sits in the preview menu, so the menu opens first; the download runs
        // in DlgForProcessActivity, whose result is fed back to the player as it would arrive on a
        // device.
        player.ibPreviewMenu.performClick();
        player.downloadButton.performClick();
        DlgForProcessActivity dlg = follow(player, DlgForProcessActivity.class);
        assertTrue(waitFor(dlg::isFinishing));
        shadowOf(player).receiveResult(dlg.getIntent(), shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
        // After that result, the second file item exists on the phone and playback continues;
        // leaving the player then sets isDownload to true in its result.
        assertTrue(player.fileItems.get(1).exists());
        assertTrue(awaitPlaying(player.videoView));

        player.backLayout.performClick();
        assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("isDownload", false));
        back(player);
    }

    @Test
    public void ijkFullScreenTurnsToLandscapeWithItsTitleBarAndBackTurnsItBack() {
        BackPlayIjkActivity player = openIjk(2);
        assertTrue(awaitPlaying(player.videoView));
        // Full screen asks for landscape; turn applies the new configuration, after which the
        // landscape title bar is shown and the title still ends with "(2/2)".
        player.imgFullScreenPort.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        turn("+land");
        assertEquals(View.VISIBLE, player.relTitleLand.getVisibility());
        assertTrue(player.titleText.getText().toString().endsWith("(2/2)"));
        // Back in landscape only returns to portrait and leaves the player open.
        player.backLayout.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
    }

    @Test
    public void vlcPlaysTheDownloadedVideoOfThePhoneAlbumTurnsToFullScreenAndHandsItsPlaceBack() throws IOException {
        // A single MP4 saved on the phone makes a one-item list, so the VLC title ends with
        // "(1/1)".
        write(phoneFolder(), "2024_05_02_101000_F.MP4");
        open(1);
        row(1).performClick();
        assertTrue(waitFor(() -> shadowOf(album).peekNextStartedActivity() != null));
        BackPlayVlcActivity player = follow(album, BackPlayVlcActivity.class);
        assertTrue(waitFor(player.mediaPlayer::isPlaying));
        assertTrue(player.titleView.getText().toString().endsWith("(1/1)"));
        player.fullScreenPortButton.performClick();
        turn("+land");
        assertTrue(player.titleView.getText().toString().endsWith("(1/1)"));
        // The first back leaves full screen and asks for portrait; the second, once portrait is
        // applied, finishes with result code 33 and pos 0.
        player.backButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        turn("+port");

        player.backButton.performClick();
        assertEquals(33, shadowOf(player).getResultCode());
        assertEquals(0, shadowOf(player).getResultIntent().getIntExtra("pos", -1));
        back(player);
    }

    @Test
    public void vlcTranscodesAClipWithoutAudioThroughTheFfmpegQueue() throws IOException {
        File ts = write(phoneFolder(), "2024_05_01_090000_F.ts");
        open(1);
        // As the album's "transcode first" answer starts it
        Utility.selectedFiles = album.fileListManager.getImageItems(album.pathConnections);
        // start 0 picks the first selected file, and isTranscode has the player write a transcoded
        // copy to transcodeOutputPath; success shows the transcode_success text with that path,
        // leaves the copy non-empty and keeps the source .ts.
        Intent intent = new Intent(album, BackPlayVlcActivity.class).putExtra("start", 0).putExtra("isTranscode", true);
        BackPlayVlcActivity player = Robolectric.buildActivity(BackPlayVlcActivity.class, intent).setup().get();
        File out = new File(player.transcodeOutputPath);
        String done = String.format(player.getString(R.string.transcode_success), out.getPath());
        assertTrue(waitFor(() -> done.equals(player.tipsView.getText().toString())));
        assertTrue(out.length() > 0 && ts.exists());
    }

    @Test
    public void photoViewerDownloadsTheCameraPhotoAndAddsItToTheGallery() {
        openCameraAlbum(DashcamState.BELBEFEN);
        // The grid has no size under Robolectric until it is measured and laid out, so this 480 by
        // 100 pass creates its children and child 2 can be clicked.
        album.gridRecyclerView.measure(0, 0);
        album.gridRecyclerView.layout(0, 0, 480, 100);
        album.gridRecyclerView.getChildAt(2).performClick();
        awaitList();
        // The photo is read from the list before the tap, so the viewer's photoUrl can be compared
        // with that item's HTTP path on the camera.
        FileItem photo = album.pathConnections.get(1).getFileItem();
        row(1).performClick();
        assertTrue(waitFor(() -> shadowOf(album).peekNextStartedActivity() != null));
        PhotoActivity viewer = follow(album, PhotoActivity.class);
        assertEquals(photo.getFileHttpPath(), viewer.photoUrl);
        // The download counts as done once the photo's local file has bytes and the progress bar
        // is hidden.
        assertTrue(waitFor(() -> new File(photo.getFileLocalPath()).length() > 0 && viewer.progressBar.getVisibility() == View.GONE));
    }

    @Test
    public void clipEditorCutsAPieceThroughTheFfmpegQueue() throws IOException {
        File video = write(phoneFolder(), "2024_05_02_101000_F.MP4");
        // The one-second clip's length, as the phone's media retriever reads it
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // As the players' clip share opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoClipsActivity.class).putExtra("video_path", video.getPath());
        // The clip button cuts a piece; after hasVideoFile turns true, the command manager's
        // running flag is false, so no command is left in progress.
        VideoClipsActivity clips = Robolectric.buildActivity(VideoClipsActivity.class, intent).setup().get();
        clips.clipButton.performClick();
        assertTrue(waitFor(clips::hasVideoFile));
        assertFalse(FfmpegCmdManager.getInstance().running);
    }

    /** The phone turns to the given orientation, as it does once a screen asks for it. */
    private void turn(String orientation) {
        // setQualifiers changes the configuration, configurationChange hands it to the last
        // followed screen, and idle runs whatever that screen posts in response.
        RuntimeEnvironment.setQualifiers(orientation);
        followed.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String phoneFolder() {
        // Connecting first gives the device a stream protocol, whose local download path for
        // "single_front", "normal" and "emmc_sd" is the folder the phone album lists in these
        // tests.
        connect(DashcamState.BELBEFEN);
        String dir = device.getStreamProtocol().getLocalDownloadPath("single_front", "normal", "emmc_sd");
        new File(dir).mkdirs();
        return dir;
    }

    private static File write(String dir, String name) throws IOException {
        File f = new File(dir, name);
        // try-with-resources closes the stream, so the whole file is on disk before a player or
        // the media retriever reads it.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(DashcamState.videoBytes());
        }
        return f;
    }
}
