/*
 * Stand-in for the header/footer RecyclerView library (not served from a registry), written from
 * DownloadPadsActivityFragment's calls: an adapter wrapper that adds footer rows spanning the grid.
 */
package com.liucanwen.app.headerfooterrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class c_2 {

    private c_2() {
    }

    /** Adds a footer to a RecyclerView whose adapter is an a_2. */
    public static void a(RecyclerView recyclerView, View footer) {
        ((a_2) recyclerView.getAdapter()).addFooterView(footer);
    }
}
