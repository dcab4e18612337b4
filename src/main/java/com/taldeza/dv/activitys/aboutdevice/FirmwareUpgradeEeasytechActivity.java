/*
 * Uploads a firmware image from the phone to a connected camera over the camera's Wi-Fi network
 * and reports the outcome on screen. onCreate reads the file path from the intent and starts
 * checkWifiAndUpload at once; the button only retries it. After an SSID check, a background thread
 * validates the saved firmware record, copies the file to a name starting with otafirmware, and
 * uploads that copy over HTTP. The worker never touches views: it writes statusMessage and posts
 * codes to UpgradeHandler, which applies them on the main thread (10 shows text, 20 shows the
 * finish dialog, 30 re-judges an early failure, 2 closes everything).
 */
package com.taldeza.dv.activitys.aboutdevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.CloseUtils;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;

import dialog.ActivateDialog;
import logging.FileLogger;
import server.ServerHelper;
import app.activity.ActivityStack;
import app.activity.BaseActivity;
import guard.ActivityGuard;
import http.HttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import device.Styleables;

@SuppressLint("HandlerLeak")
public class FirmwareUpgradeEeasytechActivity extends BaseActivity {
	public static final int defaultCode = 0;
	/**
	 * Built on the main thread in onCreate, so the worker thread and the dialog given this handler
	 * reach the UI only through it.
	 */
	public FirmwareUpgradeEeasytechActivity.UpgradeHandler handler;

	public Button uploadButton;

	public TextView msgView;
	public String logTag = "DevOtaHttp";

	/**
	 * Set when the worker thread begins; success messages print the elapsed whole seconds since
	 * this time.
	 */
	public long uploadStartTime = -1;
	/**
	 * Path from the "localDevPath" intent extra; this file, not the saved record, is what gets
	 * copied and uploaded.
	 */
	public String localFilePath = null;

	/**
	 * Shared between the worker thread and the handler: the worker assigns it just before sending
	 * code 10, and case 10 displays whatever it holds.
	 */
	public String statusMessage = null;
	public ProgressBar progressBar;

	/**
	 * Window measured from requestStartMillis: an upload IOException within 55 s is re-judged 30 s
	 * later instead of reported, e.g. failing at 20 s defers, failing at 60 s reports at once.
	 */
	public long uploadTimeoutMs = 55000;
	/**
	 * Stamped on the main thread before the worker starts, so it can be slightly earlier than
	 * uploadStartTime.
	 */
	public long requestStartMillis = -1;

	public WifiManager wifiManager;
	/**
	 * Set true only by case 30 when the phone has left the device network; case 20 then appends
	 * "!" to the dialog text.
	 */
	public boolean upgradeSucceeded = false;

	/**
	 * Dialog created by case 20; onPause dismisses it.
	 */
	public ActivateDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FileLogger.write(logTag, "进入了亿智固件升级界面", "logUrl.txt");
		Intent intent = getIntent();
		localFilePath = (String) intent.getStringExtra("localDevPath");
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		setContentView(R.layout.activity_dev_upgrade_http);

