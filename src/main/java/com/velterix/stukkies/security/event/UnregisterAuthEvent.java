package com.velterix.stukkies.security.event;

import javax.security.auth.message.module.ServerAuthModule;

/**
 * 
 * Wrapper class for event definition with the event manager.
 * 
 */
public class UnregisterAuthEvent {

    /**
     * Must be the same instance reported by the register response, since removal matches by
     * equality.
     */
    private final ServerAuthModule serverAuthModule;

    public UnregisterAuthEvent(ServerAuthModule serverAuthModule) {
        this.serverAuthModule = serverAuthModule;
    }

    public ServerAuthModule getServerAuthModule() {
        return serverAuthModule;
    }
}
