/*
 * Shows a small dialog for changing the camera's Wi-Fi name, its password, or both, depending on
 * the "type" extra, with the current name and the locally saved password filled in. The apply
 * click checks the input, stores the full SSID and password in fields, and starts ModifyTask, a
 * background thread that sends them to the camera. ModifyTask then posts the camera's result code
 * to the handler, which updates the locally stored credentials and shows a toast. A registered
 * broadcast receiver closes the dialog when the camera reports a mode or event that rules out
 * changing settings.
 */
package com.selnelor.cameralib.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import androidx.activity.WarningLogLines;

import com.amap.api.col._3sl.ShareAndMessageHelper;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.Utility;

import settings.AppSettings;
import sync.SyncMessage;
import wifi.SsidPrefix;

/**
 * 修改Wifi名称和密码的Activity
 * <p>
 * 能通过输入框修改wifi名称，wifi密码
 */
public class ModifyWifiActivity extends Activity {
    public static final int DEFAULT_CODE = 0;
    public TextView wifiStartLabel, ssidLabel, wifiPwdLabel;
    public EditText ssidEdit, channelEdit;
    public Button applyButton, cancelButton;
    /**
     * Selects the mode from "modify_dv_name", "modify_name" or "modify_pwd"; the intent must carry
     * it, since switching on a null String throws NullPointerException.
     */
    public String operationType = null;
    /**
     * Kept as "_" unless the current SSID shows "-" right after the prefix; the same separator is
     * used to rebuild the new name.
     */
    public String separator = "_";
    public DeviceMessageReceiver receiver = null;
    /**
     * Set by the apply click just before ModifyTask starts, and read by that thread, so both
     * fields must be filled before start().
     */
    public String fullSsid;
    public String password;

