package wifiselect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.taldeza.dv.aigz.R;

/**
 * Shown when an Internet request fails because the phone is on the camera network named by the
 * "SSID" argument. The confirm button posts message 20002 to the caller's handler, which opens
 * the system Wi-Fi settings so another network can be chosen.
 */
public class WifiSelectDialog extends DialogFragment {
    public Handler handler;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String ssid = args == null ? null : args.getString("SSID");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(getString(R.string.switch_network_tips, ssid == null ? "" : ssid));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (handler != null) {
                    handler.sendEmptyMessage(20002);
                }
            }
        });
        return builder.create();
    }
}
