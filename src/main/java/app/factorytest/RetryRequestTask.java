/*
 * Runs a type-1 test item on a background thread. It sends the item's URL, judges the reply with
 * the item's check(), and repeats once a second until retryLimit attempts are counted, then
 * advances the controller. sendRequest calls back synchronously, so the callback has already
 * updated retryCount and the item's status by the time the loop reads them.
 */
package app.factorytest;

import com.bumptech.glide.manager.g_2;

import app.callback.ResultCallback;
import items.TimeRecord;
import logging.FileLogger;

// 独立的测试类
public final class RetryRequestTask implements Runnable {
    public final TestController controller;

    public RetryRequestTask(TestController testController) {
        this.controller = testController;
    }


    @Override
    public void run() {
        // currentItem is read again on each pass, so the loop stops when the session clears it.
        while (controller.currentItem != null && controller.retryCount < controller.currentItem.retryLimit) {
            // 如果已经通过，且不重复测试，则不进行后续测试
            if (!controller.currentItem.repeatable) {
                if (controller.currentItem.status==3) {
                    g_2.l("TestManager", "已经通过，不重复请求");
                    if (controller.listener != null) {
                        controller.listener.onItemsChanged(controller.items); // 测试状态有改变
                    }
                    controller.advance();
                    return;
                }
            }
            if (controller.retryCount < controller.currentItem.retryLimit) {
                // Synchronous: the callback has already updated retryCount and status when the
                // check below runs. The item is read once: closing the screen clears currentItem
                // while the request runs.
                final TimeRecord item = controller.currentItem;
                TestController.sendRequest(item.url, 5000, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int code, String message) {
                        controller.retryCount++;
                        if (!success) {
                            // A failure with code -2 undoes the increment, so it costs no attempt
                            // and leaves the status as it was. Other failures mark the item failed
                            // but do not notify the listener.
                            if (code == -2) {
                                controller.retryCount--;
                                return;
                            }
                            item.status =2;
                            FileLogger.writeLog("TestManager","第" + controller.retryCount + "次请求失败 " + message + " code " + code
                                    , "logTest.txt");
                            return;
                        }

                        if (item.check(message)) {
                            g_2.l("TestManager", " 测试通过 ");
                            FileLogger.writeLog("TestManager","第" + controller.retryCount + "次测试通过", "logTest.txt");
                            item.status =3; // 3 表示通过 1 表示正在测试 2 表示不通过
                        } else {
                            item.hint ="第" + controller.retryCount + "次测试失败";
                            FileLogger.writeLog("TestManager","第"+ controller.retryCount+" 未通过自定义规则 ", "logTest.txt");
                            item.status =2;
                        }

                        if (controller.listener != null) {
                            controller.listener.onItemsChanged(controller.items); // 测试状态有改变
                        }
                    }
                });
                // The only advance inside this branch comes after the attempt that reaches the
                // limit. A repeatable item with retryLimit 3 is sent three times whatever the
                // replies, and the status from its last reply stands.
                if (controller.retryCount >= item.retryLimit) {
                    // 请求次数用完，进入下一项
                    controller.advance();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            } else {
                g_2.l("TestManager", " 测试结束 ");
                if (controller.listener != null) {
                    controller.listener.onItemsChanged(controller.items); // 测试状态有改变
                }
                controller.advance(); // 所有结果都出来了，进入下一步
                return;
            }
        }
    }
}