    /**
     * One thread object per activity instance; a Java Thread can only be started once.
     */
    public ModifyTask modifyTask = new ModifyTask();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_modify_wifi);

        Intent Intent = this.getIntent();
        operationType = Intent.getStringExtra("type");

        // Reads the single character after the prefix; with a three-character prefix and SSID
        // "ABC-Cam", substring(3, 4) gives "-", so separator becomes "-".
        int start = SsidPrefix.prefix().length();
        String value = Utility.cameraDevice.streamConfig.ssid.substring(start, start + 1);
        if (value.equals("_") || value.equals("-")) {
            separator = value;
        }

        wifiStartLabel = (TextView) findViewById(R.id.txtWifiStart);
        ssidLabel = (TextView) findViewById(R.id.ssid);
        wifiPwdLabel = (TextView) findViewById(R.id.txtWifiPwd);
        ssidEdit = (EditText) findViewById(R.id.etSSID);
        channelEdit = (EditText) findViewById(R.id.etChannel);
        applyButton = (Button) findViewById(R.id.btnDialogApply);
        cancelButton = (Button) findViewById(R.id.btnDialogCancel);
        wifiStartLabel.setText(SsidPrefix.prefix() + separator);

        // Name mode hides the password row, password mode hides the name row and prefix, and the
        // combined mode shows both.
        switch (operationType) {
            case "modify_dv_name":
                break;
            case "modify_name":
                wifiPwdLabel.setVisibility(View.GONE); //隐藏密码标签
                channelEdit.setVisibility(View.GONE); //隐藏密码编辑框
                break;
            case "modify_pwd":
                ssidLabel.setVisibility(View.GONE); //隐藏SISD静态标签
                wifiStartLabel.setVisibility(View.GONE); //隐藏固定前缀
                ssidEdit.setVisibility(View.GONE); //隐藏SSID编辑框
                break;
            default:
                break;
        }

        //如果wifi名称包含分隔符,则显示旧的wifi名称和本地保存的密码
        if (Utility.cameraDevice.streamConfig.ssid.contains(separator)) {
            // Drops the prefix and the one separator character, so "ABC_Cam" fills the box with
            // "Cam".
            ssidEdit.setText(Utility.cameraDevice.streamConfig.ssid.substring(SsidPrefix.prefix().length() + 1));
            // Saved passwords are looked up by the SSID with quote characters removed.
            String wifiPWD = LocalDevicePwdManager.getInstance().getPassword(this, Utility.cameraDevice.streamConfig.ssid.replace("\"", ""));
            channelEdit.setText(wifiPWD);
            // Moves the cursor to the end of the prefilled text so typing appends.
            ssidEdit.setSelection(ssidEdit.getText().length());
            channelEdit.setSelection(channelEdit.getText().length());
        } else {
            // Without the separator, the old name cannot be split from the prefix, so both fields
            // start empty.
            WarningLogLines.appendAndWarn(new StringBuilder("wifi名不包含 _ "), Utility.cameraDevice.streamConfig.ssid, "ModifyWifiActivity");
            ssidEdit.setText("");
            channelEdit.setText("");
        }

        //点击按钮"关闭"按钮时操作
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击“应用”按钮时操作
        applyButton.setEnabled(true);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the typed part; the prefix and separator are added below for the name
                // modes.
                String ssid = ssidEdit.getText().toString().trim();
                // 更新名称
                if (operationType.equals("modify_dv_name") || operationType.equals("modify_name")) {
                    if (TextUtils.isEmpty(ssid)) {
                        handler.sendEmptyMessage(10);
                        return;
                    } else {
                        // The user edits only the part after the prefix, so the full SSID sent to
                        // the camera is rebuilt here.
                        ssid = SsidPrefix.prefix() + separator + ssid;
                        fullSsid = ssid;
                        // The limit covers the whole SSID, prefix and separator included, counted
                        // in UTF-8 bytes. A three-letter prefix, one separator and 29 typed
                        // ASCII characters give 33, which is rejected.
                        if (fullSsid.getBytes(StandardCharsets.UTF_8).length > 32) {
                            //如果ssid超过32字节直接返回
                            handler.sendEmptyMessage(6);
                            return;
                        }
                    }
                }

                // 更新密码
                if (operationType.equals("modify_dv_name") || operationType.equals("modify_pwd")) {
                    // Not trimmed, and its length is counted in characters rather than bytes; 8 to
                    // 32 characters inclusive pass.
                    password = channelEdit.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        handler.sendEmptyMessage(11);
                        return;
                    } else if (password.length() < 8) { //Wi-Fi密码不少于8个字节
                        handler.sendEmptyMessage(7);
                        return;
                    } else if (password.length() > 32) {
                        handler.sendEmptyMessage(8);
                        return;
                    }
                }

                //wifi名称没有改变且没有输入新密码
                if (ssid.equals(Utility.cameraDevice.streamConfig.ssid) && password == null) {
                    // In name-only mode password is never read, so re-entering the current name
                    // shows "no change" instead of sending it.
                    handler.sendEmptyMessage(5);
                    return;
                }

                //如果线程没有启动就启动
                if (!modifyTask.isAlive()) {
                    // Skipped while a previous run is still in progress.
                    modifyTask.start();
                }
                // The dialog closes at once, so the toast about the result appears later, once
                // ModifyTask's message reaches the handler.
                finish();
            }
        });

        // Registered once here and unregistered in onDestroy, so its lifetime matches this
        // activity.
        if (receiver == null) {
            receiver = new DeviceMessageReceiver();
            // 设置广播接收方针
            IntentFilter filter = new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
            this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public final void onDestroy() {
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * 执行某项设置动作线程(修改WIFI)
     */
    public final class ModifyTask extends Thread {
        public void run() {
            // Stays -1 if no mode matched, and the handler then reports failure.
            int result = -1;
            switch (operationType) {
                case "modify_dv_name":
                    result = Utility.cameraDevice.getStreamProtocol().setWifiNameAndKey(Utility.cameraDevice.deviceIp, fullSsid, password);
                    break;
                case "modify_name":
                    result = Utility.cameraDevice.getStreamProtocol().setWifiName(fullSsid);
                    break;
                case "modify_pwd":
                    result = Utility.cameraDevice.getStreamProtocol().setWifiKey(Utility.cameraDevice.deviceIp, password);
                    break;
            }
            // The radio is restarted only after a successful change, so the new name or password
            // takes effect.
            if (result == 0) {
                Utility.cameraDevice.getStreamProtocol().restartWifi();
            }
            // 结果码原样交给handler, 0表示成功
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = result;
            // Posted one second later with what 0 and the camera's result in arg1; the handler
            // runs on the main thread because it was created there.
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * 处理异步执行结果, 更新Ui
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The apply click sends codes 5 to 8, 10 and 11 for validation messages, and
            // ModifyTask sends 0 with the result.
            switch (msg.what) {
                case 0: //操作结果
                    if (msg.arg1 == 0) { //如果操作成功
                        g_2.l("ModifyWifiActivity", "操作成功");
                        // 更新本地保存的SSID和密码
                        String etSSID = SsidPrefix.prefix() + separator + ssidEdit.getText().toString().trim();
                        String etChannel = channelEdit.getText().toString();
                        g_2.l("ModifyWifiActivity", " etSSID " + etSSID);
                        g_2.l("ModifyWifiActivity", " etChannel " + etChannel);
                        // Drops the entry stored under the device name, then saves the password
                        // under the new full SSID.
                        LocalDevicePwdManager.getInstance().removeDevice(getApplicationContext(), Utility.cameraDevice.deviceName);
                        LocalDevicePwdManager.getInstance().savePassword(etSSID, etChannel, getApplicationContext());
                        AppSettings.showMessage(ModifyWifiActivity.this, R.string.operation_success);
                    } else {
                        AppSettings.showMessage(ModifyWifiActivity.this, R.string.operation_failed);
                    }
                    break;
                case 1:
                    AppSettings.showMessage(ModifyWifiActivity.this, R.string.ssid_error_null);
                    break;
                case 2:
                    AppSettings.showMessage(ModifyWifiActivity.this, R.string.password_error_null);
                    break;
                case 3:
                    AppSettings.showMessage(ModifyWifiActivity.this, R.string.channel_error_null);
                    break;
                case 4:
                    AppSettings.showMessage(ModifyWifiActivity.this, R.string.confirm_password_dialog);
                    break;
                case 5:
                    AppSettings.showMessage(ModifyWifiActivity.this, R.string.ssid_channel_no_change);
                    break;
                case 6:
                    AppSettings.showMessage(ModifyWifiActivity.this, R.string.ssid_greater_than_32);
                    break;
                case 7:
                    AppSettings.showMessage(ModifyWifiActivity.this, R.string.pwd_less_than_8);
                    break;
                case 8:
                    AppSettings.showMessage(ModifyWifiActivity.this, R.string.pwd_greater_than_32);
                    break;
                case 9:
                    AppSettings.showMessage(ModifyWifiActivity.this, R.string.ssid_less_than_8);
                    break;
                case 10:
                    AppSettings.showMessage(ModifyWifiActivity.this, R.string.ssid_is_not_empty);
                    break;
                case 11:
                    AppSettings.showMessage(ModifyWifiActivity.this, R.string.pwd_is_not_empty);
                    break;
                case 12: //重启应用
                    // Relaunches the app's launch activity and then kills the current process.
                    Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Process.killProcess(Process.myPid());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 收到CALLBACK时更新ui,处理与UI相关的方法在这里实现
     */
    public final class DeviceMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the camera message as a string, which is parsed into a Message
            // holding a SyncMessage.
            String stringMessage = intent.getStringExtra("data");
            Message msg = ShareAndMessageHelper.parseCameraMessage(stringMessage);//把广播内容解析成Message对象
            if (msg == null) { // 无效消息直接返回
                return;
            }

            // Only what 0 messages carry a SyncMessage, so other kinds are ignored.
            if (msg.what == 0) {
                final SyncMessage syncMessage = (SyncMessage) msg.obj;
                String mode = syncMessage.mode;
                String arg1 = syncMessage.arg1;
                String value = syncMessage.result;
                String eventid = syncMessage.eventId;
                String payload = syncMessage.payload;
                //查看广播信息
                StringBuilder log = new StringBuilder();
                log.append("SyncMsg").append("mode:").append(mode);
                log.append("arg1:").append(arg1);
                log.append("result:").append(value);
                log.append("eventid").append(eventid);
                log.append("payload:").append(payload);
                Log.i("ModifyWifiActivity", log.toString());

                // Playback, UVC and USB storage modes, or a power-off event, close the dialog;
                // only playback shows a toast first.
                if ("PLAYBACK".equals(mode) || "STATEMNG_POWEROFF".equals(eventid)
                        || "UVC".equals(mode) || "USB_STORAGE".equals(mode)) {
                    if ("PLAYBACK".equals(mode)) {//退出当前设置界面
                        AppSettings.showMessage(ModifyWifiActivity.this, R.string.playback_mode_no_live_play);
                    }
                    finish();
                } else {
                    // An emergency recording start, or a motion state change with arg1 "1", also
                    // closes the dialog.
                    if ("STATEMNG_EMR_BEGIN".equals(eventid)
                            || ("MD_MOTIONSTATE_CHANGE".equals(eventid)
                            && "1".equals(arg1))
                    ) {
                        finish();
                    }
                    if ("STATEMNG_SETTING".equals(eventid)) {
                        "WIFI_AP".equals(arg1);
                    }
                }
            }
        }
    }
}
