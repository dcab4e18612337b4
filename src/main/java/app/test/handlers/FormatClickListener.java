/*
 * Click handler that stops preview playback and checks whether any test item is running. If none
 * is, it shows a confirm dialog and formats the TF card on a background thread through
 * FormatSdCardTask. Both outcomes report through one callback, which posts a FormatToastTask to
 * the UI thread.
 */
package app.test.handlers;

import android.view.View;

import com.taldeza.dv.activitys.test.TestActivity;

import java.util.Iterator;
import java.util.List;

import app.factorytest.FormatSdCardTask;
import app.factorytest.TestController;
import dialog.ConfirmDialog;
import app.callback.ResultCallback;
import items.TimeRecord;

public final class FormatClickListener implements View.OnClickListener {

    public final TestActivity activity;

    public FormatClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.stopIjkPlayer();
        // Cleared so that a later playback completion does not replay the old URL.
        this.activity.playUrl = null;
        TestController testController = TestController.getInstance(null);
        ResultCallback callback = new ResultCallback() {
            @Override
            public final void onResult(boolean success, int code, String message) {
                FormatClickListener.this.activity.runOnUiThread(new FormatToastTask(code, success, message));
            }
        };
        List<TimeRecord> list = testController.items;
        // busy starts true and is cleared only when the iterator runs out. The first item with
        // status 1 stops the loop with busy still true, so an empty list counts as not busy.
        boolean busy = true;
        Iterator<TimeRecord> iterator = list.iterator();
        do {
            boolean hasNext = iterator.hasNext();
            if (!hasNext) {
                busy = false;
                break;
            }
            // 状态 1 表示该测试项正在进行
            if (iterator.next().status == 1) {
                break;
            }
        } while (true);
        if (busy) {
            // Code 3 is the value FormatToastTask checks to show the finish-current-item message.
            callback.onResult(false, 3, "请先完成当前测试项");
        } else {
            testController.dialog = ConfirmDialog.create("格式化TF卡",
                    "正在格式化TF卡...", null, null);
            testController.dialog.show(TestController.activity.getFragmentManager(),
                    null);
            new Thread(new FormatSdCardTask(testController, callback)).start();
        }
    }
}
