/*
 * Builds auth parameters from the posted username and password fields and stores them on the
 * request for ExampleAuthModule. It then starts container authentication, and when that succeeds
 * it writes the principal's name.
 */
package com.velterix.stukkies.example;

import com.velterix.stukkies.security.module.support.AuthParameters;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Unprotected: hands the posted credentials to the example module and writes the caller's name.
 */
@WebServlet("/login")
public class LoginServlet extends HttpServlet {
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The module reads these parameters back from the request attribute, so they must be
        // stored before authenticate is called.
        AuthParameters.storeInRequestAttribute(request, AuthParameters.builder()
                .username(request.getParameter("username"))
                .password(request.getParameter("password"))
                .authenticationModule(ExampleAuthModule.class)
                .build());
        // When authenticate returns false, the container has already set the reply (here a 401
        // from the module), so nothing more is written.
        if (request.authenticate(response)) {
            response.getWriter().print(request.getUserPrincipal().getName());
        }
    }
}
