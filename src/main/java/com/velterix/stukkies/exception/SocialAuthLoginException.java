/*
 * Checked exception raised when starting a social login fails, with an optional underlying cause.
 */
package com.velterix.stukkies.exception;

public class SocialAuthLoginException extends Exception {
    public SocialAuthLoginException(String message) {
        super(message);
    }

    public SocialAuthLoginException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
