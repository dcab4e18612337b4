/*
 * Receives the result of the album screen's storage permission request. A denial shows a toast,
 * and a permanent denial also opens settings for the denied permissions. A full grant runs the
 * save helper on the activity.
 */
package app.album;

import android.widget.Toast;

import permissions.PermissionCallback;
import permissions.PermissionUtil;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.album.AlbumActvity;

import java.util.List;

public final class AlbumPermissionCallback implements PermissionCallback {
    public final AlbumActvity activity;

    public AlbumPermissionCallback(AlbumActvity activity) {
        this.activity = activity;
    }

    @Override
    public void onDenied(List<String> deniedPermissions, boolean isDeniedForever) {
        if (isDeniedForever) {
            Toast.makeText(activity.getApplicationContext(), "被永久拒绝授权，请手动授予存储权限", Toast.LENGTH_LONG).show();
            // After a permanent denial, the denied list goes to the settings opener so the user
            // can grant those permissions by hand.
            PermissionUtil.openSettings(activity.getApplicationContext(), deniedPermissions);
        } else {
            Toast.makeText(activity.getApplicationContext(), "获取存储权限失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGranted(boolean allGranted) {
        // A partial grant only warns the user; doOperate runs only when allGranted is true.
        if (!allGranted) {
            Toast.makeText(activity.getApplicationContext(), "获取部分权限成功，但部分权限未正常授予", Toast.LENGTH_LONG).show();
        } else {
            g_2.l("AlbumActvity", "保存到手机 doOperate() 准备");
            activity.saveHelper.doOperate(activity);
        }
    }
}
