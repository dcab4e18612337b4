/*
 * Click listener that dismisses the Dialog it was built with, so any view can close that dialog
 * when tapped.
 */
package com.taldeza.dv.activitys.devsettings;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

}
