/*
 * Checks the social login pages against the provider with id standin. login.xhtml must redirect to
 * callback.xhtml with a code, and the callback with that code must show the provider id and a
 * validated id. The tests also check that an X-Forwarded-Proto of https makes the callback URL
 * https, that a code never issued gives 500, and that an unknown provider id fails at login with
 * 500.
 */
package com.velterix.stukkies.model.jsf;

import static com.velterix.stukkies.ExampleServer.client;
import static com.velterix.stukkies.ExampleServer.get;
import static com.velterix.stukkies.ExampleServer.uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;

public class SocialAuthBeanTest {
    @Test
    public void loginRedirectsWithACodeAndTheCallbackShowsTheProfile() throws Exception {
        HttpClient client = client();
        HttpResponse<String> login = get(client, "/login.xhtml?id=standin");
        assertEquals(302, login.statusCode());
        String location = login.headers().firstValue("Location").get();
        // The code may be any run of word characters and hyphens, which covers a UUID.
        assertTrue(location, location.matches(uri("/callback.xhtml") + "\\?code=[\\w-]+"));

        // Sent with the same client, so the session cookie from the login request goes along with
        // the code.
        HttpResponse<String> callback = client.send(HttpRequest.newBuilder(URI.create(location)).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, callback.statusCode());
        assertTrue(callback.body(), callback.body().contains("<span id=\"provider\">standin</span>"));
        assertTrue(callback.body(), callback.body().matches("(?s).*<span id=\"validated\">[\\w-]+</span>.*"));
    }

    @Test
    public void callbackOfAnHttpsRequestIsHttps() throws Exception {
        HttpResponse<String> login = client().send(HttpRequest.newBuilder(uri("/login.xhtml?id=standin"))
                .header("X-Forwarded-Proto", "https").build(), HttpResponse.BodyHandlers.ofString());
        String location = login.headers().firstValue("Location").get();
        // With the forwarded header, the callback URL uses https and carries no port.
        assertTrue(location, location.startsWith("https://127.0.0.1/example/callback.xhtml?code="));
    }

    @Test
    public void callbackWithACodeThatWasNotIssuedFails() throws Exception {
        HttpClient client = client();
        // Logging in first gives the session an issued code, so the failure comes from the
        // mismatch and not from a missing code.
        assertEquals(302, get(client, "/login.xhtml?id=standin").statusCode());
        assertEquals(500, get(client, "/callback.xhtml?code=forged").statusCode());
    }

    @Test
    public void unknownProviderFailsAtLogin() throws Exception {
        assertEquals(500, get(client(), "/login.xhtml?id=unknown").statusCode());
    }
}
