/*
 * Tests LicenseCertificate round trips. A certificate from newCertificate is saved to a temporary
 * file under a password or a MAC address and loaded back. queryProduct and queryOption are checked
 * for case-insensitive names and a "*" product wildcard. LicenseCertificateContainer is checked
 * for keeping both the plain certificate and the encrypted text. JUnit provides a fresh directory
 * per test.
 */
package eu.fenvatia.license;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseCertificateTest {

	@TempDir
	Path dir;

	/**
	 * The certificate's partner is also the licensee's partner. The caption holds '&' and '<' so
	 * that XML escaping is exercised by save and load.
	 */
	static LicenseCertificate newCertificate() {
		Partner partner = new Partner();
		Licensee licensee = new Licensee();
		licensee.setName1("Muster GmbH");
		licensee.setCity("Wien");
		licensee.setPartner(partner);
		Product product = new Product();
		product.setName("Editor");
		product.setCaption("Text & <code> editor");
		LicenseOption option = new LicenseOption();
		option.setProductName("Editor");
		option.setName("Export");

		LicenseCertificate cert = new LicenseCertificate();
		cert.setProduct(product);
		cert.getOptions().add(option);
		cert.setLicensee(licensee);
		cert.setPartner(partner);
		// A fixed millisecond value that must come back unchanged after loading.
		cert.setValidUntil(1893456000000L);
		return cert;
	}

	@Test
	void savedCertificateLoadsBackWithItsPasswordOnly() throws Exception {
		LicenseCertificate cert = newCertificate();
		File file = dir.resolve("cert.lic").toFile();
		cert.save(file, "secret");

		LicenseCertificate loaded = LicenseCertificate.load(file, "secret");
		// Serial number and issue date are not set here, so these checks show that values the
		// certificate supplies itself survive the round trip.
		assertEquals(cert.getSerialNumber(), loaded.getSerialNumber());
		assertEquals(cert.getIssueDate(), loaded.getIssueDate());
		assertEquals(1893456000000L, loaded.getValidUntil());
		assertEquals(cert.getProduct().getId(), loaded.getProduct().getId());
		assertEquals("Text & <code> editor", loaded.queryProduct("editor").getCaption());
		// Both product and option names are given in a different case from the stored ones.
		assertEquals(cert.getOptions().get(0).getId(), loaded.queryOption("EDITOR", "export").getId());
		assertEquals(cert.getLicensee().getId(), loaded.getLicensee().getId());
		assertEquals("Wien", loaded.getLicensee().getCity());
		assertEquals(cert.getPartner().getID(), loaded.getPartner().getID());
		// The partner reached through the loaded licensee must carry the same ID as the
		// certificate's own partner.
		assertEquals(cert.getPartner().getID(), loaded.getLicensee().getPartner().getID());

		// Any exception is accepted for a wrong password; no specific type is required.
		assertThrows(Exception.class, () -> LicenseCertificate.load(file, "wrong"));
	}

	@Test
	void queriesMatchProductAndOptionNamesIgnoringCase() {
		LicenseCertificate cert = newCertificate();
		LicenseOption any = new LicenseOption();
		any.setProductName("*");
		any.setName("Print");
		cert.getOptions().add(any);

		assertNotNull(cert.queryProduct("EDITOR"));
		assertNull(cert.queryProduct("Viewer"));
		assertNotNull(cert.queryOption("editor", "EXPORT"));
		assertNull(cert.queryOption("Viewer", "Export"));
		// The option with product "*" answers for an unrelated product, and its name matches
		// regardless of case.
		assertSame(any, cert.queryOption("Viewer", "print"));
	}

	@Test
	void certificateSavedWithAMACAddressLoadsByMACAddress() throws Exception {
		LicenseCertificate cert = newCertificate();
		File file = dir.resolve("mac.lic").toFile();
		String mac = Utils.getMACAddress().get(0);
		// The first MAC address must be upper-case hex pairs joined by hyphens, the form
		// loadByMACAddress is tested against.
		assertTrue(mac.matches("[0-9A-F]{2}(-[0-9A-F]{2})+"), mac);
		cert.save(file, mac);

		assertEquals(cert.getSerialNumber(), LicenseCertificate.loadByMACAddress(file).getSerialNumber());

		// Saving over the file with a password that is not a MAC address must make loading by MAC
		// address fail.
		cert.save(file, "not-a-mac");
		assertThrows(Exception.class, () -> LicenseCertificate.loadByMACAddress(file));
	}

	@Test
	void containerKeepsThePlainAndCryptedCertificate() throws Exception {
		LicenseCertificate cert = newCertificate();
		File certFile = dir.resolve("cert.lic").toFile();
		cert.save(certFile, "secret");

		LicenseCertificateContainer container = new LicenseCertificateContainer();
		container.setPlainVersion(cert);
		// The encrypted version is the saved file's text, written back to disk below and loaded
		// with the password to show it was kept verbatim.
		container.setCryptedVersion(Utils.readAllText(certFile));
		File file = dir.resolve("cert.xml").toFile();
		container.save(file);

		// The container XML must be recognised and the encrypted certificate file must not.
		assertTrue(LicenseCertificateContainer.isContainerFile(file));
		assertFalse(LicenseCertificateContainer.isContainerFile(certFile));

		LicenseCertificateContainer loaded = LicenseCertificateContainer.load(file);
		assertEquals(cert.getSerialNumber(), loaded.getPlainVersion().getSerialNumber());
		assertEquals("Export", loaded.getPlainVersion().getOptions().get(0).getName());
		File crypted = dir.resolve("crypted.lic").toFile();
		java.nio.file.Files.writeString(crypted.toPath(), loaded.getCryptedVersion());
		assertEquals(cert.getSerialNumber(), LicenseCertificate.load(crypted, "secret").getSerialNumber());
	}
}
