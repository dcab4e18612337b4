/*
 * Click handler that downloads the full-size image of the viewer's current page. It reads the item
 * at the pager's current index and checks the storage write permission. Without the permission it
 * shows a toast and stops. Otherwise it shows another toast and subscribes a download stream that
 * runs on a background scheduler and delivers to the main thread, with success and failure actions
 * built from the URL and context.
 */
package app.gallery;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.draggable.library.extension.view.HackyViewPager;

import androidx.core.content.ContextCompat;
import errors.ErrorUtils;
import functions.EmptyCallbacks;
import hooks.ErrorHooks;
import imageloader.DownloadFailureAction;
import imageloader.DownloadSuccessAction;
import imageloader.FailureConsumer;
import imageloader.ImageDownloadSource;
import imageloader.ImageHelper;
import imageloader.SuccessConsumer;
import mainthread.MainThreadSchedulers;
import model.ImageItem;
import observers.IgnoringObserver;
import operators.CreateStream;
import operators.EachCallbackObserver;
import reactive.Stream;
import schedulers.WorkerSchedulers;

import java.util.Objects;

public final class DownloadClickListener implements View.OnClickListener {

    public final ImageViewerActivity viewer;

    public final Context context;

    @Override
    public final void onClick(View view) {
        // The pager's current index doubles as the index into mImageList, so the two must list the
        // same items in the same order.
        java.lang.Object item = this.viewer.mImageList.get(((HackyViewPager) this.viewer.findView(R.id.mImageViewerViewPage)).getCurrentItem());
        g_2.g(item, "mImageList[mImageViewerViewPage.currentItem]");
        ImageItem mImageBean = (ImageItem) item;
        ImageHelper imageHelper = ImageHelper.INSTANCE;
        String url = mImageBean.originUrl;
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) only when the permission is granted;
        // any other result shows a toast and starts no download.
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            imageHelper.showToast(this.context, "\u6ca1\u6709\u6253\u5f00\u5b58\u50a8\u6743\u9650");
        } else {
            imageHelper.showToast(this.context, "\u5f00\u59cb\u4e0b\u8f7d");
            ImageDownloadSource source = new ImageDownloadSource(this.context, url);
            Stream stream = new CreateStream<>(source).subscribeOn(WorkerSchedulers.BACKGROUND).observeOn(MainThreadSchedulers.mainThread());
            DownloadSuccessAction successAction = new DownloadSuccessAction(url, this.context);
            SuccessConsumer onSuccess = new SuccessConsumer(successAction);
            EmptyCallbacks.NoOpConsumer emptyConsumer = EmptyCallbacks.EMPTY_CONSUMER;
            EmptyCallbacks.NoOpAction emptyAction = EmptyCallbacks.EMPTY_ACTION;
            DownloadFailureAction failureAction = new DownloadFailureAction(this.context);
            FailureConsumer onFailure = new FailureConsumer(failureAction);
            IgnoringObserver observer = new IgnoringObserver<>();
            Objects.requireNonNull(observer, "observer is null");
            // Subscribes the download stream with a failure callback wrapped around a success callback.
            try {
                // The observer given to subscribe holds onSuccess in its second slot and wraps
                // failureObserver. failureObserver holds onFailure in its third slot and wraps the
                // IgnoringObserver. Every remaining slot takes a shared no-op callback.
                EachCallbackObserver failureObserver = new EachCallbackObserver<>(observer, emptyConsumer, onFailure, emptyAction, emptyAction);
                Objects.requireNonNull(failureObserver, "observer is null");
                try {
                    stream.subscribe(new EachCallbackObserver<>(failureObserver, onSuccess, emptyConsumer, emptyAction, emptyAction));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    ErrorUtils.throwIfFatal(e);
                    ErrorHooks.onError(e);
                    NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                    npe.initCause(e);
                    throw npe;
                }
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                ErrorUtils.throwIfFatal(e);
                ErrorHooks.onError(e);
                NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                npe.initCause(e);
                throw npe;
            }
        }
    }

    public DownloadClickListener(ImageViewerActivity viewer, Context context) {
        super();
        this.viewer = viewer;
        this.context = context;
    }
}
