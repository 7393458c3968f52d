package com.parse;

/**
 * Test helper: each test's Application initialises Parse again, which the SDK allows only after
 * reset the way its package-private destroy does.
 */
public final class ParseReset {

    private ParseReset() {
    }

    /**
     * The queue that Parse made at start saw no network permission (Robolectric grants them only
     * when the test asks); the next saveEventually makes a new one.
     */
    public static void restartEventuallyQueue() {
        Parse.eventuallyQueue = null;
    }

    public static void reset() {
        // As destroy does, without stopping the eventually queue, which fails when the test
        // never connected it.
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
