package eu.fenvatia.serialization.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XMLSerializerTest {

	@TempDir
	Path dir;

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
		return drawing;
	}

	@Test
	void serializedObjectSavesAndReadsBack() throws Exception {
		File file = dir.resolve("drawing.xml").toFile();
		drawing().saveTo(file);
		Drawing loaded = (Drawing) XMLSerializedObject.fromFile(file, Drawing.class);

		assertTrue(loaded.isVisible());
		assertEquals(Color.GREEN, loaded.getColor());
		assertEquals(Circle.class, loaded.getTag().getClass());
		assertEquals(4, ((Circle) loaded.getTag()).getRadius());
		assertEquals("sun", loaded.getShapes().get(0).getName());
		assertEquals(ShapeList.class, loaded.getExtras().getClass());
		assertEquals("sun", loaded.getExtras().get(0).getName());

		Drawing hidden = drawing();
		hidden.setVisible(false);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		hidden.saveTo(bos);
		assertFalse(((Drawing) XMLSerializedObject.fromStream(new ByteArrayInputStream(bos.toByteArray()), Drawing.class)).isVisible());
	}

	@Test
	void elementItemsAreTypedByXsiTypeThroughTheMappingList() throws Exception {
		String xml = "<root xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><drawing>"
				+ "<color>RED</color><shapes>"
				+ "<shape xsi:type=\"Circle\"><name>c</name><radius>3</radius></shape>"
				+ "<shape xsi:type=\"sq\"><name>s</name><side>2</side></shape>"
				+ "<shape><name>plain</name></shape>"
				+ "</shapes></drawing></root>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		Element element = (Element) doc.getDocumentElement().getFirstChild();
		XMLTypeMappingList mappings = new XMLTypeMappingList();
		mappings.addMapping("sq", Square.class);

		Drawing drawing = (Drawing) XMLSerializer.deserialize(element, Drawing.class, mappings);
		assertEquals(Color.RED, drawing.getColor());
		List<Shape> shapes = drawing.getShapes();
		assertEquals(3, ((Circle) shapes.get(0)).getRadius());
		assertEquals(2, ((Square) shapes.get(1)).getSide());
		assertEquals(Shape.class, shapes.get(2).getClass());

		assertThrows(ClassNotFoundException.class, () -> XMLSerializer.deserialize(element, Drawing.class));
	}
}

enum Color { RED, GREEN }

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

class ShapeList extends ArrayList<Shape> {
}

class Drawing extends XMLSerializedObject {
	private boolean visible;
	private Color color;
	private Object tag;
	private List<Shape> shapes = new ArrayList<Shape>();
	private ShapeList extras = new ShapeList();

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
	public ShapeList getExtras() { return extras; }
	public void setExtras(ShapeList extras) { this.extras = extras; }
}
