package com.zalvirix.mydrumpad.communication;

import com.zalvirix.mydrumpad.social.ShareStamp;

import java.util.List;

/**
 * PadCommunity allows getting pads stamped by other users.
 */
public interface PadCommunity {
    /** Callbacks for asynchronous calls. There is no call back on success. */
    public interface Listener {
        /**
         * Called when an asynchronous read has progressed.
         *
         * @param currentSize The size read.
         */
        void onProgress(int currentSize);

        /**
         * Called when an asynchronous read has failed.
         *
         * @param message The error message
         */
        void onError(String message);
    }

    /**
     * Adds the given comment at the given position.
     */
    void addComment(ShareStamp comment, int position);

    /**
     * Checks if more pages are left to read.
     *
     * @return {@code true} when more pages are left
     */
    boolean hasMorePages();

    /** Refreshes the readout of pads. */
    void refresh();

    /**
     * A list of loaded pads.
     *
     * @return The loaded pads
     */
    List<ShareStamp> getPads();

    /** Sets the listener for eventual asynchronous operations. */
    void setListener(Listener listener);

    /** Get the total number of pages. */
    int getTotalPages();
}
