/*
 * Writes an object graph as UTF-8 XML by reflection, starting with the XML declaration that the
 * constructor emits. writeObject goes through each public no-argument get/is method not declared
 * by Object and passes its result to writeValue, which writes an element named after the property.
 * Nulls become nilable empty elements and enums their constant name. Arrays and Lists become a
 * wrapper element with one child per item, and primitive wrappers, Strings and BigDecimal become
 * escaped text. Any other value recurses into writeObject one level deeper. Only level 0 writes
 * the root element, and close flushes and closes the stream.
 */
package eu.fenvatia.serialization.xml;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.List;

public class XMLEncoder
{
	/**
	 * The caller's stream; all output goes through m_writer, which wraps it.
	 */
	private OutputStream m_outputStream = null;
	private PrintStream m_writer = null;

	public XMLEncoder(OutputStream ostm) throws Exception
	{
		m_outputStream = ostm;
		// With autoflush on, each println pushes the text through the buffer; the charset-name
		// constructor is why the constructor throws.
		m_writer = new PrintStream(new BufferedOutputStream(ostm), true, "UTF8");
		m_writer.print("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		m_writer.println();
	}

	/**
	 * Serialization of primitive types
	 */
	private Object serializePrimitiveType(Object obj)
	{
		// The SerializationComplexType default is a marker: a type not matched below keeps it, and
		// writeValue then recurses into the object instead of writing text. For example, Integer
		// 42 gives "42", while a Product keeps the marker.
		Object ret = new SerializationComplexType();
		if (obj instanceof Integer)
		{
			ret = obj.toString();
		}
		else if (obj instanceof Long)
		{
			ret = obj.toString();
		}
		else if (obj instanceof String)
		{
			// Strings pass through unescaped here; writeValue escapes every text result.
			ret = obj;
		}
		else if (obj instanceof Double)
		{
			ret = obj.toString();
		}
		else if (obj instanceof Float)
		{
			ret = obj.toString();
		}
		else if (obj instanceof Boolean)
		{
			ret = obj.toString();
		}
		else if (obj instanceof Short || obj instanceof Byte || obj instanceof Character || obj instanceof BigDecimal)
		{
			ret = obj.toString();
		}

		return ret;
	}
	
	private String xmlEncodeSpecialChars(String strin)
	{
		// '&' must come first, or the '&' inside "&lt;" would be escaped again to "&amp;lt;".
		// Example: "Text & <code>" becomes "Text &amp; &lt;code&gt;".
		char[] findArray = new char[]{'&','<','>'};
		String[] replaceWith = new String[]{"&amp;","&lt;","&gt;"};
		
		String ret = strin;
		
		for (int i=0;i< findArray.length; i++) {
			ret = ret.replace("" + findArray[i], replaceWith[i]);
		}
		
		return ret;
	}
	
	/**
	 * Close the current XMLEncoder
	 */
	public void close() throws Exception
	{
		// PrintStream.close also closes the wrapped BufferedOutputStream and the caller's stream.
		m_writer.flush();
		m_writer.close();
	}

	public void writeObject(Object obj) throws Exception
	{
		// Level 0 is what makes writeObject emit the root start and end tags.
		writeObject(obj, 0);
	}

	/**
	 * Write value to the document
	 */
	private void writeValue(String propName, Object value, Class typeOfValue, int level, Method mtd, XMLClassName annotClassName) throws Exception
	{
		// The start tag stays open so that a classname attribute or the nilable marker can still
		// be added.
		m_writer.print("<" + propName);
		
		// Records the runtime class, which may be a subclass of the getter's declared return type,
		// and only when the getter carries XMLClassName.
		if (annotClassName!=null && value!=null) {
			m_writer.print(" classname=\"" + value.getClass().getName() + "\"");
		}
		
		if (value == null)
		{
			m_writer.print(" nilable=\"yes\"/>");
		}
		else if (typeOfValue.isEnum())
		{
			m_writer.print(">" + ((Enum)value).name() + "</" + propName + ">");
		}
		else if (typeOfValue.isArray() || value instanceof List)
		{
			Class itemType = null;

			if (typeOfValue.isArray())
			{
				itemType = typeOfValue.getComponentType();
			}
			else
			{
				// Needs the getter: List<LicenseOption> yields LicenseOption. For a raw return
				// type that extends a parameterized list, the argument is taken from its generic
				// superclass.
				Type type = mtd.getGenericReturnType();
				if (!(type instanceof ParameterizedType))
				{
					type = mtd.getReturnType().getGenericSuperclass();
				}

				// a raw list names no item class: its items are written as objects
				itemType = Object.class;
				// A wildcard or a nested parameterized argument, such as List<List<String>>, is
				// not a Class, so Object stays.
				if (type instanceof ParameterizedType && ((ParameterizedType)type).getActualTypeArguments()[0] instanceof Class)
				{
					itemType = (Class)((ParameterizedType)type).getActualTypeArguments()[0];
				}
			}

			String arrayName = propName;
			// The default item name is the lower-cased simple name, e.g. "licenseoption". For
			// int[][] the component is int[], whose "int[]" is cut to "int".
			String arrayItemName = itemType.getSimpleName().toLowerCase();
			if (arrayItemName.endsWith("[]"))
			{
				arrayItemName = arrayItemName.substring(0, arrayItemName.length() - 2);
			}

			if (mtd != null)
			{
				// XMLArray renames the wrapper and XMLArrayItem renames the items, and only the
				// first value of each is used. Items are passed a null method, so nested arrays
				// keep default names.
				Annotation[] annot = mtd.getDeclaredAnnotations();
				for (Annotation a : annot)
				{
					if (a instanceof XMLArray)
					{
						arrayName = ((XMLArray)a).value()[0];
					}
					else if (a instanceof XMLArrayItem)
					{
						arrayItemName = ((XMLArrayItem)a).value()[0];
					}
				}
			}

			Object arr = null;
			if (typeOfValue.isArray())
			{
				arr = value;
			}
			else
			{
				// Converting the List lets the same Array.getLength/Array.get loop walk both
				// kinds.
				arr = ((List)value).toArray();
			}

			m_writer.print(">");
			m_writer.println();
			if (arr != null)
			{
				for (int index = 0; index < Array.getLength(arr); index++)
				{
					Object item = Array.get(arr, index);
					// Items get no method and no XMLClassName, so an item never carries a
					// classname attribute.
					writeValue(arrayItemName, item, itemType, level + 1, null, null);
					m_writer.println();
				}
			}
			// writeObject has already set propName to the XMLArray name, so the start and end tags
			// agree on that path.
			m_writer.print("</" + arrayName + ">");
			m_writer.println();
		}
		else
		{
			Object serValue = serializePrimitiveType(value);
			if (serValue instanceof SerializationComplexType)
			{
				m_writer.print(">");
				// A nested object is written inside the property element without a class-named
				// element, because level is above 0.
				writeObject(value, level + 1);
			}
			else
			{
				m_writer.print(">");
				// Each result other than the marker is a String, so the cast holds.
				m_writer.print(xmlEncodeSpecialChars((String)serValue));
			}

			m_writer.print("</" + propName + ">");
		}

		m_writer.println();
	}

	/**
	 * Serialize object to a xml document
	 */
	public void writeObject(Object obj, int level) throws Exception
	{
		// obj must not be null. getMethods includes inherited public methods in no specified
		// order, so the order of elements can vary between runs.
		Class srcClass = obj.getClass();
		Method[] methods = srcClass.getMethods();
		String className = srcClass.getSimpleName().toLowerCase();
		if (level == 0)
		{
			m_writer.print("<" + className + ">");
			m_writer.println();
		}

		for (Method mtd : methods)
		{
			boolean startsWithGet = mtd.getName().startsWith("get");
			if (startsWithGet || mtd.getName().startsWith("is"))
			{
				if (!mtd.getReturnType().equals(void.class))
				{
					if (mtd.getParameterTypes().length == 0)
					{
						if (!mtd.getDeclaringClass().equals(Object.class))
						{
							// getValidUntil gives "validuntil" and isActive gives "active".
							String propName = mtd.getName().substring(startsWithGet ? 3 : 2);
							propName = propName.toLowerCase();
							boolean ignoreMethod = false;
							XMLClassName annotClassName = null;
							
							for (Annotation annotation : mtd.getAnnotations())
							{
								if (annotation instanceof XMLIgnore)
								{
									ignoreMethod = true;
								}
								else if (annotation instanceof XMLClassName)
								{
									annotClassName = (XMLClassName)annotation;
								}
								else if (annotation instanceof XMLArray)
								{
									// a list or an array is written under the name that XMLArray gives
									propName = ((XMLArray)annotation).value()[0];
								}
							}
							
							// The getter runs before the XMLIgnore check, so an ignored getter is
							// still invoked and any exception it throws propagates.
							Object value = mtd.invoke(obj);
							if (!ignoreMethod)
							{
								writeValue(propName, value, mtd.getReturnType(), level, mtd, annotClassName);
							}
						}
					}
				}
			}
		}

		if (level == 0)
		{
			m_writer.print("</" + className + ">");
			m_writer.println();
		}
	}

}
