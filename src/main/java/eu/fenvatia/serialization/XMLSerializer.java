/*
 * Static entry points over XMLEncoder and this package's XMLDecoder. serialize and deserialize
 * accept a file or a stream and close it when they finish. The data-array methods carry the same
 * XML bytes as a string of three-digit decimal groups, one group per byte.
 */
package eu.fenvatia.serialization;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class XMLSerializer {

	public static Object deserialize(File file, Class rootClass) throws Exception {
		return deserialize(new FileInputStream(file), rootClass);
	}
	
	/**
	 * The finally block closes the decoder, and with it the given stream, even when parsing or a
	 * setter call throws.
	 */
	public static Object deserialize(InputStream is, Class rootClass) throws Exception {
		Object ret = null;
		XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(is),rootClass);
		try {
			ret = decoder.readObject();
		} finally {
			decoder.close();
		}
		return ret;
	}
	
	public static void serialize(Object obj, File file) throws Exception {
		serialize(obj,new FileOutputStream(file));
	}
	
	public static void serialize(Object obj, OutputStream os) throws Exception {
		XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(os));
		try {
			encoder.writeObject(obj);
		} finally {
			encoder.close();
		}
	}

	protected static final int DATA_BASE = 256;
	
	protected static final byte [] Hexhars = new byte [] {
		0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
		0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66
	};
	
	/**
	 * The input must be whole three-digit groups; a trailing partial group makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public static byte [] decodeDataArray(String dataArray) {
		
		byte[] ret = new byte[dataArray.length()/3];
		
		int index = 0;
		for (int i=0;i<dataArray.length();i+=3)
		{
			String bstr = dataArray.substring(i, i+3);
			// "321" becomes 321 - 256 = 65, and "255" becomes -1, the reverse of encodeDataArray.
			int ival = Integer.parseInt(bstr) - DATA_BASE;
			ret[index++] = (byte)ival;
		}
		
		return ret;
	}
	
	public static Object deserializeDataArray(String dataArray, Class rootClass) throws Exception {
		
		byte [] array = decodeDataArray(dataArray);		
		ByteArrayInputStream bis = new ByteArrayInputStream(array);
		return deserialize(bis, rootClass);				
		
	}
	
	/**
	 * The XML is built in memory and only then turned into digit groups, so the whole encoding is
	 * held twice.
	 */
	public static String serializeDataArray(Object obj) throws Exception {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XMLSerializer.serialize(obj, bos);
		return encodeDataArray(bos.toByteArray());							
		
	}

	public static String encodeDataArray(byte[] data) {
		
		StringBuilder ret = new StringBuilder();
		for (int i=0;i<data.length;i++)
		{
			// Signed byte shifted into a three-digit decimal number
			int idata = data[i];
			// Bytes range from -128 to 127, so each sum lies between 128 and 383 and always has
			// three digits: 65 gives "321" and -1 gives "255".
			ret.append(Integer.toString(idata + DATA_BASE));
		}
		
		return ret.toString();
	}
}
