// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, not served): a swipeable row of
// pages, one per data item, optionally looping, that reports the page that settles.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
    /** A looping banner shows the pages this many times over and starts in the middle. */
    private static final int LOOP_ROUNDS = 300;

    private final CBLoopViewPager viewPager;
    private final LinearLayoutManager layoutManager;
    private final PageAdapter adapter = new PageAdapter();
    private boolean canLoop = true;
    private OnPageChangeListener onPageChangeListener;
    private int lastPage = -1;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new CBLoopViewPager(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        viewPager.setLayoutManager(layoutManager);
        viewPager.setAdapter(adapter);
        new PagerSnapHelper().attachToRecyclerView(viewPager);
        viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (first != RecyclerView.NO_POSITION) {
                        pageSettled(first);
                    }
                }
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows one page per item of data, each made by holderCreator, from the first page. */
    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> data) {
        adapter.creator = holderCreator;
        adapter.data = data != null ? data : new ArrayList<T>();
        adapter.notifyDataSetChanged();
        lastPage = -1;
        setCurrentItem(0, false);
        return this;
    }

    /** Looping lets the user swipe past the last page to the first; the banner goes back to the first page. */
    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        adapter.notifyDataSetChanged();
        lastPage = -1;
        setCurrentItem(0, false);
        return this;
    }

    public ConvenientBanner<T> setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
        return this;
    }

    /** Moves to page (an index into the data), scrolling if smoothScroll is set. */
    public void setCurrentItem(int page, boolean smoothScroll) {
        int count = adapter.data.size();
        if (count == 0) {
            return;
        }
        int position = (looping() ? count * (LOOP_ROUNDS / 2) : 0) + Math.max(0, Math.min(page, count - 1));
        if (smoothScroll) {
            viewPager.smoothScrollToPosition(position);
        } else {
            viewPager.scrollToPosition(position);
            pageSettled(position);
        }
    }

    private boolean looping() {
        return canLoop && adapter.data.size() > 1;
    }

    private void pageSettled(int position) {
        int count = adapter.data.size();
        if (count == 0) {
            return;
        }
        int page = position % count;
        if (page != lastPage) {
            lastPage = page;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(page);
            }
        }
    }

    private final class PageAdapter extends RecyclerView.Adapter<Holder> {
        CBViewHolderCreator creator;
        List<T> data = new ArrayList<>();

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View page = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            // Each page fills the banner.
            page.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.MATCH_PARENT));
            return creator.createHolder(page);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(Holder holder, int position) {
            holder.bindData(data.get(position % data.size()));
        }

        @Override
        public int getItemCount() {
            return looping() ? data.size() * LOOP_ROUNDS : data.size();
        }
    }
}
