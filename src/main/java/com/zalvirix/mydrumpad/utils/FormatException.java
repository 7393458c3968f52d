package com.zalvirix.mydrumpad.utils;

/**
 * Thrown by ParamMap.parse for text that is not a list of key=value pairs.
 */
public class FormatException extends Exception {
    public FormatException(String message) {
        super(message);
    }
}
