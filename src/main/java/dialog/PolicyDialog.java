/*
 * Builds the privacy-consent dialog in code instead of from a layout. onCreateDialog puts two
 * underlined text links in a vertical LinearLayout and sets it as the dialog body. The two buttons
 * take their texts from the arguments given to newInstance. Each of the four actions goes through
 * the matching public listener field, which the caller fills after creating the dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.dv.aigz.R;

/**
 * The privacy-consent dialog: a title, two links (user agreement, privacy policy) and two
 * buttons (cancel text, agree text, as passed to newInstance). The links leave the dialog open;
 * the buttons close it after their listener runs.
 */
public class PolicyDialog extends DialogFragment {
    /**
     * Any of these four may be left null; each click handler checks for null before calling it.
     */
    public View.OnClickListener onCancelClick;
    public View.OnClickListener onAgreeClick;
    public View.OnClickListener onUserAgreementClick;
    public View.OnClickListener onPrivacyPolicyClick;

    public static PolicyDialog newInstance(String title, String cancelText, String agreeText) {
        PolicyDialog dialog = new PolicyDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("cancel", cancelText);
        args.putString("agree", agreeText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // 16 dp turned into pixels: at density 2.0 this is 32 px, used on the left, right and top
        // of the link block.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout links = new LinearLayout(getActivity());
        links.setOrientation(LinearLayout.VERTICAL);
        links.setPadding(padding, padding, padding, 0);
        // The user agreement link comes first and the privacy policy second; each goes through its
        // own field.
        links.addView(link(R.string.agreementContent1, padding, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onUserAgreementClick != null) {
                    onUserAgreementClick.onClick(view);
                }
            }
        }));
        links.addView(link(R.string.agreementContent3, padding, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onPrivacyPolicyClick != null) {
                    onPrivacyPolicyClick.onClick(view);
                }
            }
        }));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        builder.setTitle(args.getString("title"));
        builder.setView(links);
        // The button listeners pass on the dialog's own Button view, so the caller gets a real
        // View the way it would from a normal click.
        builder.setNegativeButton(args.getString("cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelClick != null) {
                    onCancelClick.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        });
        builder.setPositiveButton(args.getString("agree"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onAgreeClick != null) {
                    onAgreeClick.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        });
        return builder.create();
    }

    /**
     * Half the outer padding goes above and below each link, 16 px each at density 2.0, so the two
     * links stay apart and easy to tap.
     */
    private TextView link(int textRes, int padding, View.OnClickListener listener) {
        TextView view = new TextView(getActivity());
        view.setText(textRes);
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        view.setPadding(0, padding / 2, 0, padding / 2);
        view.setOnClickListener(listener);
        return view;
    }
}
