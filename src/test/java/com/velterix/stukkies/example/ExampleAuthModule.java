/*
 * Server auth module for the example app that accepts only the USERNAME and PASSWORD pair. It
 * reads the credentials a servlet stored as a request attribute. When the credentials are absent
 * or differ, it answers unauthorized. Otherwise it reports USERNAME as the caller principal
 * through the container's callback handler.
 */
package com.velterix.stukkies.example;

import com.velterix.stukkies.security.module.support.AbstractHttpAuthModule;
import com.velterix.stukkies.security.module.support.AuthParameters;
import com.velterix.stukkies.security.module.support.HttpValidationParameters;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.message.AuthException;
import javax.security.auth.message.AuthStatus;
import javax.security.auth.message.callback.CallerPrincipalCallback;

/**
 * Accepts the one example account.
 */
public class ExampleAuthModule extends AbstractHttpAuthModule {
    public static final String USERNAME = "example";
    public static final String PASSWORD = "secret";

    @Override
    public AuthStatus validateHttpRequest(HttpValidationParameters parameters) throws AuthException {
        AuthParameters authParameters = AuthParameters.pullFromRequestAttribute(parameters.getHttpServletRequest());
        // Calling equals on the constants means a null username or password fails the check
        // instead of throwing.
        if (authParameters == null || !USERNAME.equals(authParameters.getUsername())
                || !PASSWORD.equals(authParameters.getPassword())) {
            return respondWithUnauthorized(parameters);
        }
        try {
            // CallerPrincipalCallback attaches the name to the client subject, which is the name
            // LoginServlet later reads from getUserPrincipal.
            callbackHandler.handle(new Callback[]{new CallerPrincipalCallback(parameters.getClientSubject(), USERNAME)});
        } catch (IOException | UnsupportedCallbackException ex) {
            // Only the message is carried over; the original exception is not attached as the
            // cause.
            throw new AuthException(ex.getMessage());
        }
        return AuthStatus.SUCCESS;
    }
}
