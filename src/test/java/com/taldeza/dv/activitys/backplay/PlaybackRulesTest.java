package com.taldeza.dv.activitys.backplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirolix.mapoper.Bean.DevGpsBean;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DashcamState;
import util.ParseUtils;

/** The rules the playback jobs rest on: GPS lines, the ends of the list, leaving during a download. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest extends PlaybackTestBase {

    @Test
    public void gpsLinesAreTheCamerasRmcSentencesInUtcWithSpeedInKmh() {
        long time = 1781529300000L;
        DevGpsBean fix = ParseUtils.parseGpsLine(DashcamState.rmc(time, 22.5431, -113.9465, 36.0));
        assertEquals(time, fix.getTime());
        assertEquals(22.5431, fix.getLatitude(), 1e-6);
        // The negative longitude checks that the west hemisphere comes back as a sign on the
        // parsed value.
        assertEquals(-113.9465, fix.getLongitude(), 1e-6);
        assertEquals(36.0, fix.getSpeed(), 0.1);
        // A fix the receiver marks void (V) and a broken line give no point
        assertNull(ParseUtils.parseGpsLine(DashcamState.rmc(time, 22.5, 113.9, 0).replace(",A,", ",V,")));
        assertNull(ParseUtils.parseGpsLine("$GPRMC,12"));
    }

    @Test
    public void previousAndNextStopAtTheEndsOfTheList() {
        BackPlayIjkActivity player = openIjk(2);
        assertTrue(awaitPlaying(player.videoView));
        player.mediaController.nextButton.performClick();
        assertEquals(1, player.playingIndex);
        player.mediaController.prevButton.performClick();
        assertEquals(0, player.playingIndex);
        // Going back to index 0 gives the view a new render, so its surface is brought up again
        // before the press at the first entry is tried.
        assertTrue(awaitPlaying(player.videoView));
        player.mediaController.prevButton.performClick();
        assertEquals(0, player.playingIndex);
    }

    @Test
    public void leavingThePlayerCancelsItsOpenDownload() {
        BackPlayIjkActivity player = openIjk(2);
        player.ibPreviewMenu.performClick();
        player.downloadButton.performClick();
        DlgForProcessActivity dlg = follow(player, DlgForProcessActivity.class);
        player.finishWithResult();
        // Runs the main-thread work queued by finishWithResult before the dialog's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dlg.cancelled);
        assertTrue(dlg.isFinishing());
    }

    @Test
    public void backWhileTheFirstLoadIsWaitingIsIgnoredForTenSeconds() {
        BackPlayIjkActivity player = openIjk(2);
        assertTrue(player.loadingDialog.isShowing());
        assertEquals(player.getString(R.string.push_waiting), player.loadingText.getText().toString());
        player.backLayout.performClick();
        assertTrue(!player.isFinishing());
        // Moves the recorded load start 10000 ms back, so the second tap counts as ten seconds
        // after loading began without any real waiting.
        player.loadStartTime -= 10000;
        player.backLayout.performClick();
        assertTrue(player.isFinishing());
    }
}
