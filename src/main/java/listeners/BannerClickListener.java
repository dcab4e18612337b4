package listeners;

import android.util.Log;

import com.prirolix.base.bean.DataBean;

import slides.BannerAdapter;

/** The home banner's click handler: a tapped slide is only logged. */
public final class BannerClickListener implements BannerAdapter.OnBannerClickListener {
    public static final BannerClickListener INSTANCE = new BannerClickListener();

    private BannerClickListener() {
    }

    @Override
    public void onBannerClick(DataBean data, int position) {
        Log.d("BannerClickListener", "banner click " + position + " " + data.title);
    }
}
