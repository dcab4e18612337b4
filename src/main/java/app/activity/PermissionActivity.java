/*
 * Activity that finishes on the back key. For permission request code 0, it passes g_2.l one of
 * two messages depending on whether every result was granted.
 */
package app.activity;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;

import com.bumptech.glide.manager.g_2;

public class PermissionActivity extends BaseActivity {

    @Override public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23) {
            int compileSdkVersion = getApplicationInfo().targetSdkVersion;
        }
    }

    /**
     * Replaces the base handler without calling super, so PermissionUtils does not see these
     * results. An empty grantResults leaves the flag true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onRequestPermissionsResult(int requestCode,
        String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            boolean permookFlag = true;
            for (int res : grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    permookFlag = false;
                    break;
                }
            }
            g_2.l("CheckPermissionActivity", permookFlag ?
                "权限操作5" : "权限操作4");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes at once and returns true, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }






}
