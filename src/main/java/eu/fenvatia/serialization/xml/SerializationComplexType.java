package eu.fenvatia.serialization.xml;

/**
 * Marker for values that are not primitive and have to be handled as objects
 */
public class SerializationComplexType {

}
