/*
 * Pager adapter over the viewer's mImageList. It builds a fresh MultiImageView per page through
 * ImageViewerActivity.createPageView and uses that view itself as the page key. The viewer's
 * needsLoad flag picks a thumbnail-first load for one page, while other pages call showImage
 * directly. For the current page it also sets the shared download button's visibility from the
 * item's downloadable flag.
 */
package app.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.draggable.library.extension.view.HackyViewPager;

import imageloader.ImageHelper;
import model.ImageItem;
import pager.BasePagerAdapter;
import widget.BitmapLoadCallback;
import widget.MultiImageView;

public final class ImagePagerAdapter extends BasePagerAdapter {

    public final ImageViewerActivity viewer;

    @Override
    public final int getCount() {
        return this.viewer.mImageList.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        g_2.h(container, "container");
        Object item = this.viewer.mImageList.get(position);
        g_2.g(item, "mImageList[position]");
        ImageItem mImageBean = (ImageItem) item;
        MultiImageView mImageActivityMultiImageView = ImageViewerActivity.createPageView(this.viewer);
        container.addView((View) mImageActivityMultiImageView, (ViewGroup.LayoutParams) (new FrameLayout.LayoutParams(-1, -1)));
        // needsLoad is cleared on first use, so only the first page built while it is true gets
        // its info set, a refresh and the thumbnail fetch through BitmapLoadCallback.
        if (this.viewer.needsLoad) {
            this.viewer.needsLoad = false;
            mImageActivityMultiImageView.imageInfo = mImageBean;
            mImageActivityMultiImageView.currentUrl = "";
            mImageActivityMultiImageView.refreshView();
            ImageHelper.INSTANCE.getBitmap(mImageActivityMultiImageView.getContext(), mImageBean.thumbnailUrl, new BitmapLoadCallback(mImageActivityMultiImageView, mImageBean));
        } else {
            mImageActivityMultiImageView.showImage(mImageBean);
        }
        // The tag is TAG with the position appended as text, so pages 1 and 12 get distinct tags
        // ending in 1 and 12.
        mImageActivityMultiImageView.setTag(this.viewer.TAG + position);
        // The download button is shared, so only the page on screen sets it, not an offscreen
        // neighbour.
        if (position == ((HackyViewPager) this.viewer.findView(R.id.mImageViewerViewPage)).getCurrentItem()) {
            ((ImageView) this.viewer.findView(R.id.mImageGalleryViewOriginDownloadImg)).setVisibility(mImageBean.downloadable ? 0 : 8);
        }
        return mImageActivityMultiImageView;
    }

    @Override
    public final boolean isViewFromObject(View view, Object any) {
        g_2.h(view, "view");
        g_2.h(any, "any");
        return g_2.b(view, any);
    }

    @Override
    public final void destroyItem(ViewGroup container, Object any) {
        g_2.h(container, "container");
        g_2.h(any, "any");
        // The key is the page view returned by instantiateItem, so it can be removed from the
        // container directly.
        container.removeView((View) any);
    }

    public ImagePagerAdapter(ImageViewerActivity viewer) {
        super();
        this.viewer = viewer;
    }
}
