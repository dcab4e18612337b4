/*
 * Puts the camera into its test mode on a background thread that TestController.runTests starts
 * before a gravity-sensor item. It waits two seconds, reads the current screen, stores the device
 * mode on the controller and sends that mode's enter command. The reply sets controller.passed and
 * controller.message, which runTests reads when the retry dialog is clicked. sendRequest runs its
 * callback before returning, so the returned response can be checked right after it to decide on
 * one more attempt.
 */
package app.factorytest;

import android.app.Activity;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.CameraUtils;

import app.callback.ResultCallback;
import logging.FileLogger;
import http.HttpResponse2;

   // 独立的测试类
public final class EnterTestModeTask implements Runnable{
    public final TestController controller;
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The screen closed during the wait (its exit task already ran): nothing to enter. The
            // screen is read once, since it can close while the requests below run.
            final Activity activity = TestController.activity;
            if (activity == null) {
                return;
            }
            // deviceMode is kept on the controller so that the exit task later picks the same
            // endpoint and success rule.
            controller.deviceMode = CameraUtils.getDeviceMode(activity);
            String enterUrl = "";
            // Mode 3 uses a different host and command. Every other mode value, including 0, takes
            // the first endpoint.
            if (controller.deviceMode != 3) {
                enterUrl = "http://192.168.0.1/cgi-bin/hisnet/workmodecmd.cgi?&-cmd=testmodeON";
            } else {
                enterUrl = "http://192.168.169.1/app/autotest?val=1";
            }

            HttpResponse2 result = TestController.sendRequest(enterUrl, 1000, new ResultCallback() {
                @Override
                public void onResult(boolean success, int code, String message) {
                    g_2.l("TestManager", "发送测试模式 " + CameraUtils.getDeviceMode(activity) + " isSuccess " + success);
                    boolean isSuccess=false;

                    // The success rule depends on the mode: other modes need the body to be
                    // exactly "Success", while mode 3 only needs "set success" somewhere in it. A
                    // failed request makes isSuccess false in either case.
                    if ( CameraUtils.getDeviceMode(activity) != 3) {
                        isSuccess = success && message.equals("Success");
                    } else {
                        isSuccess = success && message.contains("set success");
                    }

                    controller.passed = isSuccess;
                    controller.message = message;
                    g_2.l("TestManager", "发送测试模式1" + (controller.passed ? "成功" : "失败 error " + message));
                    FileLogger.writeLog("TestManager", "发送测试模式1" +
                            (controller.passed ? "成功" : "失败 error " + message)
                            , "logTest.txt");
                }
            });
            // 首次发送失败时再重试一次
            if ( result.statusCode != 200 || result.content.contains("-2222")) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                TestController.sendRequest(enterUrl, 1000, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int code, String message) {
                        // Unlike the first attempt, this one leaves passed and message untouched
                        // when the current item has been cleared.
                        if (controller.currentItem == null) {
                            return;
                        }
                        boolean isSuccess=false;
                        if ( CameraUtils.getDeviceMode(activity) != 3) {
                            isSuccess = success && message.equals("Success");
                        } else {
                            isSuccess = success && message.contains("set success");
                        }

                        controller.passed = isSuccess;
                        controller.message = message;
                        g_2.l("TestManager", "发送测试模式2"+(controller.passed?"成功": "失败 error " + message));

                        FileLogger.writeLog("TestManager", "发送测试模式2"+ (controller.passed?"成功": "失败 error " + message)
                                , "logTest.txt");
                    }
                });
            }
        }

        public EnterTestModeTask(TestController testController) {
            this.controller =testController;
        }
    }
