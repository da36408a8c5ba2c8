/*
 * Immutable bundle of the message info and the client and service subjects from one
 * validateRequest call, with typed access to the HTTP request and response.
 */
package com.velterix.stukkies.security.module.support;

import javax.security.auth.Subject;
import javax.security.auth.message.MessageInfo;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpValidationParameters {

  private final MessageInfo messageInfo;
  private final Subject clientSubject;
  private final Subject serviceSubject;

  /**
   * Casts on every call without a check, so a non-HTTP message would throw ClassCastException
   * here.
   */
  public HttpServletRequest getHttpServletRequest() {
    return (HttpServletRequest) messageInfo.getRequestMessage();
  }

  public HttpServletResponse getHttpServletResponse() {
    return (HttpServletResponse) messageInfo.getResponseMessage();
  }

  public HttpValidationParameters(MessageInfo messageInfo, Subject clientSubject, Subject serviceSubject) {
    this.messageInfo = messageInfo;
    this.clientSubject = clientSubject;
    this.serviceSubject = serviceSubject;
  }

  public MessageInfo getMessageInfo() {
    return messageInfo;
  }

  public Subject getClientSubject() {
    return clientSubject;
  }

  public Subject getServiceSubject() {
    return serviceSubject;
  }

}
