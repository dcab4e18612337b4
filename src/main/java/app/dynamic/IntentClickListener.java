/*
 * Starts the stored intent from the stored context when the view is clicked; if no activity can
 * handle it, the failure is only logged.
 */
package app.dynamic;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * The button of LifecycleDelegate's error view: starts the Play services resolution intent.
 */
public final class IntentClickListener implements View.OnClickListener {
    private final Context context;
    private final Intent intent;

    public IntentClickListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        try {
            // Any exception other than ActivityNotFoundException reaches the click dispatcher
            // uncaught.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("LifecycleDelegate", "Failed to start resolution intent", e);
        }
    }
}
