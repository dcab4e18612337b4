package com.taldeza.dv.activitys.guide;

import holder.BannerHolderCreator;

/**
 * Creates page holders for the guide banner and keeps a reference to the owning activity.
 */
public final class GuidePageHolderCreator implements BannerHolderCreator {
    public final GuideConnectActivity activity;

    public GuidePageHolderCreator(GuideConnectActivity guideConnectActivity) {
        activity = guideConnectActivity;
    }
}
