package com.prirolix.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The album's thumbnail image; the adapter tags it with the image path it is loading. */
public class HiImageView extends AppCompatImageView {
    public HiImageView(Context context) {
        super(context);
    }

    public HiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
