/*
 * Tests TOTPAuthenticator against the googleauth library's GoogleAuthenticator, which computes the
 * current code for a secret. A created secret must accept its current code and reject a different
 * one. Per-user secrets must be stored and read through the ICredentialRepository. BASE64 keys
 * must decode to 20 bytes.
 */
package eu.fenvatia.security.auth.totp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.warrenstrange.googleauth.GoogleAuthenticator;

class TOTPAuthenticatorTest {

	/**
	 * An in-memory repository that stores only the secret key and ignores the validation and
	 * scratch codes.
	 */
	static class MapRepository implements ICredentialRepository {
		final Map<String, String> keys = new HashMap<String, String>();

		@Override
		public String getSecretKey(String userId) {
			return keys.get(userId);
		}

		@Override
		public void saveUserCredentials(String userId, String secretKey, int validationCode, List<Integer> scratchCodes) {
			keys.put(userId, secretKey);
		}
	}

	private static int otherCode(int code) {
		// Yields a code that differs but stays within six digits; for example, 999999 becomes 0.
		return (code + 1) % 1000000;
	}

	@Test
	void currentCodeOfACreatedSecretIsAccepted() {
		ITOTPAuthenticator auth = new TOTPAuthenticator(KeyRepresentation.BASE32, new MapRepository());
		TOTPAuthenticatorKey key = auth.createCredentials();
		assertFalse(key.getScratchCodes().isEmpty());

		// The code is computed independently from the key for the current time, so acceptance
		// shows both sides agree.
		int code = new GoogleAuthenticator().getTotpPassword(key.getKey());
		assertTrue(auth.authorize(key.getKey(), code));
		assertFalse(auth.authorize(key.getKey(), otherCode(code)));
	}

	@Test
	void userCredentialsAreSavedAndCheckedThroughTheRepository() {
		MapRepository repository = new MapRepository();
		ITOTPAuthenticator auth = new TOTPAuthenticator(KeyRepresentation.BASE32, repository);
		TOTPAuthenticatorKey key = auth.createCredentials("anna");
		// Creating credentials for a user id must store that key under the id.
		assertEquals(key.getKey(), repository.getSecretKey("anna"));

		int code = new GoogleAuthenticator().getTotpPassword(key.getKey());
		assertTrue(auth.authorizeUser("anna", code));
		assertFalse(auth.authorizeUser("anna", otherCode(code)));
	}

	@Test
	void base64AuthenticatorWritesBase64Keys() {
		TOTPAuthenticatorKey key = new TOTPAuthenticator(KeyRepresentation.BASE64, new MapRepository()).createCredentials();
		// googleauth's secrets have 160 bits: 20 bytes, which Base32 would write as 32 characters
		assertEquals(20, Base64.getDecoder().decode(key.getKey()).length, key.getKey());
	}
}
