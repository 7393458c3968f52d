/*
 * Wraps one ErrorInfo, which carries a message, an optional cause and a code. The code is 100 when
 * built from a message alone, and 101 when built with a cause.
 */
package com.zalvirix.mydrumpad.bus;

/**
 * A wrapper class for holding application errors.
 */
public class ErrorWrapper {

    public static class ErrorInfo {

        private int code;
        private String message;
        /**
         * The cause is public and also readable through getCause; it stays null for code 100.
         */
        public Throwable cause;

        public ErrorInfo(String message) {
            this.code = 100;
            this.message = message;
        }

        public ErrorInfo(String message, Throwable cause) {
            this.message = message;
            this.code = 101;
            this.cause = cause;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public Throwable getCause() {
            return cause;
        }
    }

    private ErrorInfo error;

    public ErrorWrapper(ErrorInfo errorInfo) {
        this.error = errorInfo;
    }

    public ErrorInfo getError() {
        return error;
    }
}
