package com.velterix.stukkies.servlet;

/**
 * Marker type for handlers; MappedServlet dispatches only to its two subinterfaces.
 */
public interface MappingHandler {

};
