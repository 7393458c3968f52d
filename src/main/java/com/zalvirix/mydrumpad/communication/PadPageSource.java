package com.zalvirix.mydrumpad.communication;

import com.zalvirix.mydrumpad.pad.LocalPad;

import java.util.List;

/**
 * A source of pads, paged through one page at a time
 */
public interface PadPageSource {
    /**
     * An enum that indicates the direction of a paging request.
     */
    public enum Direction { PREVIOUS, NEXT };

    /** Get the next page of pads.
     *
     * @return A {@link List} of {@link LocalPad}
     */
    List<LocalPad> next() throws PadException;

    /**
     * Get the previous page of pads.
     *
     * @return A {@link List} of {@link LocalPad}
     */
    List<LocalPad> previous() throws PadException;

    /**
     * Get the current page of pads again.
     *
     * @return A {@link List} of {@link LocalPad}
     */
    List<LocalPad> current() throws PadException;
}
