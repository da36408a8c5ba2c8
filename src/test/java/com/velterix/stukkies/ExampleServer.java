/*
 * Starts one embedded TomEE container the first time any helper needs it and reuses it for the
 * rest of the run. It deploys the test classpath plus src/test/webapp as the /example web app on a
 * random HTTP port. It gives tests helpers that reach the app over HTTP or from inside its CDI
 * container. Every helper goes through container(), so whichever helper a test calls first starts
 * the server, and nothing in this class stops it. A handler added to the example logger copies
 * each record into LOG, and tests scan LOG to see what the app reported.
 */
package com.velterix.stukkies;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;

import org.apache.openejb.AppContext;
import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.ContainerSystem;
import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;

/**
 * Starts embedded TomEE with the example web app once per test run and calls it over HTTP on
 * 127.0.0.1. EJB timers are off, so no schedule measures anything while tests run.
 */
public final class ExampleServer {
    /** What the example logs, as the person running it sees it. */
    public static final List<LogRecord> LOG = new CopyOnWriteArrayList<>();
    private static final Logger EXAMPLE_LOGGER = Logger.getLogger("com.velterix.stukkies.example");
    /**
     * Null until the first call to container(), then set once under the class lock.
     */
    private static Container container;

    private ExampleServer() {
    }

    /**
     * Synchronized so that tests running at the same time start only one container; the log
     * handler is added in the same branch, so it is attached exactly once.
     */
    public static synchronized Container container() {
        if (container == null) {
            EXAMPLE_LOGGER.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    // LOG is a CopyOnWriteArrayList, so tests can iterate it while container
                    // threads add to it.
                    LOG.add(record);
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            // randomHttpPort picks a free port, so uri() reads the port back from this
            // configuration instead of assuming one. Timers are off so that scheduled work adds no
            // samples or log records during tests.
            Configuration configuration = new Configuration().randomHttpPort().dir("target/tomee-test")
                    .property("openejb.timers.on", "false");
            // A stop port of -1 turns off the shutdown socket.
            configuration.setStopPort(-1);
            container = new Container(configuration).deployClasspathAsWebApp("/example", new File("src/test/webapp"));
        }
        return container;
    }

    public static HttpClient client() {
        // Each client has its own CookieManager, so a session cookie is resent on that client's
        // later requests but never shared with other clients; a new client means a new session.
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    public static HttpResponse<String> get(HttpClient client, String path) throws IOException, InterruptedException {
        // HttpClient's default redirect policy is never to follow, so tests see 302 responses and
        // their Location headers as sent.
        return client.send(HttpRequest.newBuilder(uri(path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<String> post(HttpClient client, String path, String form)
            throws IOException, InterruptedException {
        // The form body must already be URL-encoded; it is sent exactly as given.
        return client.send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    public static URI uri(String path) {
        return URI.create("http://127.0.0.1:" + container().getConfiguration().getHttpPort() + "/example" + path);
    }

    private static AppContext app() {
        // Called only for its side effect, because the app context exists once the container has
        // deployed.
        container();
        return SystemInstance.get().getComponent(ContainerSystem.class).getAppContext("example");
    }

    /** Fires the event in the example app as one of its own threads would. */
    public static void fire(Object event) {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // Switches to the first web context's class loader so the event is handled as inside the
        // app; finally restores the caller's loader even if an observer throws.
        thread.setContextClassLoader(app().getWebContexts().get(0).getClassLoader());
        try {
            app().getBeanManager().fireEvent(event);
        } finally {
            thread.setContextClassLoader(loader);
        }
    }

    public static <T> T bean(Class<T> type) {
        BeanManager beanManager = app().getBeanManager();
        // resolve returns null for an empty set and throws on an ambiguous one; getReference gives
        // a contextual reference, which for a normal-scoped bean is a client proxy to the app's
        // own instance.
        Bean<?> bean = beanManager.resolve(beanManager.getBeans(type));
        return type.cast(beanManager.getReference(bean, type, beanManager.createCreationalContext(bean)));
    }
}
