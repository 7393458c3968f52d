/*
 * Shows a pad's comments full screen in a RecyclerView and lets a signed-in Parse user post new
 * ones. After onActivityCreated wires the views it calls the activity's onLoadMore. showComments,
 * which uses recyclerView and so must come after onActivityCreated, installs the PadCommunity
 * listener and the adapter. A posted comment is shown at once, sent through PadApiImpl and taken
 * out again if the send reports a non-zero code. An optional load-more row at position 0 calls
 * padCommunity.refresh, whose progress returns through the listener.
 */
package com.zalvirix.mydrumpad.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.login.LoginUtil;
import com.app.login.R.string;
import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.communication.ErrorCallback;
import com.zalvirix.mydrumpad.communication.PadApiImpl;
import com.zalvirix.mydrumpad.communication.PadCommunity;
import com.zalvirix.mydrumpad.pad.PadUser;
import com.zalvirix.mydrumpad.social.ShareStamp;
import com.zalvirix.mydrumpad.utils.ui.AlertDialogs;
import com.zalvirix.mydrumpad.utils.ui.InfoDialogs;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.List;

public class DrumPadCommentsFragment extends DialogFragment {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Id given to showComments and used as the target when a comment is sent.
     */
    private String commentableId;
    private PadCommunity padCommunity;
    private RecyclerView recyclerView;
    private LoadMoreListener listener;
    private EditText commentInput;

