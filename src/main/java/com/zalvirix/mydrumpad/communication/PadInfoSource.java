package com.zalvirix.mydrumpad.communication;

import java.util.List;

/**
 * A {@link PadInfoSource} gets information about uploaded drum pads.
 * <p/>
 * With a query, you get a list of {@link PadInfo}.
 */
public interface PadInfoSource {

    /**
     * Get the next page of pad information accessible by this source.
     *
     * @return A {@link List} of {@link PadInfo PadInfos}
     */
    List<PadInfo> next() throws PadException;

    /**
     * Get the previous page of pad information accessible by this source.
     *
     * @return A {@link List} of {@link PadInfo PadInfos}
     */
    List<PadInfo> previous() throws PadException;

}
