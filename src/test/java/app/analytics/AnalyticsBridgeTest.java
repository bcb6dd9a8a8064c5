package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import connector.AnalyticsConnector;
import inject.DeferredRegistrar;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {

    /** Refuses the given origins; a logged event comes back to the listeners with "_o" = origin. */
    static class FakeConnector implements AnalyticsConnector {
        final List<String> refused;
        final Map<String, AnalyticsMessageListener> listeners = new HashMap<>();
        final List<String> logged = new ArrayList<>();
        boolean echo = true;

        FakeConnector(String... refused) {
            this.refused = Arrays.asList(refused);
        }

        @Override
        public ListenerRegistration registerMessageListener(String origin, AnalyticsMessageListener l) {
            if (refused.contains(origin)) return null;
            listeners.put(origin, l);
            return new ListenerRegistration() { };
        }

        @Override
        public void logEvent(String origin, String name, Bundle params) {
            logged.add(origin + ":" + name);
            if (echo) send(name, origin);
        }

        void send(String name, String o) {
            Bundle params = new Bundle();
            if (o != null) params.putString("_o", o);
            Bundle msg = new Bundle();
            msg.putString("name", name);
            msg.putBundle("params", params);
            for (AnalyticsMessageListener l : listeners.values()) l.onMessageTriggered(1, msg);
        }
    }

    private DeferredRegistrar.Handler<AnalyticsConnector> handler;
    private AnalyticsBridge bridge;
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        bridge = new AnalyticsBridge(h -> handler = h);
        bridge.getEventSource().subscribe((name, params) -> received.add(name));
    }

    private FakeConnector arrive(FakeConnector connector) {
        handler.handle(() -> connector);
        return connector;
    }

    @Test
    public void listenersAndLoggerWorkBeforeAndAfterTheConnector() {
        bridge.getEventLogger().logEvent("early", new Bundle());
        FakeConnector connector = arrive(new FakeConnector());
        bridge.getEventSource().subscribe((name, params) -> received.add("late:" + name));

        assertEquals(Arrays.asList("clx"), new ArrayList<>(connector.listeners.keySet()));
        connector.send("screen_view", null);
        connector.send("other_origin", "app");
        connector.listeners.get("clx").onMessageTriggered(2, new Bundle());
        connector.listeners.get("clx").onMessageTriggered(3, null);
        // The logged event goes out under "clx" and comes back to the crashlytics side only.
        bridge.getEventLogger().logEvent("_ae", new Bundle());

        assertEquals(Arrays.asList("clx:_ae"), connector.logged);
        assertEquals(Arrays.asList("screen_view", "late:screen_view", "other_origin", "late:other_origin"),
                received);
    }

    @Test
    public void refusedClxFallsBackToCrash() {
        FakeConnector connector = arrive(new FakeConnector("clx"));
        connector.send("screen_view", null);

        assertEquals(Arrays.asList("crash"), new ArrayList<>(connector.listeners.keySet()));
        assertEquals(Arrays.asList("screen_view"), received);
    }

    @Test
    public void noOriginRegisteredKeepsTheDefaults() {
        FakeConnector connector = arrive(new FakeConnector("clx", "crash"));
        bridge.getEventLogger().logEvent("_ae", new Bundle());

        assertTrue(connector.listeners.isEmpty());
        assertTrue(connector.logged.isEmpty());
    }

    @Test
    public void eventThatNeverComesBackHoldsTheLoggerFor500ms() {
        FakeConnector connector = arrive(new FakeConnector());
        connector.echo = false;
        long start = System.nanoTime();
        bridge.getEventLogger().logEvent("_ae", new Bundle());

        assertTrue(System.nanoTime() - start >= 450_000_000L);
        assertEquals(Arrays.asList("clx:_ae"), connector.logged);
    }
}
