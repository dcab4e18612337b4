/*
 * Permissions are gathered by chained permission() calls; request() reports at once when all are
 * held, otherwise it adds a headless RequestFragment that does the asking. On Android R and later
 * the fragment first opens the all-files settings screen when MANAGE_EXTERNAL_STORAGE is listed,
 * then requests the remaining runtime permissions. When the result comes, it checks every
 * permission afresh, removes itself and reports to the callback. openSettings sends the user to
 * the system screen for permissions that must be granted by hand.
 */
package permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionUtils;

/**
 * Requests permissions for an activity and reports to a PermissionCallback. All-files access
 * (MANAGE_EXTERNAL_STORAGE) is granted on its own settings screen; it is requested there.
 */
public final class PermissionUtil {

    /**
     * Used both for the settings screen and for the runtime request; the fragment ignores results
     * that carry any other code.
     */
    private static final int REQUEST_CODE = 1025;

    public final Activity activity;
    /**
     * Kept in the order added; duplicates are not removed, so they are requested and reported as
     * given.
     */
    public final ArrayList<String> permissions = new ArrayList<>();

    public PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public PermissionUtil permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * Reports at once when everything is held; otherwise asks through a headless fragment that
     * receives the result.
     */
    public void request(PermissionCallback callback) {
        String[] requested = permissions.toArray(new String[0]);
        // hasPermissions answers all-files access with isExternalStorageManager on R and later, so
        // a list whose permissions are all held never creates the fragment.
        if (PermissionUtils.hasPermissions(activity, requested)) {
            callback.onGranted(true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.requested = requested;
        fragment.callback = callback;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state; the request itself starts in the fragment's onCreate.
        activity.getFragmentManager().beginTransaction().add(fragment, "PermissionUtil").commitAllowingStateLoss();
    }

    /**
     * Opens the system screen where the user can grant the permissions by hand.
     */
    public static void openSettings(Context context, List<String> permissions) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent;
        // When all-files access is in the list on R or later, its own settings page wins;
        // otherwise the app details page is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && permissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        // NEW_TASK is needed because context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final class RequestFragment extends Fragment {
        /**
         * Plain fields set by request() before the fragment is added; they are not saved, so a
         * fragment the system recreates has them null.
         */
        String[] requested;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated by the system after the request was lost; nothing to report to.
                finish();
                return;
            }
            // Only one request can be shown at a time, so the all-files screen comes first and the
            // runtime permissions follow from onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                for (String permission : requested) {
                    if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName())), REQUEST_CODE);
                        return;
                    }
                }
            }
            requestPermissions(requested, REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // resultCode is not checked; whether access was given is read again in report().
            if (requestCode == REQUEST_CODE) {
                ArrayList<String> others = new ArrayList<>();
                for (String permission : requested) {
                    if (!Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                        others.add(permission);
                    }
                }
                // For example, a request of only MANAGE_EXTERNAL_STORAGE reports straight away;
                // with CAMERA as well, CAMERA is requested next.
                if (others.isEmpty()) {
                    report();
                } else {
                    requestPermissions(others.toArray(new String[0]), REQUEST_CODE);
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_CODE) {
                report();
            }
        }

        private void report() {
            Activity activity = getActivity();
            ArrayList<String> denied = new ArrayList<>();
            boolean permanentlyDenied = false;
            // Each permission is checked again instead of reading grantResults, so the outcome
            // also covers the all-files screen.
            for (String permission : requested) {
                if (!PermissionUtils.hasPermissions(activity, new String[]{permission})) {
                    denied.add(permission);
                    // A refused runtime permission the system no longer explains is denied for good.
                    if (!Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                            && !shouldShowRequestPermissionRationale(permission)) {
                        permanentlyDenied = true;
                    }
                }
            }
            // Held in a local because finish() clears the field before the reports are made.
            PermissionCallback result = callback;
            finish();
            // With three requested and one denied, onGranted(false) runs and then onDenied with
            // that one; with none denied only onGranted(true) runs; with all denied only onDenied
            // runs.
            if (denied.size() < requested.length) {
                result.onGranted(denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                result.onDenied(denied, permanentlyDenied);
            }
        }

        private void finish() {
            // Dropping the callback means the fragment no longer refers to the caller once it has
            // reported.
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
