package com.velterix.stukkies.security;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.message.AuthException;
import javax.security.auth.message.config.AuthConfigProvider;
import javax.security.auth.message.config.ClientAuthConfig;
import javax.security.auth.message.config.ServerAuthConfig;

/**
 * 
 * This class serves the role acting as the root for all AuthConfig objects within a CT.
 * 
 */
public class DefaultAuthConfigProvider implements AuthConfigProvider {

    private static final Logger LOGGER = Logger.getLogger(DefaultAuthConfigProvider.class.getPackage().getName());

    /**
     * Configs are cached per application context; the layer of later calls is ignored once an entry
     * exists, while a non-null handler replaces the cached one.
     */
    private final Map<String, DefaultAuthConfig> configs = Collections.synchronizedMap(new HashMap<>());

    /**
     * No client side is offered; callers get null for any layer or context.
     */
    @Override
    public ClientAuthConfig getClientAuthConfig(String layer, String appContext, CallbackHandler handler) throws AuthException {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public synchronized ServerAuthConfig getServerAuthConfig(String layer, String appContext, CallbackHandler handler) throws AuthException {
        // Check and put run under this provider's lock, so concurrent first calls for one context
        // share one config.
        if (!configs.containsKey(appContext)) {
            DefaultAuthConfig defaultAuthConfig = new DefaultAuthConfig(layer, appContext, handler);
            configs.put(appContext, defaultAuthConfig);
            LOGGER.fine(String.format("Creating default auth configuration in context '%s'.", appContext));
            return defaultAuthConfig;
        } else {
            DefaultAuthConfig defaultAuthConfig = configs.get(appContext);
            if (handler != null) {
                defaultAuthConfig.setCallbackHandler(handler);
            }
            return defaultAuthConfig;
        }
    }
}
