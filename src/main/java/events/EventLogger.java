/*
 * Single-method contract for sending a named event with a Bundle of parameters.
 */
package events;

import android.os.Bundle;

/** Logs an event. */
public interface EventLogger {
    void logEvent(String name, Bundle params);
}
