package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

/**
 * The "go to the system settings" prompt: a message with a cancel button and a confirm button
 * (either text may be null to leave the button out). The confirm button posts message 2 with
 * arg1 11 to the caller's handler, which opens the Wi-Fi settings (or, on the upgrade screens,
 * finishes); the cancel button only closes the dialog.
 */
public class ActivateDialog extends DialogFragment {
    public Handler handler;

    public static ActivateDialog newInstance(String message, String cancelText, String okText) {
        ActivateDialog dialog = new ActivateDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("cancel", cancelText);
        args.putString("ok", okText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        builder.setMessage(args.getString("message"));
        if (args.getString("cancel") != null) {
            builder.setNegativeButton(args.getString("cancel"), null);
        }
        if (args.getString("ok") != null) {
            builder.setPositiveButton(args.getString("ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (handler != null) {
                        handler.obtainMessage(2, 11, 0).sendToTarget();
                    }
                }
            });
        }
        return builder.create();
    }
}
