/*
 * Registers one DefaultAuthConfigProvider with the JASPIC AuthConfigFactory for this application's
 * context ID when the bean is built, and removes that registration when it is destroyed. Register
 * and unregister events reach the shared DefaultAuthContext by walking factory, provider, config
 * and context, each looked up with the same context ID, so every event lands on the same context
 * the container uses. The outcome of a registration is announced by firing a
 * RegisterResponseAuthEvent.
 */
package com.velterix.stukkies.security;

import com.velterix.stukkies.security.event.RegisterAuthEvent;
import com.velterix.stukkies.security.event.RegisterResponseAuthEvent;
import com.velterix.stukkies.security.event.UnregisterAuthEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.security.auth.message.AuthException;
import javax.security.auth.message.config.AuthConfigFactory;
import javax.security.auth.message.config.AuthConfigProvider;
import javax.security.auth.message.module.ServerAuthModule;
import javax.servlet.ServletContext;

/**
 * 
 * Base class event handling for registering of the different application's authentication providers with the JASPIC framework. A
 * different approached is followed than the default one for the registration of our configs with the following steps: <li>Bootstrap
 * <li>Registration <li>Authentication <li>Unregistration
 */
@ApplicationScoped
public class SecurityEventBean {

    @Inject
    private Logger logger;

    @Inject
    private Event<RegisterResponseAuthEvent> registerResponseAuthEvent;

    @Inject
    private ServletContext servletContext;

    /**
     * Handle returned by the factory; it is the only way to remove this registration, and
     * unregistration is skipped while it is null.
     */
    private String registrationId;

    @PostConstruct
    private void registerConfigProviderInJaspic() {
        try {
            // The null layer makes the registration cover every message layer for this application
            // context.
            registrationId = AuthConfigFactory.getFactory().registerConfigProvider(new DefaultAuthConfigProvider(), null, getAppContextID(), null);
        } catch (SecurityException ex) {
            throw new IllegalStateException("Registration of authentication provider failed.", ex);
        }
    }

    @PreDestroy
    private void unregisterConfigProviderFromJaspic() {
        if (registrationId != null) {
            try {
                AuthConfigFactory authConfigFactory = AuthConfigFactory.getFactory();
                authConfigFactory.removeRegistration(registrationId);
            } catch (SecurityException ex) {
                throw new IllegalStateException("Unregistration of authentication provider failed.", ex);
            }
        }
    }

    private DefaultAuthContext getDefaultAuthContext() throws AuthException {
        DefaultAuthConfigProvider provider = (DefaultAuthConfigProvider) getConfigProviderFromJaspic();
        // The provider caches configs per context ID and keeps its current handler when given
        // null, so this normally returns the config the container already obtained; if none exists
        // yet, one is created with a null layer and handler.
        DefaultAuthConfig config = (DefaultAuthConfig) provider.getServerAuthConfig(null, getAppContextID(), null);
        // The context ID doubles as the auth context ID, matching what
        // DefaultAuthConfig.getAuthContextID returns, so modules join the context the container
        // validates with.
        return (DefaultAuthContext) config.getAuthContext(getAppContextID(), null, null);
    }

    private void onRegisterServerAuthModuleEvent(@Observes RegisterAuthEvent registerEvent) {
        try {
            DefaultAuthContext context = getDefaultAuthContext();
            // A new instance comes from the class's no-argument constructor; a class lacking an
            // accessible one ends in the failure branch below.
            ServerAuthModule serverAuthModule = registerEvent.getAuthModule().newInstance();
            context.registerServerAuthModule(serverAuthModule);
            // The success event carries the module instance, which observers need later to build
            // an UnregisterAuthEvent.
            registerResponseAuthEvent.fire(new RegisterResponseAuthEvent(serverAuthModule, true));
        } catch (AuthException | IllegalAccessException | InstantiationException ex) {
            // The failure event carries no module, only the false flag.
            registerResponseAuthEvent.fire(new RegisterResponseAuthEvent(false));
            logger.log(Level.SEVERE, "Failed to register authentication module.", ex);
        }
    }

    private void onUnregisterServerAuthModuleEvent(@Observes UnregisterAuthEvent unregisterAuthEvent) {
        try {
            DefaultAuthContext context = getDefaultAuthContext();
            context.unregisterServerAuthModule(unregisterAuthEvent.getServerAuthModule());
        } catch (AuthException ex) {
            // A failed unregistration is reported with the same failure event type used for
            // registration.
            registerResponseAuthEvent.fire(new RegisterResponseAuthEvent(false));
            logger.log(Level.SEVERE, "Failed to unregister authentication module.", ex);
        }
    }

    public String getAppContextID() {
        // Example: virtual server "server" and context path "/app" give "server /app", the
        // host-plus-context-path ID form used by the JASPIC servlet profile.
        return String.format("%s %s", servletContext.getVirtualServerName(), servletContext.getContextPath());
    }

    public AuthConfigProvider getConfigProviderFromJaspic() {
        return AuthConfigFactory.getFactory().getConfigProvider(null, getAppContextID(), null);
    }
}
