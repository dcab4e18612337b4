/*
 * A list setting row with a custom row layout, optional tip text, a settable background and a more
 * arrow. onBindView caches the row's layout and tips views so that setTips and setBackgroundRes
 * can update them after binding. A tap opens a ListDialog built from the entries. A pick goes
 * through callChangeListener into setValue. setValue persists the value through ListPreference,
 * then works out selectedIndex and the summary. The arrow's visibility follows the summary on each
 * bind. The selectedIndex written by setValue is read back by onClick to mark the checked item.
 * hideSummary changes both steps.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.support.v4.media.LogMessages;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.WarningLogLines;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;

import app.media.ListDialog;

import java.util.Arrays;

import jc.Styleables;

/**
 * List row that opens a ListDialog instead of the stock dialog; a pick goes through the change
 * listener and is stored when it accepts.
 */
public class HiListPreference extends ListPreference {
    public TextView tipsView;
    public ImageView moreView;//会根据summary是否为空而变化
    public LinearLayout layoutView;//放背景
    /**
     * Position in entryValues of the current value, found by setValue; it falls to 0 when the
     * value matches nothing.
     */
    public int selectedIndex = 0;
    /**
     * When false, onClick returns at once, so taps open no dialog.
     */
    public boolean clickable = true;//是否可点击
    /**
     * -1 makes onBindView keep the layout's own background; setBackgroundRes applies any value
     * without this check.
     */
    public int backgroundRes = -1;
    public String tips = null;
    /**
     * When true, setValue blanks the summary, the dialog marks no item, and every pick is
     * reported, even the current one.
     */
    public boolean hideSummary = false;

    /**
     * When attrs is given, index 0 gives the background, falling back to the selector drawable,
     * and index 1 gives tips, which is null if absent.
     */
    public HiListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.hiListPreference);
            this.backgroundRes = a.getResourceId(0, R.drawable.selector_dialog_item_bg);
            tips = a.getString(1);
            a.recycle();
        }
    }

    /**
     * Leaves backgroundRes at -1 and tips null, so binding changes neither.
     */
    public HiListPreference(Context context) {
        super(context);
    }

    /**
     * The returned row comes from aigz_preference, not from super, so ids such as layout, tips and
     * setitem_more exist for onBindView.
     */
    @Override
    public final View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.aigz_preference, parent, false);
        if (view != null) {
            TextView summary = view.findViewById(android.R.id.summary);
        }
        return view;
    }

    @Override
    public final void onBindView(View view) {
        super.onBindView(view);
        //修改item背景
        this.layoutView = view.findViewById(R.id.layout);
        this.tipsView = view.findViewById(R.id.tips);
        if (this.layoutView != null && backgroundRes != -1) {
            g_2.l("HiListPreference", "setitem_111 9");
            this.layoutView.setBackgroundResource(backgroundRes);
        } else {
            g_2.l("HiListPreference", "setitem_111 8");
        }

        this.moreView = view.findViewById(R.id.setitem_more);
        // The arrow shows only while the summary is null or empty. For example, after setValue
        // with hideSummary set the summary to "", so the arrow is visible.
        if (this.moreView != null) {
            CharSequence summary = getSummary();
            if (summary == null || summary.equals("")) {
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);
            }
        }
        // tipsView was just looked up again, so the stored text is pushed into the new view.
        setTips(tips);
    }

    /**
     * The text is stored even before binding and shown on the next bind. Null or empty text leaves
     * the view's visibility and content as they were.
     */
    public final void setTips(String tips) {
        this.tips = tips;
        if (this.tipsView != null && !TextUtils.isEmpty(tips)) {
            this.tipsView.setVisibility(View.VISIBLE);
            this.tipsView.setText(this.tips);
            WarningLogLines.appendAndWarn(new StringBuilder().append("tips "), this.tips, "HiListPreference");
        }
    }

    @Override
    public final void onClick() {
        if (!clickable) {
            return;
        }
        ListDialog.Builder builder = new ListDialog.Builder(getContext());
        // The title must be set, because toString is called on it directly.
        builder.title = getTitle().toString();
        builder.negativeListener = new CancelListener();
        builder.negativeText = (String) builder.context.getText(R.string.cancel);
        if (!hideSummary) {
            // With hideSummary set, the builder's checkedItem keeps its default, so the current
            // value is not marked.
            builder.checkedItem = selectedIndex;
        }
        CharSequence[] entries = getEntries();
        builder.items = entries;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            final public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //summary 隐藏的情况下，始终调用
                //否则仅在选中项改变时调用
                if (!hideSummary && position == selectedIndex) {
                    return;
                }
                CharSequence[] entryValues = getEntryValues();
                // As in ListPreference, the pick is stored when the change listener accepts it
                // (or there is none); a listener that returns false stores it itself. entryValues
                // must be at least as long as entries, since position indexes the shown entries.
                if (callChangeListener(entryValues[position])) {
                    setValue(entryValues[position].toString());
                }
            }
        };
        builder.create().show();
    }

    /**
     * Example: entryValues {"a","b"} and entries {"Low","High"}. setValue("b") gives selectedIndex
     * 1 and summary "High". setValue("z") matches nothing and gives index 0 and summary "Low".
     */
    @Override
    public final void setValue(String value) {
        // The value is handed to ListPreference first; the checks that follow affect only
        // selectedIndex and the summary.
        super.setValue(value);
        if (value == null) {
            WarningLogLines.appendAndWarn(new StringBuilder().append("设置值为空 "), getKey(), "HiListPreference");
        } else {
            CharSequence[] entryValues = getEntryValues();
            CharSequence[] entries = getEntries();
            if (entryValues == null || entryValues.length < 1) {
                WarningLogLines.appendAndWarn(new StringBuilder().append("entryValues == null "), getKey(), "HiListPreference");
            } else if (entries == null || entries.length < 1) {
                WarningLogLines.appendAndWarn(new StringBuilder().append("entries == null "), getKey(), "HiListPreference");
            } else {
                // Reset before the search, so a value that matches no entry points at the first
                // item rather than the previous one.
                selectedIndex = 0;
                for (int i = 0, len = entryValues.length; i < len; i++) {
                    if (value.equals(entryValues[i])) {
                        this.selectedIndex = i;
                        break;
                    }
                }
                if (this.hideSummary) {
                    g_2.n("HiListPreference", "HideSummary");
                    setSummary("");
                } else {
                    // entries can be shorter than entryValues. Example: 3 values and 2 entries
                    // with a match at index 2 logs both arrays and leaves the summary unchanged.
                    if (this.selectedIndex < entries.length) {
                        setSummary(entries[selectedIndex]);
                        g_2.l("HiListPreference", "Value = " + value + ", Summary = " + entries[selectedIndex]);
                    } else {
                        StringBuilder builder = LogMessages.startMessage(" entryValues ");
                        builder.append(Arrays.toString(entryValues));
                        builder.append(" \n entries ");
                        WarningLogLines.appendAndWarn(builder, Arrays.toString(entries), "HiListPreference");
                    }
                }
            }
        }
    }

    /**
     * Static, so it holds no reference to the preference. Cancelling only logs, and nothing
     * reaches the change listener or the stored value.
     */
    static class CancelListener implements DialogInterface.OnClickListener {
        CancelListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //任何情况下都不回调
            g_2.l("HiListPreference", "NegativeListener");
        }
    }

    /**
     * Takes effect at once if a row is bound, and otherwise on the next onBindView, provided the
     * value is not -1.
     */
    public final void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        if (this.layoutView != null) {
            layoutView.setBackgroundResource(backgroundRes);
        }
    }
}
