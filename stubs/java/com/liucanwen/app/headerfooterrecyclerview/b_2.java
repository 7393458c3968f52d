/*
 * Stand-in for the header/footer RecyclerView library (not served from a registry), written from
 * DownloadPadsActivityFragment's calls: an adapter wrapper that adds footer rows spanning the grid.
 */
package com.liucanwen.app.headerfooterrecyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * A footer row takes every span, other rows one.
 */
public class b_2 extends GridLayoutManager.SpanSizeLookup {

    private final a_2 adapter;
    private final int spanCount;

    public b_2(a_2 adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isFooter(position) ? spanCount : 1;
    }
}
