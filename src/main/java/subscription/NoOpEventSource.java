package subscription;

/** Source used while no analytics connector is available; it reports nothing. */
public class NoOpEventSource implements EventSource {

    @Override
    public void subscribe(EventSubscriber subscriber) {
    }
}
