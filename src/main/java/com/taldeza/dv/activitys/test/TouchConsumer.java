/*
 * Returns true for every touch, so any view it is set on consumes all touch events.
 */
package com.taldeza.dv.activitys.test;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
