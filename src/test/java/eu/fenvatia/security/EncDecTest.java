/*
 * Tests EncDec. Byte arrays encrypted with a password must decrypt only with that password. The
 * file-based encrypt and decrypt must give exactly the byte-array cipher and restore the input for
 * every tested length.
 */
package eu.fenvatia.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncDecTest {

	@TempDir
	Path dir;

	private static byte[] data(int length) {
		byte[] data = new byte[length];
		// Seeded with the length, so each run gets the same bytes.
		new Random(length).nextBytes(data);
		return data;
	}

	@Test
	void bytesEncryptedWithAPasswordDecryptWithItOnly() throws Exception {
		byte[] clear = "Lizenz für Müller".getBytes("UTF-8");
		byte[] crypted = EncDec.Encrypt(clear, "pässwort");
		// The text is 19 UTF-8 bytes, because each umlaut takes two, and it encrypts to 32.
		assertEquals(32, crypted.length);
		assertArrayEquals(clear, EncDec.Decrypt(crypted, "pässwort"));
		assertThrows(Exception.class, () -> EncDec.Decrypt(crypted, "other"));
	}

	@Test
	void filesEncryptAndDecryptAtAnyLength() throws Exception {
		// The lengths are empty, one 16-byte multiple, 4096 and 5000, which is not a multiple of
		// 16.
		for (int length : new int[] {0, 16, 4096, 5000}) {
			byte[] clear = data(length);
			File in = dir.resolve("in").toFile();
			File crypted = dir.resolve("crypted").toFile();
			File out = dir.resolve("out").toFile();
			Files.write(in.toPath(), clear);

			EncDec.encrypt(in, crypted, "secret");
			// The file cipher must match the byte-array cipher byte for byte.
			assertArrayEquals(EncDec.Encrypt(clear, "secret"), Files.readAllBytes(crypted.toPath()), "length " + length);
			EncDec.decrypt(crypted, out, "secret");
			assertArrayEquals(clear, Files.readAllBytes(out.toPath()), "length " + length);
		}
	}
}
