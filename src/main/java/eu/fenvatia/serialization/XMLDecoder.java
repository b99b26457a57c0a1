/*
 * Rebuilds an object from the XML that XMLEncoder writes, using only public setters found by
 * reflection. readObject parses the stream into a DOM, takes the first top-level element and
 * passes it with the root class to deserializeObject. deserializeObject makes an instance through
 * the no-argument constructor and, for each child element, calls the setter whose lower-cased
 * name, or its getter's XMLArray name, equals the element name. deserializeValue parses simple
 * values; anything it does not recognise comes back as a SerializationComplexType marker and is
 * decoded recursively as a nested object. The caller calls close, which closes the stream given
 * here.
 */
package eu.fenvatia.serialization;

import eu.fenvatia.license.SerializationComplexType;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLDecoder {

    private InputStream m_istm = null;
    private Class m_rootClass = null;

    public XMLDecoder(InputStream istm, Class rootClass) {
        m_istm = istm;
        m_rootClass = rootClass;
    }

    public void close() throws Exception {
        m_istm.close();
    }

    /**
     * Handles only String, Object and the four numeric types, boxed or primitive; for any other
     * type the fresh marker object is returned, and callers test it with instanceof to switch to
     * nested-object decoding. Non-numeric text for a numeric type throws NumberFormatException,
     * for example "abc" for an int setter.
     */
    private Object deserializeValue(String svalue, Class targetType) {
        Object ret = new SerializationComplexType();
        if (targetType.equals(String.class) || targetType.equals(Object.class)) {
            ret = svalue;
        } else if (targetType.equals(Long.class) || targetType.equals(long.class)) {
            ret = Long.parseLong(svalue);
        } else if (targetType.equals(Integer.class) || targetType.equals(int.class)) {
            ret = Integer.parseInt(svalue);
        } else if (targetType.equals(Double.class) || targetType.equals(double.class)) {
            ret = Double.parseDouble(svalue);
        } else if (targetType.equals(Float.class) || targetType.equals(float.class)) {
            ret = Float.parseFloat(svalue);
        }
        return ret;
    }

    /**
     * searchClass needs an accessible no-argument constructor. Child elements that match no setter
     * are ignored, and properties with no element keep whatever the constructor gave them, such as
     * the random ids of the license entities.
     */
    private Object deserializeObject(Element rootElement, Class searchClass) throws Exception {
        Object ret = searchClass.newInstance();
        Method[] methods = searchClass.getMethods();

        for (int i = 0; i < rootElement.getChildNodes().getLength(); i++) {
            if (rootElement.getChildNodes().item(i) instanceof Element) {
                Element childElement = (Element) rootElement.getChildNodes().item(i);
                String elementName = childElement.getNodeName();
                for (Method mtd : methods) {
                    // Setters come from getMethods, so inherited public setters count too; only
                    // the first parameter type is used.
                    if (!mtd.getDeclaringClass().equals(Object.class) && mtd.getName().startsWith("set") && mtd.getParameterTypes().length > 0) {
                        boolean ignoreMethod = false;
                        for (Annotation annotation : mtd.getAnnotations()) {
                            if (annotation instanceof XMLIgnore) {
                                ignoreMethod = true;
                                break;
                            }
                        }
                        if (!ignoreMethod) {
                            Class targetType = mtd.getParameterTypes()[0];
                            // setPostalCode gives postalcode, the same lower-casing the encoder
                            // applies to getPostalCode, so the two names meet.
                            String propName = mtd.getName().substring(3).toLowerCase();
                            for (Method getter : methods) {
                                // a list or an array is written under the name that its getter's XMLArray gives
                                if (getter.getName().equals("get" + mtd.getName().substring(3)) && getter.isAnnotationPresent(XMLArray.class)) {
                                    propName = getter.getAnnotation(XMLArray.class).value()[0];
                                }
                            }
                            // compareTo == 0 is exact, case-sensitive equality with the element
                            // name.
                            if (elementName.compareTo(propName) == 0) {
                                if ("yes".equals(childElement.getAttribute("nilable"))) {
                                    // a null value is written as an empty nilable element
                                    mtd.invoke(ret, (Object) null);
                                    // Each child element is applied to at most one setter, the
                                    // first matching one in getMethods order.
                                    break;
                                }
                                Object val = null;
                                // Matches array parameters and parameters typed List or any
                                // supertype of List, such as Collection.
                                if (targetType.isArray() || targetType.isAssignableFrom(java.util.List.class)) {
                                    // Determine the item class from the array type
                                    // or from the generic parameter of the setter
                                    List alItems = null;
                                    Class componentType = null;
                                    if (targetType.isArray()) {
                                        alItems = new ArrayList<Object>();
                                        componentType = targetType.getComponentType();
                                    } else {
                                        Type[] types = mtd.getGenericParameterTypes();
                                        // a raw list names no item class: its items are read as objects
                                        componentType = Object.class;
                                        // Only a concrete class argument is taken:
                                        // setOptions(List<LicenseOption>) gives LicenseOption,
                                        // while a wildcard or type variable leaves Object.
                                        if (types[0] instanceof ParameterizedType && ((ParameterizedType) types[0]).getActualTypeArguments()[0] instanceof Class) {
                                            componentType = (Class) ((ParameterizedType) types[0]).getActualTypeArguments()[0];
                                        }
                                        alItems = new ArrayList<Object>();
                                    }
                                    // The item element names are not checked; every element child
                                    // becomes one item in document order, and text and whitespace
                                    // nodes are skipped.
                                    for (int index = 0; index < childElement.getChildNodes().getLength(); index++) {
                                        if (childElement.getChildNodes().item(index) instanceof Element) {
                                            Element arrayElement = (Element) childElement.getChildNodes().item(index);
                                            Object elementValue = deserializeValue(arrayElement.getTextContent(),
                                                    componentType);
                                            if (elementValue instanceof SerializationComplexType) {
                                                elementValue = deserializeObject(arrayElement, componentType);
                                            }
                                            alItems.add(elementValue);
                                        }
                                    }
                                    if (targetType.isArray()) {
                                        // The array is built with the component type, and
                                        // Array.set unboxes, so Integer items fill an int[].
                                        val = Array.newInstance(componentType, alItems.size());
                                        for (int index = 0; index < alItems.size(); index++) {
                                            Array.set(val, index, alItems.get(index));
                                        }
                                    } else {
                                        val = alItems;
                                    }
                                } else {
                                    val = deserializeValue(childElement.getTextContent(), targetType);
                                    if (val instanceof SerializationComplexType) {
                                        val = deserializeObject(childElement, targetType);
                                    }
                                }
                                mtd.invoke(ret, val);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    public Object readObject() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // The serialized data never contains a DOCTYPE, so reject any to avoid external entities
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(m_istm);

        Element rootElement = null;

        // Walks the top-level siblings so that comments or processing instructions before the root
        // element are skipped.
        Node currentNode = doc.getFirstChild();
        while (currentNode != null) {
            if (currentNode instanceof Element) {
                rootElement = (Element) currentNode;
                break;
            }
            currentNode = currentNode.getNextSibling();
        }

        return deserializeObject(rootElement, m_rootClass);
    }
}
