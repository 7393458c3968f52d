/*
 * Backs a RecyclerView of pads with edit and delete buttons on each row, and sends row taps, edits
 * and deletions to a listener. The listener is the Context passed in, which must implement
 * OnPadActionListener or the constructor throws IllegalStateException, so an activity that handles
 * these actions creates the adapter. Delete and edit are only reported; this class never changes
 * the list it holds.
 */
package com.zalvirix.mydrumpad.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.utils.UserPictures;

import java.util.List;

public class ManagePadsListAdapter extends RecyclerView.Adapter<ManagePadsListAdapter.ManagePadViewHolder> {

    private List<LocalPad> pads;
    private ManagePadsListAdapter.OnPadActionListener listener;

    /**
     * Each callback receives the LocalPad that was bound to the tapped row.
     */
    public interface OnPadActionListener {

        public void onPadClick(LocalPad pad);

        public void onDelete(LocalPad pad);

        public void onEdit (LocalPad pad);

    }

    /**
     * Finds the row's views once when it is inflated; its private fields stay reachable from the
     * adapter because this is an inner class.
     */
    public class ManagePadViewHolder extends RecyclerView.ViewHolder {

        private TextView uploaderText;
        private TextView downloadsText;
        private TextView titleText;
        private ImageButton deleteButton;
        private ImageButton editButton;

        private View rootView;

        public ManagePadViewHolder(View rootView) {
            super(rootView);
            uploaderText = (TextView) rootView.findViewById(R.id.textView_uploader);
            downloadsText = (TextView) rootView.findViewById(R.id.textView_downloads);
            titleText = (TextView) rootView.findViewById(R.id.textView_title);
            deleteButton = (ImageButton) rootView.findViewById(R.id.button_delete);
            editButton = (ImageButton) rootView.findViewById(R.id.button_edit);
            this.rootView = rootView;
        }
    }

    public ManagePadsListAdapter(Context context, List<LocalPad> pads) {
        this.pads = pads;
        // The context is checked and cast once here, so listener is non-null after construction
        // and the null checks in the click handlers are only defensive.
        if (context instanceof ManagePadsListAdapter.OnPadActionListener) {
            this.listener = (ManagePadsListAdapter.OnPadActionListener) context;
        } else {
            throw new IllegalStateException("Activity using this adapter should implement " + ManagePadsListAdapter.OnPadActionListener.class.getSimpleName());
        }
    }

    @Override
    public ManagePadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_manage_pads, parent, false);
        return new ManagePadViewHolder(rootView);
    }


    @Override
    public void onBindViewHolder(ManagePadViewHolder holder, int position) {
        final LocalPad pad = pads.get(position);
        // The name comes from UserPictures.getDisplayNameOrUsername rather than from
        // getDisplayName, as the download list uses.
        String displayName = UserPictures.getDisplayNameOrUsername(pad.getUser());

        holder.uploaderText.setText(displayName);
        // The word "downloads" is fixed English text here, while the download list reads a string
        // resource.
        holder.downloadsText.setText(pad.getDownloadCount() + " downloads");
        holder.titleText.setText(pad.getTitle());

        // Handlers are set again on every bind so a recycled row acts on its current pad, not on
        // the one it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(pad);
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(pad);
                }
            }
        });

        // rootView is the row's itemView, so this catches whole-row taps; taps on the edit and
        // delete buttons are handled by those buttons and do not reach it.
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
        return pads.size();
    }

}
