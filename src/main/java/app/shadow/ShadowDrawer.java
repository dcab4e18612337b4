/*
 * Holds the paints, path and derived colors used to draw shadows. The constructor sets a default
 * base color and makes the paints, and setBaseColor turns one color into three colors with falling
 * alpha. The static stop arrays are shared by every instance.
 */
package app.shadow;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowDrawer {
    public static final float[] THREE_STOP_POSITIONS = {0.0f, 0.5f, 1.0f};
    /**
     * The color arrays start zero-filled and are static, so any write to them shows in every
     * instance.
     */
    public static final int[] THREE_STOP_COLORS = new int[3];
    public static final float[] FOUR_STOP_POSITIONS = {0.0f, 0.0f, 0.5f, 1.0f};
    public static final int[] FOUR_STOP_COLORS = new int[4];
    public int shadowAlpha;
    public int midAlpha;
    public int outerAlpha;
    public Paint fillPaint = new Paint();
    public final Path shadowPath = new Path();
    public final Paint strokePaint = new Paint();
    public final Paint blurPaint;
    public final Paint edgePaint;

    public ShadowDrawer() {
        // setBaseColor replaces the alpha, so only the RGB part of this value is kept.
        setBaseColor(-16777216);
        this.fillPaint.setColor(0);
        // Flag 4 is Paint.DITHER_FLAG.
        this.blurPaint = new Paint(4);
        this.blurPaint.setStyle(Paint.Style.FILL);
        // Copies blurPaint's settings as they are at this point, so later changes to either paint
        // do not affect the other.
        this.edgePaint = new Paint(this.blurPaint);
    }

    // Derives the three shadow colors from the base color with fixed alpha values.
    public final void setBaseColor(int baseColor) {
        // All three fields hold full colors, not alpha values: alpha 68, 20 and 0 out of 255. For
        // example, base 0xFF112233 gives 0x44112233, 0x14112233 and 0x00112233.
        this.shadowAlpha = ColorUtils.setAlphaComponent(baseColor, 68);
        this.midAlpha = ColorUtils.setAlphaComponent(baseColor, 20);
        this.outerAlpha = ColorUtils.setAlphaComponent(baseColor, 0);
        this.strokePaint.setColor(this.shadowAlpha);
    }
}
