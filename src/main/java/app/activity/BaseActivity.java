/*
 * Shared base for the app's screens. On create it hides the title bar, pushes itself onto
 * ActivityStack and registers a ScreenReceiver for screen on, screen off and system-dialog close
 * broadcasts; on destroy it undoes both. Each resume sets resumed and starts MessageService, and
 * each pause clears the flag. It also checks and requests permissions through PermissionUtils and
 * shows ConfirmDialog instances.
 */
package app.activity;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.SettingItemsAndLog;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.taldeza.dv.service.MessageService;

import dialog.ConfirmDialog;

import java.util.Stack;

import permission.PermissionUtils;

import receiver.ScreenReceiver;

public class BaseActivity extends ScaledActivity implements PermissionUtils.PermissionCallback {

    public String logTag = "BaseActivity";

    public ScreenReceiver screenReceiver;

    /**
     * Both PermissionCallback methods are empty, so a grant or denial does nothing unless a
     * subclass overrides them.
     */
    @Override public void onPermissionDenied() {

    }

    @Override public void onPermissionGranted(int requestCode) {

    }

    /**
     * If PermissionUtils.hasPermissions rejects the array, the permissions are requested and false
     * returns at once, so the outcome arrives later through onRequestPermissionsResult. Otherwise
     * each entry goes to g_2.l when it is WRITE_EXTERNAL_STORAGE and to
     * SettingItemsAndLog.logConcat when not, and true is returned.
     */
    public final boolean checkPermissions(final String[] permissions) {
        if (!PermissionUtils.hasPermissions(this, permissions)) {
            PermissionUtils.requestPermissions(this,
                    getString(R.string.missing_permission), permissions);
            return false;
        } else {
            for (String p : permissions) {
                if (p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    g_2.l(logTag, "isHaveWritePerission = true");
                } else {
                    SettingItemsAndLog.logConcat("not WRITE_EXTERNAL_STORAGE ", p, logTag);
                }
            }
            return true;
        }
    }

    /**
     * Each show method overwrites this field, so dismissDialog reaches only the latest dialog.
     */
    public ConfirmDialog dialog;

    /**
     * Type 1 dialog where only the confirm button gets a listener; the cancel listener is set to
     * null.
     */
    public final void showConfirmDialog(String title, String message, String okStr, String cancelStr,
                                     View.OnClickListener listener) {
        dialog = ConfirmDialog.newInstance(title, message, okStr, cancelStr);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        dialog.confirmListener = listener;
        dialog.cancelListener = null;
        dialog.type = 1;
        dialog.show(getFragmentManager(), null);

    }

    /**
     * Button labels are null, and messageId is stored as the dialog's type.
     */
    public final void showMessageDialog(String title, String message,int messageId) {
        dialog = ConfirmDialog.newInstance(title, message, null, null);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        dialog.type = messageId;
        dialog.show(getFragmentManager(), null);
    }

    public final void dismissDialog() {
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * The title feature is requested before super.onCreate because window features must be
     * requested before any content is set. The receiver is given an empty ScreenListener.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // activity入栈
        ActivityStack manager = ActivityStack.getInstance();
        if (manager.activities == null) {
            manager.activities = new Stack<>();
        }
        g_2.l("ActivityManager",
                android.support.v4.media.LogMessages.startMessage("添加的activity ").append(getClass()).toString());
        manager.activities.push(this);

        screenReceiver = new ScreenReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);
        screenReceiver.listener = new ScreenReceiver.ScreenListener() {};
    }

    public void startMessageService() {
        // On API 26 and above, a background app may not start a service with startService, so
        // startForegroundService is used there. This runs on every resume.
        if (Build.VERSION.SDK_INT < 26) {
            // Android version is lesser than 8.0
            getApplicationContext().startService(new Intent(getApplicationContext(), MessageService.class));
        } else {
            // Android version is 8.0 or greater
            getApplicationContext().startForegroundService(new Intent(getApplicationContext(), MessageService.class));

        }

    }

    /**
     * The activity leaves the shared stack first. The receiver field is then nulled, so a later
     * call cannot unregister it twice.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        ActivityStack manager = ActivityStack.getInstance();
        if (manager.activities != null) {
            manager.activities.remove(this);
        }
        if (null != screenReceiver) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to PermissionUtils with this activity as the PermissionCallback.
        PermissionUtils.handlePermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * True between onResume and onPause; public and not read anywhere in this class.
     */
    public boolean resumed = false;

    @Override
    public void onResume() {
        super.onResume();
         resumed = true;
         startMessageService();
    }
}
