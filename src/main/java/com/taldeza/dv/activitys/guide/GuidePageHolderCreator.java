/*
 * Tells the banner to inflate item_guide_page for each guide page and wraps each inflated view in
 * a GuidePageHolder tied to the owning activity.
 */
package com.taldeza.dv.activitys.guide;

import android.view.View;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.taldeza.dv.aigz.R;

public final class GuidePageHolderCreator implements CBViewHolderCreator {
    public final GuideConnectActivity activity;

    public GuidePageHolderCreator(GuideConnectActivity guideConnectActivity) {
        activity = guideConnectActivity;
    }

    @Override
    public Holder createHolder(View itemView) {
        // GuidePageHolder is an inner class, so it must be created through the activity reference.
        return activity.new GuidePageHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_guide_page;
    }
}
