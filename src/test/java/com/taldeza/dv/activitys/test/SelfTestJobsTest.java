/*
 * Runs the factory self-test from start to finish against the camera. The first three items are
 * judged from the camera's replies. Each later prompt is answered with the event it waits for, in
 * turn, until the all-passed dialog appears. Closing the screen then takes the camera out of test
 * mode.
 */
package com.taldeza.dv.activitys.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.factorytest.TestController;
import items.TimeRecord;

@RunWith(RobolectricTestRunner.class)
public class SelfTestJobsTest extends SelfTestBase {

    @Test
    public void factorySelfTestPassesEveryItemThenLeavesTestMode() {
        openTest();
        // cam is the camera inherited from the base class; it enters test mode only after the
        // screen has asked for it.
        assertTrue(waitFor(() -> cam.state().testMode));

        // wifi, TF card and RTC are judged from the camera's replies; the tester judges the picture.
        AlertDialog camera = dialogSaying("镜头模组");
        TestController tc = TestController.getInstance(null);
        // Status 3 is the value the loop at the end requires of every item once the whole run has
        // passed.
        assertEquals(3, tc.findItem("wifi模块").status);
        assertEquals(3, tc.findItem("TF卡").status);
        assertEquals(3, tc.findItem("RTC").status);
        click(camera, DialogInterface.BUTTON_POSITIVE);

        // The rest pass on the camera's pushed events.
        dialogSaying("重力感应");
        // Each event is sent only after its prompt shows, so the items see them in the order the
        // controller walks them.
        deviceEvent(1, "GSENSORMNG_COLLISION", "");
        dialogSaying("按键:1");
        deviceEvent(1, "GK_EVENT_KEYMNG_CLICK", "key0");
        dialogSaying("按键:2");
        deviceEvent(1, "GK_EVENT_KEYMNG_CLICK", "key1");
        dialogSaying("声控");
        deviceEvent(1, "AUDIO", "");
        dialogSaying("ACC");
        deviceEvent(1, "GK_EVENT_ACCMNG_POWEROFF", "");

        AlertDialog allPassed = dialogSaying("全部测试通过");
        for (TimeRecord item : tc.items) {
            assertEquals(item.title, 3, item.status);
        }
        // Nine rows: wifi, TF card, RTC, camera, G-sensor, two keys, voice and ACC.
        assertEquals(9, screen.testAdapter.getItemCount());
        click(allPassed, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        // Destroyed here rather than in leave(), so the test can then wait for the camera to leave
        // test mode.
        controller.pause().stop().destroy();
        assertTrue(waitFor(() -> !cam.state().testMode));
    }
}
