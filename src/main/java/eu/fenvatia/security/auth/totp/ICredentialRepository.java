package eu.fenvatia.security.auth.totp;

import java.util.List;

/**
 * Interface of data repository providing access to user's credentials 
 */
public interface ICredentialRepository {
    
    /**
     * Gets the secret key shared with the user's authenticator 
     * @param userId the user id
     * @return user's secret key
     */
    String getSecretKey(String userId);
    
    /**
     * Saves user's credentials
     * @param userId the user id
     * @param secretKey user's secret key
     * @param validationCode last verification code
     * @param scratchCodes the list of scratch codes
     */
    void saveUserCredentials(String userId, String secretKey, int validationCode, List<Integer> scratchCodes);
}
