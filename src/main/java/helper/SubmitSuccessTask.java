package helper;

import android.widget.Toast;

import com.taldeza.dv.activitys.feedback.FeedbackSubmitActivity;

/** Runs on the UI thread once the feedback was accepted: closes the loading dialog, says so and closes the screen. */
public final class SubmitSuccessTask implements Runnable {
    public final FeedbackSubmitActivity activity;

    public SubmitSuccessTask(FeedbackSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LoadingDialogHelper.dismiss();
        Toast.makeText(activity.getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
