/*
 * Drives voice activation of the connected camera as a state machine kept in activateState,
 * activateUrl and activateId. Each network step first checks that the phone is on the camera's
 * Wi-Fi (wifiSsid); if not, it starts connecting and returns, and onWifiConnected resumes the step
 * that fits the current state. The camera queries run on worker threads, and every UI change is
 * posted as a Message to SpeechHandler. The flow goes from checkSpeechSupport to fetchActivateUrl
 * and requestActivateId, then to setActivateId, which sends the ID and rechecks the state on
 * success.
 */
package com.taldeza.dv.activitys.debug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activate.ActivateButtonListener;
import app.activate.ActivateIdPollTask;
import app.activate.ActivityCloseListener;
import app.activate.ConnectFailureCallback;

import dialog.ActivateDialog;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.Utility;

import guard.ActivityGuard;

import logging.FileLogger;

import settings.AppSettings;

import app.activity.BaseActivity;

import app.wifi2.WifiConnectManager;

import wifiselect.WifiSelectDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivateSpeechActivity extends BaseActivity {
	public Button activateButton;
	public TextView tipsText;
	public TextView stateText;
	public WifiConnectManager wifiHelper = null;
	public WifiSelectDialog wifiDialog;
	public RelativeLayout progressLayout;
	public String wifiSsid = null;
	public ActivateDialog activateDialog;
	public String tag = "ActivateSpeechActivity";
	public String activateUrl = null;
	public String activateId = null;

	/**
	 * Besides the values listed, -1 means not yet queried and 3 means the query returned an
	 * unrecognised state.
	 */
	public int activateState = -1;//激活状态（0：不支持语音激活；1：需要激活；2：已经激活）

	public boolean activated = false;

	/**
	 * Consumed by the next onResume, which then skips its checks once; SpeechHandler clears it
	 * before opening the Wi-Fi settings.
	 */
	public boolean skipResume = false;

	public String statusText = null;

	public int retryCount = 10;

	public static final int NO_FLAG = 0;
	private static final int WIFI_CONNECT = NO_FLAG + 2;
	private static final int SHOW_TIPS = 20004;//显示提示信息
	private static final int ACTIVATE_RESULT = 20005;//激活按钮是否可用
	private static final int CHECK_ACTIVATE_FAIL = 200010;//显示激活状态
	private static final int REQUEST_DELAY = 20007;


	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity; the worker threads rely on it for all view updates.
	 */
	public SpeechHandler messageHandler=new SpeechHandler();

    /**
     * Quotes are stripped from the configured SSID, so "\"DV_01\"" is passed to the dialog as
     * DV_01. The dialog is stored so onPause can dismiss it, and it gets messageHandler so it can
     * post messages back here.
     */
    public static void showWifiDialog(ActivateSpeechActivity instance) {
        if(ActivityGuard.isAllowed(instance,instance.getClass().getName())) {
            String ssid = Utility.cameraDevice.streamConfig.ssid;
            ssid = ssid.replace("\"","");
            WifiSelectDialog wd = new WifiSelectDialog();
            Bundle b = new Bundle();
            b.putString("SSID", ssid);
            wd.setArguments(b);
            instance.wifiDialog = wd;
            wd.handler = instance.messageHandler;
            wd.show(instance.getFragmentManager(), null);
        }
    }


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_speech_activate);
		tipsText = (TextView)findViewById(R.id.tips);
		stateText = (TextView)findViewById(R.id.tvActivateState);
		activateButton = (Button)findViewById(R.id.btnActivate);
		progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
		((TextView) findViewById(R.id.title_content)).setText(R.string.speech_activate);
		((RelativeLayout) findViewById(R.id.backLayout)).setOnClickListener(new ActivityCloseListener(this));

		activateButton.setOnClickListener(new ActivateButtonListener(this));

		wifiSsid = CameraUtils.getCurrentSsid(this);
		wifiHelper = new WifiConnectManager(getApplicationContext());
		wifiHelper.callback = new ConnectFailureCallback(this);
		// activateState is still -1 on a fresh create, so the support check always starts here.
		if(activateState != 1)
			checkSpeechSupport();

	}

	@Override
	public final void onResume() {
		super.onResume();
        // The flag skips exactly one resume and is then reset.
        if(skipResume) {
            skipResume = false;
            return;
        }
		// Only a camera that needs activation and whose URL is already known can reach the
		// branches below.
		if(activateState != 1) {
			appendTips("isNeedActivate != 1 "+activateState);
		} else if(activateUrl == null){
			appendTips("activateUrl == null");
		} else if (wifiHelper.isConnectedTo(wifiSsid)){
			appendTips("是我们的wifi");

		}else {
			// When the phone is not on the camera's Wi-Fi, the button is disabled and an ID
			// request is scheduled after 3 seconds.
			setButtonEnabled(false);
			messageHandler.sendEmptyMessageDelayed(REQUEST_DELAY, 3000);
        }


	}





	/**
	 * Runs on the handler's thread, so it is the only place the worker threads' results touch
	 * views.
	 */
	public class SpeechHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 20002:
			case WIFI_CONNECT:
                skipResume = false;
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				break;
			case ACTIVATE_RESULT:
				activateButton.setEnabled(((Boolean)msg.obj).booleanValue());
				// The progress overlay is the inverse of the button: visible while the button is
				// disabled, invisible once it is enabled.
				progressLayout.setVisibility(((Boolean)msg.obj).booleanValue()?View.INVISIBLE:View.VISIBLE);
				break;
			case SHOW_TIPS:
				String text = (String)msg.obj;
				// Tips accumulate: each message adds a new line to the existing text.
				tipsText.setText(tipsText.getText().toString() + "\n" + text);
				break;
			case CHECK_ACTIVATE_FAIL:
				stateText.setText((String)msg.obj);
				break;
			case 20009:
				activateButton.setText((String)msg.obj);
				break;
			case 20003:
				setButtonEnabled(false);
				messageHandler.sendEmptyMessageDelayed(REQUEST_DELAY, 3000);
				// This case also turns Wi-Fi off after scheduling the delayed ID request.
				wifiHelper.wifiManager.setWifiEnabled(false);
				break;
			case REQUEST_DELAY:
					// The delayed request runs only while no ID has arrived; once activateId is
					// set, any further pending delayed requests are dropped.
					if (activateId == null) {
						requestActivateId(ActivateSpeechActivity.this,true);
					} else {
						messageHandler.removeMessages(REQUEST_DELAY);
					}
				break;
			case 20008:
				// Re-querying after a successful send lets state 2 with a non-null activateId
				// report activation success.
				checkSpeechSupport();
				break;
				 
			default:
				break;
			}
		}
	}
	
	
	/**
	 * If the phone is not connected, this only starts the connection and returns; the query
	 * happens later through onWifiConnected with state -1.
	 */
	public final void checkSpeechSupport(){
		if(!wifiHelper.isConnectedTo(wifiSsid)){
			wifiHelper.connect(wifiSsid);
			FileLogger.log(tag,"正在连接 " + wifiSsid + " ...");
			return;
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The switch maps the camera's answer onto activateState. Only state 1 continues
				// the flow; states 2 and 3 re-enable the button, while 0 disables it.
				int speechState = Utility.cameraDevice.getStreamProtocol().getSpeechState(Utility.cameraDevice.deviceIp);
				switch (speechState) {
				case 0://不支持激活
					statusText = getString(R.string.not_supper_speech);
					activateState = 0;
					setButtonText(ActivateSpeechActivity.this, statusText);
					setButtonEnabled(false);
					sendStateText(statusText);
					FileLogger.log(tag,statusText);//记录日志

					break;

				case 1://需要激活,获取激活请求的url
					statusText = getString(R.string.need_activate);
					g_2.l(tag,statusText);
					activateState = 1;
					fetchActivateUrl();//获取激活请求的url处理流程
                    FileLogger.log(tag,statusText);//记录日志
					break;

				case 2://已经激活
					statusText = getString(R.string.activated);
					activateState = 2;
					g_2.l(tag,statusText);
					setButtonEnabled(true);
					// A null activateId means the camera was already active before this screen
					// sent anything, so the plain activated text is shown instead of the success
					// text.
					if(activateId==null){
                        sendStateText(getString(R.string.activated));
                        setButtonText(ActivateSpeechActivity.this, getString(R.string.back));
                        FileLogger.log(tag,getString(R.string.activated));//记录日志
                    }else{
                        sendStateText(getString(R.string.activate_success));
                        setButtonText(ActivateSpeechActivity.this, getString(R.string.back));
                        FileLogger.log(tag,getString(R.string.activate_success));//记录日志
                    }

					activated = true;
					break;
				default://未知错误
					statusText = getString(R.string.get_activate_request_error);
					activateState = 3;
					g_2.l(tag,statusText);
					sendStateText(statusText);
					setButtonEnabled(true);
					FileLogger.log(tag,statusText);//记录日志
					break;
				}
				// Every branch, including the default, ends by appending statusText to the tips.
				appendTips(statusText);// 输出记录日志
				
			}
		}).start();
	}
	
	/**
	 * 获取语音激活URL
	 */
	public final void fetchActivateUrl()
	{
		if(!wifiHelper.isConnectedTo(wifiSsid))//检测是否已经连接
		{
			wifiHelper.connect(wifiSsid);
            FileLogger.log(tag,"Url 没有连接到记录仪，开始连接..." + wifiSsid);
			return;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The URL may come back null; requestActivateId then reports the failure instead
				// of polling.
				activateUrl = Utility.cameraDevice.getStreamProtocol().getSpeechActivationUrl(Utility.cameraDevice.deviceIp);

				androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("url = "), activateUrl, tag);
				appendTips("获取到激活url " + activateUrl );
				requestActivateId(ActivateSpeechActivity.this,false);
			}
		}).start();
	}
	/**
	 * 获取语音激活ID
	 * @param dialog 当前 Activity
	 * @param isHandler
	 */
	public static void requestActivateId(ActivateSpeechActivity dialog, final boolean isHandler) {
		// isHandler is only forwarded to ActivateIdPollTask; it is true when the call comes from
		// the delayed handler message and false when it comes from fetchActivateUrl.
		FileLogger.log(dialog.tag,"getSpeechActivateId（final boolean isHandler）isHandler：" + isHandler);
		if(dialog.activateUrl == null) {//当前激活的URL为空
			dialog.appendTips("没有获取到URL，请重试");
			dialog.setButtonEnabled(true);
            dialog.sendStateText("没有获取到URL，请重试");
            FileLogger.log(dialog.tag,"没有获取到URL，请重试");//记录日志
		} else {
			new Thread(new ActivateIdPollTask(dialog, isHandler)).start();
		}
	}

	/**
	 * 设置激活ID
	 */
	public final void setActivateId()
	{
		FileLogger.log(tag,"获取语音激活ID");
        // Three outcomes: a null ID opens the Wi-Fi dialog on the UI thread, an ID containing
        // "error" is reported and cleared so it can be requested again, and any other ID is sent
        // to the camera.
        if(activateId == null){
            appendTips(getString(R.string.no_net_work_tips));
            setButtonEnabled(true);
            FileLogger.log(tag,getString(R.string.no_net_work_tips));//记录日志
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWifiDialog(ActivateSpeechActivity.this);
                }
            });

        }
        else if(activateId.contains("error")){
            appendTips(activateId);
            setButtonEnabled(true);
            sendStateText(activateId);
            FileLogger.log(tag,activateId);//记录日志
            activateId = null;
        }
        else{
            // Sending needs the camera's Wi-Fi; once it is connected, onWifiConnected calls back
            // here because activateId is still set.
            if(!wifiHelper.isConnectedTo(wifiSsid))
            {
                wifiHelper.connect(wifiSsid);
                FileLogger.log(tag,"没有连接到记录仪，开始连接..." + wifiSsid);
                appendTips("没有连接到记录仪，开始连接...");
                setButtonEnabled(false);
                return;
            }


            FileLogger.log(tag,"设置ID...");
            appendTips("设置ID...");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    // Braces are stripped and spaces are encoded as %20 rather than +, so {ab c}
                    // becomes ab c, then ab+c from URLEncoder, then ab%20c.
                    activateId = activateId.replace("{", "");
                    activateId = activateId.replace("}", "");


                    FileLogger.log(tag,"activateId " + activateId);
                    String encodedId = null;
                    try {
                        encodedId = URLEncoder.encode(activateId, "UTF-8");
                        encodedId = encodedId.replaceAll("\\+","%20");
                        appendTips("转码后的ID " + encodedId );
                        FileLogger.log(tag,"转码后的ID " + encodedId);//记录日志

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    // A return value of 0 counts as success and triggers a recheck through message
                    // 20008; any other value marks the activation as failed.
                    if (Utility.cameraDevice.getStreamProtocol().sendSpeechActivationBody(Utility.cameraDevice.deviceIp, encodedId) == 0) {
                        appendTips("设置ID成功");
                        FileLogger.log(tag,"设置ID成功");//记录日志
                        messageHandler.sendEmptyMessage(20008);

                    }
                    else {
                        activated = false;
                        appendTips("激活失败! " + activateId );
                        sendStateText("激活失败! " + activateId);
                        FileLogger.log(tag,"激活失败! " + activateId);
                    }
                    // The button is re-enabled after both success and failure.
                    setButtonEnabled(true);

                }
            }).start();
        }
	}
	
	/**
	 * These helpers only post messages, so they can be called from the worker threads.
	 */
	public final void setButtonEnabled(boolean state)
	{
		Message msg = new Message();
		msg.what = ACTIVATE_RESULT;
		msg.obj = Boolean.valueOf(state);
		messageHandler.sendMessage(msg);
	}
	
	public static void setButtonText(ActivateSpeechActivity instance, String text)
	{
		Message msg = new Message();
		msg.what = 20009;
		msg.obj = text;
		instance.messageHandler.sendMessage(msg);
	}
	
	public final void appendTips(String log)
	{


		Message msg = new Message();
		msg.what = SHOW_TIPS;
		msg.obj = log;


        messageHandler.sendMessage(msg);
	}
	
	public final void sendStateText(String text)
	{
		Message msg = new Message();
		msg.what = CHECK_ACTIVATE_FAIL;
		msg.obj = text;
		messageHandler.sendMessage(msg);
	}
	
	public static void onWifiConnected(final ActivateSpeechActivity instance) {
    	g_2.l(instance.tag,"已经连上");
        instance.appendTips("已经连上");
        FileLogger.log(instance.tag,"已经连上 ");
		// State -1 restarts the support check. State 1 fetches the URL if it is missing, or sends
		// the ID if one is held. Other states, and state 1 with a URL but no ID, do nothing.
		switch (instance.activateState) {
		case -1:
			instance.checkSpeechSupport();
            FileLogger.log(instance.tag,"准备激活。。");
			break;
		case 1:
			if (instance.activateUrl == null) {
				instance.fetchActivateUrl();
                FileLogger.log(instance.tag,"准备获取url");
			} else if (instance.activateId != null) {
				instance.setActivateId();
                FileLogger.log(instance.tag,"准备设置ID");
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public final void onDestroy()
	{
		// Dropping every pending message, including the delayed ID request, keeps the handler from
		// touching views after destruction.
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();

	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
		// The references are cleared after dismissing, so a later pause does not dismiss the same
		// dialog twice.
		if(activateDialog != null && !isFinishing()) {
			activateDialog.dismiss();
			activateDialog = null;
		}
        if(wifiDialog != null && !isFinishing()) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }
	}




}
