package com.velterix.stukkies.monitoring;

import static com.velterix.stukkies.ExampleServer.LOG;
import static com.velterix.stukkies.ExampleServer.client;
import static com.velterix.stukkies.ExampleServer.container;
import static com.velterix.stukkies.ExampleServer.fire;
import static com.velterix.stukkies.ExampleServer.get;
import static org.junit.Assert.assertEquals;

import com.velterix.stukkies.monitoring.event.ConnectionStabilityReferalsEvent;

import java.net.http.HttpClient;
import java.util.logging.LogRecord;

import org.junit.Test;

public class MonitoringTest {
    @Test
    public void everyRequestAddsOneSplit() throws Exception {
        HttpClient client = client();
        // Parameter 0 is the logged split count, so two requests in a row must differ by exactly
        // one; a request from another test running at the same time would change this.
        int first = (Integer) nextRecord("Response times", () -> get(client, "/index.html")).getParameters()[0];
        int second = (Integer) nextRecord("Response times", () -> get(client, "/index.html")).getParameters()[0];
        assertEquals(first + 1, second);
    }

    @Test
    public void stabilityIsTheShareOfOnlineSamples() throws Exception {
        // Looked up by its global JNDI name, so the calls below act on the deployed instance that
        // receives the fired events.
        ConnectionStabilityService service = (ConnectionStabilityService) container().getJndiContext()
                .lookup("global/example/ConnectionStabilityService");
        // Samples add up across calls, so the expected numbers assume no earlier sample;
        // ExampleServer turns timers off so that none is taken on a schedule.
        try {
            fire(new ConnectionStabilityReferalsEvent(new String[]{"127.0.0.1"}));
            service.onMeasureConnectionStability();
            Object[] online = nextRecord("Connection stability", service::onSendConnectionStabilityEvent).getParameters();
            assertEquals("[127.0.0.1]", online[0]);
            assertEquals(100.0, online[1]);

            // An empty host list counts as an offline sample: 1 online of 2 gives 50.
            fire(new ConnectionStabilityReferalsEvent(new String[0]));
            service.onMeasureConnectionStability();
            Object[] offline = nextRecord("Connection stability", service::onSendConnectionStabilityEvent).getParameters();
            assertEquals("[]", offline[0]);
            assertEquals(50.0, offline[1]);

            // This name cannot resolve, which adds a third offline sample: 1 of 3 gives 33.33…,
            // compared with a small tolerance for rounding.
            fire(new ConnectionStabilityReferalsEvent(new String[]{"offline.invalid"}));
            service.onMeasureConnectionStability();
            Object[] unresolved = nextRecord("Connection stability", service::onSendConnectionStabilityEvent).getParameters();
            assertEquals(100.0 / 3, (Double) unresolved[1], 1e-9);
        } finally {
            // Restores the startup host list even when an assertion above has failed.
            fire(new ConnectionStabilityReferalsEvent(new String[]{"127.0.0.1"}));
        }
    }

    @Test
    public void noSamplesCountAsStable() {
        // A fresh object outside the container has no samples, and zero samples must give exactly
        // 100.
        assertEquals(100.0, new ConnectionStabilityService().getConnectionStabilityPercentage(), 0);
    }

    private interface Action {
        void run() throws Exception;
    }

    /** The example logs each event; a request's event may come just after its response. */
    private static LogRecord nextRecord(String prefix, Action action) throws Exception {
        // Starts the server before seen is taken, so startup log records are not mistaken for the
        // action's record.
        container();
        int seen = LOG.size();
        action.run();
        // Polls up to 100 times with 50 ms pauses, about five seconds, before failing.
        for (int i = 0; i < 100; i++) {
            // Searches only records added since the action started, oldest first.
            for (LogRecord record : LOG.subList(seen, LOG.size())) {
                if (record.getMessage().startsWith(prefix)) {
                    return record;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no log record starting with " + prefix);
    }
}
