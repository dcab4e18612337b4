package app.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import j2.s_2;
import j2.w_2;

import java.util.Objects;

public abstract class DrawableResource<T extends Drawable> implements w_2, s_2 {
    public final T drawable;

    public DrawableResource(T drawable) {
        Objects.requireNonNull(drawable, "Argument must not be null");
        this.drawable = drawable;
    }

    @Override // j2.w_2
    public final Object get() {
        // With a constant state, each call returns a new drawable sharing that state, so callers
        // can mutate bounds or alpha independently. Without one, every caller gets the same
        // instance.
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        return constantState == null ? this.drawable : constantState.newDrawable();
    }

    /**
     * Only BitmapDrawable and u2.c_2 have their bitmap prepared. Any other drawable is left alone.
     */
    @Override // j2.s_2
    public void a() {
        Bitmap bitmap;
        T current = this.drawable;
        if (current instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) current).getBitmap();
        } else {
            if (!(current instanceof u2.c_2)) {
                return;
            }
            bitmap = ((u2.c_2) current).b();
        }
        bitmap.prepareToDraw();
    }
}
