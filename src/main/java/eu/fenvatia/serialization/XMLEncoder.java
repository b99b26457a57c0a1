/*
 * Writes an object as UTF-8 XML by reflection over its public getters. The constructor emits the
 * XML declaration, and writeObject wraps the top-level object in an element named after its
 * lower-cased simple class name. Each getter's value then goes through writeValue, which writes
 * null as a self-closing nilable element and lists and arrays as a wrapper with one element per
 * item. String and the four numeric wrappers are written as escaped text, and any other object as
 * nested getter elements with no class wrapper. The decoders match these element names to setters;
 * close must be called to flush and close the stream.
 */
package eu.fenvatia.serialization;

import eu.fenvatia.license.SerializationComplexType;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Encodes object including its inner properties
 * in xml form based on the specified annotations
 */
public class XMLEncoder {

    private OutputStream m_outputStream = null;
    private PrintStream m_writer = null;

    public XMLEncoder(OutputStream ostm) throws Exception {
        m_outputStream = ostm;
        // The PrintStream encodes text as UTF-8 to match the declaration written next, and its
        // autoflush pushes output through on each println.
        m_writer = new PrintStream(new BufferedOutputStream(ostm), true, "UTF8");
        m_writer.print("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        m_writer.println();
    }

    /**
     * Only Integer, Long, String, Double and Float become text. Any other type, Boolean included,
     * returns the marker and is written as a nested object built from its getters.
     */
    private Object serializePrimitiveType(Object obj) {
        Object ret = new SerializationComplexType();
        if (obj instanceof Integer) {
            ret = obj.toString();
        } else if (obj instanceof Long) {
            ret = obj.toString();
        } else if (obj instanceof String) {
            ret = obj;
        } else if (obj instanceof Double) {
            ret = obj.toString();
        } else if (obj instanceof Float) {
            ret = obj.toString();
        }
        return ret;
    }

    /**
     * & is replaced first, so the & inside a later &lt; is not escaped again: "a<b&c" becomes
     * "a<b&amp;c" and then "a&lt;b&amp;c".
     */
    private String xmlEncodeSpecialChars(String strin) {
        char[] findArray = new char[]{'&', '<', '>'};
        String[] replaceWith = new String[]{"&amp;", "&lt;", "&gt;"};
        String ret = strin;
        for (int i = 0; i < findArray.length; i++) {
            ret = ret.replace("" + findArray[i], replaceWith[i]);
        }
        return ret;
    }

    /**
     * Closing the PrintStream also closes the buffered stream beneath it and the stream passed to
     * the constructor.
     */
    public void close() throws Exception {
        m_writer.flush();
        m_writer.close();
    }

    public void writeObject(Object obj) throws Exception {
        writeObject(obj, 0);
    }

    /**
     * mtd is the getter that produced the value; it is null for list and array items, so items get
     * neither custom names nor a generic item type.
     */
    private void writeValue(String propName, Object value, Class typeOfValue, int level, Method mtd) throws Exception {
        m_writer.print("<" + propName);
        if (value == null) {
            m_writer.print(" nilable=\"yes\"/>");
        } else if (typeOfValue.isArray() || (value instanceof java.util.List)) {
            Class itemType = null;
            if (typeOfValue.isArray()) {
                itemType = typeOfValue.getComponentType();
            } else {
                // If the getter returns a raw subclass such as a class extending
                // ArrayList<LicenseOption>, the item type is taken from that subclass's generic
                // superclass.
                Type type = mtd.getGenericReturnType();
                if (!(type instanceof ParameterizedType)) {
                    type = mtd.getReturnType().getGenericSuperclass();
                }
                // a raw list names no item class: its items are written as objects
                itemType = Object.class;
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class) {
                    itemType = (Class) ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
            // If the getter has annotations defining names for the array
            // and its items, use them instead of the default names
            String arrayName = propName;
            // The default item name is the lower-cased simple name, so LicenseOption items become
            // licenseoption; for an int[][] value the items are int[], and the suffix strip makes
            // them int.
            String arrayItemName = itemType.getSimpleName().toLowerCase();
            if (arrayItemName.endsWith("[]")) {
                arrayItemName = arrayItemName.substring(0, arrayItemName.length() - 2);
            }
            if (mtd != null) {
                Annotation[] annot = mtd.getDeclaredAnnotations();
                for (Annotation annotation : annot) {
                    if (annotation instanceof XMLArray) {
                        arrayName = ((XMLArray) annotation).value()[0];
                    } else if (annotation instanceof XMLArrayItem) {
                        arrayItemName = ((XMLArrayItem) annotation).value()[0];
                    }
                }
            }

            Object arr = null;
            if (typeOfValue.isArray()) {
                // Already an array, just get data 
                arr = value;
            } else {
                // A list is turned into an Object[] so that arrays and lists share the
                // Array.getLength and Array.get loop below.
                arr = ((java.util.List) value).toArray();
            }

            m_writer.print(">");
            m_writer.println();

            if (arr != null) {
                for (int index = 0; index < Array.getLength(arr); index++) {
                    Object item = Array.get(arr, index);
                    // Items are written through writeValue again, so a null item becomes a nilable
                    // element and an int[] item is boxed to Integer and written as text.
                    writeValue(arrayItemName, item, itemType, level + 1, null);
                    m_writer.println();
                }
            }

            // The close tag uses arrayName while the open tag used propName; writeObject already
            // passes the XMLArray name as propName, so the two agree.
            m_writer.print("</" + arrayName + ">");
            m_writer.println();

        } else {
            m_writer.print(">");

            // Simple values are written in place; other objects are written by writeObject one
            // level deeper, which adds no wrapper of its own.
            Object serValue = serializePrimitiveType(value);
            if (serValue instanceof SerializationComplexType) {
                writeObject(value, level + 1);
            } else {
                m_writer.print(xmlEncodeSpecialChars((String) serValue));
            }
            m_writer.print("</" + propName + ">");
        }
        m_writer.println();
    }

    /**
     * obj must not be null. Only level 0 writes the class-name wrapper. getMethods returns getters
     * in no fixed order, so element order can vary between runs, which the decoders tolerate
     * because they match by name.
     */
    public void writeObject(Object obj, int level) throws Exception {
        Class srcClass = obj.getClass();
        Method[] methods = srcClass.getMethods();
        String className = srcClass.getSimpleName().toLowerCase();
        if (level == 0) {
            m_writer.print("<" + className + ">");
            m_writer.println();
        }

        for (Method mtd : methods) {
            if (mtd.getName().startsWith("get")) {
                // Skips getClass, which Object declares, and any get method that takes parameters
                // or returns nothing.
                if (!mtd.getReturnType().equals(void.class) && mtd.getParameterTypes().length == 0 && !mtd.getDeclaringClass().equals(Object.class)) {
                    String propName = mtd.getName().substring(3);
                    propName = propName.toLowerCase();
                    boolean ignoreMethod = false;
                    for (Annotation annotation : mtd.getAnnotations()) {
                        if (annotation instanceof XMLIgnore) {
                            ignoreMethod = true;
                            break;
                        } else if (annotation instanceof XMLArray) {
                            // a list or an array is written under the name that XMLArray gives
                            propName = ((XMLArray) annotation).value()[0];
                        }
                    }
                    Object value = mtd.invoke(obj);
                    if (!ignoreMethod) {
                        writeValue(propName, value, mtd.getReturnType(), level, mtd);
                    }
                }
            }
        }
        if (level == 0) {
            m_writer.print("</" + className + ">");
            m_writer.println();
        }
    }
}
