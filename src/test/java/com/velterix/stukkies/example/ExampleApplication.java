package com.velterix.stukkies.example;

import com.velterix.stukkies.monitoring.event.ConnectionStabilityEvent;
import com.velterix.stukkies.monitoring.event.ConnectionStabilityReferalsEvent;
import com.velterix.stukkies.monitoring.event.ResponseTimeEvent;
import com.velterix.stukkies.security.event.RegisterAuthEvent;
import com.velterix.stukkies.security.event.RegisterResponseAuthEvent;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.Initialized;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.security.auth.message.module.ServerAuthModule;

import org.javasimon.callback.lastsplits.LastSplits;

/**
 * The deploying application's start: points the connection measurements at this machine, registers
 * the example module and logs what the library reports.
 */
@ApplicationScoped
public class ExampleApplication {
    @Inject
    private Logger logger;

    @Inject
    private Event<ConnectionStabilityReferalsEvent> connectionStabilityReferalsEvent;

    @Inject
    private Event<RegisterAuthEvent> registerAuthEvent;

    private ServerAuthModule authModule;

    /**
     * Observes the Initialized event of the application scope, so this runs once when the app
     * starts.
     */
    private void onStart(@Observes @Initialized(ApplicationScoped.class) Object context) {
        connectionStabilityReferalsEvent.fire(new ConnectionStabilityReferalsEvent(new String[]{"127.0.0.1"}));
        registerAuthEvent.fire(new RegisterAuthEvent(ExampleAuthModule.class));
    }

    /**
     * Logs every response. On failure, authModule keeps its previous value, which is null if no
     * registration has succeeded yet.
     */
    private void onRegisterResponse(@Observes RegisterResponseAuthEvent event) {
        logger.log(Level.INFO, "Authentication module registered: {0}", event.isSuccessful());
        if (event.isSuccessful()) {
            authModule = event.getServerAuthModule();
        }
    }

    private void onResponseTime(@Observes ResponseTimeEvent event) {
        LastSplits lastSplits = event.getLastSplits();
        // The message must start with "Response times", and the count must be parameter 0, because
        // MonitoringTest reads it that way.
        logger.log(Level.INFO, "Response times: {0} splits, mean {1} ns",
                new Object[]{lastSplits.getCount(), lastSplits.getMean()});
    }

    private void onConnectionStability(@Observes ConnectionStabilityEvent event) {
        // Parameter 0 is the host list as Arrays.toString text and parameter 1 is the percentage;
        // MonitoringTest reads both by position.
        logger.log(Level.INFO, "Connection stability of {0}: {1}%",
                new Object[]{Arrays.toString(event.getConnectionReferals()), event.getConnectionStabilityPercentage()});
    }

    /**
     * Null until a successful registration response arrives.
     */
    public ServerAuthModule getAuthModule() {
        return authModule;
    }
}
