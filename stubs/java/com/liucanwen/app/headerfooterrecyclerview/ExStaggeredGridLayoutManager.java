/*
 * Stand-in for the header/footer RecyclerView library (not served from a registry), written from
 * DownloadPadsActivityFragment's calls: an adapter wrapper that adds footer rows spanning the grid.
 */
package com.liucanwen.app.headerfooterrecyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * A staggered grid that lays the rows its span lookup gives every span across the whole width.
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup lookup) {
        spanSizeLookup = lookup;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        for (int i = 0; spanSizeLookup != null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.setFullSpan(spanSizeLookup.getSpanSize(params.getViewLayoutPosition()) == getSpanCount());
        }
        super.onLayoutChildren(recycler, state);
    }
}
