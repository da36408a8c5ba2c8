package com.velterix.stukkies.example;

import com.velterix.stukkies.monitoring.event.ConnectionStabilityReferalsEvent;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.Initialized;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

/**
 * The deploying application's start: points the connection measurements at this machine.
 */
@ApplicationScoped
public class ExampleApplication {
    @Inject
    private Event<ConnectionStabilityReferalsEvent> connectionStabilityReferalsEvent;

    private void onStart(@Observes @Initialized(ApplicationScoped.class) Object context) {
        connectionStabilityReferalsEvent.fire(new ConnectionStabilityReferalsEvent(new String[]{"127.0.0.1"}));
    }
}
