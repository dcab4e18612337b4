/*
 * A plain setting row that inflates aigz_preference and decorates it with a background, optional
 * tip text and a red dot marker. State set before binding is kept in the background, tips and red
 * dot fields, and onBindView applies it once the views exist. Later calls to setBackgroundRes,
 * showRedDot or hideRedDot update the cached views right away. When a listener is set, each row
 * creation posts a message to the settings activity's handler.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.support.v4.media.LogMessages;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.WarningLogLines;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.appsettings.AppSettingsHost;
import com.taldeza.dv.aigz.R;
import com.prirolix.base.ui.Cicle;

import jc.Styleables;

public class HiPreference extends Preference {
    /**
     * Any listener must be an AppSettingsHost, because onCreateView casts it without checking.
     */
    public Listener listener;
    public TextView tipsView;
    public LinearLayout layoutView;//放背景
    public int backgroundRes = -1;
    public String tips = null;
    /**
     * Remembers the dot state so a showRedDot call before binding still appears when the row is
     * bound.
     */
    public boolean redDotVisible = false;
    public Cicle redDot = null;//红点标识
    public String TAG = "HiPreference";

    public HiPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    public HiPreference(Context context) {
        super(context);
    }

    /**
     * super's view is not used; the inflated aigz_preference row is returned. Every creation, not
     * only the first, posts empty message 1000 to the host activity's aboutSummaryHandler.
     */
    @Override
    public final View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        g_2.l(TAG, "onCreateView()");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.aigz_preference, parent, false);
        Listener listener = this.listener;
        if (listener != null) {
            // 通知设置页面的 handler
            ((AppSettingsHost) listener).activity.aboutSummaryHandler.sendEmptyMessage(1000);
        }

        return view;
    }

    @Override
    public final void onBindView(View view) {
        super.onBindView(view);
        g_2.l(TAG, "onBindView()");
        //以下为了设置item背景
        layoutView = view.findViewById(R.id.layout);
        this.tipsView = view.findViewById(R.id.tips);
        // -1 means no background was configured, as when the one-argument constructor was used, so
        // the layout keeps its own.
        if (layoutView != null && backgroundRes != -1) {
            layoutView.setBackgroundResource(backgroundRes);
        } else {
            g_2.n(TAG, "layout == null");
        }

        // The cached dot reference lets showRedDot and hideRedDot toggle it later; redDotVisible
        // restores the state chosen earlier.
        this.redDot = view.findViewById(R.id.redDot);
        if (redDot == null) {
            g_2.n(TAG, "红点 onCreateView redBotView == null");
        } else {
            redDot.setVisibility(redDotVisible ? View.VISIBLE : View.GONE);
            g_2.l(TAG, "红点 onCreateView redBotView != null");
        }

        ImageView moreView = view.findViewById(R.id.setitem_more);
        this.tips = tips;
        // Tips are shown only when non-empty; an empty value leaves the view as the layout
        // inflated it.
        if (this.tipsView != null && !TextUtils.isEmpty(this.tips)) {
            this.tipsView.setVisibility(View.VISIBLE);
            this.tipsView.setText(tips);
            WarningLogLines.appendAndWarn(LogMessages.startMessage("tips "), tips, TAG);
        }
    }

    public HiPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context, attrs);
    }

    public HiPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.readAttributes(context, attrs);
    }

    /**
     * Index 0 is the background and falls back to the selector drawable; index 1 is the tip text,
     * which is null when absent.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.hiPreference);
            this.backgroundRes = a.getResourceId(0, R.drawable.selector_dialog_item_bg);
            tips = a.getString(1);
            a.recycle();
        }
    }

    public final void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        if (this.layoutView != null) {
            layoutView.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * The flag is set before the view check, so an unbound row shows the dot on its next
     * onBindView.
     */
    public final void showRedDot() {
        g_2.l(TAG, "showRedBot()");
        this.redDotVisible = true;
        if (redDot != null) {
            g_2.l(TAG, "showRedBot()1");
            redDot.setVisibility(View.VISIBLE);
        } else {
            g_2.l(TAG, "红点 showRedBot redBotView == null");
        }

    }

    /**
     * Like showRedDot, clearing the flag first means a later bind keeps the dot hidden.
     */
    public final void hideRedDot() {
        this.redDotVisible = false;
        if (redDot != null) {
            redDot.setVisibility(View.GONE);
        } else {
            g_2.l(TAG, "红点 hideRedBot redBotView == null");
        }

    }

    /**
     * Has no methods; only AppSettingsHost implementations work, because of the cast in
     * onCreateView.
     */
    public interface Listener {
    }
}
