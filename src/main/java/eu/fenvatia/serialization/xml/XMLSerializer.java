package eu.fenvatia.serialization.xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Summary Description for XMLSerializer Implementation of serialization &
 * deserialization metods, wich works through reflections
 *
 */
public class XMLSerializer
{
	protected static final int DATA_BASE = 256;

	protected static final byte[] Hexhars =
	{
		'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'
	};

	/**
	 * Deserialize an element by copying it into a document of its own
	 */
	public static Object deserialize(Element element, Class rootClass) throws Exception
	{
		return deserialize(element, rootClass, null);
	}

	public static Object deserialize(Element element, Class rootClass, XMLTypeMappingList tml) throws Exception
	{

		// clone the old node
		Element importElement = (Element)element.cloneNode(true);
		// rename the node to the level, where we search
		String nodeName = rootClass.getName().toLowerCase();

		// create new document
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = dbf.newDocumentBuilder().newDocument();

		// import the node
		Element importedNode = (Element)doc.appendChild(doc.importNode(importElement, true));
		doc.renameNode(importedNode, element.getNamespaceURI(), nodeName);

		// se root attributes
		Element rootElement = element.getOwnerDocument().getDocumentElement();
		int l = rootElement.getAttributes().getLength();
		for (int i = 0; i < l; i++)
		{
			Node attribute = rootElement.getAttributes().item(i);
			String attrName = attribute.getNodeName();
			String nsURI = attribute.getTextContent();
			importedNode.setAttribute(attrName, nsURI);
		}

		// we need a storage
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayInputStream bis = null;
		Object ret = null;
		try
		{
			// create the bytestream
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(bos);
			transformer.transform(source, result);
			bis = new ByteArrayInputStream(bos.toByteArray());

			// desearialize it
			ret = deserialize(bis, rootClass, tml);
		}
		finally
		{
			// close the resources
			if (bos != null)
			{
				bos.close();
			}
			if (bis != null)
			{
				bis.close();
			}
		}
		return ret;
	}

	/**
	 * Desearialize a File into an object
	 */
	public static Object deserialize(File file, Class rootClass) throws Exception
	{
		return deserialize(new FileInputStream(file), rootClass);
	}

	/**
	 * Desearialize a InputStream into an object
	 */
	public static Object deserialize(InputStream is, Class rootClass) throws Exception
	{
		return deserialize(is, rootClass, null);

	}

	public static Object deserialize(InputStream is, Class rootClass, XMLTypeMappingList tml) throws Exception
	{
		XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(is), rootClass, tml);
		try
		{
			return decoder.readObject();
		}
		finally
		{
			decoder.close();
		}
	}

	/**
	 * Serialize an object to a file
	 */
	public static void serialize(Object obj, File file) throws Exception
	{
		serialize(obj, new FileOutputStream(file));
	}

	/**
	 * Save an object as a XML-tree into a OutputStream
	 */
	public static void serialize(Object obj, OutputStream os) throws Exception
	{

		XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(os));
		try
		{
			encoder.writeObject(obj);
		}
		finally
		{
			encoder.close();
		}

	}

	/**
	 * Decodes the dataarray string
	 */
	public static byte[] decodeDataArray(String dataArray)
	{
		byte[] ret = new byte[dataArray.length() / 3];
		int index = 0;
		for (int i = 0; i < dataArray.length(); i += 3)
		{
			String bstr = dataArray.substring(i, i + 3);
			ret[index++] = (byte)(Integer.parseInt(bstr) - DATA_BASE);
		}
		return ret;
	}

	/**
	 * Deserialize a DataArray(XML document)
	 */
	public static Object deserializeDataArray(String dataArray, Class rootClass) throws Exception
	{
		byte[] array = decodeDataArray(dataArray);
		ByteArrayInputStream bis = new ByteArrayInputStream(array);
		return deserialize(bis, rootClass);
	}

	/**
	 * Serialize an object to string representation
	 */
	public static String serializeDataArray(Object obj) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		serialize(obj, bos);
		return encodeDataArray(bos.toByteArray());
	}

	/**
	 * Encode the input byte array
	 */
	public static String encodeDataArray(byte[] data)
	{
		StringBuilder ret = new StringBuilder();

		for (int i = 0; i < data.length; i++)
		{
			int idata = data[i] + DATA_BASE;
			ret.append(Integer.toString(idata));
		}
		return ret.toString();
	}

	public void test300()
	{
	}
}
