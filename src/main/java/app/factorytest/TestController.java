/*
 * Drives a factory test session over a list of TimeRecord items through one shared controller.
 * runTests handles the item at itemIndex: it shows a confirm dialog, judges the item at once, or
 * starts a background task. Each path that finishes an item calls advance, which moves the index
 * forward and calls runTests again until the list ends. sendRequest is the blocking HTTP helper
 * the tasks use, and it calls its callback before returning. The tasks and dialogs share state
 * through public fields such as currentItem, retryCount, passed and message.
 */
package app.factorytest;

import android.app.Activity;
import android.view.View;

import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;

import app.callback.ResultCallback;
import app.callback.ResultListener;
import dialog.ConfirmDialog;
import logging.FileLogger;
import items.TimeRecord;
import http.HttpResponse2;
import app.net.UrlRecorder;
import device.HeartbeatManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public final class TestController {
    /**
     * Static and shared by every task and dialog. getInstance replaces it only when it is given a
     * non-null activity.
     */
    public static Activity activity;

    public ConfirmDialog dialog;

    public ResultListener listener;

    public List<TimeRecord> items;

    /**
     * 当前测试项索引
     */
    public int itemIndex = 0;
    /**
     * Attempts counted for the current type-1 item; runTests resets it to 0 before starting
     * RetryRequestTask.
     */
    public int retryCount = 0;

    /**
     * Cleared when the list ends. While it is false, advance returns at once.
     */
    public boolean running=true;
    public TimeRecord currentItem;

    public int deviceMode;
    /**
     * Result of the last test-mode enter or exit request. The gravity-sensor branch in runTests
     * skips the enter step while this is true.
     */
    public boolean passed=false;
    public String message="";

    public final static class FinishActivityListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }


    public TestController() {
    }


    public static TestController instance = null;
    /**
     * Creates the singleton on the first call. Later calls return the same object and only update
     * activity when one is passed.
     */
    public static TestController getInstance(Activity act) {
        if (instance == null) {
            instance = new TestController();
        }
        if (act!=null)
        {
            activity = act;
        }
        return instance;
    }

    /**
     * 发起请求
     */
    public static HttpResponse2 sendRequest(String u, int timeout, ResultCallback callback) {
        // The callback runs on the calling thread before this method returns, and it gets the same
        // status and content that are returned. Content is the body for 200, the code as text for
        // any other status, and the exception text with code -1 when anything throws.
        HttpResponse2 result = new HttpResponse2();
        UrlRecorder.getInstance().record(u);
        HttpURLConnection httpConnection = null;
        try {

            final URL url = new URL(u);
            httpConnection = (HttpURLConnection) url.openConnection();
            // The same timeout in milliseconds applies to connecting and to each read.
            httpConnection.setReadTimeout(timeout);
            httpConnection.setConnectTimeout(timeout);
            httpConnection.setRequestProperty("Accept", "*/*");
            httpConnection.setRequestProperty("Accept-Language", "zh-Hans-CN;q=1, es-CN;q=0.9, vi-CN;q=0.8, zh-Hant-CN;q=0.7, en-CN;q=0.6");
            httpConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            httpConnection.setRequestProperty("Connection", "keep-alive");
            httpConnection.setRequestProperty("User-Agent", "CarMate/4.2.2 (iPhone; iOS 13.5.1; Scale/2.00)");
            result.statusCode = httpConnection.getResponseCode();

            if (result.statusCode == 200) {
                BufferedReader br = new
                        BufferedReader(new InputStreamReader(httpConnection.getInputStream(), "utf-8"));
                String line;
                StringBuilder builder = new StringBuilder();
                // readLine drops line breaks, so a multi-line body is joined into one string;
                // "a\nb" becomes "ab".
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                }
                result.content = builder.toString();
                // This call is inside the try, so an exception thrown by the callback is caught
                // below, and the callback then runs again with success false and code -1.
                callback.onResult(true, result.statusCode, result.content);
            } else {
                // 封装错误信息
                result.content = result.statusCode + "";
                FileLogger.logError("TestManager","请求失败 result.statusCode " + result.statusCode);
                g_2.l("TestManager", "url456 请求失败 result.statusCode " + result.statusCode);
                callback.onResult(false, result.statusCode, result.content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.statusCode = -1;
            result.content = e.toString();
            g_2.n("TestManager", "MstartDvrProtocol Exception " + e.toString());
            FileLogger.logError("TestManager","MstartDvrProtocol Exception " + e.toString());
            callback.onResult(false, result.statusCode, result.content);
        } finally {
            if (u!=null && u.contains("checkupgradepktinfo"))
            {
                NumberLogLines.appendNumberAndLog(new StringBuilder("url 返回:").append(result.content).append(" result.statusCode "),result.statusCode,"12233");
            }
            // The finally block resets the heartbeat's requesting flag and disconnects after every
            // request, failed or not.
            HeartbeatManager.getInstance().setHttpRequesting(false);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * 当前测试项手动通过，进入下一项
     */
    public void passCurrentItem() {
        // Expects currentItem and dialog to be set; advance then moves on to the next item.
        FileLogger.writeLog("TestManager","通过", "logTest.txt");
        currentItem.status =3;
        dialog.dismissAllowingStateLoss();
        if(listener!=null) {
            listener.onItemsChanged(items);
        }
        advance();
    }

    public void runTests(List<TimeRecord> items) {
        this.items = items;
        // items is stored before this check, so a null or empty list replaces the previous one and
        // the run ends.
        if (items == null || items.size() < 1) {
            FileLogger.writeLog("TestManager","没有测试项，结束", "logTest.txt");
            return;

        }
        // 遍历完成
        if (itemIndex >= this.items.size()) {
            FileLogger.writeLog("TestManager","没有测试项了，结束", "logTest.txt");
            itemIndex=0;
            running=false;
            boolean passed=true;
            for(TimeRecord log: items)
            {
                if(log.status!=3)
                {
                    passed = false;
                }
            }
            if(passed)
            {
                dialog = ConfirmDialog.create("提示", "全部测试通过", "取消", "继续下一个");

                dialog.cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismissAllowingStateLoss();
                    }
                };
                dialog.confirmListener = new FinishActivityListener();
                dialog.show(activity.getFragmentManager(), null);
            }
            return;
        }
        currentItem = this.items.get(itemIndex);

        FileLogger.writeLog("TestManager","开始测试 " +currentItem.title, "logTest.txt");

        // 如果该项 status=3 表示已经通过，不用重复做了
        if(currentItem.status==3)
        {
            FileLogger.writeLog("TestManager","已通过，不用测试", "logTest.txt");
            advance();
            return;
        }
        if(listener!=null) {
            // The item is marked as testing only when a listener exists.
            currentItem.status =1;
            listener.onItemsChanged(this.items); // 测试中
        }
        // This dialog's buttons decide the item by hand: skip marks it 2 and confirm marks it 3,
        // and both then advance. Later branches may replace dialog before it is shown.
        dialog = ConfirmDialog.create(currentItem.title, currentItem.hint, currentItem.skipLabel, currentItem.okLabel);

        dialog.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FileLogger.writeLog("TestManager",currentItem.title + "手动 跳过或取消 ", "logTest.txt");
                currentItem.status =2;
                if(listener!=null) {
                    listener.onItemsChanged(TestController.this.items); // 测试未通过
                }
                advance();
            }
        };

        dialog.confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FileLogger.writeLog("TestManager",currentItem.title + "手动 测试通过 ", "logTest.txt");

                currentItem.status =3;
                dialog.dismissAllowingStateLoss();
                if(listener!=null) {
                    listener.onItemsChanged(TestController.this.items); // 测试通过 3
                }
                advance();
            }
        };

        if (currentItem == null) {
            return;
        }
        // 重力感应测试前需先让设备进入测试模式
        if (currentItem.title.contains("重力感应")&& !passed) {
            Thread task=new Thread(new EnterTestModeTask(this));
            task.start();
            dialog = ConfirmDialog.create("提示", "测试指令未发送成功，请点击重试 "+ message, "取消", "重试");

            dialog.cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissAllowingStateLoss();
                }
            };

            dialog.confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (passed) {
                        itemIndex--;
                        advance();
                    }
                }
            };
            dialog.show(activity.getFragmentManager(), null);
            return;
        }
        // Only type 4 shows the item dialog. Type 3 (the wifi item) is judged by its check() with
        // no reply, since reaching this screen needs the camera's Wi-Fi; 5 only logs, and 7 moves
        // on at once.
        switch (currentItem.type) {
            case 1:
                // retryCount has to be 0 before the thread starts, because the task's loop
                // compares it with retryLimit.
                retryCount=0;
                Thread task=new Thread(new RetryRequestTask(this));
                task.start();
                break;
            case 3:
                currentItem.status = currentItem.check(null) ? 3 : 2;
                if (listener != null) {
                    listener.onItemsChanged(this.items);
                }
                advance();
                break;
            case 4:
                dialog.show(activity.getFragmentManager(), null);
                break;
            case 5:
                // Neither this case nor the default advances, so the session stays on this item
                // until something calls advance or passCurrentItem.
                g_2.n("TestManager","url 列表为空");
                break;
            case 6:
                // Starts RtcTimeTask on its own thread and passes it this controller.
                Thread task2=new Thread(new RtcTimeTask(this));
                task2.start();

                break;
            case 7:
                g_2.l("TestManager", "等待接收设备数据来判断是否通过 " + currentItem.type);
                advance();
                break;
            default:
                NumberLogLines.appendNumberAndLog(new StringBuilder("未知测试类型 "), currentItem.type, "TestManager");
                break;
        }
    }

    /**
     * 上一个测试后紧着着进行下一个测试
     */
    public void advance() {
        // Does nothing once the session has ended or no item is current. Otherwise it runs the
        // next index on the caller's thread, which may be a worker thread or a button click.
        if (!running) {
            return;
        }
        if(currentItem==null)
        {
            return;
        }
        itemIndex++;
        runTests(items); // 继续执行
    }


    public TimeRecord findItem(String name) {
        // Returns the first item whose title equals name exactly, or null when there is no list or
        // no match.
        if (items == null) {
            return null;
        }
        for (TimeRecord item : items) {
            if (item.title.equals(name)) {
                return item;
            }
        }
        return null;
    }
}
