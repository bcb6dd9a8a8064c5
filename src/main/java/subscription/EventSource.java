package subscription;

/** Takes subscribers for the events it reports. */
public interface EventSource {
    void subscribe(EventSubscriber subscriber);
}
