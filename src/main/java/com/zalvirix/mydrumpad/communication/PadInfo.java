package com.zalvirix.mydrumpad.communication;

/**
 * A {@link PadInfo} is a short information given by a {@link PadInfoSource}.
 */
public interface PadInfo {
    /**
     * Acquires the id for a drum pad.
     *
     * @return The id
     */
    public String getId();

    /**
     * Acquires the title of a drum pad.
     *
     * @return The pad title
     */
    public String getTitle();

    /**
     * Acquires name of the user who shared a drum pad.
     *
     * @return The name of the author
     */
    public String getAuthor();

    /**
     * Acquires a URL to the drum pad.
     *
     * @return A URL to the drum pad
     */
    public String getUrl();

}
