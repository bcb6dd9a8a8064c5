/*
 * Fallback EventLogger that never forwards events; each call only writes a debug line naming the
 * skipped event.
 */
package events;

import android.os.Bundle;

import logging.Logger;

/** Logger used while no analytics connector is available: events are dropped with a log line. */
public class DefaultEventSource implements EventLogger {

    @Override
    public void logEvent(String name, Bundle params) {
        Logger.getLogger().debug("Skipping logging event " + name + ": analytics connector not available.");
    }
}
