/*
 * Session-scoped bean that drives a social login through the SocialAuth library. On creation, init
 * loads the consumer settings from the classpath and builds a manager. login then builds an
 * absolute callback URL, asks the manager for the provider's authentication URL for the chosen id
 * and redirects the browser there. When the provider sends the browser back, connect passes the
 * callback's request parameters to the same manager and stores the resulting user profile. The
 * manager is kept in the session between login and connect, so both must run in the same session.
 * login and connect wrap every failure in the checked exceptions.
 */
package com.velterix.stukkies.model.jsf;

import com.velterix.stukkies.exception.SocialAuthConnectionException;
import com.velterix.stukkies.exception.SocialAuthLoginException;

import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.brickred.socialauth.AuthProvider;
import org.brickred.socialauth.Profile;
import org.brickred.socialauth.SocialAuthConfig;
import org.brickred.socialauth.SocialAuthManager;
import org.brickred.socialauth.util.SocialAuthUtil;

@Named
@SessionScoped
public class SocialAuthBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Name of a context init parameter holding the callback path; getAbsoluteUrl prepends '/', so
     * a value like 'auth/callback' becomes '/auth/callback'.
     */
    private static final String REDIRECT_URL_NAME = SocialAuthBean.class.getCanonicalName() + ".REDIRECT_URL";
    /**
     * Resource name resolved through the thread's context class loader, so it is looked up on the
     * application classpath.
     */
    private static final String OAUTH_CONSUMER_CONFIG = "oauth_consumer.properties";
    @Inject
    private transient Logger logger;

    private String id;
    private Profile profile;
    private String returnUrl;
    /**
     * Carries the state of the started handshake from login to connect, so it must survive between
     * the two requests in this session.
     */
    private SocialAuthManager manager;

    @PostConstruct
    public void init() {
        try {
            SocialAuthConfig config = new SocialAuthConfig();
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // try-with-resources closes the stream once the config has been read.
            try (InputStream inputStream = classLoader.getResourceAsStream(OAUTH_CONSUMER_CONFIG)) {
                config.load(inputStream);
            }
            manager = new SocialAuthManager();
            manager.setSocialAuthConfig(config);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to initialize socialauth", ex);
        }
    }

    public void connect() throws SocialAuthConnectionException {
        HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
        connect(request);
    }

    public void connect(HttpServletRequest request) throws SocialAuthConnectionException {
        try {
            // The request parameters come from the provider's callback; the manager matches them
            // to the provider chosen in login and finishes the handshake.
            AuthProvider provider = manager.connect(SocialAuthUtil.getRequestParametersMap(request));
            profile = provider.getUserProfile();
        } catch (Exception ex) {
            throw new SocialAuthConnectionException("Socialauth connection failed.", ex);
        }
    }

    private String getAbsoluteUrl(HttpServletRequest request, String url) throws MalformedURLException {
        if (request.getServerPort() == ("https".equals(request.getScheme()) ? 443 : 80)) {
            return new URL(request.getScheme(), request.getServerName(), "/".concat(url)).toExternalForm();
        } else {
            return new URL(request.getScheme(), request.getServerName(), request.getServerPort(), "/".concat(url)).toExternalForm();
        }
    }

    public void login() throws SocialAuthLoginException {
        ExternalContext context = FacesContext.getCurrentInstance().getExternalContext();
        HttpServletRequest request = (HttpServletRequest) context.getRequest();
        try {
            // id selects the provider configured in the loaded properties; the callback URL is
            // where the provider sends the browser back to trigger connect.
            String url = manager.getAuthenticationUrl(id, getAbsoluteUrl(request, context.getInitParameter(REDIRECT_URL_NAME)));
            manager.getProvider(id);

            // Sends a redirect to the provider's login page, ending this request's response.
            context.redirect(url);
        } catch (Exception ex) {
            throw new SocialAuthLoginException("Socialauth login failed.", ex);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
