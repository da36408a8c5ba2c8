/*
 * CDI producer that supplies the Simon stopwatch named after the class declaring the injection
 * point. For example, ResponseTimeFilter gets com.velterix.stukkies.monitoring.ResponseTimeFilter.
 */
package com.velterix.stukkies.monitoring.producer;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import org.javasimon.SimonManager;
import org.javasimon.Stopwatch;

public class SimonStopwatchProducer {
    @Produces
    public Stopwatch produceStopwatch(InjectionPoint injectionPoint) {
        return SimonManager.getStopwatch(injectionPoint.getMember().getDeclaringClass().getName());
    }
}
