/*
 * Stand-in for the header/footer RecyclerView library (not served from a registry), written from
 * DownloadPadsActivityFragment's calls: an adapter wrapper that adds footer rows spanning the grid.
 */
package com.liucanwen.app.headerfooterrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    /** Adds a footer to a RecyclerView whose adapter is a HeaderAndFooterRecyclerViewAdapter. */
    public static void setFooterView(RecyclerView recyclerView, View footer) {
        ((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter()).addFooterView(footer);
    }
}
