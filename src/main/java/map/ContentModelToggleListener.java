/*
 * Forwards content-model toggles from the map view to whatever listener the MapManager holds when
 * the toggle happens; toggles are dropped while none is set.
 */
package map;

import android.view.View;

import mapinterface.ContentModelListener;

public final class ContentModelToggleListener implements ContentModelListener {
    public final MapManager manager;

    @Override
    public final void onToggle(View view, int contentModel) {
        ContentModelListener contentModelListener = manager.contentToggleListener;
        if (contentModelListener != null) {
            contentModelListener.onToggle(view, contentModel);
        }
    }

    public ContentModelToggleListener(MapManager mapManager) {
        manager = mapManager;
    }
}
