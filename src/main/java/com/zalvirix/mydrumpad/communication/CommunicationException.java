package com.zalvirix.mydrumpad.communication;

/**
 * A {@link CommunicationException} marks a communication error, the lower-level errors can
 * be inspected with {@link Throwable#getCause}.
 */
public class CommunicationException extends Exception {

    /**
     * The only constructor wraps a cause; the message becomes cause.toString(), or null for null.
     */
    public CommunicationException(Throwable e) {
        super(e);
    }

}
