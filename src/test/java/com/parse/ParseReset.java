package com.parse;

/**
 * Test helper: each test's Application initialises Parse again, which the SDK allows only after
 * reset the way its package-private destroy does.
 */
public final class ParseReset {

    private ParseReset() {
    }

    public static void reset() {
        // As destroy does, without stopping the eventually queue, which fails when the test
        // never connected it.
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
