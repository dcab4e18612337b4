package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * A title, a message and up to two buttons: the cancel button (third argument of newInstance)
 * and the confirm button (fourth argument). A null button text leaves that button out; both
 * null give a plain message dialog. Either button closes the dialog after its listener runs.
 */
public class ConfirmDialog extends DialogFragment {
    /** Told when the confirm (fourth-argument) button is pressed. */
    public View.OnClickListener confirmListener;
    /** Told when the cancel (third-argument) button is pressed. */
    public View.OnClickListener cancelListener;
    /** What the dialog is for; the caller's listeners read it back. */
    public int type;

    public static ConfirmDialog newInstance(String title, String message, String cancelText, String okText) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("cancel", cancelText);
        args.putString("ok", okText);
        dialog.setArguments(args);
        return dialog;
    }

    public static ConfirmDialog create(String title, String message, String cancelText, String okText) {
        return newInstance(title, message, cancelText, okText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        builder.setTitle(args.getString("title"));
        builder.setMessage(args.getString("message"));
        String cancelText = args.getString("cancel");
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelListener != null) {
                        cancelListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }
            });
        }
        String okText = args.getString("ok");
        if (okText != null) {
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (confirmListener != null) {
                        confirmListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }
            });
        }
        return builder.create();
    }
}
