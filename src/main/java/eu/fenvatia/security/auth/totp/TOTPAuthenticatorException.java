/*
 * Unchecked exception for TOTP authenticator failures; as a RuntimeException, callers need not
 * declare or catch it.
 */
package eu.fenvatia.security.auth.totp;

public class TOTPAuthenticatorException extends RuntimeException {
    public TOTPAuthenticatorException(String message) {
        super(message);
    }

    public TOTPAuthenticatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
