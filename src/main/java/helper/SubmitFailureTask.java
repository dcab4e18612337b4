package helper;

import android.widget.Toast;

import com.taldeza.dv.activitys.feedback.FeedbackSubmitActivity;

/** Runs on the UI thread when the server gave an empty answer: closes the loading dialog and says so; the text stays for a retry. */
public final class SubmitFailureTask implements Runnable {
    public final FeedbackSubmitActivity activity;

    public SubmitFailureTask(FeedbackSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LoadingDialogHelper.dismiss();
        Toast.makeText(activity.getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
    }
}
