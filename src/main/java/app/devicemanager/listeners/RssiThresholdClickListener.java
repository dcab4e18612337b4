/*
 * Reads the RSSI threshold typed on the scan screen, shows it in the auto-connect label and stores
 * it under "rssi_value".
 */
package app.devicemanager.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;

public final class RssiThresholdClickListener implements View.OnClickListener {
    public final DeviceScanActivity activity;

    public RssiThresholdClickListener(DeviceScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditText rssiInput = (EditText) activity.findViewById(R.id.edTextRssi);
        TextView rssiText = (TextView) activity.findViewById(R.id.tvRssiAutoConnect);
        int rssiSelected;
        try {
            // Empty or non-numeric text throws here and the click is ignored, leaving both the
            // label and the stored value unchanged; a signed entry such as "-70" parses to -70 and
            // is kept as is.
            rssiSelected = Integer.parseInt(rssiInput.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        rssiText.setText(String.format(activity.getString(R.string.rssi_threshold_tips), rssiSelected));
        CameraUtils.putInt(activity.getApplicationContext(), "rssi_value", rssiSelected);
    }
}
