package eu.fenvatia.serialization;

import eu.fenvatia.security.EncDec;
import eu.fenvatia.serialization.xml.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides simple serialization and deserialization of xml serializable objects
 * Serialization involves XML to string serializing linked method of EncDec class
 */
public class SecureSerializer {
    
    /**
     * Deserializes an object from specified file 
     * @param obj unused
     * @param inputFile file to read serialized object from
     * @param password password to decrypt object content
     * @param rootClass class of the deserialized object
     * @return deserialized object
     * @throws Exception
     */
    public static Object deserialize(Object obj, File inputFile, String password, Class rootClass) throws Exception {
        FileInputStream fis = new FileInputStream(inputFile);
        Object ret = null;
        try {
            ret = deserialize(obj, fis, password, rootClass);
        } finally {
            fis.close();
        }
        return ret;
    }
    
    /**
     * Deserialize string array 
     * @param obj unused
     * @param is input stream to read serialized data from
     * @param password password to decrypt serialized data
     * @param rootClass class of the deserialized object
     * @return deserialized object
     * @throws Exception
     */
    public static Object deserialize(Object obj, InputStream is, String password,
            Class rootClass) throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer, 0, buffer.length)) > 0)
        {
            bos.write(buffer, 0, read);
        }
        String dataArray = new String(bos.toByteArray(),"UTF-8");
        byte[] data = XMLSerializer.decodeDataArray(dataArray);
        data = EncDec.Decrypt(data, password);

        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        Object ret = XMLSerializer.deserialize(bis, rootClass);
        bis.close();
        return ret;
    }

    /**
     * Serializes given object and writes result to specified file
     * @param obj Objct to serialize
     * @param outputFile File to store serialized object
     * @param password password to encrypt object content
     * @throws Exception 
     */
    public static void serialize(Object obj, File outputFile, String password)
        throws Exception
    {
        FileOutputStream fos = new FileOutputStream(outputFile);
        try {
            SecureSerializer.serialize(obj, fos,password);
        } finally {
            fos.close();
        }
    }

    /**
     * Serialize given object 
     * @param obj The object to serialize
     * @param os Output stream to write serializes data
     * @param password A password to encrypt serialized data
     * @throws Exception
     */
    public static void serialize(Object obj, OutputStream os, String password) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XMLSerializer.serialize(obj, bos);
        byte[] data = bos.toByteArray();
        data = EncDec.Encrypt(data, password);
        String dataArray = XMLSerializer.encodeDataArray(data);
        data = dataArray.getBytes("UTF-8");
        os.write(data,0,data.length);
        os.flush();
        bos.close();
    }

}
