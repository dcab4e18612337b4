/*
 * Shows a two-page, non-looping image guide with a connect button, then starts a version fetch on
 * the shared WifiListManager. onCreate binds the views and builds a list of drawable ids. It hands
 * that list to the banner with GuidePageHolderCreator, which makes a GuidePageHolder that turns
 * each id back into an image. The button and page-change listeners both receive this activity, so
 * they can reach its public view fields.
 */
package com.taldeza.dv.activitys.guide;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.BaseActivity;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.taldeza.dv.aigz.R;

import guard.ActivityGuard;

import java.util.ArrayList;

import listener.GuideButtonClickListener;
import listener.GuidePageChangeListener;

import app.wifi.WifiListManager;

public class GuideConnectActivity extends BaseActivity {
    public ConvenientBanner convenientBanner;
    public Button connectButton;
    public ImageView indicator1;
    public ImageView indicator2;
    public TextView tips1;
    public TextView tips2;
    public ArrayList<Integer> pageImages;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_guide);
        convenientBanner = findViewById(R.id.cb_test);
        connectButton = findViewById(R.id.btn_test);
        indicator1 = findViewById(R.id.indicator1);
        indicator2 = findViewById(R.id.indicator2);
        tips1 = findViewById(R.id.tips1);
        tips2 = findViewById(R.id.tips2);

        pageImages = new ArrayList<>();
        // First page: the pad image when ActivityGuard.isPad is true, otherwise the phone image.
        pageImages.add(ActivityGuard.isPad(this) ? R.drawable.connect_guide_1_pad : R.drawable.connect_guide_1);
        // Second page starts as the pad image and keeps it on pads. On other devices the inner
        // isChinese check picks connect_guide_2 for Chinese and connect_guide_2_en otherwise, so a
        // phone set to English ends with connect_guide_2_en.
        int connect_guide_2 = R.drawable.connect_guide_2_pad;
        if (ActivityGuard.isChinese(this)) {
            if (!ActivityGuard.isPad(this)) {
                if (!ActivityGuard.isChinese(this)) {
                    connect_guide_2 = R.drawable.connect_guide_2_en;
                } else {
                    connect_guide_2 = R.drawable.connect_guide_2;
                }
            }
        } else {
            if (!ActivityGuard.isPad(this)) {
                if (!ActivityGuard.isChinese(this)) {
                    connect_guide_2 = R.drawable.connect_guide_2_en;
                } else {
                    connect_guide_2 = R.drawable.connect_guide_2;
                }
            }
        }
        pageImages.add(connect_guide_2);

        connectButton.setOnClickListener(new GuideButtonClickListener(this));

        GuidePageHolderCreator holderCreator = new GuidePageHolderCreator(this);
        convenientBanner.setPages(holderCreator, pageImages);
        // turn off looping for the guide pages
        convenientBanner.setCanLoop(false);
        convenientBanner.setCurrentItem(0, false);
        GuidePageChangeListener pageChangeListener = new GuidePageChangeListener(this);
        convenientBanner.setOnPageChangeListener(pageChangeListener);

        // Creates the shared instance on first use, so fetchVersion below is never called on null.
        if (WifiListManager.instance == null) {
            WifiListManager.instance = new WifiListManager();
        }
        WifiListManager.instance.fetchVersion(this);
    }


    /**
     * An inner, non-static class, so each holder needs an enclosing activity;
     * GuidePageHolderCreator builds them through it.
     */
    public final class GuidePageHolder extends Holder {
        public ImageView pageImageView;

        public GuidePageHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void bindData(Object data) {
            // The cast relies on every banner item being an Integer drawable id, as pageImages
            // holds.
            pageImageView.setImageResource((Integer) data);
        }

        @Override
        public final void initView(View itemView) {
            // FIT_XY stretches each guide image to fill the item_guide_page view, ignoring its
            // aspect ratio.
            pageImageView = (ImageView) itemView.findViewById(R.id.iv_guide_page);
            pageImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
