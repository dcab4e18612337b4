/*
 * Holds a lazily created Play services lifecycle delegate plus a queue of lifecycle tasks for
 * calls that arrive before the delegate exists. runOrQueue runs a task directly or queues it,
 * merges incoming state into savedState and asks the subclass for the delegate through the shared
 * delegateListener. dropTasksFrom trims queued tasks by priority. showErrorView is a standalone
 * helper that fills a FrameLayout with Play services' availability message and, when one exists, a
 * resolution button.
 */
package app.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.col._3sl.DelegateCreatedListener;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.zac;

import java.util.LinkedList;

public abstract class LifecycleDelegate<T extends com.google.android.gms.dynamic.LifecycleDelegate> {

    public T delegate;

    public Bundle savedState;

    /**
     * Created lazily by runOrQueue, so it stays null until the first task is queued.
     */
    public LinkedList<LifecycleTask> pendingTasks;

    public final DelegateCreatedListener delegateListener = new DelegateCreatedListener(this);

    /**
     * Appends to the frame without clearing it first: a layout holding the status message and,
     * only when getErrorResolutionIntent returns an intent, a button whose clicks go to
     * IntentClickListener with that intent.
     */
    public static void showErrorView(FrameLayout frameLayout) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        Context context = frameLayout.getContext();
        int statusCode = availability.isGooglePlayServicesAvailable(context);
        // Play services' error-message helper (shrunk name zac).
        String message = zac.zac(context, statusCode);
        String buttonText = zac.zab(context, statusCode);
        LinearLayout linearLayout = new LinearLayout(frameLayout.getContext());
        linearLayout.setOrientation(1);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        frameLayout.addView(linearLayout);
        TextView textView = new TextView(frameLayout.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        textView.setText(message);
        linearLayout.addView(textView);
        Intent resolutionIntent = availability.getErrorResolutionIntent(context, statusCode, null);
        if (resolutionIntent != null) {
            Button button = new Button(context);
            button.setId(16908313);
            button.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            button.setText(buttonText);
            linearLayout.addView(button);
            button.setOnClickListener(new IntentClickListener(context, resolutionIntent));
        }
    }

    public abstract void requestDelegate(DelegateCreatedListener listener);

    // Drops queued tasks from the end while their priority is at or above the given one.
    public final void dropTasksFrom(int priority) {
        // Stops at the first tail task below the cut. With priorities [0, 1, 2, 4, 5],
        // dropTasksFrom(4) removes 5 and then 4, and leaves [0, 1, 2].
        while (!this.pendingTasks.isEmpty() && this.pendingTasks.getLast().getPriority() >= priority) {
            this.pendingTasks.removeLast();
        }
    }

    // Runs the task at once if the delegate exists, else queues it and asks for the delegate.
    public final void runOrQueue(Bundle bundle, LifecycleTask task) {
        if (this.delegate != null) {
            task.run();
            return;
        }
        if (this.pendingTasks == null) {
            this.pendingTasks = new LinkedList<>();
        }
        this.pendingTasks.add(task);
        // The first non-null bundle is cloned rather than kept, so later merges don't write into
        // the caller's bundle. Later bundles are merged in with putAll, so a repeated key takes
        // the newer value.
        if (bundle != null) {
            Bundle bundle2 = this.savedState;
            if (bundle2 == null) {
                this.savedState = (Bundle) bundle.clone();
            } else {
                bundle2.putAll(bundle);
            }
        }
        // Each queued task triggers another requestDelegate call; the subclass decides what a
        // repeat request does.
        requestDelegate(this.delegateListener);
    }
}
