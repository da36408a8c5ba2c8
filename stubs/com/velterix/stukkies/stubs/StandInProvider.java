/*
 * Stand-in for an outside sign-in provider, which can't be reached here. It approves every login at
 * once: the redirect goes straight back to the success URL with a one-time code that only this
 * instance accepts. Members that nothing here calls do nothing or throw.
 */
package com.velterix.stukkies.stubs;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.brickred.socialauth.AbstractProvider;
import org.brickred.socialauth.Contact;
import org.brickred.socialauth.Permission;
import org.brickred.socialauth.Profile;
import org.brickred.socialauth.exception.SocialAuthException;
import org.brickred.socialauth.oauthstrategy.OAuthStrategyBase;
import org.brickred.socialauth.util.AccessGrant;
import org.brickred.socialauth.util.OAuthConfig;
import org.brickred.socialauth.util.Response;

public class StandInProvider extends AbstractProvider {
    private static final long serialVersionUID = 1L;

    private final String providerId;
    private String issuedCode;
    private Profile profile;

    public StandInProvider(OAuthConfig config) throws Exception {
        this.providerId = config.getId();
    }

    @Override
    public String getLoginRedirectURL(String successUrl) {
        issuedCode = UUID.randomUUID().toString();
        return successUrl + (successUrl.contains("?") ? "&" : "?") + "code=" + issuedCode;
    }

    @Override
    public Profile verifyResponse(Map<String, String> requestParams) throws Exception {
        String code = requestParams.get("code");
        // Accepts a code only once and only if it equals the last one issued; a SocialAuth
        // provider exchanges the code with the remote service for an access grant.
        if (issuedCode == null || !issuedCode.equals(code)) {
            throw new SocialAuthException("Code was not issued by " + providerId);
        }
        issuedCode = null;
        profile = new Profile();
        profile.setProviderId(providerId);
        profile.setValidatedId(UUID.randomUUID().toString());
        return profile;
    }

    @Override
    public Profile getUserProfile() {
        return profile;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public void logout() {
        profile = null;
    }

    @Override
    public void setPermission(Permission permission) {
    }

    @Override
    public AccessGrant getAccessGrant() {
        return null;
    }

    @Override
    public void setAccessGrant(AccessGrant accessGrant) throws SocialAuthException {
        throw new SocialAuthException("Not supported by the stand-in");
    }

    @Override
    public Response updateStatus(String message) throws Exception {
        throw new SocialAuthException("Not supported by the stand-in");
    }

    @Override
    public List<Contact> getContactList() throws Exception {
        throw new SocialAuthException("Not supported by the stand-in");
    }

    @Override
    public Response api(String url, String methodType, Map<String, String> params, Map<String, String> headerParams,
            String body) throws Exception {
        throw new SocialAuthException("Not supported by the stand-in");
    }

    @Override
    public Response uploadImage(String message, String fileName, InputStream inputStream) throws Exception {
        throw new SocialAuthException("Not supported by the stand-in");
    }

    @Override
    protected List<String> getPluginsList() {
        return null;
    }

    @Override
    protected OAuthStrategyBase getOauthStrategy() {
        return null;
    }
}
