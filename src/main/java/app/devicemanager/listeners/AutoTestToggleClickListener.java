/*
 * Toggles the auto-test panel of the device scan screen on each click, looking the panel up again
 * every time.
 */
package app.devicemanager.listeners;

import android.view.View;
import android.widget.LinearLayout;

import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.aigz.R;

public final class AutoTestToggleClickListener implements View.OnClickListener {
    public final DeviceScanActivity activity;

    public AutoTestToggleClickListener(DeviceScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        View layout = (LinearLayout) activity.findViewById(R.id.layoutAutoTest);
        // Only GONE becomes VISIBLE; a panel that is INVISIBLE counts as shown and is set to GONE.
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
