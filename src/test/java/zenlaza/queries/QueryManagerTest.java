/*
 * Checks that QueryManager, one shared instance, finds queries and forms by name regardless of
 * letter case, and that a query formats a record as one line: the record's id, then its column
 * values, joined by the given separator.
 */
package zenlaza.queries;

import static org.junit.jupiter.api.Assertions.*;

import eu.fenvatia.license.Licensee;
import eu.fenvatia.license.Product;

import org.junit.jupiter.api.Test;

class QueryManagerTest {

	@Test
	void licenseeFormatsAsItsIdThenTheQueryColumns() throws Exception {
		Licensee licensee = new Licensee();
		licensee.setName1("Muster GmbH");
		licensee.setAddress("Ring 1");
		licensee.setPostalCode("1010");
		licensee.setCity("Wien");
		licensee.setCountry("AT");
		licensee.setCategoryId("7");

		Query query = QueryManager.getInstance().getByName("LICENSEE");
		// The empty fields after the name and at the end fall where this test sets no value.
		assertEquals(licensee.getId() + ";Muster GmbH;;Ring 1;1010;Wien;AT;7;", query.formatDataLine(licensee, ";"));
	}

	@Test
	void productQueryShowsNameAndCaption() throws Exception {
		Product product = new Product();
		product.setName("Editor");
		product.setCaption("Text editor");
		assertEquals(product.getId() + "|Editor|Text editor", QueryManager.getInstance().getByName("product").formatDataLine(product, "|"));
		// Formatting a Product with the licensee query throws NoSuchMethodException, since that
		// query's columns ask for accessors Product lacks.
		assertThrows(NoSuchMethodException.class, () -> QueryManager.getInstance().getByName("Licensee").formatDataLine(product, "|"));
	}

	@Test
	void formsAndQueriesAreLookedUpByName() {
		QueryManager manager = QueryManager.getInstance();
		assertSame(manager, QueryManager.getInstance());
		assertEquals(Licensee.class, manager.getFormByName("licensee").getRecordType());
		assertEquals("LicenseCertificate", manager.getFormByName("LICENSECERTIFICATE").getName());
		// An unknown name yields null, not an exception, for forms and queries alike.
		assertNull(manager.getFormByName("Partner"));
		assertNull(manager.getByName("Partner"));
	}
}
