/*
 * Pager listener that forwards each selected page position, together with its viewer, to
 * ImageViewerActivity.handlePageSelected; scroll start and end are ignored.
 */
package app.gallery;

import pager.PagerView;

public final class ImagePageListener implements PagerView.OnPageListener {

    public final ImageViewerActivity viewer;

    @Override
    public final void onPageSelected(int position) {
        ImageViewerActivity.handlePageSelected(this.viewer, position);
    }

    @Override
    public final void onPageScrollStart() {
    }

    @Override
    public final void onPageScrollEnd() {
    }

    public ImagePageListener(ImageViewerActivity viewer) {
        super();
        this.viewer = viewer;
    }
}
