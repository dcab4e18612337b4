package listeners;

import android.util.Log;

import com.prirolix.base.bean.DataBean;

import slides.BannerAdapter;

/**
 * The home banner's shared tap handler. The slides carry only a picture, a title and a type, no
 * link, so a tap is only logged.
 */
public final class BannerClickListener implements BannerAdapter.OnBannerClickListener {
    public static final BannerClickListener INSTANCE = new BannerClickListener();

    @Override
    public void onBannerClick(DataBean data, int position) {
        Log.d("BannerClickListener", "slide " + position + " tapped: " + data.title);
    }
}
