package com.mirerel.connect.usb;

/**
 * Provides monotonically increasing time values based on {@link System#nanoTime()}.
 */
public final class MonotonicClock {
    private static final long NS_PER_MS = 1000000;

    private MonotonicClock() {
    }

    /**
     * Returns milliseconds that are monotonically increasing.
     *
     * @return ms that are monotonically increasing
     */
    public static long millis() {
        // Integer division truncates, so 1,999,999 ns gives 1 ms. The origin is arbitrary, so only
        // differences between calls mean anything.
        return System.nanoTime() / NS_PER_MS;
    }
}