		// Must exist before checkWifiAndUpload runs, because the worker posts every result to it.
		handler = new FirmwareUpgradeEeasytechActivity.UpgradeHandler(this);
		uploadButton = (Button) findViewById(R.id.upload);
		msgView = (TextView) findViewById(R.id.msg);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkWifiAndUpload();
			}
		});
		// The upload starts as soon as the screen opens, without waiting for a click.
		checkWifiAndUpload();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissal is skipped while the activity is finishing; clearing the field lets a later
		// case 20 store a fresh dialog.
		if (dialog != null && !isFinishing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void checkWifiAndUpload() {
		// getSSID can come back wrapped in quotes, which is why it is normalized before the device
		// check.
		String name = this.wifiManager.getConnectionInfo().getSSID();
		// The platform wraps the SSID in double quotes; the prefix check needs it without them.
		if (!SsidUtils.isDeviceSsid(SsidUtils.normalize(name))) {
			// The raw SSID is shown, and the button stays disabled, so a wrong network ends the
			// flow until the screen is reopened.
			statusMessage = getString(R.string.not_my_dev) + " " + name;
			msgView.setText(statusMessage);
			uploadButton.setEnabled(false);
			progressBar.setVisibility(View.GONE);
			return;
		}
		requestStartMillis = System.currentTimeMillis();
		statusMessage = this.getString(R.string.dev_upgrade_tips);
		msgView.setText(statusMessage);
		// The button stays disabled for the whole upload; only a code 10 message enables it again.
		uploadButton.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			public void run() {
				FileLogger.write(FirmwareUpgradeEeasytechActivity.this.logTag, "开始上传 ", "logDevUpgrade.txt");
				uploadStartTime = System.currentTimeMillis();
				// The record is split on "&": field 1 must parse as an int, and field 3 exists
				// only when there are more than three fields; with "a&5&b" the path is empty and
				// the flow stops with download_path_empty.
				String localUpgradeFilePath = CameraUtils.getFirmwareInfo(getApplicationContext());
				boolean hasLocalFile = false;
				if (TextUtils.isEmpty(localUpgradeFilePath)) {
					FileLogger.write(FirmwareUpgradeEeasytechActivity.this.logTag, "固件升级 " + "本地下载固件信息为空",
							"logDevUpgrade.txt");
				} else {

					String firmwareVersion = localUpgradeFilePath.split("&")[0];
					int currentVersionCode = Integer.parseInt(localUpgradeFilePath.split("&")[1]);
					String url = localUpgradeFilePath.split("&")[2];
					String savePath = "";
					String firmwareName = "";
					if (localUpgradeFilePath.split("&", -1).length > 3) {
						savePath = localUpgradeFilePath.split("&")[3];
						firmwareName = localUpgradeFilePath.split("&", -1)[4];
					}
					ServerHelper.init(FirmwareUpgradeEeasytechActivity.this);
					if (TextUtils.isEmpty(savePath)) {
						statusMessage = getString(R.string.download_path_empty);
						handler.sendEmptyMessage(10);
						hasLocalFile = false;
					} else {
						// Existence is checked on the intent's path, not on the path held in the
						// record.
						if (new File(FirmwareUpgradeEeasytechActivity.this.localFilePath).exists()) {
							hasLocalFile = true;
						} else {
							statusMessage = getString(R.string.file_does_not_exist) + " " + localFilePath;
							handler.sendEmptyMessage(10);
							hasLocalFile = false;
						}
					}
				}
				// With an empty record the message becomes file_does_not_exist plus the path;
				// otherwise the message chosen above is kept and shown again.
				if (hasLocalFile == false) {
					if (TextUtils.isEmpty(localUpgradeFilePath)) {
						statusMessage = getString(R.string.file_does_not_exist) + localFilePath;
					}
					com.bumptech.glide.manager.g_2.n(FirmwareUpgradeEeasytechActivity.this.logTag, statusMessage);
					handler.sendEmptyMessage(10);
					FileLogger.write(FirmwareUpgradeEeasytechActivity.this.logTag, "固件文件不存在 " + localFilePath,
							"logDevUpgrade.txt");
					return;
				}

				//先把固件复制为 otafirmware，再上传复制出的文件
				String newPath = localFilePath.replace(FileUtils.getFileNameWithoutExtension(localFilePath), "otafirmware");
				File oldFile = new File(localFilePath);
				File newFile = new File(newPath);
				boolean isSuccess;
				// Each of these three checks ends with isSuccess false and a log entry, and no
				// copy is attempted.
				if (!oldFile.exists()) {
					com.bumptech.glide.manager.g_2.l("FileOper", "复制失败 fromFile 不存在 " + oldFile.getAbsolutePath());
					isSuccess = false;
				} else if (!oldFile.isFile()) {
					com.bumptech.glide.manager.g_2.l("FileOper", "复制失败 fromFile 不是文件 " + oldFile.getAbsolutePath());
					isSuccess = false;
				} else if (!oldFile.canRead()) {
					com.bumptech.glide.manager.g_2.l("FileOper", "复制失败 fromFile 不能读 " + oldFile.getAbsolutePath());
					isSuccess = false;
				} else {
					if (!newFile.getParentFile().exists()) {
						newFile.getParentFile().mkdirs();
					}
					// Any copy left from an earlier attempt is deleted before writing.
					if (newFile.exists()) {
						newFile.delete();
					}
					FileInputStream in = null;
					FileOutputStream out = null;
					try {
						in = new FileInputStream(oldFile);
						out = new FileOutputStream(newFile);
						byte[] buffer = new byte[1024];
						int read;
						// Copies in 1 KB chunks until read signals end of stream; the buffer is
						// never empty, so a 0 return cannot end the loop early.
						while ((read = in.read(buffer)) > 0) {
							out.write(buffer, 0, read);
						}
						in.close();
						out.close();
						isSuccess = true;
					} catch (IOException e) {
						e.printStackTrace();
						com.bumptech.glide.manager.g_2.n("FileOper", "复制失败 异常 " + e.getMessage());
						isSuccess = false;
					} finally {
						// Closes both streams on the exception path as well, ignoring close
						// errors.
						CloseUtils.closeIOQuietly(in, out);
					}
				}
				FileLogger.write(FirmwareUpgradeEeasytechActivity.this.logTag, "复制 " + isSuccess + " newPath " + newPath + " file " + oldFile.length(),
						"logDevUpgrade.txt");
				if (!isSuccess) {
					FileLogger.write(FirmwareUpgradeEeasytechActivity.this.logTag, "复制失败 " + localFilePath,
							"logDevUpgrade.txt");
					statusMessage = getString(R.string.copy_failed) + " " + localFilePath;
					handler.sendEmptyMessage(10);
					return;
				}
				try {
					File upgradeFile = new File(newPath);
					String url="";

					// The device attribute picks the upload path; the card path ends with the
					// copy's byte size (a 4194304-byte file gives .../card/4194304), the other
					// ends with 8*1024*1024 = 8388608.
					if (Styleables.usesCardPath(Utility.cameraDevice.deviceAttr)) {
						String sizeCode = "" + upgradeFile.length();
						url = "http://192.168.169.1/upload/mnt/card/"+sizeCode;
					}else {
						url = "http://192.168.169.1/upload/mnt/sdcard/"+8*1024*1024;
					}
					String response = HttpClient.uploadFile(url, upgradeFile);
					FileLogger.write(FirmwareUpgradeEeasytechActivity.this.logTag, "Url " + url, "logDevUpgrade.txt");


					// Any response containing "OK" counts as success; code 10 shows the text
					// first, then code 20 opens the dialog and leaves the button disabled.
					if (response!=null && response.contains("OK")) {
						statusMessage = getString(R.string.upload_success) + " " + response + getString(R.string.time)
								+ (System.currentTimeMillis() - uploadStartTime) / 1000 + getString(R.string.seconds);
						FileLogger.write(FirmwareUpgradeEeasytechActivity.this.logTag, statusMessage, "logUrl.txt");
						handler.sendEmptyMessage(10);
						upgradeSucceeded = false;
						handler.sendEmptyMessage(20);
					} else {
						statusMessage = getString(R.string.upload_failed) + " " + response;
						// Substring checks refine the failure text, e.g. "Connection reset by
						// peer" matches both words and becomes connection_reset.
						if (response != null && response.toString().toLowerCase().contains("timeout")) {
							statusMessage = getString(R.string.time_out) + " " + response;

						} else if (response != null && response.toLowerCase().contains("connection")
								&& (response.toLowerCase().contains("reset"))) {

							statusMessage = getString(R.string.connection_reset) + " " + response;

						}
						handler.sendEmptyMessage(10);

					}
					FileLogger.write(FirmwareUpgradeEeasytechActivity.this.logTag, statusMessage, "logDevUpgrade.txt");
				} catch (IOException e) {
					statusMessage = getString(R.string.upload_failed) + " " + e;
					FileLogger.write(FirmwareUpgradeEeasytechActivity.this.logTag, "异常:" + statusMessage, "logDevUpgrade.txt");

					// An exception early in the window may be the device dropping the link
					// mid-transfer, so no message is shown yet and case 30 decides later.
					if (System.currentTimeMillis() - requestStartMillis < uploadTimeoutMs) {
						Message msg = new Message();
						msg.what = 30;
						// The exception text rides along so case 30 can include it in a timeout
						// message.
						msg.obj=e.toString();
						// During the 30 s wait the button stays disabled and the progress bar
						// visible, since no code 10 is sent.
						handler.sendMessageDelayed(msg, 30000);
						FileLogger.write(FirmwareUpgradeEeasytechActivity.this.logTag,
								"小于超时时间 " + uploadTimeoutMs + " 30秒后再判断真超时还是成功", "logDevUpgrade.txt");
						return;
					}

					// After the window, the exception text picks the wording: "timeout" gives
					// time_out, "connection" with "reset" gives connection_reset, anything else
					// keeps upload_failed.
					if (e.toString().toLowerCase().contains("timeout")) {
						FileLogger.write(FirmwareUpgradeEeasytechActivity.this.logTag, "异常：超时 ", "logDevUpgrade.txt");
						statusMessage = getString(R.string.time_out) + " " + e;
					} else if (e.toString().toLowerCase().contains("connection")
							&& (e.toString().toLowerCase().contains("reset"))) {

						statusMessage = getString(R.string.connection_reset) + " " + e;
						FileLogger.write(FirmwareUpgradeEeasytechActivity.this.logTag, "异常：连接重置 ", "logDevUpgrade.txt");
					}

					handler.sendEmptyMessage(10);
					com.bumptech.glide.manager.g_2.n(FirmwareUpgradeEeasytechActivity.this.logTag,
							statusMessage);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Holds the activity weakly so a delayed code 30 message does not keep a closed screen alive;
	 * messages are dropped once it is collected.
	 */
	public static final class UpgradeHandler extends Handler {
		public final WeakReference<FirmwareUpgradeEeasytechActivity> activityRef;

		public UpgradeHandler(FirmwareUpgradeEeasytechActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			FirmwareUpgradeEeasytechActivity devUpgradeEasytechActivity = (FirmwareUpgradeEeasytechActivity) this.activityRef
					.get();
			if (devUpgradeEasytechActivity == null)
				return;
			switch (message.what) {

				case 2: {
					// Finishes every activity tracked by the stack, then this one explicitly.
					ActivityStack.getInstance().finishAll();
					devUpgradeEasytechActivity.finish();
					break;
				}
				case 10: {
					devUpgradeEasytechActivity.msgView.setText(devUpgradeEasytechActivity.statusMessage);
					// Re-enables the button so the user can retry; for success, code 20 follows
					// and disables it again.
					devUpgradeEasytechActivity.uploadButton.setEnabled(true);

					break;
				}
				//根据WiFi断开确定超时
				case 30: {
					WifiInfo wifiInfo = devUpgradeEasytechActivity.wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						String currName = wifiInfo.getSSID();
						if (!SsidUtils.isDeviceSsid(SsidUtils.normalize(currName))) {
							devUpgradeEasytechActivity.upgradeSucceeded = true;
							devUpgradeEasytechActivity.statusMessage = devUpgradeEasytechActivity
									.getString(R.string.upload_success) + "! " + devUpgradeEasytechActivity
									.getString(R.string.time)
									+ (System.currentTimeMillis() - devUpgradeEasytechActivity.uploadStartTime) / 1000
									+ devUpgradeEasytechActivity.getString(R.string.seconds);
							FileLogger.write(devUpgradeEasytechActivity.logTag,
									devUpgradeEasytechActivity.statusMessage, "logUrl.txt");
							// These two codes are queued and run after this message returns, in
							// order: text first, then the dialog.
							devUpgradeEasytechActivity.handler.sendEmptyMessage(10);
							devUpgradeEasytechActivity.handler.sendEmptyMessage(20);
							return;
						} else {
							devUpgradeEasytechActivity.statusMessage = devUpgradeEasytechActivity
									.getString(R.string.time_out)+" "+(String)message.obj;
						}
					} else {
						devUpgradeEasytechActivity.statusMessage = devUpgradeEasytechActivity
								.getString(R.string.time_out)+" "+(String)message.obj;
					}
					devUpgradeEasytechActivity.handler.sendEmptyMessage(10);
					return;
				}
				case 20: {
					// Stores the current time in whole seconds since the epoch, cast to int, under
					// this key.
					CameraUtils.putInt(devUpgradeEasytechActivity, "dev_upgrade_start_time_1",
							(int) (System.currentTimeMillis() / 1000));
					String content = devUpgradeEasytechActivity.getString(R.string.dev_upgrade_tips_content)
							+ (devUpgradeEasytechActivity.upgradeSucceeded ? "!" : "");
					String buttonText = devUpgradeEasytechActivity.getString(R.string.i_know);
					// 仅在当前界面位于前台时弹出提示框
					if (ActivityGuard.isOnTop(devUpgradeEasytechActivity, devUpgradeEasytechActivity.getClass().getName())) {
						ActivateDialog upgradeDialog = ActivateDialog.newInstance(content, null, buttonText);
						devUpgradeEasytechActivity.dialog = upgradeDialog;
						// The dialog posts through this same handler, so its messages arrive in
						// this switch.
						upgradeDialog.handler = devUpgradeEasytechActivity.handler;
						upgradeDialog.show(devUpgradeEasytechActivity.getFragmentManager(), null);
					}
					devUpgradeEasytechActivity.uploadButton.setEnabled(false);
					break;
				}
				// Unknown codes return before the progress bar is hidden.
				default:
					return;
			}

			// Reached after codes 2, 10 and 20; code 30 returns early but its follow-up code 10
			// hides the bar.
			devUpgradeEasytechActivity.progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
