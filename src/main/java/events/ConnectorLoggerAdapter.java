/*
 * EventLogger backed by an AnalyticsConnector: every event goes to connector.logEvent with the
 * fixed "clx" origin, name and params handed on unchanged.
 */
package events;

import android.os.Bundle;

import connector.AnalyticsConnector;

/** Logs events through the connector under the "clx" origin, so they come back to the "clx" sink. */
public class ConnectorLoggerAdapter implements EventLogger {

    private static final String ORIGIN = "clx";

    private final AnalyticsConnector connector;

    public ConnectorLoggerAdapter(AnalyticsConnector connector) {
        this.connector = connector;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        connector.logEvent(ORIGIN, name, params);
    }
}
