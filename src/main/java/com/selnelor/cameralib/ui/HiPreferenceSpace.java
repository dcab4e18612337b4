/*
 * A spacer row in a settings list, inflated from preference_space. Its background, width and
 * height come from styled attributes. readAttributes stores these values with sentinels for "not
 * given". onBindView copies only the given ones onto the layout container's LayoutParams and then
 * reassigns the params so the new size is used.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.support.v4.media.LogMessages;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;

import jc.Styleables;

public class HiPreferenceSpace extends Preference {
    /**
     * Unlike the other rows, an absent background attribute also leaves -1 here, so no background
     * is set.
     */
    public int backgroundRes = -1;
    /**
     * Compared against -66 in onBindView; any other value replaces the inflated width.
     */
    public float width = -0x42;//-66
    public float height = -0x42;//-66

    public HiPreferenceSpace(Context context) {
        super(context);
    }

    @Override
    public final View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        g_2.l("HiPreferenceSpace", "onCreateView()");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.preference_space, parent, false);
        return view;
    }

    public HiPreferenceSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    @Override
    public final void onBindView(View view) {
        super.onBindView(view);
        g_2.l("HiPreferenceSpace", " onBindView ()");
        //以下为了设置item背景
        LinearLayout layoutView = view.findViewById(R.id.layout);
        // Without a layout container the row is left as inflated, with neither background nor size
        // applied.
        if (layoutView == null) {
            g_2.n("HiPreferenceSpace", "layout = null ");
            return;
        }
        if (backgroundRes != -1) {
            layoutView.setBackgroundResource(backgroundRes);
        }
        //宽度
        ViewGroup.LayoutParams params = layoutView.getLayoutParams();
        // After readAttributes with attrs, a missing attribute also gives -66, so the inflated
        // layout's size is kept. getLayoutDimension yields whole
        // pixels, so the int cast loses nothing.
        if (width != -0x42) {//-66
            params.width = (int) width;//定义自己的宽度
        }
        //高度
        if (height != -0x42) {//-66
            params.height = (int) height;//定义自己的高度
            g_2.l("HiPreferenceSpace", LogMessages.startMessage(" height ").append(this.height).toString());
        }
        ImageView moreView = view.findViewById(R.id.setitem_more);
        // Reassigning the params makes the view lay itself out again with the changed width and
        // height.
        layoutView.setLayoutParams(params);
    }

    /**
     * Index 0 is the background, index 2 the width and index 1 the height. getLayoutDimension also
     * returns the match_parent and wrap_content constants, and these pass the -66 check and are
     * applied as they are. Example: a height of 24dp on a density-2 screen becomes 48 pixels in
     * params.height.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.hiPreferenceSpace);
            this.backgroundRes = a.getResourceId(0, -1);
            this.width = a.getLayoutDimension(2, -0x42);
            this.height = a.getLayoutDimension(1, -0x42);
            a.recycle();
        }
    }

    public HiPreferenceSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context, attrs);
    }

    public HiPreferenceSpace(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.readAttributes(context, attrs);
    }
}
