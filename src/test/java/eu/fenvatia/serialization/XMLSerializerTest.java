/*
 * Checks that the serializer turns an Order bean into XML and back, through a stream, a file and a
 * compact digit string. The order() factory builds a fresh sample for each write and each
 * comparison, and assertSameOrder compares the read-back copy against it. The annotations on
 * Order's getters decide element names and which property is left out, and the test asserts both
 * on the raw XML text.
 */
package eu.fenvatia.serialization;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLSerializerTest {

	@TempDir
	Path dir;

	/**
	 * Returns a new instance on every call, so the written object and the expected one never share
	 * lists or arrays; the name holds &, < and > to exercise escaping, and notes is a raw List.
	 */
	static Order order() {
		Item item = new Item();
		item.setName("Pen");
		item.setCount(3);
		Order order = new Order();
		order.setName("A & <B>");
		order.setNumber(-7L);
		order.setPrice(2.5);
		order.setTags(new ArrayList<String>(Arrays.asList("red", "blue")));
		order.setItems(new Item[] {item});
		order.setSecret("hidden");
		order.setNotes(new ArrayList(Arrays.asList("a", "b")));
		return order;
	}

	static void assertSameOrder(Order expected, Order actual) {
		assertEquals(expected.getName(), actual.getName());
		assertEquals(expected.getNumber(), actual.getNumber());
		assertEquals(expected.getPrice(), actual.getPrice());
		assertEquals(expected.getTags(), actual.getTags());
		assertEquals(1, actual.getItems().length);
		assertEquals("Pen", actual.getItems()[0].getName());
		assertEquals(3, actual.getItems()[0].getCount());
		assertNull(actual.getSecret());
		assertEquals(Arrays.asList("a", "b"), actual.getNotes());
	}

	@Test
	void objectsWriteToXMLAndReadBack() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XMLSerializer.serialize(order(), bos);
		String xml = bos.toString("UTF-8");
		assertTrue(xml.contains("<tags>"), xml);
		assertTrue(xml.contains("<tag>red</tag>"), xml);
		// The name must be written with &, < and > escaped as entities.
		assertTrue(xml.contains("A &amp; &lt;B&gt;"), xml);
		assertFalse(xml.contains("hidden"), xml);
		assertSameOrder(order(), (Order) XMLSerializer.deserialize(new ByteArrayInputStream(bos.toByteArray()), Order.class));

		File file = dir.resolve("order.xml").toFile();
		XMLSerializer.serialize(order(), file);
		assertSameOrder(order(), (Order) XMLSerializer.deserialize(file, Order.class));

		// An order with only a number set checks that null string, list and array properties come
		// back as null rather than as empty values.
		Order empty = new Order();
		empty.setNumber(1L);
		bos = new ByteArrayOutputStream();
		XMLSerializer.serialize(empty, bos);
		Order read = (Order) XMLSerializer.deserialize(new ByteArrayInputStream(bos.toByteArray()), Order.class);
		assertNull(read.getName());
		assertNull(read.getTags());
		assertNull(read.getItems());
		assertEquals(1L, read.getNumber());
	}

	@Test
	void dataArraysHoldEachByteAsThreeDigits() throws Exception {
		// The expected digits equal each byte plus 256: -128 gives 128, 0 gives 256 and 127 gives
		// 383, so each byte in this range takes exactly three digits.
		assertEquals("128256383", XMLSerializer.encodeDataArray(new byte[] {-128, 0, 127}));
		assertArrayEquals(new byte[] {-128, 0, 127}, XMLSerializer.decodeDataArray("128256383"));

		String dataArray = XMLSerializer.serializeDataArray(order());
		assertTrue(dataArray.matches("\\d+"));
		assertSameOrder(order(), (Order) XMLSerializer.deserializeDataArray(dataArray, Order.class));
	}

}

class Order {
	private String name;
	private long number;
	private double price;
	private List<String> tags;
	private Item[] items;
	private String secret;
	private List notes;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public long getNumber() { return number; }
	public void setNumber(long number) { this.number = number; }
	public double getPrice() { return price; }
	public void setPrice(double price) { this.price = price; }
	/**
	 * These name the list's wrapper element and each entry's element, which the test finds as
	 * <tags> and <tag>red</tag>.
	 */
	@XMLArray("tags")
	@XMLArrayItem("tag")
	public List<String> getTags() { return tags; }
	public void setTags(List<String> tags) { this.tags = tags; }
	public Item[] getItems() { return items; }
	public void setItems(Item[] items) { this.items = items; }
	@XMLIgnore
	public String getSecret() { return secret; }
	public void setSecret(String secret) { this.secret = secret; }
	public List getNotes() { return notes; }
	public void setNotes(List notes) { this.notes = notes; }
}

class Item {
	private String name;
	private int count;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
}
