/*
 * Backs a RecyclerView of downloadable pads: each row shows the uploader's picture and name, the
 * download count, the title, and a demo button when the pad has a demo link. Profile pictures load
 * through the shared Universal Image Loader instance with memory and disk caching, falling back to
 * a bundled blank image when no URL resolves. Taps on the row and on the owner area go to an
 * optional listener set after construction. The demo button opens the link in a viewer or, if the
 * link does not parse as a URL, shows an error dialog whose OK reports the pad.
 */
package com.zalvirix.mydrumpad.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.communication.PadApiImpl;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.PadUser;
import com.zalvirix.mydrumpad.utils.UserPictures;
import com.zalvirix.mydrumpad.utils.ui.InfoDialogs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Adapter for the list of downloadable pads.
 */
public class DownloadPadsListAdapter extends RecyclerView.Adapter<DownloadPadsListAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list is kept by reference; clearPads empties that same list.
     */
    private List<LocalPad> pads;
    private DisplayImageOptions imageOptions;
    /**
     * May stay null, and every click handler checks it before calling.
     */
    private OnPadSelectedListener listener;

    /**
     * Listener interface for pad and user clicks.
     */
    public interface OnPadSelectedListener {
        void onPadClick(LocalPad pad);

        void onUserClick(PadUser user);
    }

    /**
     * Custom ViewHolder class for the RecyclerView
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.textView_uploader)
        TextView tvUploader;
        @Bind(R.id.textView_downloads)
        TextView tvDownloads;
        @Bind(R.id.textView_title)
        TextView tvTitle;
        @Bind(R.id.button_demo)
        ImageButton btnDemo;
        @Bind(R.id.imageView_profile)
        ImageView ivProfilePic;
        @Bind(R.id.layout_owner)
        View layoutOwner;


        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public DownloadPadsListAdapter(Context context, List<LocalPad> pads) {
        this.context = context;
        this.pads = pads;

        // considerExifParams makes the loader apply each image's EXIF orientation, so camera
        // photos are not shown rotated.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Can be called at any time: handlers read the field when clicked, so rows bound earlier also
     * use the new listener.
     */
    public void setListener(OnPadSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_pads, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LocalPad pad = pads.get(position);
        // The user must be non-null, since getDisplayName is called on it below.
        final PadUser user = pad.getUser();

        // profile picture
        String pictureUrl = UserPictures.resolvePictureUrl(user);
        // Both branches set an image, so a recycled holder does not keep the previous row's
        // picture.
        if (pictureUrl != null)
            ImageLoader.getInstance().displayImage(pictureUrl, holder.ivProfilePic, imageOptions);
        else
            holder.ivProfilePic.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
        // user display name
        holder.tvUploader.setText(user.getDisplayName());
        // number of downloads
        holder.tvDownloads.setText(pad.getDownloadCount() + " " + context.getString(R.string.encrypt_downloads));
        // pad title
        holder.tvTitle.setText(pad.getTitle());

        // Click handlers are replaced on every bind and capture this row's pad and user, so a
        // recycled holder acts on its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPadClick(pad);
            }
        });
        holder.layoutOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onUserClick(user);
            }
        });
        final String demoLink = pad.getDemoLink();
        // A null link and an empty link both hide the button; the else branch is needed because a
        // recycled holder may have been made visible for an earlier row.
        if (demoLink != null && !demoLink.isEmpty()) {
            holder.btnDemo.setVisibility(View.VISIBLE);
            holder.btnDemo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("PadsListAdapter", "btnDemo - onClick");
                    try {
                        // The URL object is built only to check that the link parses; a link with
                        // no scheme, for example, throws MalformedURLException and leads to the
                        // dialog instead of the viewer.
                        new URL(demoLink);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(demoLink));
                        // NEW_TASK is set because the stored context need not be an Activity, and
                        // starting an activity from a non-Activity context requires it.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } catch (MalformedURLException e) {
                        InfoDialogs.showInfoDialog(
                                context,
                                context.getString(R.string.msg_error),
                                context.getString(R.string.msg_demo_invalid_link),
                                new InfoDialogs.OkListener() {
                                    @Override
                                    public void onOk() {
                                        // The pad is reported only when the user confirms the
                                        // error dialog.
                                        PadApiImpl.INSTANCE.reportPad(pad);
                                    }
                                }).show();
                    }
                }
            });
        } else {
            holder.btnDemo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return pads.size();
    }

    /**
     * Empties the shared list without notifying the RecyclerView, so the caller calls
     * notifyDataSetChanged afterwards for the rows to disappear.
     */
    public void clearPads() {
        if (pads != null) {
            pads.clear();
        }
    }
}
