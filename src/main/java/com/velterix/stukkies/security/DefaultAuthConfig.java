package com.velterix.stukkies.security;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.message.AuthException;
import javax.security.auth.message.MessageInfo;
import javax.security.auth.message.config.ServerAuthConfig;
import javax.security.auth.message.config.ServerAuthContext;

/**
 * 
 * Returns concrete implementations of authentication contexts for our configurations.
 * 
 */
public class DefaultAuthConfig implements ServerAuthConfig {

    /**
     * Contexts are cached per context ID, so every call with the same ID returns the same instance
     * and the modules registered on it.
     */
    private final Map<String, DefaultAuthContext> authContexts = Collections.synchronizedMap(new HashMap<>());

    private final String messageLayer;

    private final String appContext;

    private volatile CallbackHandler callbackHandler;

    @Override
    public synchronized ServerAuthContext getAuthContext(String authContextID, Subject serviceSubject, Map properties) throws AuthException {
        // The check and the put run under this config's lock, so threads asking for a new ID at
        // once share one context.
        if (!authContexts.containsKey(authContextID)) {
            // Contexts forward to the current handler, so one set after registration still reaches
            // the modules.
            DefaultAuthContext defaultAuthContext = new DefaultAuthContext(callbacks -> callbackHandler.handle(callbacks));
            authContexts.put(authContextID, defaultAuthContext);
            return defaultAuthContext;
        } else {
            return authContexts.get(authContextID);
        }
    }

    /**
     * Every message maps to the single application context ID, so all requests share one cached
     * context.
     */
    @Override
    public String getAuthContextID(MessageInfo messageInfo) {
        return appContext;
    }

    @Override
    public void refresh() {

    }

    /**
     * Reporting false means this config declares that it does not protect messages itself;
     * protection is decided per request by the context.
     */
    @Override
    public boolean isProtected() {
        return false;
    }

    /**
     * The message layer is stored but plays no part in lookup; contexts are keyed only by their
     * ID.
     */
    public DefaultAuthConfig(String messageLayer, String appContext, CallbackHandler callbackHandler) {
        this.messageLayer = messageLayer;
        this.appContext = appContext;
        this.callbackHandler = callbackHandler;
    }

    public String getMessageLayer() {
        return messageLayer;
    }

    public String getAppContext() {
        return appContext;
    }

    public CallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    public void setCallbackHandler(CallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

}
