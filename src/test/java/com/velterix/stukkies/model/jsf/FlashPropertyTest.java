/*
 * Drives the flash pages over HTTP with one client that keeps cookies. It reads the JSF view state
 * from the form page, posts the form with it, then loads the redirect target by hand, twice. The
 * flashed value must show on the first load after the redirect and be gone, with set false, on the
 * second.
 */
package com.velterix.stukkies.model.jsf;

import static com.velterix.stukkies.ExampleServer.client;
import static com.velterix.stukkies.ExampleServer.get;
import static com.velterix.stukkies.ExampleServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class FlashPropertyTest {
    /**
     * Captures the value of the hidden javax.faces.ViewState input, which the post must return for
     * the form action to run; it matches only when name comes before value in the tag.
     */
    private static final Pattern VIEW_STATE = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]+)\"");

    @Test
    public void valueSurvivesOneRedirectOnly() throws Exception {
        HttpClient client = client();
        // The same client is used for every request, so one session links the view state, the
        // flash and both result loads.
        Matcher viewState = VIEW_STATE.matcher(get(client, "/flash.xhtml").body());
        assertTrue(viewState.find());
        // %3A encodes the colon in the component ids form:input and form:submit.
        HttpResponse<String> submitted = post(client, "/flash.xhtml", "form_SUBMIT=1&form%3Ainput=hello&form%3Asubmit=Set"
                + "&javax.faces.ViewState=" + URLEncoder.encode(viewState.group(1), StandardCharsets.UTF_8));
        // The client does not follow redirects, so the 302 and its Location can be checked
        // directly.
        assertEquals(302, submitted.statusCode());
        assertEquals("/example/flash-show.xhtml", submitted.headers().firstValue("Location").get());

        String shown = get(client, "/flash-show.xhtml").body();
        assertTrue(shown, shown.contains("<span id=\"value\">hello</span>"));
        assertTrue(shown, shown.contains("<span id=\"set\">true</span>"));

        String later = get(client, "/flash-show.xhtml").body();
        assertTrue(later, later.contains("<span id=\"value\"></span>"));
        assertTrue(later, later.contains("<span id=\"set\">false</span>"));
    }
}
