/*
 * Checked exception raised when completing a social login connection fails, with an optional
 * underlying cause.
 */
package com.velterix.stukkies.exception;

public class SocialAuthConnectionException extends Exception {
    public SocialAuthConnectionException(String message) {
        super(message);
    }

    public SocialAuthConnectionException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
