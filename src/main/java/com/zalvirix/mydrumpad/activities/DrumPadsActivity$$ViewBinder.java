/*
 * Connects DrumPadsActivity's annotated fields and click handlers to the views in its layout. bind
 * looks up each id in source, casts and assigns the view, and attaches click listeners that
 * forward to the activity; unbind clears the fields again.
 */
package com.zalvirix.mydrumpad.activities;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ViewAnimator;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvirix.mydrumpad.R;

public class DrumPadsActivity$$ViewBinder<T extends DrumPadsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing, and this one lookup
    // serves both the field and its click handler.
    view = finder.findRequiredView(source, R.id.fab_download_pads, "field 'mFabDownload' and method 'onClickDownload'");
    target.mFabDownload = finder.castView(view, R.id.fab_download_pads, "field 'mFabDownload'");
    // DebouncingOnClickListener drops clicks that follow too closely on one another, so a quick
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickDownload(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.listView_pads, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.listView_pads, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.viewAnimator, "field 'viewAnimator'");
    target.viewAnimator = finder.castView(view, R.id.viewAnimator, "field 'viewAnimator'");
    // This button is bound only for its click, so no field holds it and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.button_reset_to_defaults, "method 'onClickResetToDefault'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickResetToDefault();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mFabDownload = null;
    target.mRecyclerView = null;
    target.viewAnimator = null;
  }
}
