/*
 * Event carrying the class of an HTTP auth module to be instantiated and registered with the
 * authentication context.
 */
package com.velterix.stukkies.security.event;

import com.velterix.stukkies.security.module.support.AbstractHttpAuthModule;

/**
 * 
 * Wrapper class for event definition with the event manager.
 * 
 */
public class RegisterAuthEvent {

    private final Class<? extends AbstractHttpAuthModule> authModule;

    public RegisterAuthEvent(Class<? extends AbstractHttpAuthModule> authModule) {
        this.authModule = authModule;
    }

    public Class<? extends AbstractHttpAuthModule> getAuthModule() {
        return authModule;
    }
}
