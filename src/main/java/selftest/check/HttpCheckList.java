/*
 * Builds a fresh ordered list of nine self-test items on each call. Each item is a TimeRecord
 * subclass whose check method judges the reply. Each item is configured by type and title, plus
 * per item a url, a repeat count or retry settings, or prompt texts and button labels. Types 3, 1
 * and 6 appear once each, for wifi, TF card and RTC. The six prompt-driven items that follow all
 * use type 4.
 */
package selftest.check;

import java.util.ArrayList;
import java.util.List;

import app.test.handlers.ItemProvider;
import items.TimeRecord;

public final class HttpCheckList implements ItemProvider {
    @Override
    public final List<TimeRecord> getItems() {
        // 创建一个空的记录集合
        ArrayList<TimeRecord> records = new ArrayList<>();

        // 第一个测试项（wifi）
        TimeRecord wifiCheck = new WifiCheck();
        // count = 3 is set on the wifi item alone in this list.
        wifiCheck.type = 3;
        wifiCheck.title = "wifi模块";
        wifiCheck.count = 3;
        records.add(wifiCheck);

        // 第二个测试项（TF卡）
        TimeRecord sdCardCheck = new SdCardCheck();
        // The TF card item alone sets retryLimit and repeatable=false; SdCardCheck judges its
        // reply.
        sdCardCheck.type = 1;
        sdCardCheck.url = "http://192.168.0.1/cgi-bin/hisnet/getsdstatus.cgi?";
        sdCardCheck.retryLimit = 3;
        sdCardCheck.repeatable = false;
        sdCardCheck.title = "TF卡";
        records.add(sdCardCheck);

        // 第三个测试项（实时时钟）
        TimeRecord rtcTimeCheck = new RtcTimeCheck();
        rtcTimeCheck.type = 6;
        // RtcTimeCheck judges this reply: it passes when the device time is within 10 seconds of
        // the phone clock.
        rtcTimeCheck.url = "http://192.168.0.1/cgi-bin/hisnet/getdeviceattr.cgi?";
        rtcTimeCheck.title = "RTC";
        records.add(rtcTimeCheck);

        // 第四个测试项（摄像头）
        TimeRecord cameraCheck = new CameraCheck();
        // Only the camera item sets okLabel, and its skipLabel reads as a failure answer. The
        // other type-4 items get only a skip label.
        cameraCheck.type = 4;
        cameraCheck.title = "镜头模组";
        cameraCheck.hint = "预览画面是否正常？";
        cameraCheck.skipLabel = "不正常";
        cameraCheck.okLabel = "正常";
        records.add(cameraCheck);

        // 第五个测试项（重力感应）
        TimeRecord gravityCheck = new GravityCheck();
        gravityCheck.type = 4;
        gravityCheck.title = "重力感应";
        gravityCheck.hint = "震动记录仪以检测Gsensor";
        gravityCheck.skipLabel = "跳过";
        records.add(gravityCheck);

        // 第六个测试项（按键1）
        TimeRecord key1Check = new Key1Check();
        key1Check.type = 4;
        key1Check.title = "按键:1";
        key1Check.hint = "请按按键板上的键1";
        key1Check.skipLabel = "跳过";
        records.add(key1Check);

        // 第七个测试项（按键2）
        TimeRecord key2Check = new Key2Check();
        key2Check.type = 4;
        key2Check.title = "按键:2";
        key2Check.hint = "请按按键板上的键2";
        key2Check.skipLabel = "跳过";
        records.add(key2Check);

        // 第八个测试项（声控）
        TimeRecord simpleSoundCheck = new SoundCheck();
        simpleSoundCheck.type = 4;
        simpleSoundCheck.title = "声控";
        simpleSoundCheck.hint = "请在对着记录仪说《打开录音》";
        simpleSoundCheck.skipLabel = "跳过";
        records.add(simpleSoundCheck);

        // 第九个测试项（ACC）
        TimeRecord simpleAccCheck = new AccCheck();
        simpleAccCheck.type = 4;
        simpleAccCheck.title = "ACC";
        simpleAccCheck.hint = "请在3秒内完成断开和连接ACC的操作";
        simpleAccCheck.skipLabel = "跳过";
        records.add(simpleAccCheck);

        return records;
    }
}
