/*
 * Closes the file-info activity given at construction when the view it is set on is clicked.
 */
package app.media;

import android.view.View;

import com.selnelor.cameralib.ui.dialog.FileInfoActivity;

public final class FinishClickListener implements View.OnClickListener {
    public final FileInfoActivity activity;

    public FinishClickListener(FileInfoActivity fileInfoActivity) {
        this.activity = fileInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
