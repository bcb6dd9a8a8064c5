/*
 * Receives messages from the analytics connector, pulls out an event name and its parameter
 * bundle, and hands the event to one of two sinks chosen by its origin parameter; sinks are set
 * later by AnalyticsBridge, and events arriving before the chosen sink is set are dropped.
 */
package app.analytics;

import android.os.Bundle;

import connector.AnalyticsConnector;
import events.EventSink;
import logging.Logger;

import java.util.Locale;

/**
 * Provides a fixed routing for events emitted by the Analytics SDK. Events with the Crashlytics
 * origin are forwarded to the Crashlytics listener, all other events to the Analytics listener.
 */
class AnalyticsEventRouter implements AnalyticsConnector.AnalyticsMessageListener {
  private EventSink analyticsListener;
  private EventSink crashlyticsListener;

  @Override
  public void onMessageTriggered(int messageCode, Bundle messageExtras) {
    Logger.getLogger().verbose(
        String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s",
            messageCode, messageExtras));
    // Messages without extras or without a "name" entry are ignored; a missing "params" bundle
    // becomes an empty one, so sinks always get a non-null bundle.
    if (messageExtras == null) {
      return;
    }
    String name = messageExtras.getString("name");

    if (name != null) {
      Bundle params = messageExtras.getBundle("params");
      if (params == null) {
        params = new Bundle();
      }
      dispatchEvent(name, params);
    }
  }

  private void dispatchEvent(String name, Bundle params) {
    // Only a "_o" value of exactly "clx" goes to the Crashlytics sink; a missing "_o" or any other
    // value, such as "crash", goes to the analytics sink.
    if ("clx".equals(params.getString("_o"))) {
      notifyListener(crashlyticsListener, name, params);
    } else {
      notifyListener(analyticsListener, name, params);
    }
  }

  private static void notifyListener(EventSink sink, String name, Bundle params) {
    if (sink == null) {
      return;
    }

    sink.onEvent(name, params);
  }

  public void setAnalyticsListener(EventSink eventSink) {
    analyticsListener = eventSink;
  }

  public void setCrashlyticsListener(EventSink eventSink) {
    crashlyticsListener = eventSink;
  }
}
