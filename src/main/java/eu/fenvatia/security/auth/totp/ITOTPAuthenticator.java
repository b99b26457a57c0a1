/*
 * Declares creation of TOTP credentials, optionally for a user id, and checking verification codes
 * against a secret or a stored user.
 */
package eu.fenvatia.security.auth.totp;

public interface ITOTPAuthenticator {
    TOTPAuthenticatorKey createCredentials();

    TOTPAuthenticatorKey createCredentials(String userId);

    boolean authorize(String secret, int verificationCode) throws TOTPAuthenticatorException;

    boolean authorizeUser(String userId, int verificationCode) throws TOTPAuthenticatorException;
}
