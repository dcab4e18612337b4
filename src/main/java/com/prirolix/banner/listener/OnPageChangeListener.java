package com.prirolix.banner.listener;

/** Told which slide the banner shows after each page change. */
public interface OnPageChangeListener {
    void onPageChanged(int position);
}
