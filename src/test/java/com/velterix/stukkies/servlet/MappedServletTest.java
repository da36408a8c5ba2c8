/*
 * Calls ExampleServlet's two mappings over HTTP. A GET to /api/users/42 must reach the varargs
 * handler with the number, and a POST to /api/echo/hello must reach the matcher handler with the
 * word. A path that matches no pattern, or a mapping called with another method, must give 404.
 */
package com.velterix.stukkies.servlet;

import static com.velterix.stukkies.ExampleServer.client;
import static com.velterix.stukkies.ExampleServer.get;
import static com.velterix.stukkies.ExampleServer.post;
import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;

import org.junit.Test;

public class MappedServletTest {
    @Test
    public void varargsMappingGetsTheCapturedGroup() throws Exception {
        HttpResponse<String> response = get(client(), "/api/users/42");
        assertEquals(200, response.statusCode());
        assertEquals("user 42", response.body());
    }

    @Test
    public void matcherMappingGetsTheMatcher() throws Exception {
        // The body is empty; the handler reads only the path.
        HttpResponse<String> response = post(client(), "/api/echo/hello", "");
        assertEquals(200, response.statusCode());
        assertEquals("echo hello", response.body());
    }

    @Test
    public void unmatchedPathGives404() throws Exception {
        assertEquals(404, get(client(), "/api/users/me").statusCode());
        // /api/echo/hello matches the POST-only pattern, so a 404 for GET shows that the method is
        // part of the match.
        assertEquals("a mapping is only for its own methods", 404, get(client(), "/api/echo/hello").statusCode());
    }
}
