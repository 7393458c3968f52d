/*
 * Looks up the six views of a download-pad row by resource ID and assigns them to the ViewHolder's
 * fields, then sets those fields back to null on unbind. findRequiredView fails with the quoted
 * field description if an ID is missing from the layout, and castView converts each view to the
 * field's declared type.
 */
package com.zalvirix.mydrumpad.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvirix.mydrumpad.R;

public class DownloadPadsListAdapter$ViewHolder$$ViewBinder<T extends DownloadPadsListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Reached through ButterKnife.bind in the ViewHolder constructor, with the row's itemView as
   * source.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView_uploader, "field 'tvUploader'");
    target.tvUploader = finder.castView(view, R.id.textView_uploader, "field 'tvUploader'");
    view = finder.findRequiredView(source, R.id.textView_downloads, "field 'tvDownloads'");
    target.tvDownloads = finder.castView(view, R.id.textView_downloads, "field 'tvDownloads'");
    view = finder.findRequiredView(source, R.id.textView_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.textView_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.button_demo, "field 'btnDemo'");
    target.btnDemo = finder.castView(view, R.id.button_demo, "field 'btnDemo'");
    view = finder.findRequiredView(source, R.id.imageView_profile, "field 'ivProfilePic'");
    target.ivProfilePic = finder.castView(view, R.id.imageView_profile, "field 'ivProfilePic'");
    view = finder.findRequiredView(source, R.id.layout_owner, "field 'layoutOwner'");
    // layoutOwner is declared as a plain View, so it is assigned without a cast.
    target.layoutOwner = view;
  }

  /**
   * Clearing the fields lets the holder drop its references to the row's views.
   */
  @Override public void unbind(T target) {
    target.tvUploader = null;
    target.tvDownloads = null;
    target.tvTitle = null;
    target.btnDemo = null;
    target.ivProfilePic = null;
    target.layoutOwner = null;
  }
}
