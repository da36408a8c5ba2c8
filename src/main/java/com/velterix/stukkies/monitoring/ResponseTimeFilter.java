/*
 * Servlet filter that times every request with the injected stopwatch. After each request it fires
 * an event carrying that stopwatch's most recent 100 splits. init attaches a last-splits callback
 * that maintains those splits on the stopwatch. destroy detaches the callback and removes the
 * stopwatch from its manager.
 */
package com.velterix.stukkies.monitoring;

import com.velterix.stukkies.monitoring.event.ResponseTimeEvent;

import java.io.IOException;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;

import org.javasimon.Split;
import org.javasimon.Stopwatch;
import org.javasimon.callback.lastsplits.LastSplits;
import org.javasimon.callback.lastsplits.LastSplitsCallback;

@WebFilter(urlPatterns = "/*")
public class ResponseTimeFilter implements Filter {
    public static final int MEASUREMENTS_TO_CONSIDER = 100;
    private final LastSplitsCallback lastSplitsCallback = new LastSplitsCallback(MEASUREMENTS_TO_CONSIDER);

    @Inject
    private Stopwatch stopwatch;

    @Inject
    private Event<ResponseTimeEvent> responseTimeEvent;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        stopwatch.getManager().callback().addCallback(lastSplitsCallback);
        // The callback is registered after the stopwatch already exists, so it is told about it
        // directly in order to attach its split history.
        lastSplitsCallback.onSimonCreated(stopwatch);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        Split split = stopwatch.start();
        chain.doFilter(request, response);
        split.stop();

        // Reads the split history that the callback attached to the stopwatch in init.
        LastSplits lastSplits = (LastSplits) stopwatch.getAttribute("lastSplits");
        responseTimeEvent.fire(new ResponseTimeEvent(lastSplits));
    }

    @Override
    public void destroy() {
        stopwatch.getManager().callback().removeCallback(lastSplitsCallback);
        // Destroying by name removes the stopwatch from the manager, so a later injection starts
        // with a fresh one.
        stopwatch.getManager().destroySimon(stopwatch.getName());
    }
}
