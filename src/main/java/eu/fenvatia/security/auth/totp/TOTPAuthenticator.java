/*
 * Adapts the googleauth library to this package's own TOTP types. The constructor builds the
 * library's authenticator with the key representation mapped by enum name. It also plugs in an
 * anonymous repository that forwards every key lookup and save to the caller's
 * ICredentialRepository. The creation methods convert the library's key into a
 * TOTPAuthenticatorKey. The two authorize methods rewrap library exceptions as
 * TOTPAuthenticatorException, keeping the message and cause.
 */
package eu.fenvatia.security.auth.totp;

import java.util.List;

import com.warrenstrange.googleauth.GoogleAuthenticator;
import com.warrenstrange.googleauth.GoogleAuthenticatorConfig.GoogleAuthenticatorConfigBuilder;
import com.warrenstrange.googleauth.GoogleAuthenticatorException;
import com.warrenstrange.googleauth.GoogleAuthenticatorKey;

/**
 * TOTP authenticator (RFC 6238) handing the work on to googleauth
 */
public class TOTPAuthenticator implements ITOTPAuthenticator {
    private final GoogleAuthenticator authenticator;

    /**
     * @param keyRepresentation how the secret key is written
     * @param repository the caller's store of user credentials
     */
    public TOTPAuthenticator(KeyRepresentation keyRepresentation, final ICredentialRepository repository) {
        // valueOf maps by constant name, so every constant of this package's KeyRepresentation
        // needs a library constant of the same name, or construction throws
        // IllegalArgumentException.
        authenticator = new GoogleAuthenticator(new GoogleAuthenticatorConfigBuilder()
                .setKeyRepresentation(com.warrenstrange.googleauth.KeyRepresentation.valueOf(keyRepresentation.name()))
                .build());
        authenticator.setCredentialRepository(new com.warrenstrange.googleauth.ICredentialRepository() {
            @Override
            public String getSecretKey(String userName) {
                return repository.getSecretKey(userName);
            }

            @Override
            public void saveUserCredentials(String userName, String secretKey, int validationCode, List<Integer> scratchCodes) {
                repository.saveUserCredentials(userName, secretKey, validationCode, scratchCodes);
            }
        });
    }

    private static TOTPAuthenticatorKey toKey(GoogleAuthenticatorKey key) {
        return new TOTPAuthenticatorKey(key.getKey(), key.getVerificationCode(), key.getScratchCodes());
    }

    @Override
    public TOTPAuthenticatorKey createCredentials() {
        return toKey(authenticator.createCredentials());
    }

    @Override
    public TOTPAuthenticatorKey createCredentials(String userId) {
        // The library stores the new key for userId through the repository installed in the
        // constructor, which ends in the caller's saveUserCredentials.
        return toKey(authenticator.createCredentials(userId));
    }

    @Override
    public boolean authorize(String secret, int verificationCode) throws TOTPAuthenticatorException {
        try {
            return authenticator.authorize(secret, verificationCode);
        } catch (GoogleAuthenticatorException ex) {
            throw new TOTPAuthenticatorException(ex.getMessage(), ex);
        }
    }

    @Override
    public boolean authorizeUser(String userId, int verificationCode) throws TOTPAuthenticatorException {
        try {
            // The user's secret is fetched through the forwarding repository, so authorizeUser
            // depends on the caller's getSecretKey returning the key saved earlier.
            return authenticator.authorizeUser(userId, verificationCode);
        } catch (GoogleAuthenticatorException ex) {
            throw new TOTPAuthenticatorException(ex.getMessage(), ex);
        }
    }
}
