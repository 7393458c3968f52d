/*
 * Finds the required recyclerView_pads view in the source and stores it, cast, in the fragment's
 * rvPads field; unbind clears that field again.
 */
package com.zalvirix.mydrumpad.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalvirix.mydrumpad.R;

/**
 * Simple ViewBinder class that binds the UI variables to the Fragment
 */
public class DownloadPadsActivityFragment$$ViewBinder<T extends DownloadPadsActivityFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View v0;
        // The quoted text names the field in the error ButterKnife raises when the view is absent.
        v0 = finder.findRequiredView(source, R.id.recyclerView_pads, "field 'rvPads'");
        target.rvPads = finder.castView(v0, R.id.recyclerView_pads, "field 'rvPads'");
    }

    @Override 
    public void unbind(T target) {
       // ButterKnife.unbind in onDestroy calls this so the fragment lets go of the view.
       target.rvPads = null;
    }
}
