/*
 * A check-box setting row whose item background comes from a styled attribute. Each
 * attribute-taking constructor reads that resource through readAttributes, and onBindView paints
 * it onto the row's layout container each time the row is bound.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taldeza.dv.aigz.R;

import jc.Styleables;

public class HiCheckBoxPreference extends CheckBoxPreference {
    /**
     * Stays -1 only when a constructor gets null attrs; otherwise readAttributes replaces it.
     */
    public int backgroundRes = -1;

    public HiCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    public HiCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.readAttributes(context, attrs);
    }

    public HiCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context, attrs);
    }

    @Override
    public final View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    /**
     * The background is applied only if the bound view has a child with id layout; rows without
     * one keep their own look.
     */
    @Override
    public final void onBindView(View view) {
        super.onBindView(view);
        //以下为了设置item背景
        LinearLayout linearLayout = view.findViewById(R.id.layout);
        if (linearLayout != null) {
            linearLayout.setBackgroundResource(this.backgroundRes);
        }
    }

    /**
     * Index 0 of the styleable is the background; when the attribute is absent the selector
     * drawable is used instead.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.hiCheckBoxPreference);
            this.backgroundRes = a.getResourceId(0, R.drawable.selector_dialog_item_bg);
            // The TypedArray is recycled right after the single read, so it must not be used past
            // this point.
            a.recycle();
        }
    }
}
