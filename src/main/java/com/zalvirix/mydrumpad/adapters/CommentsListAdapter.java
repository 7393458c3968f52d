/*
 * Feeds a RecyclerView with comment rows built from a list of ShareStamp objects, inflating
 * item_comment and filling its date, commenter and text fields. The adapter keeps the caller's
 * list reference, so changes to that list show only after the caller notifies the adapter. Row
 * taps are reported to an optional listener as the holder's current adapter position.
 */
package com.zalvirix.mydrumpad.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.social.ShareStamp;

import java.util.List;

/**
 * Adapter for the list of comments.
 */
public class CommentsListAdapter extends RecyclerView.Adapter<CommentsListAdapter.CommentViewHolder> {

    private List<ShareStamp> comments;
    private OnCommentClickListener listener;

    /**
     * Receives the tapped row's position; the listener maps it back to its own copy of the
     * comments list.
     */
    public interface OnCommentClickListener {
        public void onCommentClick(int position);
    }

    /**
     * Holds the three text views looked up once in onCreateViewHolder, so binding does not search
     * the view tree each time.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView commentText;
        TextView commenterText;
        TextView dateTimeText;

        public View rootView;

        CommentViewHolder(View rootView, TextView commentText, TextView commenterText, TextView dateTimeText) {
            super(rootView);
            this.rootView = rootView;
            this.commentText = commentText;
            this.commenterText = commenterText;
            this.dateTimeText = dateTimeText;
        }
    }

    public CommentsListAdapter(List<ShareStamp> comments, OnCommentClickListener listener) {
        this.comments = comments;
        this.listener = listener;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; inflating against parent
        // still applies its layout params.
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment, parent, false);

        TextView commentText = (TextView) rootView.findViewById(R.id.textView_comment);
        TextView commenterText = (TextView) rootView.findViewById(R.id.textView_commenter);
        TextView dateTimeText = (TextView) rootView.findViewById(R.id.textView_dateTime);

        return new CommentViewHolder(rootView, commentText, commenterText, dateTimeText);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {
        final ShareStamp comment = comments.get(position);

        holder.dateTimeText.setText(comment.formatDate("MMM dd yyyy hh:mm a"));
        // getUser() must return a non-null user here, or binding throws a NullPointerException.
        holder.commenterText.setText(comment.getUser().getDisplayName());
        holder.commentText.setText(comment.getText());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time instead of capturing the bind-time
                    // position, so it stays correct after items above are inserted or removed; it
                    // can be RecyclerView.NO_POSITION (-1) while a layout is pending.
                    listener.onCommentClick(holder.getAdapterPosition());
                }
            }
        });
    }
}
