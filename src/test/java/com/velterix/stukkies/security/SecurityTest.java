/*
 * Tests authentication in two ways. Over HTTP, it uses the example app's login, protected and
 * plain pages. Directly, it calls DefaultAuthContext and AbstractHttpAuthModule with proxy request
 * and response objects. The HTTP tests expect the example credentials to authenticate, wrong or
 * missing ones to give 401, and an unregistered module to stop authenticating until it is
 * registered again. The direct tests expect an unprotected request to succeed with an empty caller
 * callback, and a protected request to try every module and answer 401 when all fail. They also
 * expect modules to run only when the request carries auth parameters.
 */
package com.velterix.stukkies.security;

import static com.velterix.stukkies.ExampleServer.bean;
import static com.velterix.stukkies.ExampleServer.client;
import static com.velterix.stukkies.ExampleServer.fire;
import static com.velterix.stukkies.ExampleServer.get;
import static com.velterix.stukkies.ExampleServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velterix.stukkies.example.ExampleApplication;
import com.velterix.stukkies.example.ExampleAuthModule;
import com.velterix.stukkies.security.event.RegisterAuthEvent;
import com.velterix.stukkies.security.event.UnregisterAuthEvent;
import com.velterix.stukkies.security.module.support.AbstractHttpAuthModule;
import com.velterix.stukkies.security.module.support.AuthParameters;
import com.velterix.stukkies.security.module.support.HttpValidationParameters;

import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.message.AuthException;
import javax.security.auth.message.AuthStatus;
import javax.security.auth.message.callback.CallerPrincipalCallback;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.authenticator.jaspic.MessageInfoImpl;
import org.junit.Test;

public class SecurityTest {
    /**
     * Form-encoded fields that match ExampleAuthModule's constants.
     */
    private static final String CREDENTIALS = "username=example&password=secret";

    @Test
    public void rightCredentialsGiveTheCallersName() throws Exception {
        HttpResponse<String> response = post(client(), "/login", CREDENTIALS);
        assertEquals(200, response.statusCode());
        assertEquals(ExampleAuthModule.USERNAME, response.body());
    }

    @Test
    public void wrongPasswordGives401() throws Exception {
        assertEquals(401, post(client(), "/login", "username=example&password=wrong").statusCode());
    }

    @Test
    public void protectedResourceWithoutCredentialsGives401() throws Exception {
        assertEquals(401, get(client(), "/protected/caller").statusCode());
    }

    @Test
    public void unprotectedPageIsServed() throws Exception {
        assertEquals(200, get(client(), "/index.html").statusCode());
    }

    @Test
    public void unregisteredModuleNoLongerAuthenticates() throws Exception {
        // Unregisters the exact instance the app got back from registration; fire runs this inside
        // the app so its observers see the event.
        fire(new UnregisterAuthEvent(bean(ExampleApplication.class).getAuthModule()));
        try {
            assertEquals(401, post(client(), "/login", CREDENTIALS).statusCode());
        } finally {
            // Registers the module again in finally, so later tests can log in even if the
            // assertion failed; the check after the block proves that registering again works.
            fire(new RegisterAuthEvent(ExampleAuthModule.class));
        }
        assertEquals(200, post(client(), "/login", CREDENTIALS).statusCode());
    }

    @Test
    public void unprotectedRequestReportsNoCallerAndSucceeds() throws Exception {
        List<Callback> handled = new ArrayList<>();
        // The callback handler only collects callbacks, so the test can inspect what the context
        // reported.
        DefaultAuthContext context = new DefaultAuthContext(callbacks -> handled.addAll(Arrays.asList(callbacks)));
        Subject subject = new Subject();

        // mandatory false marks the request as unprotected; no modules are registered and the
        // request has no auth parameters.
        assertEquals(AuthStatus.SUCCESS, context.validateRequest(messageInfo(false, null, new AtomicInteger()), subject, null));
        // The first callback must be a CallerPrincipalCallback on the given subject with a null
        // name and a null principal, meaning no caller.
        CallerPrincipalCallback callback = (CallerPrincipalCallback) handled.get(0);
        assertEquals(subject, callback.getSubject());
        assertNull(callback.getPrincipal());
        assertNull(callback.getName());
    }

    @Test
    public void protectedRequestFailsWith401WhenEveryModuleFails() throws Exception {
        DefaultAuthContext context = new DefaultAuthContext(callbacks -> { });
        AtomicInteger runs = new AtomicInteger();
        // Both modules share one counter, so runs counts calls across the two of them.
        context.registerServerAuthModule(new FailingModule(runs));
        context.registerServerAuthModule(new FailingModule(runs));
        AtomicInteger status = new AtomicInteger();
        AuthParameters authParameters = AuthParameters.builder().authenticationModule(FailingModule.class).build();

        // Worked case: two failing modules give runs = 2, so each module was tried, and the proxy
        // response recorded status 401.
        assertEquals(AuthStatus.FAILURE, context.validateRequest(messageInfo(true, authParameters, status), new Subject(), null));
        assertEquals(2, runs.get());
        assertEquals(401, status.get());

        runs.set(0);
        // Same context and modules, but getAttribute now returns null, so no module runs and the
        // result is still FAILURE.
        assertEquals(AuthStatus.FAILURE, context.validateRequest(messageInfo(true, null, status), new Subject(), null));
        assertEquals("modules run only for a request that carries auth parameters", 0, runs.get());
    }

    @Test(expected = AuthException.class)
    public void initializeRefusesMissingRequestPolicy() throws Exception {
        // A null request policy must make initialize throw AuthException.
        new FailingModule(new AtomicInteger()).initialize(null, null, null, Collections.emptyMap());
    }

    @Test
    public void cleanSubjectClearsPrincipals() throws Exception {
        Subject subject = new Subject();
        // A lambda can serve as a Principal because getName is its only abstract method.
        subject.getPrincipals().add(() -> "someone");
        new FailingModule(new AtomicInteger()).cleanSubject(null, subject);
        assertTrue(subject.getPrincipals().isEmpty());
    }

    /**
     * Builds JASPIC message info from dynamic proxies. The request answers every getAttribute
     * call, whatever the name, with the given auth parameters, and every other call with null; a
     * call to any method that returns a primitive would throw, because null cannot be unboxed. The
     * response stores the last setStatus code in status and ignores everything else.
     */
    private static MessageInfoImpl messageInfo(boolean mandatory, AuthParameters authParameters, AtomicInteger status) {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(SecurityTest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> "getAttribute".equals(method.getName()) ? authParameters : null);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(SecurityTest.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (proxy, method, args) -> {
                    if ("setStatus".equals(method.getName())) {
                        // The int status arrives boxed as args[0].
                        status.set((Integer) args[0]);
                    }
                    return null;
                });
        return new MessageInfoImpl(request, response, mandatory);
    }

    /**
     * Module that fails every request and counts its calls in a counter owned by the caller.
     */
    private static class FailingModule extends AbstractHttpAuthModule {
        private final AtomicInteger runs;

        FailingModule(AtomicInteger runs) {
            this.runs = runs;
        }

        @Override
        public AuthStatus validateHttpRequest(HttpValidationParameters parameters) {
            runs.incrementAndGet();
            return AuthStatus.FAILURE;
        }
    }
}
