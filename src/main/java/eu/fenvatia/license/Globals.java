/*
 * Holds one shared constant, the license file version number, which is set to 1.
 */
package eu.fenvatia.license;

public class Globals {
	public static final int LICENSE_FILE_VERSION = 1;	
}
