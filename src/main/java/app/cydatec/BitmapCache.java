/*
 * LruCache of bitmaps keyed by string, sized in bytes because each entry weighs its bitmap's byte
 * count.
 */
package app.cydatec;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache(int cacheSize) {
        super(cacheSize);
    }

    @Override
    public final int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
