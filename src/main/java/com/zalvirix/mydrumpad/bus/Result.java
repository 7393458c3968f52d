/*
 * Holds one Outcome, such as a SuccessOutcome with no data or an ErrorOutcome holding an
 * exception; callers tell the outcomes apart by their type.
 */
package com.zalvirix.mydrumpad.bus;

/**
 * A class representing an operation's result.
 */
public class Result {

    public interface Outcome {

    }

    public static class SuccessOutcome implements Outcome {

    }

    public static class ErrorOutcome implements Outcome {

        private Exception exception;

        public ErrorOutcome(Exception ex) {
            this.exception = ex;
        }
    }

    private Outcome value;

    public Result(Outcome outcome) {
        value = outcome;
    }

    public Outcome getValue() {
        return value;
    }
}
