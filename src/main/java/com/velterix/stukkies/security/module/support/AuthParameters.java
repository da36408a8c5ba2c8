/*
 * Mutable holder for a username, a password, an authentication module class and a redirection URL.
 * Code handling the same request can share it by storing it in a request attribute under a fixed
 * key and reading it back later. An instance can be made with the full constructor, with the
 * no-argument constructor plus setters, or with the builder.
 */
package com.velterix.stukkies.security.module.support;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;

/**
 * Common parameters used by authentication modules.
 */
public class AuthParameters {

  /**
   * Fixed attribute key shared by the store and pull methods; both must use it for a stored value
   * to be found.
   */
  public static final String AUTH_PARAMS_ATTRIBUTE = "com.velterix.stukkies.security.authParams";

  /**
   * Returns null when nothing was stored for this request, and throws ClassCastException if
   * another type sits under the key.
   */
  public static AuthParameters pullFromRequestAttribute(HttpServletRequest request) {
    return (AuthParameters) request.getAttribute(AUTH_PARAMS_ATTRIBUTE);
  }

  /**
   * Overwrites any earlier value under the key, and lasts only as long as this request's
   * attributes.
   */
  public static void storeInRequestAttribute(HttpServletRequest request, AuthParameters authParameters) {
    request.setAttribute(AUTH_PARAMS_ATTRIBUTE, authParameters);
  }

  /**
   * The builder's constructor is package-private, so code outside this package gets a builder only
   * through this method.
   */
  public static AuthParametersBuilder builder() {
    return new AuthParametersBuilder();
  }

  private String username;
  private String password;
  /**
   * Holds the module class, not an instance, so the value can name which module applies without
   * creating one.
   */
  private Class<? extends AbstractHttpAuthModule> authenticationModule;
  private URL redirectionUrl;

  public AuthParameters(String username, String password,
      Class<? extends AbstractHttpAuthModule> authenticationModule, URL redirectionUrl) {
    this.username = username;
    this.password = password;
    this.authenticationModule = authenticationModule;
    this.redirectionUrl = redirectionUrl;
  }

  /**
   * Leaves every field null until a setter fills it.
   */
  public AuthParameters() {
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public Class<? extends AbstractHttpAuthModule> getAuthenticationModule() {
    return authenticationModule;
  }

  public void setAuthenticationModule(Class<? extends AbstractHttpAuthModule> authenticationModule) {
    this.authenticationModule = authenticationModule;
  }

  public URL getRedirectionUrl() {
    return redirectionUrl;
  }

  public void setRedirectionUrl(URL redirectionUrl) {
    this.redirectionUrl = redirectionUrl;
  }

  /**
   * Each setter returns the same builder so calls chain; build copies the current values into a
   * new AuthParameters, so one builder can produce several objects, and fields never set stay
   * null.
   */
  public static class AuthParametersBuilder {
    private String username;
    private String password;
    private Class<? extends AbstractHttpAuthModule> authenticationModule;
    private URL redirectionUrl;

    AuthParametersBuilder() {
    }

    public AuthParametersBuilder username(String username) {
      this.username = username;
      return this;
    }

    public AuthParametersBuilder password(String password) {
      this.password = password;
      return this;
    }

    public AuthParametersBuilder authenticationModule(Class<? extends AbstractHttpAuthModule> authenticationModule) {
      this.authenticationModule = authenticationModule;
      return this;
    }

    public AuthParametersBuilder redirectionUrl(URL redirectionUrl) {
      this.redirectionUrl = redirectionUrl;
      return this;
    }

    public AuthParameters build() {
      return new AuthParameters(username, password, authenticationModule, redirectionUrl);
    }

    @Override
    public String toString() {
      return "AuthParameters.AuthParametersBuilder(username=" + username + ", password=" + password
          + ", authenticationModule=" + authenticationModule + ", redirectionUrl=" + redirectionUrl + ")";
    }
  }

}
