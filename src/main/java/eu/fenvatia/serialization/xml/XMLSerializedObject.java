package eu.fenvatia.serialization.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for objects that can be saved to and read from XML documents
 * via {@link XMLSerializer}.
 */
public abstract class XMLSerializedObject
{

	/**
	 * Read a serialized object from file
	 */
	public static Object fromFile(String file, Class clazz) throws Exception
	{
		return fromFile(new File(file), clazz);
	}

	/**
	 * Read a serialized object from file
	 */
	public static Object fromFile(File file, Class clazz) throws Exception
	{
		Object ret = null;
		FileInputStream fis = new FileInputStream(file);
		try
		{
			ret = fromStream(fis, clazz);
		}
		finally
		{
			fis.close();
		}
		return ret;
	}
	/**
	 * Read a serialized object from a stream
	 */
	public static Object fromStream(InputStream is, Class clazz) throws Exception
	{
		return XMLSerializer.deserialize(is, clazz);
	}

	/**
	 * Save the current object to an OutputStream
	 */
	public void saveTo(OutputStream os) throws Exception
	{
		XMLSerializer.serialize(this, os);
	}

	/**
	 * Save the current object to a file
	 */
	public void saveTo(File file) throws Exception
	{
		FileOutputStream fos = new FileOutputStream(file);
		try
		{
			saveTo(fos);
			fos.flush();
		}
		finally
		{
			fos.close();
		}
	}

	/**
	 * Save the current object to a file
	 */
	public void saveTo(String fileName) throws Exception
	{
		saveTo(new File(fileName));
	}
}
