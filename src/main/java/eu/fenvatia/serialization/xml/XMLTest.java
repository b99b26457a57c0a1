/*
 * Holds a single static method whose body is empty, so calling it does nothing.
 */
package eu.fenvatia.serialization.xml;

public class XMLTest
{

	public static void test300()
	{
	}
}
