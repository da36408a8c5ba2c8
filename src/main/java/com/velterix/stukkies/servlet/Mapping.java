/*
 * Immutable pair of a path regular expression and the handler MappedServlet runs when it matches.
 */
package com.velterix.stukkies.servlet;

class Mapping {

  private final String regExp;
  private final MappingHandler handler;

  public Mapping(String regExp, MappingHandler handler) {
    this.regExp = regExp;
    this.handler = handler;
  }

  public String getRegExp() {
    return regExp;
  }

  public MappingHandler getHandler() {
    return handler;
  }

}
