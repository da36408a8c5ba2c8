/*
 * Startup singleton that measures outbound connectivity every five minutes. Each run tries the
 * referral hosts in order and records one boolean in a ring of recent results. The stability
 * percentage is the share of true entries in that ring. A second timer fires an event carrying the
 * current referral list and percentage. The referral list can be replaced at runtime through an
 * observed event.
 */
package com.velterix.stukkies.monitoring;

import com.velterix.stukkies.monitoring.event.ConnectionStabilityEvent;
import com.velterix.stukkies.monitoring.event.ConnectionStabilityReferalsEvent;

import java.io.IOException;
import java.net.InetAddress;

import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

import org.javasimon.callback.lastsplits.CircularList;

@Startup
@Singleton
public class ConnectionStabilityService {
    private static final int MEASURE_CONNECTION_EVERY_N_MINUTES = 5;
    /**
     * 12 runs per hour times 24 hours gives 288 entries, one day of five-minute measurements.
     */
    public static final int MEASUREMENTS_TO_CONSIDER = 12 * 24;
    private static final int REACHABILITY_CHECK_TIMEOUT_MS = 5000;
    public static final String[] DEFAULT_CONNECTION_REFERALS = new String[]{
            "8.8.8.8",
            "8.8.4.4",
            "208.67.222.222",
            "208.67.220.220"
    };
    private static String[] connectionReferals = DEFAULT_CONNECTION_REFERALS;

    /**
     * Fixed-capacity list; once 288 results are held, adding a new one replaces the oldest.
     */
    private final CircularList<Boolean> onlineStates = new CircularList<Boolean>(MEASUREMENTS_TO_CONSIDER);

    @Inject
    private Event<ConnectionStabilityEvent> connectionStabilityEvent;

    /**
     * Example: 288 entries with 270 true gives 270 / 288 * 100 = 93.75.
     */
    public double getConnectionStabilityPercentage() {
        double onlineCount = 0;
        for (boolean online : onlineStates) {
            if (online == true) {
                onlineCount++;
            }
        }

        // An empty ring means nothing has been measured yet; returning 100 here also avoids
        // computing 0 / 0.
        if (onlineStates.isEmpty()) {
            return 100;
        }

        return (onlineCount / onlineStates.size()) * 100;
    }

    /**
     * The field is static, so a new list affects every later measurement and event.
     */
    private static void onConnectionStabilityReferalsEvent(@Observes ConnectionStabilityReferalsEvent csre) {
        connectionReferals = csre.getConnectionReferals();
    }

    @Schedule(minute = "*/" + MEASURE_CONNECTION_EVERY_N_MINUTES, hour = "*", persistent = false)
    public void onMeasureConnectionStability() {
        // The first host that answers records true and ends the run; false is recorded only if
        // none answer, each probe waiting up to 5 seconds.
        for (String host : connectionReferals) {
            try {
                InetAddress inetAddress = InetAddress.getByName(host);
                if (inetAddress.isReachable(REACHABILITY_CHECK_TIMEOUT_MS)) {
                    onlineStates.add(true);
                    return;
                }
            } catch (IOException ex) {
                // An unresolvable host or a network error counts as not answering.
            }
        }

        onlineStates.add(false);
    }

    /**
     * With no schedule fields given, the EJB defaults apply, so this fires once a day at midnight.
     */
    @Schedule(persistent = false)
    public void onSendConnectionStabilityEvent() {
        connectionStabilityEvent.fire(
                new ConnectionStabilityEvent(connectionReferals, getConnectionStabilityPercentage())
        );
    }
}
