/*
 * Event carrying the recent request splits of the response time stopwatch, sent after each
 * filtered request.
 */
package com.velterix.stukkies.monitoring.event;

import org.javasimon.callback.lastsplits.LastSplits;

public class ResponseTimeEvent {
    private final LastSplits lastSplits;

    public ResponseTimeEvent(LastSplits lastSplits) {
        this.lastSplits = lastSplits;
    }

    public LastSplits getLastSplits() {
        return lastSplits;
    }
}
