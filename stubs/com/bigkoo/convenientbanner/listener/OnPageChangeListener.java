// Stand-in for ConvenientBanner's page listener (not served): told the index of the page that
// settled on screen.
package com.bigkoo.convenientbanner.listener;

public interface OnPageChangeListener {
    void onPageSelected(int index);
}
