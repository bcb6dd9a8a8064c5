package subscription;

import android.os.Bundle;

/** Receives events from an EventSource. */
public interface EventSubscriber {
    void onEvent(String name, Bundle params);
}
