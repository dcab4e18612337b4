/*
 * Keeps the guide's two page dots and two tip views in step with the banner's selected page.
 */
package listener;

import android.view.View;

import com.bigkoo.convenientbanner.listener.OnPageChangeListener;
import com.taldeza.dv.activitys.guide.GuideConnectActivity;
import com.taldeza.dv.aigz.R;

/**
 * Guide page change: the dot of the settled page is lit and only that page's tip is shown.
 */
public final class GuidePageChangeListener implements OnPageChangeListener {
    public final GuideConnectActivity activity;

    public GuidePageChangeListener(GuideConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int index) {
        // Only two pages are told apart: index 0 lights the first dot and shows tips1, while any
        // other index, for example 1, lights the second dot and shows tips2.
        boolean first = index == 0;
        activity.indicator1.setImageResource(first ? R.drawable.icon_indicator_on : R.drawable.icon_indicator_off);
        activity.indicator2.setImageResource(first ? R.drawable.icon_indicator_off : R.drawable.icon_indicator_on);
        // GONE rather than INVISIBLE, so the hidden tip takes no layout space.
        activity.tips1.setVisibility(first ? View.VISIBLE : View.GONE);
        activity.tips2.setVisibility(first ? View.GONE : View.VISIBLE);
    }
}
