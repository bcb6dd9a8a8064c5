/*
 * Contract the event classes use to reach the analytics side: listeners are registered per origin
 * string and events are logged under an origin; ConnectorLoggerAdapter uses the "clx" origin.
 */
package connector;

import android.os.Bundle;

/**
 * Analytics SDK connection handed in by the bridge's caller: it takes message listeners per origin
 * and logs events.
 */
public interface AnalyticsConnector {

    /** Receives messages the Analytics SDK sends to a registered origin. */
    interface AnalyticsMessageListener {
        void onMessageTriggered(int messageCode, Bundle extras);
    }

    /** Handle of a registered listener. */
    interface ListenerRegistration {
    }

    /**
     * @return the registration, or null when the origin is refused
     */
    ListenerRegistration registerMessageListener(String origin, AnalyticsMessageListener listener);

    /** Logs an event under the given origin. */
    void logEvent(String origin, String name, Bundle params);
}
