/*
 * Holds a string named cryptedVersion alongside a plain LicenseCertificate, and reads or writes
 * both as XML through XMLSerializer. isContainerFile lets a caller test a file before calling
 * load.
 */
package eu.fenvatia.license;

import eu.fenvatia.serialization.xml.XMLSerializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LicenseCertificateContainer {

	
    private String cryptedVersion;
    private LicenseCertificate plainVersion;
    
    
    /**
     * Reads the whole file as text and checks for the closing tag with a case-sensitive substring
     * search, so any file that contains that text passes. Read errors propagate as the declared
     * exceptions.
     */
    public static boolean isContainerFile(File file) throws FileNotFoundException, IOException{
    	String txt = Utils.readAllText(file);
    	
    	return txt.contains("</licensecertificatecontainer>");
    }
    
    public static LicenseCertificateContainer load(File inputFile) throws Exception{
    	return (LicenseCertificateContainer) XMLSerializer.deserialize(inputFile, LicenseCertificateContainer.class);
    }
    
    public static LicenseCertificateContainer load(InputStream is) throws Exception{
    	return (LicenseCertificateContainer) XMLSerializer.deserialize(is, LicenseCertificateContainer.class);
    }
    
    public void save(OutputStream ostm) throws Exception{
    	XMLSerializer.serialize(this, ostm);	
    }
    
    public void save(File outputFile) throws Exception{
    	XMLSerializer.serialize(this, outputFile);	
    }    
    
    public String getCryptedVersion(){
    	return cryptedVersion;
    }
    
    public void setCryptedVersion(String cryptedVersion){
    	this.cryptedVersion = cryptedVersion;
    }
    
    public LicenseCertificate getPlainVersion(){
    	return plainVersion;
    }
    
    public void setPlainVersion(LicenseCertificate plainVersion){
    	this.plainVersion = plainVersion;
    }

}
