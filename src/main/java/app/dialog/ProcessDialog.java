/*
 * Dialog styled with ott_process_dialog whose key presses can be taken over by an optional
 * KeyListener. When a listener is set, its return value replaces the default onKeyDown handling.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.taldeza.dv.aigz.R;

public final class ProcessDialog extends Dialog {
    public interface KeyListener {
        boolean onKey(int keyCode);
    }

    /**
     * Set it before keys arrive to intercept them. While it is null, every key goes through the
     * normal Dialog handling.
     */
    public KeyListener listener;

    public ProcessDialog(Context context) {
        super(context, R.style.ott_process_dialog);
    }

    @Override // android.app.Dialog
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        KeyListener keyListener = this.listener;
        return keyListener != null ? keyListener.onKey(keyCode) : super.onKeyDown(keyCode, keyEvent);
    }
}
