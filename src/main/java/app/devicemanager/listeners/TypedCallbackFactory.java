/*
 * One class serves four callback interfaces, and the int type fixed at construction picks the
 * branch each method takes. The shared VARIANT constants give one ready instance for each type
 * from 0 to 8. accept and apply ignore type, while fromBundle and createExtractors switch on it.
 * Each method casts its argument or hands it straight to the library, so an argument of the wrong
 * class fails with ClassCastException.
 */
package app.devicemanager.listeners;

import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.util.Consumer;
import com.thanosfisherman.wifiutils.ConnectorUtils;

import java.util.Map;

import functions.TypedDispatcher;

public final class TypedCallbackFactory implements Bundleable.Creator, Consumer, ExtractorsFactory, TypedDispatcher {
    public static final TypedCallbackFactory VARIANT_1 = new TypedCallbackFactory(1);
    public static final TypedCallbackFactory VARIANT_2 = new TypedCallbackFactory(2);
    public static final TypedCallbackFactory VARIANT_3 = new TypedCallbackFactory(3);
    public static final TypedCallbackFactory VARIANT_4 = new TypedCallbackFactory(4);
    public static final TypedCallbackFactory VARIANT_5 = new TypedCallbackFactory(5);
    public static final TypedCallbackFactory VARIANT_6 = new TypedCallbackFactory(6);
    public static final TypedCallbackFactory VARIANT_7 = new TypedCallbackFactory(7);
    public static final TypedCallbackFactory VARIANT_8 = new TypedCallbackFactory(8);
    public static final TypedCallbackFactory VARIANT_0 = new TypedCallbackFactory(0);

    /**
     * Never changes after construction; only 1, 2, 3 and 5 lead to their own cases, and every
     * other value takes the default.
     */
    public final int type;

    public TypedCallbackFactory(int type) {
        this.type = type;
    }

    /**
     * The argument must be a DrmSessionEventListener.EventDispatcher; drmKeysRestored is called on
     * it whatever the type.
     */
    @Override
    public void accept(Object listener) {
        ((DrmSessionEventListener.EventDispatcher) listener).drmKeysRestored();
    }

    /**
     * The argument must be a NetworkInfo.State, and it is passed straight to ConnectorUtils
     * whatever the type.
     */
    @Override
    public Object apply(Object newState) {
        return ConnectorUtils.a((NetworkInfo.State) newState);
    }

    @Override
    public Extractor[] createExtractors() {
        // Only type 5 takes the Mp3Extractor branch; VARIANT_0 or any other type takes the
        // Ac3Extractor one.
        switch (type) {
            case 5:
                return Mp3Extractor.a();

            default:
                return Ac3Extractor.a();
        }
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        // Both cases make the same call with this instance, so the Uri-based lookup does not
        // depend on type.
        switch (type) {
            case 5:
                return com.google.android.exoplayer2.extractor.c_2.a(this, uri, map);

            default:
                return com.google.android.exoplayer2.extractor.c_2.a(this, uri, map);
        }
    }

    @Override
    public Bundleable fromBundle(Bundle bundle) {
        // Example: VARIANT_2 restores a Player.PositionInfo, while VARIANT_5 or VARIANT_7 fall to
        // the default and restore an AdPlaybackState.
        switch (type) {
            case 1:
                return MediaMetadata.a(bundle);
            case 2:
                return Player.PositionInfo.a(bundle);
            case 3:
                return Timeline.Window.a(bundle);
            default:
                return AdPlaybackState.a(bundle);
        }
    }
}
