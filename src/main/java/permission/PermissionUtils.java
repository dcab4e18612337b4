package permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permission checks and requests. Results come back through the activity's
 * onRequestPermissionsResult, which hands them to handlePermissionsResult.
 */
public final class PermissionUtils {

    /** Request code of every request made here (PermissionActivity handles code 0). */
    private static final int REQUEST_CODE = 0;

    public interface PermissionCallback {
        void onPermissionDenied();

        void onPermissionGranted(int requestCode);
    }

    /**
     * True when every permission is held. All-files access is not a runtime permission, so it is
     * answered by Environment.isExternalStorageManager().
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the permissions not held yet. When the system asks for an explanation and a
     * rationale is given, it is shown first and the request follows its OK button.
     */
    public static void requestPermissions(final Activity activity, String rationale, String[] permissions) {
        final ArrayList<String> missing = new ArrayList<>();
        boolean explain = false;
        boolean allFiles = false;
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    allFiles = true;
                    continue;
                }
                missing.add(permission);
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (allFiles) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
        if (missing.isEmpty()) {
            return;
        }
        final String[] request = missing.toArray(new String[0]);
        if (explain && rationale != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
        }
    }

    /**
     * Granted only when the result is non-empty and every entry is granted.
     */
    public static void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                               PermissionCallback callback) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            callback.onPermissionGranted(requestCode);
        } else {
            callback.onPermissionDenied();
        }
    }
}
