package callback;

import com.prirolix.banner.listener.OnPageChangeListener;

/** What the home screen hears: permission steps, a device chosen, and the banner's page. */
public interface PermissionCallback extends OnPageChangeListener {
    void onPermissionsRequested();

    void onPermissionsGranted();

    void onMissingPermission();

    void onDeviceSelected(int position);
}
