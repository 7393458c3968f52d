/*
 * Pages through a pad's comments, filling a list supplied by the caller in place. Each refresh
 * asks PadApiImpl for the page after offset, and the callback stores the returned offset for the
 * next call. The first successful load empties the list before adding to it, and hasMorePages
 * compares the offset with total.
 */
package com.zalvirix.mydrumpad.communication.parse;

import android.util.Log;

import com.zalvirix.mydrumpad.communication.PadApiImpl;
import com.zalvirix.mydrumpad.communication.PadCommunity;
import com.zalvirix.mydrumpad.communication.PadListListener;
import com.zalvirix.mydrumpad.social.ShareStamp;

import java.util.List;

public class ParseCommentPager implements PadCommunity {

    private final String padId;

    private List<ShareStamp> comments;

    private Listener listener;

    /**
     * Offset starts at -1, so before any load hasMorePages is true whenever total is above 0.
     */
    private int offset = -1;

    private int total;

    private boolean cleared = false;

    public ParseCommentPager(String padId, List<ShareStamp> comments, int total) {
        this.padId = padId;
        this.comments = comments;
        this.total = total;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void refresh() {
        PadApiImpl.INSTANCE.fetchComments(padId, offset, new PadListListener() {
            @Override
            public void onPadsLoaded(List<ShareStamp> loadedPads, int newOffset) {
                clearOnFirstLoad();
                for (ShareStamp pad : loadedPads) {
                    // Inserting each item at index 0 reverses the page and puts it above older
                    // items: a page [a, b, c] yields [c, b, a, ...].
                    comments.add(0, pad);
                }
                offset = newOffset;
                if (null != listener) {
                    listener.onProgress(loadedPads.size());
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e("PadBrowser", "Failed to retrieve comments", ex);
                if (null != listener) {
                    listener.onError(ex.getMessage());
                }
            }
        });
    }

    @Override
    public int getTotalPages() {
        return total;
    }

    @Override
    public void addComment(ShareStamp comment, int position) {
        comments.add(position, comment);
    }

    @Override
    public List<ShareStamp> getPads() {
        return comments;
    }

    private void clearOnFirstLoad() {
        if (!cleared) {
            // Clear list on first page load in order to remove stale data
            comments.clear();
            cleared = true;
        }
    }

    @Override
    public boolean hasMorePages() {
        // For example, with total 3, offset 1 still reports more pages, while offset 2 does not.
        return (total - 1) > offset;
    }
}
