package org.utils.core.email.mfa;

/**
 * Checked failure of reading or requesting an OAuth token.
 */
public class AuthTokenException extends Exception {

    private static final long serialVersionUID = -5093817446351288213L;

    public AuthTokenException(String message) {
        super(message);
    }

    public AuthTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
