package com.zalvirix.mydrumpad.communication;

import com.zalvirix.mydrumpad.pad.LocalPad;

import java.util.List;

/**
 * A source for local, shared and featured pads by paging through them
 */
public interface PadPageSource {
    /**
     * An enum that indicates the direction of a paging request.
     */
    public enum Direction { PREVIOUS, NEXT };

    /** Get a list of 'local-selection' pads.
     *
     * @return A {@link List} of {@link LocalPad}
     */
    List<LocalPad> getLocalPads() throws PadException;

    /**
     * Get a list of 'shared-selection' pads.
     *
     * @return A {@link List} of {@link LocalPad}
     */
    List<LocalPad> getSharedPads() throws PadException;

    /**
     * Get a list of 'featured-selection' pads.
     *
     * @return A {@link List} of {@link LocalPad}
     */
    List<LocalPad> getFeaturedPads() throws PadException;
}
