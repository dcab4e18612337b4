// Stand-in for libVLC's LibVLC (served, but its native core ends the JVM): the library instance that
// media and players are made from; it keeps the context and options, and holds nothing native.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final Context context;
    final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options == null ? new ArrayList<String>() : new ArrayList<String>(options);
    }

    /** Nothing native to free. */
    public void release() {
    }
}
