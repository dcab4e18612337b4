// Stand-in for the draggable image viewer's PhotoView (not served): an ImageView that shows
// its picture fitted to the view; no zoom, which no caller uses.
package com.draggable.library.core.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