    private CommentsAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be able to supply comments on request; any other activity throws at
        // attach.
        if (activity instanceof LoadMoreListener) {
            listener = (LoadMoreListener) activity;
        } else {
            throw new IllegalStateException("Activity calling this fragment should be an instance of DrumPadCommentsFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comments_fragment_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full app theme rather than a dialog theme; with the MATCH_PARENT window size set in
        // onStart the dialog fills the screen.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown embedded rather than as a dialog, so the
        // window is sized only in the dialog case.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setTitle("Comments");

        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView_comments);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        commentInput = (EditText) getView().findViewById(R.id.editText_comment);

        Button sendComment = (Button) getView().findViewById(R.id.button_sendComment);
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is empty after trimming, such as only spaces, is ignored.
                String input = commentInput.getText().toString().trim();
                if (!input.isEmpty()) {
                    postComment(input);
                }
            }
        });

        // Asks the activity for comments; showComments may run only from here on, since it needs
        // recyclerView.
        listener.onLoadMore();

        // Resizes the window when the keyboard opens so the input box stays visible.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void showComments(String padId, final PadCommunity community) {
        this.padCommunity = community;
        padCommunity.setListener(new PadCommunity.Listener() {
            @Override
            public void onProgress(int position) {
                // After the last page is loaded the load-more row is removed, so every comment
                // moves up one adapter position.
                if (!community.hasMorePages()) {
                    adapter.setShowLoadMore(false);
                }
                adapter.notifyDataSetChanged();
                // While the load-more row sits at index 0, adapter positions are one more than
                // list positions; e.g. position 3 scrolls to 4 while more pages remain, and to 3
                // after.
                scrollToPosition(community.hasMorePages() ? position + 1 : position);
            }

            @Override
            public void onError(String message) {
                // Skipped when the fragment is detached, since getActivity and getString need it
                // attached.
                if (isAdded()) {
                    InfoDialogs.showInfoDialog(getActivity(), getString(R.string.comments_title), "Failed to retrieve comments", null).show();
                }
            }
        });

        commentableId = padId;

        // The load-more row starts visible only when there are at least two pages.
        boolean showLoadMore = community.getTotalPages() > 1;

        // The adapter reads the list getPads returns here; the notify calls in onProgress and
        // postComment redraw it.
        adapter = new CommentsAdapter(community.getPads(), showLoadMore);
        recyclerView.setAdapter(adapter);
    }

    private void scrollToPosition(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    private void postComment(String comment) {
        if (ParseUser.getCurrentUser() != null) {

            // Falls back to the username when the user has no displayName field.
            String displayName = ParseUser.getCurrentUser().has("displayName") ? ParseUser.getCurrentUser().getString("displayName") : ParseUser.getCurrentUser().getUsername();
            PadUser user = new PadUser(ParseUser.getCurrentUser().getObjectId());
            user.setDisplayName(displayName);

            // Appends at the end: the index equals the current count, e.g. 5 comments put the new
            // one at index 5.
            int index = padCommunity.getPads().size();
            final ShareStamp shareStamp = new ShareStamp(comment, user, Calendar.getInstance());
            // The comment is listed before the server answers, so the user sees it at once.
            padCommunity.addComment(shareStamp, index);

            commentInput.setText("");

            // The last adapter position, counting the load-more row; e.g. 6 comments plus the row
            // give a count of 7 and position 6.
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
            scrollToPosition(adapter.getItemCount() - 1);

            Log.d("DrumPadCommentsFragment", "---- adding comment ----");
            Log.d("DrumPadCommentsFragment", "message:" + comment);
            Log.d("DrumPadCommentsFragment", "user:" + user.getDisplayName());
            Log.d("DrumPadCommentsFragment", "index:" + index);
            Log.d("DrumPadCommentsFragment", "date:" + Calendar.getInstance().toString());

            PadApiImpl.INSTANCE.sendComment(commentableId, comment, new ErrorCallback() {
                @Override
                public void onError(int code, Exception e) {
                    Log.d("DrumPadCommentsFragment", "DONE");
                    // Code 0 is success; otherwise the comment was not stored, so it leaves the list.
                    if (code != 0 && isAdded()) {
                        // Removes the same stamp object added above and redraws the whole list.
                        padCommunity.getPads().remove(shareStamp);
                        adapter.notifyDataSetChanged();
                        InfoDialogs.showInfoDialog(getActivity(), getString(R.string.comments_title), "Failed to send comment", null).show();
                    }
                }
            });
        } else {
            requestSignIn();
        }
    }

    private void requestSignIn() {
        AlertDialogs.ButtonClickListener listener = new AlertDialogs.ButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                // Only the positive button acts; it resets the login state and opens the welcome
                // screen.
                if (which == Dialog.BUTTON_POSITIVE) {
                    LoginUtil.resetAndOpenWelcome();
                }
            }
        };

        String title = getString(R.string.comments_title);
        String message = getString(R.string.sign_in_required_for_comments);
        // This label comes from the login library's string resources, imported as string, not from
        // this app's R.
        String sign_in = getString(string.sign_in);
        String cancel = getString(R.string.cancel);

        AlertDialogs.showConfirmDialog(getActivity(), title, message, sign_in, cancel, listener).show();
    }

    private class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * When true, adapter position 0 is the load-more row and each comment sits one position
         * later than in the list.
         */
        private boolean showLoadMore = false;
        private List<ShareStamp> comments;

        CommentsAdapter(List<ShareStamp> comments, boolean showLoadMore) {
            this.comments = comments;
            this.showLoadMore = showLoadMore;
        }

        void setShowLoadMore(boolean showLoadMore) {
            this.showLoadMore = showLoadMore;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Type 10 is the load-more row and type 20 a comment, matching getItemViewType.
            if (viewType == 10) {
                View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                return new LoadMoreViewHolder(textView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
                TextView commentText = (TextView) itemView.findViewById(R.id.textView_comment);
                TextView commenterName = (TextView) itemView.findViewById(R.id.textView_commenter);
                TextView dateTime = (TextView) itemView.findViewById(R.id.textView_dateTime);
                return new CommentViewHolder(itemView, commentText, commenterName, dateTime);
            }
        }

        @Override
        public int getItemCount() {
            return showLoadMore ? comments.size() + 1 : comments.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 can be the load-more row, and only while showLoadMore is set.
            return (position == 0 && showLoadMore) ? 10 : 20;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LoadMoreViewHolder) {
                LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holder;
                viewHolder.textView.setTextColor(getResources().getColor(R.color.colorAccent));
                viewHolder.textView.setText("Load more comments");
                viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("DrumPadCommentsFragment", "Loading more comments");
                        // The new page arrives through the listener set in showComments, whose
                        // onProgress redraws and scrolls.
                        padCommunity.refresh();
                    }
                });
            } else if (holder instanceof CommentViewHolder) {
                CommentViewHolder viewHolder = (CommentViewHolder) holder;
                ShareStamp comment = getComment(position);
                // Abbreviated month, day, year and 12-hour time with an AM/PM marker.
                viewHolder.dateTime.setText(comment.formatDate("MMM dd yyyy hh:mm a"));
                viewHolder.commenterName.setText(comment.getUser().getDisplayName());
                viewHolder.commentText.setText(comment.getText());
            }
        }

        private ShareStamp getComment(int position) {
            // With the row shown, adapter position 1 maps to comments[0]; without it, positions
            // map directly.
            return showLoadMore ? comments.get(position - 1) : comments.get(position);
        }

        class LoadMoreViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            LoadMoreViewHolder(TextView textView) {
                super(textView);
                this.textView = textView;
            }
        }

        class CommentViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            TextView commentText;
            TextView commenterName;
            TextView dateTime;

            CommentViewHolder(View rootView, TextView commentText, TextView commenterName, TextView dateTime) {
                super(rootView);
                this.rootView = rootView;
                this.commentText = commentText;
                this.commenterName = commenterName;
                this.dateTime = dateTime;
            }
        }
    }
}
