/*
 * Exercises the XML serializer through the XMLSerializedObject base class, which gives Drawing its
 * saveTo methods and the static fromFile and fromStream readers. The first test round-trips a
 * Drawing holding enums, primitives, a BigDecimal, untyped and typed lists and an Object property,
 * then a copy with nulls. The second test parses XML by hand and passes its element, with an
 * XMLTypeMappingList, to XMLSerializer.deserialize, showing how xsi:type picks each list item's
 * class and which named classes are refused.
 */
package eu.fenvatia.serialization.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XMLSerializerTest {

	@TempDir
	Path dir;

	/**
	 * The same Circle goes into tag, shapes and extras, so one object is written under three
	 * differently typed properties; shapes and extras are added to because Drawing creates them
	 * empty.
	 */
	static Drawing drawing() {
		Circle circle = new Circle();
		circle.setName("sun");
		circle.setRadius(4);
		Drawing drawing = new Drawing();
		drawing.setVisible(true);
		drawing.setColor(Color.GREEN);
		drawing.setTag(circle);
		drawing.getShapes().add(circle);
		drawing.getExtras().add(circle);
		drawing.setPalette(Arrays.asList(Color.RED, Color.GREEN));
		drawing.setNotes(new ArrayList(Arrays.asList("a", "b")));
		drawing.setLayer((short) -3);
		drawing.setAlpha((byte) 7);
		drawing.setMark('x');
		drawing.setScale(new BigDecimal("1.25"));
		return drawing;
	}

	@Test
	void serializedObjectSavesAndReadsBack() throws Exception {
		File file = dir.resolve("drawing.xml").toFile();
		drawing().saveTo(file);
		Drawing loaded = (Drawing) XMLSerializedObject.fromFile(file, Drawing.class);

		assertTrue(loaded.isVisible());
		assertEquals(Color.GREEN, loaded.getColor());
		// The declared type of tag is Object, so coming back as a Circle with its radius needs the
		// class recorded through @XMLClassName.
		assertEquals(Circle.class, loaded.getTag().getClass());
		assertEquals(4, ((Circle) loaded.getTag()).getRadius());
		assertEquals("sun", loaded.getShapes().get(0).getName());
		// extras must keep its concrete ShapeList class rather than becoming a plain list.
		assertEquals(ShapeList.class, loaded.getExtras().getClass());
		assertEquals("sun", loaded.getExtras().get(0).getName());
		assertEquals(Arrays.asList(Color.RED, Color.GREEN), loaded.getPalette());
		assertEquals(Arrays.asList("a", "b"), loaded.getNotes());
		assertEquals(-3, loaded.getLayer());
		assertEquals(7, loaded.getAlpha());
		assertEquals('x', loaded.getMark());
		assertEquals(new BigDecimal("1.25"), loaded.getScale());

		Drawing hidden = drawing();
		hidden.setVisible(false);
		hidden.setTag(null);
		hidden.setColor(null);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		hidden.saveTo(bos);
		// The @XMLArray("more") annotation on getExtras names that list's wrapper element.
		assertTrue(bos.toString("UTF-8").contains("<more>"));
		Drawing read = (Drawing) XMLSerializedObject.fromStream(new ByteArrayInputStream(bos.toByteArray()), Drawing.class);
		assertFalse(read.isVisible());
		assertNull(read.getTag());
		assertNull(read.getColor());
	}

	@Test
	void elementItemsAreTypedByXsiTypeThroughTheMappingList() throws Exception {
		// Circle is resolved without any mapping entry, sq only through the mapping added below,
		// and the third shape carries no xsi:type.
		String xml = "<root xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><drawing>"
				+ "<color>RED</color><shapes>"
				+ "<shape xsi:type=\"Circle\"><name>c</name><radius>3</radius></shape>"
				+ "<shape xsi:type=\"sq\"><name>s</name><side>2</side></shape>"
				+ "<shape><name>plain</name></shape>"
				+ "</shapes></drawing></root>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// The string has no whitespace between tags, so the root's first child is the drawing
		// element and not a text node, which this cast depends on.
		Element element = (Element) doc.getDocumentElement().getFirstChild();
		XMLTypeMappingList mappings = new XMLTypeMappingList();
		// Without this entry sq cannot be resolved, and deserializing throws
		// ClassNotFoundException, as asserted below.
		mappings.addMapping("sq", Square.class);

		Drawing drawing = (Drawing) XMLSerializer.deserialize(element, Drawing.class, mappings);
		assertEquals(Color.RED, drawing.getColor());
		List<Shape> shapes = drawing.getShapes();
		assertEquals(3, ((Circle) shapes.get(0)).getRadius());
		assertEquals(2, ((Square) shapes.get(1)).getSide());
		// An item with no xsi:type becomes the list's element type Shape.
		assertEquals(Shape.class, shapes.get(2).getClass());

		assertThrows(ClassNotFoundException.class, () -> XMLSerializer.deserialize(element, Drawing.class));

		// a named class must be of the setter's or the list's type
		String[] foreign = {"<drawing><outline classname=\"eu.fenvatia.serialization.xml.Drawing\"/></drawing>",
				"<drawing xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><shapes><shape xsi:type=\"Drawing\"/></shapes></drawing>"};
		// Each input names Drawing, which is not a Shape: once through a classname attribute on
		// the @XMLClassName outline property and once as the xsi:type of a shapes item; data
		// doubles as the failure message.
		for (String data : foreign) {
			assertThrows(ClassCastException.class, () -> XMLSerializer.deserialize(new ByteArrayInputStream(data.getBytes("UTF-8")), Drawing.class), data);
		}
	}
}

