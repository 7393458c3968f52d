package com.zalvirix.mydrumpad.communication;

import java.util.List;

/**
 * A {@link PadInfoSource} gets information about uploaded drum pads.
 * <p/>
 * With a query, you get a list of {@link PadInfo}.
 */
public interface PadInfoSource {

    /**
     * Get the public pad information accessible by this source.
     *
     * @return A {@link List} of {@link PadInfo PadInfos}
     */
    List<PadInfo> getPublicInfos() throws PadException;

    /**
     * Get the private pad information accessible by this source.
     *
     * @return A {@link List} of {@link PadInfo PadInfos}
     */
    List<PadInfo> getPrivateInfos() throws PadException;

}
