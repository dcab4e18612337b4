/*
 * Foreground service that owns the socket client and turns its messages into app broadcasts.
 * onCreate initialises storage, starts the foreground notification, registers a screen-state
 * receiver and an unexported MessageReceiver, configures the HeartbeatManager singleton and starts
 * the heartbeat. The socket client is not created here: MessageReceiver builds it on an init
 * broadcast and attaches a SocketEventHandler, which calls broadcastData for each message.
 * onDestroy stops the foreground state, the heartbeat timer, the client and both receivers.
 */
package com.taldeza.dv.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;

import h8.SocketClient;
import device.HeartbeatManager;
import receiver.ScreenReceiver;
import app.foreground.ForegroundNotificationHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 接收行车记录仪推送的消息服务，并将收到的消息以广播转发
 */
public class MessageService extends Service {

    // 绑定器
    public LocalBinder binder = new LocalBinder();
    public static final int STATE_NONE = 0;
    // 保持连接的Socket客户端
    public SocketClient socketClient = null;
    // 屏幕状态检测工具
    public ScreenReceiver screenReceiver;
    // 服务控制广播接收器
    public MessageReceiver messageReceiver;
    // 前台通知
    public ForegroundNotificationHelper foregroundNotifier;

    @Override
    public final IBinder onBind(Intent intent) {
        // LocalBinder declares no methods, so a bound client gets only the base Binder.
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        g_2.l("MessageService", "waycansocket  onCreate");
        Utility.initStorage(this);
        // 启动前台通知
        foregroundNotifier = new ForegroundNotificationHelper(this);
        foregroundNotifier.startForegroundNotification();
        // 监听屏幕变化
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);//关闭系统对话框
        filter.addAction(Intent.ACTION_SCREEN_ON);//screen on
        filter.addAction(Intent.ACTION_SCREEN_OFF);//screen off
        // Only system screen and dialog actions are listed, registered without an export flag.
        this.registerReceiver(screenReceiver, filter);

        messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MessageReceiver.ACTION_EXIT_SERVICE);
        intentFilter.addAction(MessageReceiver.ACTION_COMMUNICATION_INIT);
        // Both branches register the receiver as not exported, limiting it to the app's own
        // broadcasts; API 33+ uses the platform overload directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, messageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // Until this holder is set the receiver ignores broadcasts; it gives the receiver access
        // to this service's socketClient field.
        messageReceiver.listener = new MessageServiceHolder(this);

        HeartbeatManager heartbeatManager = HeartbeatManager.getInstance();
        heartbeatManager.context = this;
        // "wifi" is the value of Context.WIFI_SERVICE.
        heartbeatManager.wifiManager = (WifiManager) getSystemService("wifi");
        // The stored "wifi_head_list" setting, or the long default, is split on commas into an
        // array; duplicate entries stay separate, e.g. "A,B,A" gives three elements.
        SsidUtils.headList = ((String) CameraUtils.getSetting(heartbeatManager.context, "wifi_head_list",
                "fvDvr,BelbeFen,HimDvr,Cardvr1079,SUNLINK-C029HM,WJC,HS-DVR,GOLIFE-DVR,LLD,SUNLINK-C029HY,BDMF-S,HS-DVR,HiMdvr,Bentu,LN-DVR,DVR-XP,ROGA,carDvr1108,LN-4KDVR,JCR,HimtDvr,HimdDvr,HimeDvr,HimesDvr,HimecDvr,SZTT-,STZZ-,car_dvr1108,CARDV-HA5S54,CARDV,DVR-MG,carDvrH,Sieco,HimedDvr,SUNLINK-C029HYM,HimcDvr,YZS,YZH,YZ,YZM,YZDVR01,YZDVR02,carDV08,WIFI_DVR,CWM,Hime3Dvr,AX2V,CLZ,CarDv,HimesrDvr,HimaeDvr,HimbeDvr,S25,DSGK,BDMF-H,R250,E25,SUNLINK_C029HYS,DX-DVR1-M4K,BDMF,LAENMOU,MCD,KleuoWIFI,Hiddvr-LSA,Hi2K,BJK,4K46,4K20,Marbella-EX2Mini,DVR-MT,XMY,PHILIPS-F1,HieDvr,2K_CarDV_MKD,YADZ,DVR-MSS,DVR-MSD,HimesrlDvr,HimeslDvr,HimelDvr,WIFI_5G,CarDVRhys,DVR-MTD,DVR-MTS,LNKJ,HiecDvr,CAR-G73,KR,HS4K20,CarDV-HYS,LAENMOU,CAR-H86Y,DVR-HS,DVR-M1,DVR-M2,DVR-MTD,DVR-MTS,CAR_H23Y,DESGK,CarDV_HYS,DVR,SZTT_V740_A,DVR-MSD1,CarDV_MXS,MCD_740C,DVR-MTD1,CarDV_MKD,CARDV_TL95,CAR_H25S,belbeFen.jg3518,GST,Belbefen,CH-H,CAR_DVR,CH-M,CH_C,Audi_2K_DVR,CHANGHONG,ChangHong,CARDVR_T710,CAR_H25U,Dvr,CAR-H25C,CAR_DVR_Y8,HiecDvr_LCD740C,HimDvr_SL_1440P,ML,CPZD,AP,MiLi,Lipai,Dual_CarDV_MKD,AUDIOBANK-X-30pro,eMMC_CarDV_MKD,NIPPON_NIP710,Bestsee,MT,Bestsee,BU_Vehicle_DVR,NavGear_MDV_3000,XH003,SUNLINK-C039HYZ,ZestechC08,PHIPIPS-F1,AUDIOBANK-X-50PRO,Noga_Trio,Lenovo-S7,XW,K101,DOD_SPE200,LSA,XH003pro,BYD_DVR,M200,9800_2K_MKD,CY_X9,Shinco-C100,SUNLINK-M3HY,MOHAWK-MJ-V2,cumenovo-s7,VOX-5315V,T650,A60,SAST,iVR-1,SANBACK_K300,V686,V08,A61,HiLDvr,HisDvr,KANZEN,DLPAi-L05,him_DL_1600P,Frvesroe,P1,Gspeed,C100,HZ_DVR,CAR,4K_CarDV_MKD,HZ-DVR,Him_DL_2160P,D170,DLPAi-L06,MCDvr,Car-DVR,aigo_a919_gk,aigo_a919_d,aigo_a919_s,MR300,Him_DL_1080P,CARDV_740D,MCD_740D,DOD_SPE200,DOD_SPE300,DOD SPE300 Pro,DOD_SPE400,DOD_SPE400 Pro,DOD_SPE800,CY-X10,RTL8189,YTQMY,XblitzX4,HZ_DVR,SUXI_S200,DOD_SPE200"))
                .split(",");
        try {
            // An IllegalStateException from starting the heartbeat is swallowed, so onCreate
            // finishes and the service runs without a heartbeat.
            HeartbeatManager.getInstance().startHeartbeat();
        } catch (IllegalStateException mE) {
            // 心跳启动失败时忽略
        }
    }

    @Override
    public final void onDestroy() {
        // 停止前台服务
        g_2.l("MessageService", "onDestroy");
        // Runs outside the try, so the notification is removed even if later cleanup fails.
        foregroundNotifier.service.stopForeground(true);
        try {
            // 停止心跳定时任务
            HeartbeatManager heartbeatManager = HeartbeatManager.getInstance();
            // The task is cancelled and the field cleared so the singleton keeps no cancelled
            // task.
            TimerTask timerTask = heartbeatManager.heartbeatTask;
            if (timerTask != null) {
                timerTask.cancel();
                heartbeatManager.heartbeatTask = null;
            }
            Timer timer = heartbeatManager.timer;
            if (timer != null) {
                // purge drops cancelled tasks from the queue before the timer itself is cancelled
                // and released.
                timer.purge();
                heartbeatManager.timer.cancel();
                heartbeatManager.timer = null;
            }

            // 关闭Socket客户端
            if (socketClient != null) {
                // The field is not cleared, so it still refers to the destroyed client.
                socketClient.onDestroy();
            }
            // 清除屏幕监听组件
            if (screenReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, for example when onDestroy runs twice; the catch below then logs it
                // and the remaining steps in the block are skipped.
                this.unregisterReceiver(screenReceiver);
            }

            if (messageReceiver != null) {
                unregisterReceiver(messageReceiver);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Always reached, since every exception in the cleanup block is caught.
        super.onDestroy();

    }

    /**
     * 启动服务的时候立即激活前台服务
     *
     * @param intent  the intent
     * @param flags   the flags
     * @param startId the start id
     * @return the int
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        g_2.l("MessageService", "waycansocket  onStartCommand");

        // On API 26+ each start command re-enters the foreground with id 1 and the notification
        // built in onCreate, which Android runs before onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundNotificationHelper helper = this.foregroundNotifier;
            Notification notification = helper.notification;
            helper.service.startForeground(1, notification);
        }
        // 表示服务可能在杀死后重新创建
        return START_STICKY;
    }

    /**
     * 将服务端传递过来的数据广播出去
     *
     * @param messageService
     * @param what
     * @param data
     */
    public static void broadcastData(MessageService messageService, int what, String data) {
        // Receivers must filter on this action; "dataType" carries the code chosen by
        // SocketEventHandler: 1 plain, 2 realtime GPS, 3 GPS satellite, 4 GLONASS satellite or
        // alert.
        Intent intent = new Intent("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        intent.putExtra("data", data);
        intent.putExtra("dataType", what);
        messageService.sendBroadcast(intent);
    }

    /**
     * 广播接收器回调所持有的服务引用
     */
    public static final class MessageServiceHolder implements MessageReceiver.ServiceHandle {
        /**
         * Package-private so MessageReceiver and SocketEventHandler can reach the service's
         * fields.
         */
        final MessageService service;

        public MessageServiceHolder(MessageService service) {
            this.service = service;
        }
    }

    public final class LocalBinder extends Binder {
    }

}
