package helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.taldeza.dv.activitys.feedback.FeedbackActivity;

import permission.PermissionUtils;

/**
 * The feedback screen's top bar is shown while the file permission is missing; a tap asks for
 * it. From Android 11 on, all-files access is granted in the system settings page for the app.
 */
public final class TopBarClickListener implements View.OnClickListener {
    public final FeedbackActivity activity;

    public TopBarClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } else {
            PermissionUtils.requestPermissions(activity, null, activity.readPermissions);
        }
    }
}
