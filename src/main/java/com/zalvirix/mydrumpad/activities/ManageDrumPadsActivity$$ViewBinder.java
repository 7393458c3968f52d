/*
 * Connects ManageDrumPadsActivity's three annotated view fields and four click handlers to views
 * in the inflated layout, and unbind clears those fields again.
 */
package com.zalvirix.mydrumpad.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvirix.mydrumpad.R;

/**
 * Each lookup is by resource id, and the description string is passed along for the error raised
 * when a required view is absent.
 */
public class ManageDrumPadsActivity$$ViewBinder<T extends ManageDrumPadsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView_displayName, "field 'tvDisplayName'");
    target.tvDisplayName = finder.castView(view, R.id.textView_displayName, "field 'tvDisplayName'");
    view = finder.findRequiredView(source, R.id.recyclerView_pads, "field 'rvPads'");
    target.rvPads = finder.castView(view, R.id.recyclerView_pads, "field 'rvPads'");
    // One view fills ivProfile and also gets the profile-picture click handler, so its description
    // names both.
    view = finder.findRequiredView(source, R.id.imageView_profile, "field 'ivProfile' and method 'onClickProfilePic'");
    target.ivProfile = finder.castView(view, R.id.imageView_profile, "field 'ivProfile'");
    // DebouncingOnClickListener ignores a click that follows too quickly after one it has just
    // handled, so a burst of taps reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickProfilePic();
      }
    });
    view = finder.findRequiredView(source, R.id.button_linkFacebook, "method 'onClickLinkFacebook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickLinkFacebook();
      }
    });
    view = finder.findRequiredView(source, R.id.button_editDisplayName, "method 'onClickEditDisplayName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickEditDisplayName();
      }
    });
    view = finder.findRequiredView(source, R.id.button_logout, "method 'onClickLogout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickLogout();
      }
    });
  }

  /**
   * Only the three fields are nulled; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.tvDisplayName = null;
    target.rvPads = null;
    target.ivProfile = null;
  }
}
