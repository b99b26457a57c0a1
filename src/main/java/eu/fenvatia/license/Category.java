/*
 * Declares an empty public class in the license package, with no fields, constructors or methods.
 */
package eu.fenvatia.license;

public class Category
{


}
