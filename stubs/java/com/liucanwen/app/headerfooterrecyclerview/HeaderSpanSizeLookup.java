/*
 * Stand-in for the header/footer RecyclerView library (not served from a registry), written from
 * DownloadPadsActivityFragment's calls: an adapter wrapper that adds footer rows spanning the grid.
 */
package com.liucanwen.app.headerfooterrecyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * A footer row takes every span, other rows one.
 */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final HeaderAndFooterRecyclerViewAdapter adapter;
    private final int spanCount;

    public HeaderSpanSizeLookup(HeaderAndFooterRecyclerViewAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isFooter(position) ? spanCount : 1;
    }
}
