/*
 * Base for server authentication modules that handle only HTTP servlet messages. The container
 * calls initialize first, which stores the callback handler, whether the request policy makes
 * authentication mandatory, and an optional login context name in protected fields for subclasses
 * to read. Each validateRequest call wraps its three arguments in a new HttpValidationParameters
 * and hands it to the subclass's validateHttpRequest. secureResponse does no work and reports
 * success, and cleanSubject only empties the subject's principal set.
 */
package com.velterix.stukkies.security.module.support;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.message.AuthException;
import javax.security.auth.message.AuthStatus;
import javax.security.auth.message.MessageInfo;
import javax.security.auth.message.MessagePolicy;
import javax.security.auth.message.module.ServerAuthModule;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractHttpAuthModule implements ServerAuthModule {

  /**
   * The container reads this list through getSupportedMessageTypes to see which message types the
   * module accepts; it is the same array instance on every call.
   */
  private static final Class<?>[] SUPPORTED_MESSAGE_TYPES = new Class<?>[] { HttpServletRequest.class,
      HttpServletResponse.class };

  /**
   * Options key whose value becomes jaasContextName; when the key is absent the field is left
   * null.
   */
  private static final String JAAS_LOGIN_CONTEXT = "javax.security.auth.login.LoginContext";

  protected CallbackHandler callbackHandler;
  protected boolean mandatory;
  protected String jaasContextName;

  @Override
  public final void cleanSubject(MessageInfo messageInfo, Subject clientSubject) throws AuthException {
    // A null subject is ignored rather than rejected, and only principals are removed, while
    // credentials stay.
    if (clientSubject != null) {
      clientSubject.getPrincipals().clear();
    }
  }

  @Override
  public Class[] getSupportedMessageTypes() {
    return SUPPORTED_MESSAGE_TYPES;
  }

  @Override
  public void initialize(MessagePolicy requestPolicy, MessagePolicy responsePolicy, CallbackHandler callbackHandler,
      @SuppressWarnings("rawtypes") Map options) throws AuthException {

    // Checked before any field is assigned, so a failing call leaves the module's earlier state as
    // it was.
    if (requestPolicy == null) {
      throw new AuthException("Request policy has to be specified.");
    }

    this.callbackHandler = callbackHandler;
    this.mandatory = requestPolicy.isMandatory();
    this.jaasContextName = (String) options.get(JAAS_LOGIN_CONTEXT);
  }

  /**
   * Subclasses return this from validateHttpRequest to send a 401 and report FAILURE in one step.
   */
  protected AuthStatus respondWithUnauthorized(HttpValidationParameters httpValidationParameters) {
    httpValidationParameters.getHttpServletResponse().setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    return AuthStatus.FAILURE;
  }

  @Override
  public AuthStatus secureResponse(MessageInfo messageInfo, Subject serviceSubject) throws AuthException {
    return AuthStatus.SEND_SUCCESS;
  }

  public abstract AuthStatus validateHttpRequest(HttpValidationParameters httpValidationParameters) throws AuthException;

  @Override
  public final AuthStatus validateRequest(MessageInfo messageInfo, Subject clientSubject, Subject serviceSubject)
      throws AuthException {
    // Final, so every request reaches subclasses through this wrapper, with a fresh parameter
    // object per call.
    return validateHttpRequest(new HttpValidationParameters(messageInfo, clientSubject, serviceSubject));
  }

}
