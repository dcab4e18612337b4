package mapinterface;

import android.view.View;

/** Told when the map panel switches what it shows (1 map, 2 info, 3 satellite signal). */
public interface ContentModelListener {
    void onToggle(View view, int contentModel);
}
