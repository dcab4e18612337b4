package permissions;

import java.util.List;

/**
 * Outcome of a PermissionUtil request. onGranted runs when at least one permission was granted
 * (allGranted tells whether all were); onDenied runs when at least one was refused.
 */
public interface PermissionCallback {
    void onGranted(boolean allGranted);

    void onDenied(List<String> deniedPermissions, boolean permanentlyDenied);
}
