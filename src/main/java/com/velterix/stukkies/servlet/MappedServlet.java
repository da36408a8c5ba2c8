/*
 * Routes DELETE, GET, POST and PUT requests to handlers by matching regular expressions against
 * the request path without the context path. Subclasses register handlers through map, which needs
 * the lists that init creates, so mappings must be added after init. Each do method picks its
 * method's list and callMethodMapping runs every matching mapping in registration order, not just
 * the first, then sends 404 if none matched. Handlers get the captured groups either as a string
 * array or as the Matcher itself.
 */
package com.velterix.stukkies.servlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MappedServlet extends HttpServlet {

  /**
   * Keys are exact uppercase method names, and only the four created in init exist.
   */
  private final Map<String, List<Mapping>> methodMappings = new HashMap<String, List<Mapping>>();

  @Inject
  private Logger logger;

  @Override
  public void init() throws ServletException {
    super.init();

    methodMappings.put("DELETE", new ArrayList<Mapping>());
    methodMappings.put("GET", new ArrayList<Mapping>());
    methodMappings.put("POST", new ArrayList<Mapping>());
    methodMappings.put("PUT", new ArrayList<Mapping>());
  }

  /**
   * A method name other than the four gives a null list and a NullPointerException; e.g.
   * map("^/items/(\\d+)$", h, "GET", "DELETE") adds one mapping to each of two lists.
   */
  protected final void map(String regExp, MappingHandler handler, String... methods) {
    for (String m : methods) {
      List<Mapping> mappings = methodMappings.get(m);
      mappings.add(new Mapping(regExp, handler));
    }
  }

  private void logRequest(HttpServletRequest request) {
    // Checking the level first skips reading cookies, headers and parameters when FINER is not
    // logged; getCookies returns null when the request has none.
    if (logger.isLoggable(Level.FINER)) {
      Cookie[] cookies = request.getCookies();
      Enumeration<String> headers = request.getHeaderNames();
      Enumeration<String> parameters = request.getParameterNames();

      if (cookies != null) {
        for (Cookie c : cookies) {
          logger.finer(String.format("%s (cookie): %s", c.getName(), c.getValue()));
        }
      }

      while (headers.hasMoreElements()) {
        String name = headers.nextElement();
        logger.finer(String.format("%s (header): %s", name, request.getHeader(name)));
      }

      while (parameters.hasMoreElements()) {
        String name = parameters.nextElement();
        logger.finer(String.format("%s (parameter): %s", name, request.getParameter(name)));
      }
    }
  }

  private void callMethodMapping(List<Mapping> mappings, HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    boolean requestHasMatchingHandler = false;

    logRequest(request);

    for (Mapping m : mappings) {
      // The pattern is compiled again for each mapping on every request.
      Pattern pattern = Pattern.compile(m.getRegExp());
      // Strips the context path, e.g. URI /app/items/42 with context /app gives /items/42.
      String matchString = request.getRequestURI().substring(request.getContextPath().length());
      Matcher matcher = pattern.matcher(matchString);

      // find searches anywhere in the path, so an unanchored "items" also matches /x/items/42; a
      // match does not end the loop, so later matching mappings run too.
      if (matcher.find()) {
        requestHasMatchingHandler = true;

        if (m.getHandler() instanceof VarargsMappingHandler) {
          // Group 0 is skipped, e.g. ^/items/(\d+)/(\w+)$ on /items/42/edit gives ["42", "edit"];
          // a group that took no part gives null.
          String[] parameters = new String[matcher.groupCount()];

          for (int i = 1; i <= matcher.groupCount(); i++) {
            parameters[i - 1] = matcher.group(i);
          }

          VarargsMappingHandler varargsMappingHandler = (VarargsMappingHandler) m.getHandler();

          varargsMappingHandler.handle(request, response, parameters);
        } else {
          // Any handler that is not varargs is cast here, so one that implements only
          // MappingHandler throws ClassCastException.
          MatcherMappingHandler matcherMappingHandler = (MatcherMappingHandler) m.getHandler();

          matcherMappingHandler.handle(request, response, matcher);
        }
      }
    }

    // 404 is set only when no pattern matched; a handler that ran sets its own status.
    if (!requestHasMatchingHandler) {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }

  }

  @Override
  protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException,
      IOException {
    // Only these four methods are routed; any other HTTP method gets HttpServlet's default
    // handling.
    List<Mapping> mappings = methodMappings.get("DELETE");

    callMethodMapping(mappings, request, response);
  }

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    List<Mapping> mappings = methodMappings.get("GET");

    callMethodMapping(mappings, request, response);
  }

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    List<Mapping> mappings = methodMappings.get("POST");

    callMethodMapping(mappings, request, response);
  }

  @Override
  protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    List<Mapping> mappings = methodMappings.get("PUT");

    callMethodMapping(mappings, request, response);
  }

}
