/*
 * Request-scoped backing bean for the flash pages. submit() puts the form input into the flash
 * property and redirects to flash-show, where getMessage() exposes the value to the next request.
 */
package com.velterix.stukkies.example;

import com.velterix.stukkies.model.jsf.FlashProperty;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

@Named
@RequestScoped
public class FlashBean {
    @Inject
    private FlashProperty<String> message;

    private String input;

    public String submit() {
        message.set(input);
        // faces-redirect=true makes JSF answer with a redirect, so the value must reach the next
        // request through the flash.
        return "flash-show?faces-redirect=true";
    }

    public FlashProperty<String> getMessage() {
        return message;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }
}