/**
 * toString gives lower case, while the second test's XML carries the constant name RED and still
 * reads back as Color.RED.
 */
enum Color {
	RED, GREEN;

	@Override
	public String toString() { return name().toLowerCase(); }
}

class Shape {
	private String name;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}

class Circle extends Shape {
	private int radius;

	public int getRadius() { return radius; }
	public void setRadius(int radius) { this.radius = radius; }
}

class Square extends Shape {
	private int side;

	public int getSide() { return side; }
	public void setSide(int side) { this.side = side; }
}

/**
 * A member-less list subclass, used to check that a property's declared collection class survives
 * a round trip.
 */
class ShapeList extends ArrayList<Shape> {
}

/**
 * Fields start with Java defaults, except shapes and extras, which start as empty lists so callers
 * can add to them directly.
 */
class Drawing extends XMLSerializedObject {
	private boolean visible;
	private Color color;
	private Object tag;
	private List<Shape> shapes = new ArrayList<Shape>();
	private ShapeList extras = new ShapeList();
	private Shape outline;
	private List<Color> palette;
	private List notes;
	private short layer;
	private byte alpha;
	private char mark;
	private BigDecimal scale;

	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public Color getColor() { return color; }
	public void setColor(Color color) { this.color = color; }
	@XMLClassName
	public Object getTag() { return tag; }
	@XMLClassName
	public void setTag(Object tag) { this.tag = tag; }
	public List<Shape> getShapes() { return shapes; }
	public void setShapes(List<Shape> shapes) { this.shapes = shapes; }
	@XMLArray("more")
	public ShapeList getExtras() { return extras; }
	public void setExtras(ShapeList extras) { this.extras = extras; }
	/**
	 * outline is never set in drawing(); it serves the ClassCastException case where a classname
	 * attribute names Drawing.
	 */
	@XMLClassName
	public Shape getOutline() { return outline; }
	@XMLClassName
	public void setOutline(Shape outline) { this.outline = outline; }
	public List<Color> getPalette() { return palette; }
	public void setPalette(List<Color> palette) { this.palette = palette; }
	public List getNotes() { return notes; }
	public void setNotes(List notes) { this.notes = notes; }
	public short getLayer() { return layer; }
	public void setLayer(short layer) { this.layer = layer; }
	public byte getAlpha() { return alpha; }
	public void setAlpha(byte alpha) { this.alpha = alpha; }
	public char getMark() { return mark; }
	public void setMark(char mark) { this.mark = mark; }
	public BigDecimal getScale() { return scale; }
	public void setScale(BigDecimal scale) { this.scale = scale; }
}
