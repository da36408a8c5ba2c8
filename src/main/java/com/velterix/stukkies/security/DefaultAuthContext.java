/*
 * Holds an ordered set of server auth modules and runs them for each request whose message map
 * marks it mandatory, while other requests succeed after the callback handler is told that no
 * caller was authenticated. Modules are initialized with one shared request policy and this
 * context's callback handler as they are registered. Responses are passed through unchanged, and
 * cleanSubject is passed on to every registered module.
 */
package com.velterix.stukkies.security;

import com.velterix.stukkies.security.module.support.AuthParameters;

import java.io.IOException;
import java.security.Principal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.message.AuthException;
import javax.security.auth.message.AuthStatus;
import javax.security.auth.message.MessageInfo;
import javax.security.auth.message.MessagePolicy;
import javax.security.auth.message.callback.CallerPrincipalCallback;
import javax.security.auth.message.config.ServerAuthContext;
import javax.security.auth.message.module.ServerAuthModule;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Manages SAM's associated with the context.
 * 
 */
public class DefaultAuthContext implements ServerAuthContext {

    /**
     * Key looked up in the MessageInfo map; its String value decides whether validateRequest
     * consults the modules at all.
     */
    private static final String IS_MANDATORY = "javax.security.auth.message.MessagePolicy.isMandatory";

    private final CallbackHandler callbackHandler;

    /**
     * A copy-on-write list, so the for-each loops below iterate a snapshot while a register or
     * unregister happens during a request.
     */
    private final List<ServerAuthModule> serverAuthModules = new CopyOnWriteArrayList<>();

    /**
     * The ID "#authenticateSender" is the JASPIC protection policy asking modules to authenticate
     * the sender of the request.
     */
    private final MessagePolicy.ProtectionPolicy protectionPolicy = new MessagePolicy.ProtectionPolicy() {

        public String getID() {
            return "#authenticateSender";
        }
    };

    /**
     * Null targets mean the policy applies to the whole request message rather than to named parts
     * of it.
     */
    private final MessagePolicy.TargetPolicy targetPolicy = new MessagePolicy.TargetPolicy(null, protectionPolicy);

    /**
     * The true flag makes this request policy mandatory; every module receives it in initialize.
     */
    private final MessagePolicy requestPolicy = new MessagePolicy(new MessagePolicy.TargetPolicy[] { targetPolicy }, true);

    private boolean isProtectedURI(MessageInfo messageInfo) {
        // Boolean.valueOf(String) is true only for "true" in any letter case, so a missing key
        // (null) or any other text counts as unprotected; a value stored as something other than a
        // String fails the cast.
        return Boolean.valueOf((String) messageInfo.getMap().get(IS_MANDATORY));
    }

    public void registerServerAuthModule(ServerAuthModule serverAuthModule) throws AuthException {
        // Initialization happens before the add, so a module whose initialize throws AuthException
        // is never placed in the list; the response policy is null and no options are passed.
        serverAuthModule.initialize(requestPolicy, null, callbackHandler, Collections.emptyMap());
        serverAuthModules.add(serverAuthModule);
    }

    public void unregisterServerAuthModule(ServerAuthModule serverAuthModule) {
        // Removal goes by equals; a module that is not in the list leaves it unchanged.
        serverAuthModules.remove(serverAuthModule);
    }

    private void informJaspicAboutNoOperation(Subject clientSubject) throws AuthException {
        try {
            if (callbackHandler != null) {
                // A CallerPrincipalCallback with a null principal tells the container no caller is
                // established; the cast selects the Principal constructor over the String one.
                callbackHandler.handle(new Callback[] { new CallerPrincipalCallback(clientSubject, (Principal) null) });
            }
        } catch (IOException | UnsupportedCallbackException ex) {
            // IO and unsupported-callback errors both surface to the container as an AuthException
            // carrying only the original message.
            throw new AuthException(ex.getMessage());
        }
    }

    /**
     * Modules are tried in registration order and the first result other than FAILURE is returned;
     * with no modules, or none allowed to run, a protected request fails with 401.
     */
    @Override
    public AuthStatus validateRequest(MessageInfo messageInfo, Subject clientSubject, Subject serviceSubject) throws AuthException {
        if (isProtectedURI(messageInfo)) {
            for (ServerAuthModule serverAuthModule : serverAuthModules) {
                // The request attribute is read again for each module; a module only runs when
                // parameters exist and name an authentication module.
                AuthParameters authParameters = AuthParameters.pullFromRequestAttribute((HttpServletRequest) messageInfo.getRequestMessage());
                if (authParameters != null && authParameters.getAuthenticationModule() != null) {
                    AuthStatus authStatus = serverAuthModule.validateRequest(messageInfo, clientSubject, serviceSubject);
                    // Example: with modules A then B, A returning FAILURE and B returning
                    // SEND_CONTINUE yields SEND_CONTINUE; B is never called if A returns SUCCESS.
                    if (!AuthStatus.FAILURE.equals(authStatus)) {
                        return authStatus;
                    }
                }
            }
            ((HttpServletResponse) messageInfo.getResponseMessage()).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            // The 401 status is set on the response before FAILURE is returned; both casts assume
            // HTTP servlet messages.
            return AuthStatus.FAILURE;
        } else {
            informJaspicAboutNoOperation(clientSubject);
        }
        // Only the unprotected branch reaches this line.
        return AuthStatus.SUCCESS;
    }

    @Override
    public AuthStatus secureResponse(MessageInfo messageInfo, Subject serviceSubject) throws AuthException {
        // No module sees the response; every response is reported as sent successfully.
        return AuthStatus.SEND_SUCCESS;
    }

    @Override
    public void cleanSubject(MessageInfo messageInfo, Subject serviceSubject) throws AuthException {
        // Every registered module is asked to clean the subject, whichever one validated the
        // request.
        for (ServerAuthModule serverAuthModule : serverAuthModules) {
            serverAuthModule.cleanSubject(messageInfo, serviceSubject);
        }
    }

    public DefaultAuthContext(CallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public CallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    public List<ServerAuthModule> getServerAuthModules() {
        // The live list is returned, so changes made through it reach the loops above.
        return serverAuthModules;
    }
}
