/*
 * Fixes PasswordDeriveBytes.getBytes1 by recomputing it with MessageDigest. By default each block
 * is MD5 of the UTF-8 password, the salt and a 4-byte big-endian counter starting at 1. Blocks are
 * joined and cut to the requested length. Successive calls continue one stream until reset. A
 * digest and iteration count can be set through the constructor or setters with the same effect.
 */
package eu.fenvatia.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.junit.jupiter.api.Test;

class PasswordDeriveBytesTest {

	private static final byte[] SALT = {1, 2, 3, 4, 5, 6, 7, 8};

	@Test
	void derivesTheMD5BlocksOfPasswordSaltAndBlockNumber() throws Exception {
		// 20 bytes need two 16-byte MD5 blocks, so the expected 32 bytes are cut to 20.
		byte[] bytes = new PasswordDeriveBytes("secret", SALT).getBytes1(20);

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		for (int block = 1; block <= 2; block++) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update("secret".getBytes("UTF-8"));
			md5.update(SALT);
			md5.update(new byte[] {0, 0, 0, (byte) block});
			expected.write(md5.digest());
		}
		assertArrayEquals(Arrays.copyOf(expected.toByteArray(), 20), bytes);
		// Another salt must give other bytes.
		assertFalse(Arrays.equals(bytes, new PasswordDeriveBytes("secret", new byte[] {8}).getBytes1(20)));
	}

	@Test
	void givenDigestIsUsedWithItsIterations() throws Exception {
		byte[] once = new PasswordDeriveBytes("secret", SALT, new SHA1Digest(), 1).getBytes1(20);

		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update("secret".getBytes("UTF-8"));
		sha1.update(SALT);
		sha1.update(new byte[] {0, 0, 0, 1});
		// With SHA-1 and one iteration, 20 bytes are exactly the single block for counter 1.
		assertArrayEquals(sha1.digest(), once);
		// 1000 iterations must change the result, which shows the count is applied.
		assertFalse(Arrays.equals(once, new PasswordDeriveBytes("secret", SALT, new SHA1Digest(), 1000).getBytes1(20)));

		PasswordDeriveBytes set = new PasswordDeriveBytes("secret", SALT);
		set.setDigest(new SHA1Digest());
		set.setIterationCount(1);
		assertArrayEquals(once, set.getBytes1(20));
	}

	@Test
	void partialCallsContinueTheSameByteStream() throws Exception {
		// 40 bytes span three MD5 blocks. The pieces of 10, 10 and 20 cross the block boundaries
		// at 16 and 32, and must still join into the same bytes.
		byte[] whole = new PasswordDeriveBytes("secret", SALT).getBytes1(40);

		PasswordDeriveBytes pdb = new PasswordDeriveBytes("secret", SALT);
		byte[] parts = new byte[40];
		System.arraycopy(pdb.getBytes1(10), 0, parts, 0, 10);
		System.arraycopy(pdb.getBytes1(10), 0, parts, 10, 10);
		System.arraycopy(pdb.getBytes1(20), 0, parts, 20, 20);
		assertArrayEquals(whole, parts);
	}

	@Test
	void resetStartsTheSameStreamWithTheGivenDigest() throws Exception {
		PasswordDeriveBytes pdb = new PasswordDeriveBytes("secret", SALT, new SHA1Digest(), 10);
		byte[] first = pdb.getBytes1(25);
		// Reset restarts at counter 1 and keeps the configured digest and iteration count.
		pdb.reset();
		assertArrayEquals(first, pdb.getBytes1(25));

		PasswordDeriveBytes md5 = new PasswordDeriveBytes("secret", SALT);
		first = md5.getBytes1(7);
		// 37 bytes are consumed in all before the reset, and the first 7 must then repeat.
		md5.getBytes1(30);
		md5.reset();
		assertArrayEquals(first, md5.getBytes1(7));
	}
}
