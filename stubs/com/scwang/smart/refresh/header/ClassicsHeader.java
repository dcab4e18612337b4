// Stand-in for SmartRefreshLayout's ClassicsHeader (io.github.scwang90:refresh-header-classic
// 3.0.0-alpha is not served): the pull-down header as one line of text that follows the refresh
// state, worded by the static texts the app sets.
package com.scwang.smart.refresh.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class ClassicsHeader extends SimpleComponent implements RefreshHeader {
    public static String REFRESH_HEADER_PULLING = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_LOADING = "Loading...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refresh finished";
    public static String REFRESH_HEADER_FAILED = "Refresh failed";
    public static String REFRESH_HEADER_SECONDARY = "Release to enter second floor";
    public static String REFRESH_HEADER_UPDATE = "Last update";

    private final TextView title;

    public ClassicsHeader(Context context) {
        super(context, null, 0);
        mSpinnerStyle = SpinnerStyle.Translate;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, pad, 0, pad);
        title.setText(REFRESH_HEADER_PULLING);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTitleText() {
        return title;
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        if (newState == RefreshState.None || newState == RefreshState.PullDownToRefresh) {
            title.setText(REFRESH_HEADER_PULLING);
        } else if (newState == RefreshState.Refreshing || newState == RefreshState.RefreshReleased) {
            title.setText(REFRESH_HEADER_REFRESHING);
        } else if (newState == RefreshState.ReleaseToRefresh) {
            title.setText(REFRESH_HEADER_RELEASE);
        } else if (newState == RefreshState.ReleaseToTwoLevel) {
            title.setText(REFRESH_HEADER_SECONDARY);
        } else if (newState == RefreshState.Loading) {
            title.setText(REFRESH_HEADER_LOADING);
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        title.setText(success ? REFRESH_HEADER_FINISH : REFRESH_HEADER_FAILED);
        return 500;
    }
}
