/*
 * Tests SecureSerializer. A Product serialized with a password is written as digits only, reads
 * back equal with the same password, and fails to read with another.
 */
package eu.fenvatia.serialization;

import static org.junit.jupiter.api.Assertions.*;

import eu.fenvatia.license.Product;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class SecureSerializerTest {

	@Test
	void objectsReadBackWithTheSamePasswordOnly() throws Exception {
		Product product = new Product();
		product.setName("Editor");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		SecureSerializer.serialize(product, bos, "secret");
		String written = bos.toString("UTF-8");
		// The written bytes, read as UTF-8, must consist only of decimal digits.
		assertTrue(written.matches("\\d+"));

		// Each read gets a new stream over the same bytes, so the failing read below does not
		// depend on this one.
		Product loaded = (Product) SecureSerializer.deserialize(null, new ByteArrayInputStream(bos.toByteArray()), "secret", Product.class);
		assertEquals(product.getId(), loaded.getId());
		assertEquals("Editor", loaded.getName());
		assertThrows(Exception.class, () -> SecureSerializer.deserialize(null, new ByteArrayInputStream(bos.toByteArray()), "wrong", Product.class));
	}
}
