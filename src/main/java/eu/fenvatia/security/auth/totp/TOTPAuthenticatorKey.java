package eu.fenvatia.security.auth.totp;

import java.util.List;

/**
 * Secret key shared with the user's authenticator, with its verification code and scratch codes
 */
public class TOTPAuthenticatorKey {
    private final String key;
    private final int verificationCode;
    private final List<Integer> scratchCodes;

    public TOTPAuthenticatorKey(String key, int verificationCode, List<Integer> scratchCodes) {
        this.key = key;
        this.verificationCode = verificationCode;
        this.scratchCodes = scratchCodes;
    }

    public String getKey() {
        return key;
    }

    public int getVerificationCode() {
        return verificationCode;
    }

    public List<Integer> getScratchCodes() {
        return scratchCodes;
    }
}
