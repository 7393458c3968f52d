package com.zalvirix.mydrumpad.bus;

import android.os.Handler;
import android.os.Looper;

/**
 * Provides the shared event bus.
 */
public class BusProvider {

    private static com.squareup.otto.Bus bus;

    static {
        // Created once when the class loads, so every caller of getBus shares this one instance.
        bus = new MainThreadBus();
    }

    public static com.squareup.otto.Bus getBus() {
        return bus;
    }

    /**
     * Make bus always post on the main thread.
     */
    private static class MainThreadBus extends com.squareup.otto.Bus {

        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void post(final Object event) {
            // Calls already on the main looper reach super.post at once; calls from any other thread
            // are queued on the main handler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The qualified super is needed because inside the Runnable a plain super
                        // would refer to Runnable's superclass.
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
