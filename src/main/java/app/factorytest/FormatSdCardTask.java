/*
 * Formats the camera's memory card on the calling thread. If the device reports that it is
 * recording, the task first sends a stop command and waits five seconds, then sends the format
 * command with a 15 second timeout. The result goes to the optional callback. On the UI thread it
 * also replaces the controller's dialog with one showing success or failure.
 */
package app.factorytest;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.Utility;

import app.callback.ResultCallback;
import dialog.ConfirmDialog;

import java.util.Objects;

// 独立的测试类
public final class FormatSdCardTask implements Runnable {
    public final TestController controller;
    public final ResultCallback callback;
    public FormatSdCardTask(TestController testController, ResultCallback callback) {
        this.controller = testController;
        this.callback = callback;
    }


    @Override
    public void run() {
        // Objects.equals handles null, so an unknown work state just skips stopping the recording.
        if (Objects.equals(Utility.cameraDevice.workStateName, "STATEMNG_START")) {// 如果正在录像，关闭录像
            // 关闭录像
            String url1 = "http://192.168.0.1/cgi-bin/hisnet/workmodecmd.cgi?&-cmd=stop";
            // The stop reply is not checked; the fixed five-second sleep is the only gap before
            // formatting starts.
            TestController.sendRequest(url1, 5000, new CloseRecordCallback());
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        g_2.l("TestManager", "格式化TF卡中...");
        String formatUrl = "http://192.168.0.1/cgi-bin/hisnet/sdcommand.cgi?&-format";
        TestController.sendRequest(formatUrl, 15000, new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, String message) {
                // With no current item the session has moved on, so neither the callback nor the
                // result dialog runs.
                if (controller.currentItem == null) {
                    return;
                }
                g_2.l("TestManager", "格式化TF" + (success ? "成功" : "失败") + " error " + message);
                boolean isSuccess = success && message.contains("sdstatus=");

                if (isSuccess) {
                    // The cached card info is cleared only after a reply containing sdstatus=, so
                    // a failed format keeps it.
                    Utility.cameraDevice.sdCardInfo = null;
                }
                if(message.contains("timeout"))
                {
                    message = "超时";
                }
                if (callback != null) {
                    callback.onResult(isSuccess, code, message);
                }
                // message was reassigned above, so it is not effectively final; these copies let
                // the Runnable capture the values.
                boolean finalIsSuccess = isSuccess;
                String finalMessage = message;
                TestController.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the UI thread through TestController.activity, which has to
                        // still be set when the reply arrives.
                        controller.dialog.dismissAllowingStateLoss();
                        controller.dialog = ConfirmDialog.create("提示", "格式化" + (finalIsSuccess ? "成功" : "失败 " + finalMessage), "确定", null);
                        controller.dialog.show(TestController.activity.getFragmentManager(), null);

                    }
                });
            }
        });
    }

    public static final class CloseRecordCallback implements ResultCallback {
        @Override
        public void onResult(boolean success, int code, String message) {
            g_2.l("TestManager", "关闭录像" + (success ? "成功" : "失败") + " error " + message);
        }
    }


}
