/*
 * Declares an empty public class in the license package, with no members.
 */
package eu.fenvatia.license;

public class SerializationComplexType
{
}
