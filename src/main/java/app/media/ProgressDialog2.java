/*
 * A dialog in the R.style.Dialog theme showing the progress alert layout. It is built through the
 * nested Builder: pass a context, set the title and message fields, then call build. build
 * inflates the layout, finds the two text views and fills them, and returns the dialog without
 * showing it.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.taldeza.dv.aigz.R;

public final class ProgressDialog2 extends Dialog {
    public TextView messageView;
    public TextView titleView;

    public static final class Builder {
        public Context context;
        public String message;
        public String title;

        public final ProgressDialog2 build() {
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            ProgressDialog2 dialog = new ProgressDialog2(this.context);
            dialog.setContentView(layoutInflater.inflate(R.layout.aigz_alertdialog_progress, null));
            String title = this.title;
            // The lookups go through the window after setContentView; if an id is missing from the
            // layout, the view stays null and its text is skipped.
            if (dialog.titleView == null) {
                dialog.titleView = (TextView) dialog.getWindow().findViewById(R.id.tvDialogTitle01);
            }
            TextView titleView = dialog.titleView;
            if (titleView != null) {
                titleView.setText(title);
            }
            String message = this.message;
            if (dialog.messageView == null) {
                dialog.messageView = (TextView) dialog.getWindow().findViewById(R.id.tvDialogMessage01);
            }
            TextView messageView = dialog.messageView;
            if (messageView != null) {
                messageView.setText(message);
            }
            return dialog;
        }

        public Builder(Context context) {
            this.context = context;
        }
    }

    public ProgressDialog2(Context context) {
        super(context, R.style.Dialog);
    }
}
