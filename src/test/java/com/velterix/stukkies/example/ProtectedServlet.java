/*
 * Writes the authenticated caller's name in answer to GET /protected/caller.
 */
package com.velterix.stukkies.example;

import java.io.IOException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Under the security constraint in web.xml.
 */
@WebServlet("/protected/caller")
public class ProtectedServlet extends HttpServlet {
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Relies on the web.xml constraint to guarantee a principal here; SecurityTest checks that
        // a request without credentials gets 401.
        response.getWriter().print(request.getUserPrincipal().getName());
    }
}
