/*
 * Handler that receives the live Matcher for the matched path, so it can read groups or positions
 * itself.
 */
package com.velterix.stukkies.servlet;

import java.io.IOException;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface MatcherMappingHandler extends MappingHandler {

  public void handle(HttpServletRequest request, HttpServletResponse response, Matcher matcher)
      throws IOException;

}
