/*
 * Handler that receives the pattern's capture groups as strings in order, with null for groups
 * that did not match.
 */
package com.velterix.stukkies.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface VarargsMappingHandler extends MappingHandler {

  public void handle(HttpServletRequest request, HttpServletResponse response, String... parameters)
      throws IOException;

}
