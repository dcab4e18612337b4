// Stand-in for SmartRefreshLayout's ClassicsFooter (io.github.scwang90:refresh-footer-classic
// 3.0.0-alpha is not served): the pull-up footer as one line of text that follows the load state,
// worded by the static texts the app sets.
package com.scwang.smart.refresh.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class ClassicsFooter extends SimpleComponent implements RefreshFooter {
    public static String REFRESH_FOOTER_PULLING = "Pull up to load more";
    public static String REFRESH_FOOTER_RELEASE = "Release to load more";
    public static String REFRESH_FOOTER_REFRESHING = "Refreshing...";
    public static String REFRESH_FOOTER_LOADING = "Loading...";
    public static String REFRESH_FOOTER_FINISH = "Load finished";
    public static String REFRESH_FOOTER_FAILED = "Load failed";
    public static String REFRESH_FOOTER_NOTHING = "No more data";

    private final TextView title;
    private boolean noMoreData;

    public ClassicsFooter(Context context) {
        super(context, null, 0);
        mSpinnerStyle = SpinnerStyle.Translate;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, pad, 0, pad);
        title.setText(REFRESH_FOOTER_PULLING);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        title.setText(noMoreData ? REFRESH_FOOTER_NOTHING : REFRESH_FOOTER_PULLING);
        return true;
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        if (noMoreData) {
            return;
        }
        if (newState == RefreshState.None || newState == RefreshState.PullUpToLoad) {
            title.setText(REFRESH_FOOTER_PULLING);
        } else if (newState == RefreshState.Loading || newState == RefreshState.LoadReleased) {
            title.setText(REFRESH_FOOTER_LOADING);
        } else if (newState == RefreshState.ReleaseToLoad) {
            title.setText(REFRESH_FOOTER_RELEASE);
        } else if (newState == RefreshState.Refreshing) {
            title.setText(REFRESH_FOOTER_REFRESHING);
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (!noMoreData) {
            title.setText(success ? REFRESH_FOOTER_FINISH : REFRESH_FOOTER_FAILED);
        }
        return 500;
    }
}
