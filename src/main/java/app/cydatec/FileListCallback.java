/*
 * Listener for scroll extents, item-count and date-title changes, and path-state changes.
 */
package app.cydatec;

public interface FileListCallback {

    void onScroll(float nMaxMove, float fMaxY);

    void onItemChanged(int childcount, String title_date);

    void onPathChanged(String state);

}
