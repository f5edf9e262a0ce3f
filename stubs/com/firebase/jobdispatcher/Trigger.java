package com.firebase.jobdispatcher;

/** Stand-in of JobDispatcher's triggers (see FirebaseJobDispatcher): an execution window in seconds, run at its start. */
public final class Trigger {
    /**
     * windowEnd is ignored, unlike the library, which may run the job anytime up to it.
     */
    public static Window executionWindow(int windowStart, int windowEnd) {
        return new Window(windowStart);
    }

    public static final class Window {
        final int windowStart;

        Window(int windowStart) {
            this.windowStart = windowStart;
        }
    }
}
