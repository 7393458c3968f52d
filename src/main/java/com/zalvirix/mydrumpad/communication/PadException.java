package com.zalvirix.mydrumpad.communication;

/**
 * An exception marking a failed pad operation.
 */
public class PadException extends Exception {

    /**
     * Constructs a new {@link Exception} that includes the given description.
     *
     * @param description The description of the exception that occured
     */
    public PadException(String description) {
        // Checked exception, so every caller must catch or declare it.
        super(description);
    }

    /**
     * Constructs a new {@link Exception} that includes the given description and cause.
     *
     * @param description The description of the exception that occured
     * @param cause The cause of the exception
     */
    public PadException(String description, Throwable cause) {
        // Keeping the cause lets handlers that log this exception also print the underlying stack
        // trace.
        super(description, cause);
    }

}
