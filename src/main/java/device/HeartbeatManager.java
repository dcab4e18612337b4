/*
 * Drives periodic heartbeats to the connected camera from one shared instance. startHeartbeat
 * replaces any earlier TimerTask and schedules one whose period depends on the protocol, and each
 * tick may skip while busy or else calls sendHeartbeat. That method passes a chain of gates, then
 * checks the stream protocol on a new thread and records lastSendTime only on success. Other code
 * sets the busy and httpRequestBusy flags through the setters, and lastSendTime is volatile since
 * a worker thread writes it while the timer thread reads it.
 */
package device;

import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.activity.ProtocolAndWifiStrings;

import app.camera.CameraDevice;
import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import settings.AppSettings;
import time.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳管理：定时判断是否需要向设备发送心跳包
 */
 public final class HeartbeatManager {
    
    /**
     * Must be set before heartbeats do anything; while it is null both the timer task and
     * sendHeartbeat return at once.
     */
    public Context context;

	public Timer timer  = new Timer();
	
	// 上一次心跳成功的时间
    public volatile long lastSendTime = -1; 


/** 是否正在向设备发送http请求
 */
    public boolean httpRequestBusy = false;

/**
 * 是否在下载/回放/预览
 */
    public boolean busy = false; 
	
	// 用于读取当前连接的 SSID
    public WifiManager wifiManager=null;

	public static HeartbeatManager instance = null; 
	
	public static HeartbeatManager getInstance(){
		if(instance==null){
			instance = new HeartbeatManager();
		}
		return instance;
	}
    
	public void startHeartbeat(){
		if(timer==null)
			timer = new Timer();
		// A cancelled TimerTask cannot be scheduled again, so a fresh one is made each time, and
		// cancelling first keeps repeated calls from leaving two tasks on the same timer.
		if(heartbeatTask!=null){
			heartbeatTask.cancel();
			heartbeatTask = null;
		}
		if(heartbeatTask==null){
			 heartbeatTask = new TimerTask() {
				
				@Override
				public void run() {
					if(context==null)return;
					CameraDevice cameraDevice =Utility.cameraDevice;
					if(ProtocolAndWifiStrings.isProtocol(cameraDevice,"HimDvr")){
						long nowTime = System.currentTimeMillis();
						
						if(busy){
							g_2.l("HeartbeatManager", "在下载/回放/预览");
							// 120000 ms is two minutes: while busy, a last success 90 s ago skips
							// this tick and 130 s ago sends; the starting lastSendTime of -1 makes
							// the first gap huge, so the first tick sends.
							if(nowTime-lastSendTime<120000){
								g_2.l("HeartbeatManager", "距离上一次发送心跳小于2分钟 不发");
								return;
							}
						}
					}
					
					sendHeartbeat(null);
				}

				
			};
		}
		
		//设置毫秒数间隔
		long num = 20000;
		CameraDevice cameraDevice =Utility.cameraDevice;
		if(ProtocolAndWifiStrings.isProtocol(cameraDevice,"BelbeFen")){
			num = 4000;
		}
		else if(ProtocolAndWifiStrings.isProtocol(cameraDevice,"eeasytechDvr") ){
			num = 5000;
		}

		// A delay of 0 runs the first tick right away; later ticks follow every num ms on the
		// Timer's one background thread.
		timer.schedule(heartbeatTask, 0, num);
	}
	
    public TimerTask heartbeatTask;
    
    private static final String TAG = "HeartbeatManager";

		
	/**
	 * 设置是否处于下载/回放/预览状态
	 * @param busy
	 */
	public void setBusy(boolean busy){
		g_2.l(TAG, "设置 busystatus " + busy);
		this.busy = busy;
	}
	/**
	 * 设置是否还在请求的过程中,如果还在进行http请求 那么就不要发送心跳了
	 * @param httpRequesting
	 */
	public void setHttpRequesting(boolean httpRequesting){
		g_2.l(TAG, "设置 httpRequeststatus " + httpRequesting);
		this.httpRequestBusy = httpRequesting;
	}

	

    /**
     * 满足条件时在新线程中发送心跳，发送后回调 listener
     * @param listener 回调
     */
    public void sendHeartbeat(final Callback listener){
		// Each early return still calls onReady, so a caller waiting on listener is released.
		// listener is the caller's Callback.
		if(context == null)
		{
			if (listener != null) {
				listener.onReady();
			}
			return;
		}
		//************************1、排除 Nortano 方案的设备************
		CameraDevice cameraDevice = Utility.cameraDevice;
		if(ProtocolAndWifiStrings.isProtocol(cameraDevice, "fvDvr")){
			if(cameraDevice.deviceAttr!=null){
				if(cameraDevice.deviceAttr.getVersionPackageName()!=null){
					if(cameraDevice.deviceAttr.getVersionPackageName().contains("Nortano")){
						if (listener != null) {
							listener.onReady();
						}
						return;
					}
				}
			}

		}

		//**************************2、判断网络及连接的 SSID

		if (context==null||!CameraUtils.isWifiConnected(context)) {
			if (listener != null) {
				listener.onReady();
			}
			return;
			
		}
		
        // wifiManager is dereferenced here, so it has to be assigned before a heartbeat gets this
        // far.
        if (!SsidUtils.isDeviceSsid(this.wifiManager.getConnectionInfo().getSSID())) {
        	if (listener != null) {
				listener.onReady();
			}
			return;
		}
        
       //**************************3、判断是否正在发送http请求
        if(httpRequestBusy){
        	g_2.l(TAG, "正在向设备发送http请求,不发");
        	if (listener != null) {
				listener.onReady();
			}
			return;
        
        }
        
        //**************************4、判断发送间隔*************
        if(!(ProtocolAndWifiStrings.isProtocol(cameraDevice,"BelbeFen"))){
            long nowTime  = System.currentTimeMillis();
            g_2.l(TAG, "now " + TimeUtil.formatTime(nowTime, null) + " lastSendHeart" + TimeUtil.formatTime(lastSendTime, null));
            // Spacing example: a success 1500 ms ago is under 2000 ms and skips, while 2500 ms ago
            // goes on; the protocol given the 4000 ms period bypasses this check.
            if(nowTime - lastSendTime < 2000){
            	g_2.l(TAG, "发送间隔小于10秒,不发 " + nowTime + lastSendTime);
            	if (listener != null) {
    				listener.onReady();
    			}
    			return;
            }
        }

       //************************5、发送心跳**************************************

        if((cameraDevice.getStreamProtocol()!=null)&&
        		!AppSettings.heartbeatPaused){
			
			// The check runs on a new thread, so sendHeartbeat returns before the result, and
			// onReady then comes from that thread; only a true result moves lastSendTime.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(Utility.cameraDevice.getStreamProtocol().isConnected()){
						lastSendTime =  System.currentTimeMillis();
					}

					if(listener!=null)
						listener.onReady();
					
				}
			}).start();

        	
        } else if (listener != null) {
			listener.onReady();
		}
		
    }


	public interface Callback {
		void onReady();
    }
}
