/*
 * Event carrying the referral hosts and the current connection stability percentage, 0 to 100. It
 * stores the array reference as passed.
 */
package com.velterix.stukkies.monitoring.event;

public class ConnectionStabilityEvent {
    private final String[] connectionReferals;
    private final double connectionStabilityPercentage;

    public ConnectionStabilityEvent(String[] connectionReferals, double connectionStabilityPercentage) {
        this.connectionReferals = connectionReferals;
        this.connectionStabilityPercentage = connectionStabilityPercentage;
    }

    public String[] getConnectionReferals() {
        return connectionReferals;
    }

    public double getConnectionStabilityPercentage() {
        return connectionStabilityPercentage;
    }
}
