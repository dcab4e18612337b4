package com.prirolix.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolix.banner.indicator.CircleIndicator;
import com.prirolix.banner.listener.OnPageChangeListener;

import slides.BannerAdapter;

/**
 * A horizontally paging slide show: one page per slide, swiped page by page. When endless (m),
 * the adapter adds a copy of each end slide, and settling on a copy jumps to the real slide, so
 * paging goes round. The screen wires the parts through the fields below.
 */
public class Banner extends FrameLayout {
    /** The pager. */
    public final RecyclerView f;
    /** The slides. */
    public BannerAdapter i;
    /** Endless paging. */
    public boolean m = true;
    /** Keeps the position and indicator right when the slides change. */
    public final RecyclerView.AdapterDataObserver I;
    /** The adapter position shown first: 1 is the first real slide of an endless banner. */
    public int q = 1;
    /** The indicator, added over the pages when its config says so. */
    public CircleIndicator j;
    /** Told the slide index after each page change. */
    public OnPageChangeListener h;

    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private int currentItem;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        f = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        f.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(f);
        addView(f, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        f.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapped = snapHelper.findSnapView(layoutManager);
                    if (snapped != null) {
                        onPageSettled(layoutManager.getPosition(snapped));
                    }
                }
            }
        });
        I = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                b(i != null && i.getRealCount() > 1 && m ? q : 0, false);
                a();
            }
        };
    }

    public BannerAdapter getAdapter() {
        return i;
    }

    /** Shows the indicator for the current slides: adds it over the pages if wanted, then updates it. */
    public void a() {
        if (j == null || i == null) {
            return;
        }
        if (j.getIndicatorConfig().j && j.getParent() == null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
            addView(j.getIndicatorView(), params);
        }
        j.d(i.getRealCount(), realPosition(currentItem));
    }

    /** Moves to an adapter position, gliding there when smooth. */
    public void b(int position, boolean smooth) {
        currentItem = position;
        if (smooth) {
            f.smoothScrollToPosition(position);
        } else {
            f.scrollToPosition(position);
        }
    }

    private int realPosition(int position) {
        return i == null || i.getRealCount() <= 1 ? position : i.getRealPosition(position);
    }

    private void onPageSettled(int position) {
        if (i == null) {
            return;
        }
        int count = i.getRealCount();
        if (m && count > 1 && i.c > 0) {
            if (position == 0) {
                b(count, false);
            } else if (position == count + 1) {
                b(1, false);
            } else {
                currentItem = position;
            }
        } else {
            currentItem = position;
        }
        int real = realPosition(currentItem);
        if (j != null) {
            j.d(count, real);
        }
        if (h != null) {
            h.onPageChanged(real);
        }
    }
}
