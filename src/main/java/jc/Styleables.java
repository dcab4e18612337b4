/*
 * Re-exports four styleable attribute arrays of the generated R class as constants, for code that
 * reads the custom preference rows' XML attributes.
 */
package jc;

import com.taldeza.dv.aigz.R;

/** The declare-styleable arrays of the custom preference rows (res/values/attrs.xml). */
public final class Styleables {
    public static final int[] hiPreference = R.styleable.hiPreference;
    public static final int[] hiListPreference = R.styleable.hiListPreference;
    public static final int[] hiCheckBoxPreference = R.styleable.hiCheckBoxPreference;
    public static final int[] hiPreferenceSpace = R.styleable.hiPreferenceSpace;

    private Styleables() {
    }
}
