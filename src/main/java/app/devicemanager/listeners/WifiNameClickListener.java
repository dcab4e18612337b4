package app.devicemanager.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;

public final class WifiNameClickListener implements View.OnClickListener {
    public final DeviceScanActivity activity;

    public WifiNameClickListener(DeviceScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditText wifiInput = (EditText) activity.findViewById(R.id.edTextWifiName);
        TextView wifiText = (TextView) activity.findViewById(R.id.tvWifiNameAutoConnect);
        // Taken as typed, with no trimming; an empty name is shown and stored too.
        String wifi = wifiInput.getText().toString();
        wifiText.setText(String.format(activity.getString(R.string.search_to), wifi));
        // Saved under "wifiname_for_auto_connect".
        CameraUtils.putString(activity.getApplicationContext(), "wifiname_for_auto_connect", wifi);
    }
}
