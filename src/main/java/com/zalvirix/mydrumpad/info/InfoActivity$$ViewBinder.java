/*
 * Implements ButterKnife's ViewBinder for InfoActivity. bind looks up each view by id in source,
 * stores it in the matching field of the target and attaches click handlers that call the
 * activity's methods, and unbind sets those fields back to null. Every lookup uses
 * findRequiredView, so a layout lacking any of these ids makes bind fail with an error that quotes
 * the field or method description passed in. castView converts the found View to the field's
 * declared type. The one local view variable is reused for each id in turn, so each
 * setOnClickListener applies to the view found just before it.
 */
package com.zalvirix.mydrumpad.info;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvirix.mydrumpad.R;

/**
 * T is InfoActivity or a subclass, so target's package-visible fields and click methods are
 * reached directly, without reflection.
 */
public class InfoActivity$$ViewBinder<T extends InfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_load, "field 'btnLoad' and method 'onClickLoad'");
    target.btnLoad = finder.castView(view, R.id.button_load, "field 'btnLoad'");
    // DebouncingOnClickListener filters rapid repeat clicks and calls doClick for the ones it lets
    // through.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLoad();
      }
    });
    view = finder.findRequiredView(source, R.id.button_demo, "field 'btnDemo' and method 'onClickPlayDemo'");
    // btnDemo is declared as a plain View, so no cast is needed; layoutLike below is stored the
    // same way.
    target.btnDemo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPlayDemo();
      }
    });
    view = finder.findRequiredView(source, R.id.textView_numOfLikes, "field 'tvNumOfLikes'");
    target.tvNumOfLikes = finder.castView(view, R.id.textView_numOfLikes, "field 'tvNumOfLikes'");
    view = finder.findRequiredView(source, R.id.textView_numOfDislikes, "field 'tvNumOfDislikes'");
    target.tvNumOfDislikes = finder.castView(view, R.id.textView_numOfDislikes, "field 'tvNumOfDislikes'");
    view = finder.findRequiredView(source, R.id.textView_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.textView_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.textView_uploader, "field 'tvUploader'");
    target.tvUploader = finder.castView(view, R.id.textView_uploader, "field 'tvUploader'");
    view = finder.findRequiredView(source, R.id.recyclerView_comments, "field 'rvComments'");
    target.rvComments = finder.castView(view, R.id.recyclerView_comments, "field 'rvComments'");
    view = finder.findRequiredView(source, R.id.imageView_profile, "field 'ivProfilePic' and method 'onClickProfile'");
    target.ivProfilePic = finder.castView(view, R.id.imageView_profile, "field 'ivProfilePic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickProfile();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_like, "field 'layoutLike'");
    target.layoutLike = view;
    view = finder.findRequiredView(source, R.id.button_sendComment, "field 'btnSendComment' and method 'onClickComment'");
    target.btnSendComment = finder.castView(view, R.id.button_sendComment, "field 'btnSendComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickComment();
      }
    });
    // The comment text field gets the same handler as the send button, so tapping the field runs
    // onClickComment too.
    view = finder.findRequiredView(source, R.id.editText_comment, "field 'etComment' and method 'onClickComment'");
    target.etComment = finder.castView(view, R.id.editText_comment, "field 'etComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickComment();
      }
    });
    view = finder.findRequiredView(source, R.id.viewAnimator_download, "field 'vaDownload'");
    target.vaDownload = finder.castView(view, R.id.viewAnimator_download, "field 'vaDownload'");
    view = finder.findRequiredView(source, R.id.imageView_like, "field 'ivLike' and method 'onClickLike'");
    target.ivLike = finder.castView(view, R.id.imageView_like, "field 'ivLike'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLike();
      }
    });
    view = finder.findRequiredView(source, R.id.imageView_dislike, "field 'ivDislike' and method 'onClickDislike'");
    target.ivDislike = finder.castView(view, R.id.imageView_dislike, "field 'ivDislike'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDislike();
      }
    });
    // button_download and button_share only get click handlers; no field keeps them, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.button_download, "method 'onClickDownload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDownload();
      }
    });
    view = finder.findRequiredView(source, R.id.button_share, "method 'onClickShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShare();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Drops the view references bind stored; the click listeners stay attached to the views
    // themselves.
    target.btnLoad = null;
    target.btnDemo = null;
    target.tvNumOfLikes = null;
    target.tvNumOfDislikes = null;
    target.tvTitle = null;
    target.tvUploader = null;
    target.rvComments = null;
    target.ivProfilePic = null;
    target.layoutLike = null;
    target.btnSendComment = null;
    target.etComment = null;
    target.vaDownload = null;
    target.ivLike = null;
    target.ivDislike = null;
  }
}
