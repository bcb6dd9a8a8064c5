/*
 * Callback for events reported back, each with a name and parameter Bundle.
 */
package events;

import android.os.Bundle;

/** Receives the events the Analytics SDK reports back. */
public interface EventSink {
    void onEvent(String name, Bundle params);
}
