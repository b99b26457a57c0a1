/*
 * Tests PersistenceManager against its persistence unit. Persisting a certificate stamps its issue
 * date and replaces an older certificate for the same product, partner and licensee.
 * getSingleObject finds by id and returns null for unknown ids. runQuery applies a named query's
 * non-admin criteria. A failing persist throws PersistenceException and leaves stored data
 * unchanged. md5 gives lower-case hex. Writes are closed before a fresh manager reads them.
 */
package eu.fenvatia.serialization;

import static org.junit.jupiter.api.Assertions.*;

import eu.fenvatia.license.LicenseCertificate;
import eu.fenvatia.license.LicenseOption;
import eu.fenvatia.license.Licensee;
import eu.fenvatia.license.Partner;
import eu.fenvatia.license.Product;

import java.util.List;

import javax.persistence.PersistenceException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import zenlaza.queries.QueryManager;

class PersistenceManagerTest {

	@AfterAll
	static void closeFactory() {
		// Runs once after all tests, so every manager shares the factory until then.
		PersistenceManager.destroyFactory();
	}

	/**
	 * Each certificate gets one "Export" option named after its product.
	 */
	private static LicenseCertificate certificate(Partner partner, Licensee licensee, Product product) {
		LicenseCertificate cert = new LicenseCertificate();
		cert.setPartner(partner);
		cert.setLicensee(licensee);
		cert.setProduct(product);
		LicenseOption option = new LicenseOption();
		option.setProductName(product.getName());
		option.setName("Export");
		cert.getOptions().add(option);
		return cert;
	}

	private static Licensee licensee(Partner partner) {
		Licensee licensee = new Licensee();
		licensee.setName1("Muster GmbH");
		licensee.setPartner(partner);
		return licensee;
	}

	@Test
	void persistedCertificateIsStampedStoredAndReplacesOlderOnes() throws Exception {
		PersistenceManager pman = new PersistenceManager();
		Partner partner = new Partner();
		Licensee licensee = licensee(partner);
		Product editor = new Product();
		editor.setName("Editor");
		Product viewer = new Product();
		viewer.setName("Viewer");
		// The referenced entities are stored before the certificates that point to them.
		for (Object o : new Object[] {partner, licensee, editor, viewer}) {
			pman.persist(o);
		}

		LicenseCertificate first = certificate(partner, licensee, editor);
		// Zero here lets the next assertion show that persist stamps a new, positive date.
		first.setIssueDate(0L);
		pman.persist(first);
		assertTrue(first.getIssueDate() > 0L);
		LicenseCertificate other = certificate(partner, licensee, viewer);
		pman.persist(other);
		pman.close();

		PersistenceManager reader = new PersistenceManager();
		// The serial number serves as the certificate's id.
		LicenseCertificate stored = (LicenseCertificate) reader.getSingleObject("LicenseCertificate", first.getSerialNumber());
		assertEquals(first.getIssueDate(), stored.getIssueDate());
		assertEquals("Editor", stored.getProduct().getName());
		assertEquals("Export", stored.queryOption("Editor", "Export").getName());
		assertEquals(1, reader.runQuery("SELECT o FROM LicenseOption o WHERE o.name = 'Export' AND o.productName = 'Editor'").size());
		reader.close();

		PersistenceManager writer = new PersistenceManager();
		LicenseCertificate second = certificate(partner, licensee, editor);
		writer.persist(second);
		writer.close();

		reader = new PersistenceManager();
		// Persisting a second Editor certificate removes the first but keeps the Viewer one. That
		// leaves two Export options, from the second and the other certificate.
		assertNull(reader.getSingleObject("LicenseCertificate", first.getSerialNumber()));
		assertNotNull(reader.getSingleObject("LicenseCertificate", second.getSerialNumber()));
		assertNotNull(reader.getSingleObject("LicenseCertificate", other.getSerialNumber()));
		assertEquals(2, reader.runQuery("SELECT o FROM LicenseOption o WHERE o.name = 'Export'").size());
		reader.close();
	}

	@Test
	void singleObjectsAreFoundByIdAndUnknownIdsGiveNull() {
		PersistenceManager pman = new PersistenceManager();
		Partner partner = new Partner();
		Licensee licensee = licensee(partner);
		pman.persist(partner);
		pman.persist(licensee);
		pman.close();

		pman = new PersistenceManager();
		assertEquals("Muster GmbH", ((Licensee) pman.getSingleObject("Licensee", licensee.getId())).getName1());
		assertEquals(partner.getID(), ((Partner) pman.getSingleObject("Partner", partner.getID())).getID());
		// An unknown id gives null rather than an exception.
		assertNull(pman.getSingleObject("Licensee", "unknown"));
		pman.close();
	}

	@Test
	void nonAdminCriteriaLimitTheQueryToThePartnersLicensees() {
		PersistenceManager pman = new PersistenceManager();
		Partner mine = new Partner();
		Partner theirs = new Partner();
		Licensee a = licensee(mine);
		Licensee b = licensee(theirs);
		for (Object o : new Object[] {mine, theirs, a, b}) {
			pman.persist(o);
		}

		// The "{userid}" placeholder takes one partner's ID, so only that partner's licensee
		// matches.
		String criteria = QueryManager.getInstance().getByName("Licensee").getNonAdminCriteria().replace("{userid}", mine.getID());
		List<?> found = pman.runQuery("Licensee", criteria);
		assertEquals(1, found.size());
		assertEquals(a.getId(), ((Licensee) found.get(0)).getId());
		// At least two, not exactly two, because the store also holds licensees from other tests.
		assertTrue(pman.runQuery("Licensee", null).size() >= 2);
		pman.close();
	}

	@Test
	void failedPersistIsRolledBackAndReported() {
		PersistenceManager pman = new PersistenceManager();
		Product product = new Product();
		product.setName("Editor");
		pman.persist(product);
		pman.close();

		Product copy = new Product();
		// Reusing the stored id makes the persist fail. The unchanged "Editor" name read
		// afterwards shows the change was rolled back.
		copy.setId(product.getId());
		copy.setName("Viewer");
		PersistenceManager writer = new PersistenceManager();
		assertThrows(PersistenceException.class, () -> writer.persist(copy));
		writer.close();

		pman = new PersistenceManager();
		assertEquals("Editor", ((Product) pman.getSingleObject("Product", product.getId())).getName());
		pman.close();
	}

	@Test
	void md5GivesTheHexDigest() throws Exception {
		// The expected digests are fixed lower-case hex strings of 32 characters.
		assertEquals("5d41402abc4b2a76b9719d911017c592", PersistenceManager.md5("hello"));
		assertEquals("0e39f3f6373d84e769136923b2a7cef5", PersistenceManager.md5("x15"));
	}
}
