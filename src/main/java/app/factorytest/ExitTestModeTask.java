/*
 * Takes the camera out of test mode with one request on the calling thread. It chooses the
 * endpoint by the deviceMode that EnterTestModeTask stored; if that never ran, the value is 0,
 * which selects the first endpoint. The reply overwrites controller.passed and message using the
 * same per-mode success rule as entering, so a successful exit leaves passed true for the
 * gravity-sensor check in runTests.
 */
package app.factorytest;

import com.bumptech.glide.manager.g_2;

import app.callback.ResultCallback;
import logging.FileLogger;

public final class ExitTestModeTask implements Runnable{
    public final TestController controller;
        @Override
        public void run() {
            String exitUrl = "";
            if (controller.deviceMode != 3) {
                exitUrl = "http://192.168.0.1/cgi-bin/hisnet/workmodecmd.cgi?&-cmd=testmodeOFF";
            } else {
                exitUrl = "http://192.168.169.1/app/autotest?val=0";
            }
            TestController.sendRequest(exitUrl, 1000, new ResultCallback() {
                @Override
                public void onResult(boolean success, int code, String message) {
                    g_2.l("TestManager","发送退出测试模式 " + controller.deviceMode + " isSuccess " + success);

                    controller.passed =controller.deviceMode != 3 ? (success && message.equals("Success")):(success && message.contains("set success"));
                    controller.message = message;
                    g_2.l("TestManager", "发送退出测试模式1" + (controller.passed ? "成功" : "失败 error " + message));
                    FileLogger.writeLog("TestManager", "发送退出测试模式1" +
                            (controller.passed ? "成功" : "失败 error " + message)
                            , "logTest.txt");
                }
            });
        }

        public ExitTestModeTask(TestController testController) {
            this.controller =testController;
        }
    }
