/*
 * Copies three views from a source into the matching fields of a ProfileActivity, and clears them
 * again. bind looks each view up by id as a required view and casts it to the field's type; unbind
 * sets all three fields back to null.
 */
package com.zalvirix.mydrumpad.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvirix.mydrumpad.R;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Each description string names the field, so a missing or wrongly typed view is reported
    // against that field.
    View view;
    view = finder.findRequiredView(source, R.id.textView_displayName, "field 'tvDisplayName'");
    target.tvDisplayName = finder.castView(view, R.id.textView_displayName, "field 'tvDisplayName'");
    view = finder.findRequiredView(source, R.id.recyclerView_pads, "field 'rvPads'");
    target.rvPads = finder.castView(view, R.id.recyclerView_pads, "field 'rvPads'");
    view = finder.findRequiredView(source, R.id.imageView_profile, "field 'ivProfile'");
    target.ivProfile = finder.castView(view, R.id.imageView_profile, "field 'ivProfile'");
  }

  @Override
  public void unbind(T target) {
    target.tvDisplayName = null;
    target.rvPads = null;
    target.ivProfile = null;
  }
}
