/*
 * Builds a certificate for one product with one option, a licensee and a partner, and saves it
 * with a password to the file named by the first argument. It then loads the file back with the
 * same password and prints the serial number, the licensee and the answers to three queries. The
 * Print query shows the not-licensed path, because only the Export option was added.
 */
import eu.fenvatia.license.LicenseCertificate;
import eu.fenvatia.license.LicenseOption;
import eu.fenvatia.license.Licensee;
import eu.fenvatia.license.Partner;
import eu.fenvatia.license.Product;

import java.io.File;

/**
 * Issues a license certificate, saves it encrypted to the file named on the command line,
 * loads it back and asks it for its product and option.
 */
public class LicenseExample {

	public static void main(String[] args) throws Exception {
		Partner partner = new Partner();
		Licensee licensee = new Licensee();
		licensee.setName1("Muster GmbH");
		licensee.setCity("Wien");
		licensee.setPartner(partner);
		Product product = new Product();
		product.setName("Editor");
		product.setCaption("Text editor");
		LicenseOption option = new LicenseOption();
		option.setProductName("Editor");
		option.setName("Export");

		LicenseCertificate cert = new LicenseCertificate();
		cert.setProduct(product);
		cert.getOptions().add(option);
		cert.setLicensee(licensee);
		cert.setPartner(partner);

		// args[0] is required; run with no argument, this access throws
		// ArrayIndexOutOfBoundsException before anything is written.
		File file = new File(args[0]);
		cert.save(file, "example-password");

		LicenseCertificate loaded = LicenseCertificate.load(file, "example-password");
		System.out.println("certificate " + loaded.getSerialNumber() + " for " + loaded.getLicensee().getName1());
		Product p = loaded.queryProduct("Editor");
		System.out.println("product Editor: " + (p == null ? "not licensed" : p.getName() + " (" + p.getCaption() + ")"));
		// queryOption takes the product name first and the option name second, matching the two
		// values set on the option before saving.
		LicenseOption o = loaded.queryOption("Editor", "Export");
		System.out.println("option Export: " + (o == null ? "not licensed" : o.getName() + " of " + o.getProductName()));
		System.out.println("option Print: " + (loaded.queryOption("Editor", "Print") == null ? "not licensed" : "licensed"));
	}
}
