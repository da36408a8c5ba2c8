package com.velterix.stukkies.example;

import com.velterix.stukkies.monitoring.event.ConnectionStabilityEvent;
import com.velterix.stukkies.monitoring.event.ConnectionStabilityReferalsEvent;
import com.velterix.stukkies.monitoring.event.ResponseTimeEvent;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.Initialized;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

import org.javasimon.callback.lastsplits.LastSplits;

/**
 * The deploying application's start: points the connection measurements at this machine, and logs
 * what the library reports.
 */
@ApplicationScoped
public class ExampleApplication {
    @Inject
    private Logger logger;

    @Inject
    private Event<ConnectionStabilityReferalsEvent> connectionStabilityReferalsEvent;

    private void onStart(@Observes @Initialized(ApplicationScoped.class) Object context) {
        connectionStabilityReferalsEvent.fire(new ConnectionStabilityReferalsEvent(new String[]{"127.0.0.1"}));
    }

    private void onResponseTime(@Observes ResponseTimeEvent event) {
        LastSplits lastSplits = event.getLastSplits();
        logger.log(Level.INFO, "Response times: {0} splits, mean {1} ns",
                new Object[]{lastSplits.getCount(), lastSplits.getMean()});
    }

    private void onConnectionStability(@Observes ConnectionStabilityEvent event) {
        logger.log(Level.INFO, "Connection stability of {0}: {1}%",
                new Object[]{Arrays.toString(event.getConnectionReferals()), event.getConnectionStabilityPercentage()});
    }
}
