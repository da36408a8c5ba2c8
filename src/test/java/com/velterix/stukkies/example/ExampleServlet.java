package com.velterix.stukkies.example;

import com.velterix.stukkies.servlet.MappedServlet;
import com.velterix.stukkies.servlet.MatcherMappingHandler;
import com.velterix.stukkies.servlet.VarargsMappingHandler;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;

@WebServlet("/api/*")
public class ExampleServlet extends MappedServlet {
    @Override
    public void init() throws ServletException {
        super.init();
        // Example: /api/users/42 gives parameters[0] = "42", while /api/users/me matches neither
        // pattern.
        map("^/api/users/(\\d+)$", (VarargsMappingHandler) (request, response, parameters) ->
                response.getWriter().print("user " + parameters[0]), "GET");
        map("^/api/echo/(\\w+)$", (MatcherMappingHandler) (request, response, matcher) ->
                response.getWriter().print("echo " + matcher.group(1)), "POST");
    }
}
