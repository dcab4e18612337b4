package app.drawable;

import android.graphics.drawable.Drawable;

import h2.h_2;
import h2.j_2;

import j2.w_2;

public final class DrawableDecoder implements j_2 {
    @Override // h2.j_2
    public final w_2 b(Object data, int width, int height, h_2 options) {
        Drawable drawable = (Drawable) data;
        if (drawable != null) {
            return new GenericDrawableResource(drawable);
        }
        return null;
    }

    @Override // h2.j_2
    public final boolean a(Object data, h_2 options) {
        return true;
    }
}
