/*
 * Handles a storage menu click. Operate mode 7 only closes the popup, a storage tag other than
 * emmc_internal_storage warns and closes it, and only the emmc tag goes on to menuCopy.
 */
package app.album;

import android.view.View;

import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.aigz.R;

import settings.AppSettings;

public final class AlbumStorageDialogClickListener implements View.OnClickListener {
    public final AlbumActvity activity;

    public AlbumStorageDialogClickListener(AlbumActvity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The mode test comes first, so in mode 7 the storage tag is never examined.
        if (activity.operateMode == 7) {
            activity.menuPopup.dismiss();
        } else if (!activity.currentStorageTag.equals("emmc_internal_storage")) {
            AppSettings.showToast(activity.getApplicationContext(), R.string.current_select_not_emmc);
            activity.menuPopup.dismiss();
        } else {
            AlbumActvity.menuCopy(activity);
        }
    }
}
