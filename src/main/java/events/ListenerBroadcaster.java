/*
 * Joins the EventSink and EventSource roles: subscribe adds to a shared list and onEvent walks it.
 */
package events;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import subscription.EventSource;
import subscription.EventSubscriber;

/** Passes each event it receives on to every subscriber. */
public class ListenerBroadcaster implements EventSink, EventSource {

    /**
     * Copy-on-write lets subscribe run during onEvent; the loop sees the list as it was when it
     * started. A subscriber added twice gets each event twice.
     */
    private final List<EventSubscriber> subscribers = new CopyOnWriteArrayList<>();

    @Override
    public void subscribe(EventSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    @Override
    public void onEvent(String name, Bundle params) {
        for (EventSubscriber subscriber : subscribers) {
            subscriber.onEvent(name, params);
        }
    }
}
