/*
 * Builds a custom dialog that shows a title, up to two buttons and either a text message or a
 * single-choice list. Callers set the public Builder fields and then call create(), which inflates
 * the layout, wires the buttons and picks the body view. The layout holds a one-button row and a
 * two-button row, and create() hides the one that does not match.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldeza.dv.aigz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ListDialog extends Dialog {
    public ListDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public static final class Builder {
        public Context context;
        public String title;
        public String message;
        public CharSequence[] items;
        /**
         * This is the index of the list row drawn with the selection icon. The default of -1 marks
         * no row.
         */
        public int checkedItem = -1;
        public AdapterView.OnItemClickListener itemClickListener;
        public String positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public String negativeText;
        public DialogInterface.OnClickListener negativeListener;
        /**
         * create() sets this when a positive button is configured. It then decides which cancel
         * button and which button row are used.
         */
        public boolean hasPositiveButton = false;

        public Builder(Context context) {
            this.context = context;
        }

        public final ListDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ListDialog dialog = new ListDialog(context);
            View layout = inflater.inflate(R.layout.aigz_dialog_listshow, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.tvDialogTitle)).setText(title);
            // Without positiveText the OK button is left untouched. With text but no listener, no
            // click handler is attached here.
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.btnDialogOK01)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.btnDialogOK01)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                hasPositiveButton = true;
            }
            if (negativeText != null) {
                // With a positive button the negative text goes to btnCancel02, otherwise to
                // btnCancel01. For example, setting both OK and Cancel uses btnCancel02 and hides
                // onlyonebutton, while setting Cancel alone uses btnCancel01 and hides twobutton.
                Button negativeBtn = (Button) layout.findViewById(hasPositiveButton ? R.id.btnCancel02 : R.id.btnCancel01);
                negativeBtn.setText(negativeText);
                if (negativeListener != null) {
                    negativeBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            layout.findViewById(hasPositiveButton ? R.id.onlyonebutton : R.id.twobutton).setVisibility(View.GONE);
            // A message takes precedence: when both message and items are set, the list is hidden
            // and the items are ignored.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.tvDialogMessage)).setText(message);
                layout.findViewById(R.id.ListView01).setVisibility(View.GONE);
            } else if (items != null) {
                final int count = items.length;
                layout.findViewById(R.id.tvDialogMessage).setVisibility(View.GONE);
                ListView listView = (ListView) layout.findViewById(R.id.ListView01);
                // This local list shadows the items field, so the labels are read through
                // this.items.
                List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < count; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if (checkedItem == i) {
                        map.put("ItemImage", R.drawable.icon_select_2);
                    } else {
                        map.put("ItemImage", null);
                    }
                    map.put("ItemTitle", this.items[i]);
                    items.add(map);
                }
                // The keys ItemImage and ItemTitle map, in order, to the imagelast and ItemTitle
                // views of each row.
                SimpleAdapter listAdapter = new SimpleAdapter(context, items, R.layout.list_items, new String[]{"ItemImage", "ItemTitle"}, new int[]{R.id.imagelast, R.id.ItemTitle});

                listView.setAdapter(listAdapter);
                if (itemClickListener != null) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            itemClickListener.onItemClick(arg0, arg1, arg2, arg3);
                            // The caller's listener runs first and the dialog closes afterwards,
                            // so any row click both reports the row and dismisses the dialog.
                            dialog.dismiss();
                        }
                    });
                }
            }
            // The inflated layout is set as the final content view before the dialog is returned.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
