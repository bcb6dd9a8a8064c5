/*
 * Hands out an event source and an event logger whose targets change once an analytics connector
 * becomes available. Until then, subscriptions go to the initial source and are also queued, and
 * logged events go to the initial logger. When the deferred connector arrives, the callback
 * registers an AnalyticsEventRouter with the connector and builds a broadcaster and a wrapped
 * logger. Under the instance lock it then replays the queued subscribers onto the broadcaster and
 * replaces both volatile fields.
 */
package app.analytics;

import android.os.Bundle;

import connector.AnalyticsConnector;
import events.ConnectorLoggerAdapter;
import events.DefaultEventSource;
import events.EventLogger;
import events.ListenerBroadcaster;
import events.ThrottledEventLogger;
import inject.DeferredRegistrar;
import logging.Logger;
import subscription.EventSource;
import subscription.EventSubscriber;
import subscription.NoOpEventSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Bridges communication between event producers and the Firebase Analytics SDK. */
public class AnalyticsBridge {
  private final DeferredRegistrar<AnalyticsConnector> connectorProvider;
  /**
   * Subscribers queued while eventSource is still a NoOpEventSource; it is guarded by the instance
   * lock and replayed onto the broadcaster when the connector arrives.
   */
  private final List<EventSubscriber> pendingListeners;
  /**
   * Both fields are volatile because forwardEvent reads eventLogger without the lock, while the
   * connector callback may replace them from another thread.
   */
  private volatile EventSource eventSource;
  private volatile EventLogger eventLogger;

  public AnalyticsBridge(DeferredRegistrar<AnalyticsConnector> connectorProvider) {
    this(connectorProvider, new NoOpEventSource(), new DefaultEventSource());
  }

  public AnalyticsBridge(
      DeferredRegistrar<AnalyticsConnector> connectorProvider,
      EventSource analyticsEventSource,
      EventLogger crashlyticsEventLogger) {
    this.connectorProvider = connectorProvider;
    eventSource = analyticsEventSource;
    pendingListeners = new ArrayList<>();
    eventLogger = crashlyticsEventLogger;

    // The callback may run now or later, so every field above must be set before subscribing.
    subscribeToConnector();
  }

  private void subscribeToConnector() {
    connectorProvider.whenAvailable(
        provider -> {
          Logger.getLogger().debug("AnalyticsConnector now available.");
          AnalyticsConnector connector = provider.get();

          final ConnectorLoggerAdapter connectorLogger = new ConnectorLoggerAdapter(connector);
          final AnalyticsEventRouter eventRouter = new AnalyticsEventRouter();

          // If neither origin can be registered, the callback returns before the swap, so the
          // bridge keeps its initial source and logger and registerListener keeps queuing.
          if (registerCrashlyticsListener(connector, eventRouter) == null) {
            Logger.getLogger().warning(
                "Could not register Firebase Analytics listener; a listener is already registered.");
            return;
          }
          Logger.getLogger().debug("Registered Firebase Analytics listener.");
          final ListenerBroadcaster eventSource = new ListenerBroadcaster();
          final ThrottledEventLogger throttledLogger =
              new ThrottledEventLogger(connectorLogger, 500, TimeUnit.MILLISECONDS);

          // Replaying and swapping under the same lock as registerListener means that, with a
          // NoOpEventSource as the initial source, a concurrent subscriber is either queued before
          // the replay or subscribed to the new broadcaster.
          synchronized (this) {
            for (EventSubscriber subscriber : pendingListeners) {
              eventSource.subscribe(subscriber);
            }
            eventRouter.setAnalyticsListener(eventSource);
            eventRouter.setCrashlyticsListener(throttledLogger);
            this.eventSource = eventSource;
            this.eventLogger = throttledLogger;
          }
        });
  }

  private static AnalyticsConnector.ListenerRegistration registerCrashlyticsListener(
      AnalyticsConnector connector, AnalyticsEventRouter crashlyticsEventRouter) {
    AnalyticsConnector.ListenerRegistration registration;
    // Tries the "clx" origin first and falls back to "crash"; the update warning is logged only
    // when the fallback succeeds, and null is returned when both fail.
    registration = connector.registerMessageListener("clx", crashlyticsEventRouter);

    if (registration == null) {
      Logger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
      registration = connector.registerMessageListener("crash", crashlyticsEventRouter);
      if (registration != null) {
        Logger.getLogger().warning("A new version of the Google Analytics for Firebase SDK is now available. For"
            + " improved performance and compatibility with Crashlytics, please update to the"
            + " latest version.");
      }
    }
    return registration;
  }

  private void registerListener(EventSubscriber listener) {
    synchronized (this) {
      // Queues only while the current source is a NoOpEventSource; the listener is still passed to
      // that current source as well.
      if (eventSource instanceof NoOpEventSource) {
        pendingListeners.add(listener);
      }
      eventSource.subscribe(listener);
    }
  }

  private void forwardEvent(String name, Bundle extras) {
    eventLogger.logEvent(name, extras);
  }

  /**
   * Returns an {@link EventSource} for subscribing listeners. Listeners subscribed before the
   * analytics connector is available are kept and passed on once it is.
   *
   * @return an {@link EventSource} that forwards subscriptions to the current event source
   */
  public EventSource getEventSource() {
    // The lambda calls registerListener on each subscribe, so a caller holding this object reaches
    // whichever source is current at that moment, not the one current when it was obtained.
    return listener -> registerListener(listener);
  }

  /**
   * @return an {@link EventLogger} which forwards all logged events to the current event logger,
   * which wraps the {@link AnalyticsConnector} once it is available.
   */
  public EventLogger getEventLogger() {
    // Reads eventLogger on each call, so events logged before the connector arrives go to the
    // initial logger and later ones to the throttled connector logger; earlier events are not
    // replayed.
    return (name, extras) -> forwardEvent(name, extras);
  }
}
