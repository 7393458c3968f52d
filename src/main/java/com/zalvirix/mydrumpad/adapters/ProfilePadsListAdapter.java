/*
 * Backs a read-only RecyclerView of pads shown on a profile: uploader name, download count and
 * title on each row. Row taps go to the hosting Context, which must implement OnPadClickListener
 * or construction throws IllegalStateException. It follows the manage list's layout without the
 * edit and delete buttons.
 */
package com.zalvirix.mydrumpad.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.PadUser;
import com.zalvirix.mydrumpad.utils.UserPictures;

import java.util.List;

public class ProfilePadsListAdapter extends RecyclerView.Adapter<ProfilePadsListAdapter.ProfilePadViewHolder> {

    /**
     * Held by reference; changes made elsewhere show after the caller notifies the adapter.
     */
    private List<LocalPad> pads;
    private ProfilePadsListAdapter.OnPadClickListener listener;

    public interface OnPadClickListener {
        public void onPadClick(LocalPad pad);
    }

    /**
     * Views are found once when the row is inflated and reused on every bind.
     */
    public class ProfilePadViewHolder extends RecyclerView.ViewHolder {

        private TextView uploaderText;
        private TextView downloadsText;
        private TextView titleText;

        private View rootView;

        public ProfilePadViewHolder(View rootView) {
            super(rootView);
            uploaderText = (TextView) rootView.findViewById(R.id.textView_uploader);
            downloadsText = (TextView) rootView.findViewById(R.id.textView_downloads);
            titleText = (TextView) rootView.findViewById(R.id.textView_title);
            this.rootView = rootView;
        }
    }

    public ProfilePadsListAdapter(Context context, List<LocalPad> pads) {
        this.pads = pads;
        // Because the context itself must be the listener, a plain application context fails here
        // and an implementing Activity is needed.
        if (context instanceof ProfilePadsListAdapter.OnPadClickListener) {
            this.listener = (ProfilePadsListAdapter.OnPadClickListener) context;
        } else {
            throw new IllegalStateException("Activity using this adapter should implement " + ProfilePadsListAdapter.OnPadClickListener.class.getSimpleName());
        }
    }

    @Override
    public ProfilePadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_pads, parent, false);
        return new ProfilePadViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ProfilePadViewHolder holder, int position) {
        final LocalPad pad = pads.get(position);
        // The user is passed on unchecked, so handling of a null user is left to
        // getDisplayNameOrUsername.
        PadUser user = pad.getUser();

        holder.uploaderText.setText(UserPictures.getDisplayNameOrUsername(user));
        holder.downloadsText.setText(pad.getDownloadCount() + " downloads");
        holder.titleText.setText(pad.getTitle());

        // A new listener on each bind captures the current pad, so recycled rows report the right
        // item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPadClick(pad);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // pads must be non-null; the adapter never checks it.
        return pads.size();
    }

}
