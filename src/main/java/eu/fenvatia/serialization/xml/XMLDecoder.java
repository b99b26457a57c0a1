/*
 * Decodes reflective XML like the other decoder, and also handles booleans, shorts, bytes, chars,
 * BigDecimal and enums, list subclasses, and concrete subtypes named in the XML. readObject parses
 * with external entities and external DTD loading turned off, takes the first top-level element
 * and calls deserializeObject with the root class. For each child element, deserializeObject finds
 * the setter whose lower-cased name or getter XMLArray name matches. A setter marked XMLClassName
 * takes its class from the element's classname attribute. An xsi:type attribute picks a subtype,
 * from the mapping list or by simple name in the declared type's package.
 */
package eu.fenvatia.serialization.xml;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLDecoder
{
	private InputStream m_istm = null;
	private Class m_rootClass = null;
	/**
	 * May be null; xsi:type names are then resolved only by package naming.
	 */
	private XMLTypeMappingList m_typeMappingList = null;

	public XMLDecoder(InputStream is, Class rootClass, XMLTypeMappingList tml)
	{
		m_istm = is;
		m_rootClass = rootClass;
		m_typeMappingList = tml;
	}

	public void close() throws Exception
	{
		m_istm.close();
	}

	/**
	 * Deserialize primitive types
	 */
	private Object deserializeValue(String svalue, Class targetType)
	{
		Object ret = new SerializationComplexType();

		if (targetType.equals(String.class) || targetType.equals(Object.class))
		{
			ret = svalue;
		}
		else if (targetType.equals(Long.class) || targetType.equals(long.class))
		{
			ret = Long.parseLong(svalue);
		}
		else if (targetType.equals(Integer.class) || targetType.equals(int.class))
		{
			ret = Integer.parseInt(svalue);
		}
		else if (targetType.equals(Double.class) || targetType.equals(double.class))
		{
			ret = Double.parseDouble(svalue);
		}
		else if (targetType.equals(Float.class) || targetType.equals(float.class))
		{
			ret = Float.parseFloat(svalue);
		}
		else if (targetType.equals(Boolean.class) || targetType.equals(boolean.class))
		{
			ret = Boolean.parseBoolean(svalue);
		}
		else if (targetType.equals(Short.class) || targetType.equals(short.class))
		{
			ret = Short.parseShort(svalue);
		}
		else if (targetType.equals(Byte.class) || targetType.equals(byte.class))
		{
			ret = Byte.parseByte(svalue);
		}
		else if (targetType.equals(Character.class) || targetType.equals(char.class))
		{
			ret = svalue.charAt(0);
		}
		else if (targetType.equals(BigDecimal.class))
		{
			ret = new BigDecimal(svalue);
		}
		else if (targetType.isEnum())
		{
			ret = Enum.valueOf(targetType, svalue);
		}

		return ret;
	}

	/**
	 * Desarialize a "complex" type
	 */
	private Object deserializeObject(Element rootElement, Class searchClass) throws Exception
	{
		Object ret = null;
		try
		{
			ret = searchClass.newInstance();
		}
		catch (Exception ex)
		{
			// a class that cannot be created leaves ret null
		}

		Method[] methods = searchClass.getMethods();
		for (int i = 0; i < rootElement.getChildNodes().getLength(); i++)
		{
			if (rootElement.getChildNodes().item(i) instanceof Element)
			{
				Element childElement = (Element)rootElement.getChildNodes().item(i);
				String elementName = childElement.getNodeName();

				for (Method mtd : methods)
				{
					if (mtd.getDeclaringClass().equals(Object.class))
					{
						continue;
					}
					if (!mtd.getName().startsWith("set"))
					{
						continue;
					}
					if (mtd.getParameterTypes().length == 0)
					{
						continue;
					}

					boolean ignoreMethod = false;
					XMLClassName annotClassName = null;

					// This loop does not stop at XMLIgnore, so it still records an XMLClassName
					// annotation that follows it.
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
					}

					if (ignoreMethod)
					{
						continue;
					}

					Class targetType = mtd.getParameterTypes()[0];
					String propName = mtd.getName().substring(3).toLowerCase();
					for (Method getter : methods)
					{
						// a list or an array is written under the name that its getter's XMLArray gives
						if (getter.getName().equals("get" + mtd.getName().substring(3)) && getter.isAnnotationPresent(XMLArray.class))
						{
							propName = getter.getAnnotation(XMLArray.class).value()[0];
						}
					}

					if (elementName.compareTo(propName) == 0)
					{
						if ("yes".equals(childElement.getAttribute("nilable")))
						{
							// a null value is written as an empty nilable element
							mtd.invoke(ret, (Object)null);
							break;
						}
						if (annotClassName != null)
						{
							// getAttribute returns an empty string when the attribute is absent,
							// which Class.forName then rejects. A named class outside the setter's
							// parameter type makes asSubclass throw ClassCastException. forName is
							// called with initialize false, so the class's static initialisers do
							// not run here.
							String className = childElement.getAttribute("classname");
							targetType = Class.forName(className, false, XMLDecoder.class.getClassLoader()).asSubclass(targetType);
						}

						Object val = null;

						// The list branch covers arrays, setters typed List, ArrayList or a
						// supertype, and classes whose direct superclass is such a type, for
						// example a class extending ArrayList<LicenseOption>.
						Class superClass = targetType.getSuperclass();
						if (targetType.isArray() || targetType.isAssignableFrom(List.class) || targetType.isAssignableFrom(ArrayList.class) ||					// value to deserialize is array or list
								superClass != null && !superClass.equals(Object.class) && (superClass.isAssignableFrom(List.class) || superClass.isAssignableFrom(ArrayList.class)))		// value to DESERIALIZE is inherited from ArrayList
						{
							List alItems = null;
							Class componentType = null;
							if (targetType.isArray())
							{
								alItems = new ArrayList();
								componentType = targetType.getComponentType();
							}
							else
							{
								Type[] types = null;
								if (targetType.isAssignableFrom(List.class) || targetType.isAssignableFrom(ArrayList.class))
								{
									alItems = new ArrayList();
									types = mtd.getGenericParameterTypes();
								}
								else
								{
									// A list subclass is instantiated itself so the setter
									// receives its own type; its item class comes from the generic
									// superclass, and the cast requires it to extend ArrayList.
									types = new Type[]{targetType.getGenericSuperclass()};
									alItems = (ArrayList)targetType.newInstance();
								}
								// a raw list names no item class: its items are read as objects
								componentType = Object.class;
								if (types[0] instanceof ParameterizedType && ((ParameterizedType)types[0]).getActualTypeArguments()[0] instanceof Class)
								{
									componentType = (Class)((ParameterizedType)types[0]).getActualTypeArguments()[0];
								}
							}
							for (int index = 0; index < childElement.getChildNodes().getLength(); index++)
							{
								if (childElement.getChildNodes().item(index) instanceof Element)
								{
									Element arrayElement = (Element)childElement.getChildNodes().item(index);

									// Read by its literal qualified name, since the parser is not
									// set to be namespace-aware.
									String itemType = arrayElement.getAttribute("xsi:type");
									Class itemClass = componentType;

									if (itemType != null && !itemType.isEmpty())
									{
										//	lookup for custom type mapping
										boolean foundMapping = false;
										if (m_typeMappingList != null)
										{
											// A mapping found in the list wins over the package
											// lookup below.
											XMLTypeMapping tm = m_typeMappingList.getByName(itemType);
											if (tm != null)
											{
												itemClass = tm.getClazz();
												foundMapping = true;
											}
										}
										if (!foundMapping)
										{
											// The simple name is placed in the declared type's
											// package: declared a.b.Base with xsi:type Derived
											// loads a.b.Derived, which must extend Base or
											// asSubclass throws ClassCastException.
											String otherName = componentType.getCanonicalName();
											otherName = otherName.substring(0, otherName.lastIndexOf(".") + 1) + itemType;
											itemClass = Class.forName(otherName, false, XMLDecoder.class.getClassLoader()).asSubclass(componentType);
										}
									}

									Object elementValue = deserializeValue(arrayElement.getTextContent(), itemClass);
									if (elementValue instanceof SerializationComplexType)
									{
										elementValue = deserializeObject(arrayElement, itemClass);
									}
									alItems.add(elementValue);
								}
							}
							if (targetType.isArray())
							{
								// The array uses the declared component type, not any xsi:type
								// subclass, so subtype items must still fit it.
								val = Array.newInstance(componentType, alItems.size());
								for (int index = 0; index < alItems.size(); index++)
								{
									Array.set(val, index, alItems.get(index));
								}
							}
							else
							{
								val = alItems;
							}
						}
						else if (targetType.isEnum())
						{
							String sval = childElement.getTextContent();
							val = Enum.valueOf(targetType, sval);
						}
						else
						{
							// A single value's xsi:type is resolved only through the package
							// naming rule; the type mapping list is not consulted here.
							String itemType = childElement.getAttribute("xsi:type");
							Class itemClass = targetType;
							if (itemType != null && !itemType.isEmpty())
							{
								String otherName = targetType.getCanonicalName();
								otherName = otherName.substring(0, otherName.lastIndexOf(".") + 1) + itemType;
								itemClass = Class.forName(otherName, false, XMLDecoder.class.getClassLoader()).asSubclass(targetType);
							}

							val = deserializeValue(childElement.getTextContent(), itemClass);
							if (val instanceof SerializationComplexType)
							{
								val = deserializeObject(childElement, itemClass);
							}
						}
						
						mtd.invoke(ret, val);
						
						// Each child element is applied to at most one setter, the first matching
						// one in getMethods order.
						break;
					}
				}
			}
		}
		
		return ret;
	}

	/**
	 * Deserialize an object from input stream
	 */
	public Object readObject() throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(m_istm);

		Element rootElement = null;
		// Skips comments and processing instructions before the root element and decodes only the
		// first top-level element.
		for (Node currentNode = doc.getFirstChild(); currentNode != null; currentNode = currentNode.getNextSibling())
		{
			if (currentNode instanceof Element)
			{
				rootElement = (Element)currentNode;
				break;
			}
		}

		return deserializeObject(rootElement, m_rootClass);
	}

}
