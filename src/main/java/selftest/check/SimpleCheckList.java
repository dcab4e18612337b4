/*
 * Builds a fresh ordered nine-item self-test list for this variant, using Simple-prefixed check
 * classes with the same titles as HttpCheckList and no urls or retry settings. Wifi keeps type 3
 * and count 3. The camera prompt keeps type 4 with both labels. Every other item uses type 7 and
 * carries only a title.
 */
package selftest.check;

import java.util.ArrayList;
import java.util.List;

import app.test.handlers.ItemProvider;
import items.TimeRecord;

public final class SimpleCheckList implements ItemProvider {
    @Override
    public final List<TimeRecord> getItems() {
        // 创建一个空的记录集合
        ArrayList<TimeRecord> records = new ArrayList<>();

        // 第一个测试项（wifi）
        TimeRecord wifiCheck = new SimpleWifiCheck();
        wifiCheck.type = 3;
        wifiCheck.title = "wifi模块";
        wifiCheck.count = 3;
        records.add(wifiCheck);

        // 第二个测试项（TF卡）
        TimeRecord simpleTfCheck = new SimpleTfCheck();
        // SimpleTfCheck passes this item only for a reply containing TF(1).
        simpleTfCheck.type = 7;
        simpleTfCheck.title = "TF卡";
        records.add(simpleTfCheck);

        // 第三个测试项（实时时钟）
        TimeRecord simpleRtcCheck = new SimpleRtcCheck();
        // SimpleRtcCheck returns false for any reply.
        simpleRtcCheck.type = 7;
        simpleRtcCheck.title = "RTC";
        records.add(simpleRtcCheck);

        // 第四个测试项（摄像头）
        TimeRecord simpleCameraCheck = new SimpleCameraCheck();
        simpleCameraCheck.type = 4;
        simpleCameraCheck.title = "镜头模组";
        simpleCameraCheck.hint = "预览画面是否正常？";
        simpleCameraCheck.skipLabel = "不正常";
        simpleCameraCheck.okLabel = "正常";
        records.add(simpleCameraCheck);

        // 第五个测试项（重力感应）
        TimeRecord simpleGravityCheck = new SimpleGravityCheck();
        simpleGravityCheck.type = 7;
        simpleGravityCheck.title = "重力感应";
        records.add(simpleGravityCheck);

        // 第六个测试项（按键1）
        TimeRecord simpleKey1Check = new SimpleKey1Check();
        simpleKey1Check.type = 7;
        simpleKey1Check.title = "按键:1";
        records.add(simpleKey1Check);

        // 第七个测试项（按键2）
        TimeRecord simpleKey2Check = new SimpleKey2Check();
        simpleKey2Check.type = 7;
        simpleKey2Check.title = "按键:2";
        records.add(simpleKey2Check);

        // 第八个测试项（声控）
        TimeRecord simpleSoundCheck = new SimpleSoundCheck();
        simpleSoundCheck.type = 7;
        simpleSoundCheck.title = "声控";
        records.add(simpleSoundCheck);

        // 第九个测试项（ACC）
        TimeRecord simpleAccCheck = new SimpleAccCheck();
        // ACC is the only type-7 item given a hint, and it sets no skipLabel.
        simpleAccCheck.type = 7;
        simpleAccCheck.title = "ACC";
        simpleAccCheck.hint = "请在3秒内完成断开和连接ACC的操作";
        records.add(simpleAccCheck);

        return records;
    }
}
