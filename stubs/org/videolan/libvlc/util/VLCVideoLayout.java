// Stand-in for libVLC's util.VLCVideoLayout (served, but its native core ends the JVM): the layout a
// MediaPlayer attaches its video views to; a plain FrameLayout, as nothing is rendered.
package org.videolan.libvlc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context) {
        super(context);
    }

    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
