/*
 * Wraps another EventLogger and also serves as its EventSink. logEvent sets a fresh latch,
 * forwards the event and blocks; onEvent counts the latch down.
 */
package events;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import logging.Logger;

/**
 * Paces events to the connector: after logging one, it waits until the event comes back through
 * onEvent, or until the timeout passes, before the next can be logged.
 */
public class ThrottledEventLogger implements EventLogger, EventSink {

    private final EventLogger logger;
    private final long timeout;
    private final TimeUnit unit;
    private volatile CountDownLatch pending;

    public ThrottledEventLogger(EventLogger logger, long timeout, TimeUnit unit) {
        this.logger = logger;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public synchronized void logEvent(String name, Bundle params) {
        pending = new CountDownLatch(1);
        logger.logEvent(name, params);
        try {
            // Any event that comes back releases the wait, not only one with the same name.
            if (!pending.await(timeout, unit)) {
                Logger.getLogger().warning("Timed out waiting for event " + name + " to come back.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pending = null;
    }

    @Override
    public void onEvent(String name, Bundle params) {
        // Not synchronized, so it can run while logEvent holds the lock; with no pending latch the
        // event is ignored.
        CountDownLatch latch = pending;
        if (latch != null) {
            latch.countDown();
        }
    }
}
