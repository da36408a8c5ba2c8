/*
 * Event reporting whether a module registration or unregistration worked, carrying the created
 * module on success.
 */
package com.velterix.stukkies.security.event;

import javax.security.auth.message.module.ServerAuthModule;

/**
 * 
 * Wrapper class for event definition with the event manager.
 * 
 */
public class RegisterResponseAuthEvent {

    /**
     * Stays null when the event is built with the flag-only constructor, as failure events are.
     */
    private ServerAuthModule serverAuthModule;

    private final boolean successful;

    public RegisterResponseAuthEvent(ServerAuthModule serverAuthModule, boolean successful) {
        this.serverAuthModule = serverAuthModule;
        this.successful = successful;
    }

    public RegisterResponseAuthEvent(boolean successful) {
        this.successful = successful;
    }

    public ServerAuthModule getServerAuthModule() {
        return serverAuthModule;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
