/*
 * Event that replaces the hosts the connection stability service probes. It stores the array as
 * passed.
 */
package com.velterix.stukkies.monitoring.event;

public class ConnectionStabilityReferalsEvent {
    private final String[] connectionReferals;

    public ConnectionStabilityReferalsEvent(String[] connectionReferals) {
        this.connectionReferals = connectionReferals;
    }

    public String[] getConnectionReferals() {
        return connectionReferals;
    }
}
