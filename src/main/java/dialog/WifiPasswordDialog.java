package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.taldeza.dv.aigz.R;

/**
 * Shown when the location provider is off: the phone needs location on to see the camera
 * network named by the "SSID" argument. The confirm button posts message 2 with arg1 12 to the
 * caller's handler, which opens the location settings.
 */
public class WifiPasswordDialog extends DialogFragment {
    public Handler handler;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String ssid = args == null ? null : args.getString("SSID");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(getString(R.string.location_service_tips, ssid == null ? "" : ssid));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (handler != null) {
                    handler.obtainMessage(2, 12, 0).sendToTarget();
                }
            }
        });
        return builder.create();
    }
}
