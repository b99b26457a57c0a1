/*
 * Provides password-based symmetric encryption in two forms: streaming between InputStream and
 * OutputStream or between files, and whole byte arrays. Every variant derives the key and IV from
 * the password with PKCS5S2ParametersGenerator over a fixed salt and 1000 iterations, then runs
 * Rijndael in CBC mode with padding through BouncyCastle. Because the salt and the count are
 * fixed, a given password always yields the same key and IV, so data encrypted by any variant
 * decrypts with any other variant given that password.
 */
package eu.fenvatia.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class EncDec
{
	/**
	 * Changing these bytes changes every derived key and IV, so data already encrypted could no
	 * longer be decrypted.
	 */
	public static final byte[] GENERAL_SALT = {   
	        'S', 'A', 'L', 'T',    
	        '-', 'C', 'H', 'A',   
	        'N', 'G', 'E', 'M',   
	        'E'   
	};	

	
	/**
	 * Derives 256 bits of key and 128 bits of IV in one PKCS5S2 call, then sets up a padded CBC
	 * cipher over RijndaelEngine for the requested direction. The engine's default 128-bit block
	 * matches the IV length. The password is encoded as UTF-8, so a non-ASCII password gives the
	 * same key on any platform.
	 */
	private static BufferedBlockCipher getCipher(String password, boolean encrypt) throws Exception{
	       byte[] pwd = password.getBytes("UTF8");
	       
	       PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();  
	        generator.init(pwd, GENERAL_SALT,1000);  
	        ParametersWithIV iv = (ParametersWithIV) generator.generateDerivedParameters(256, 128); 
	        
	        RijndaelEngine engine = new RijndaelEngine();  
	        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new  
	                CBCBlockCipher(engine));
	       cipher.init(encrypt, iv); 
	        
	       return cipher;
	}
	
	/**
	 * The output file is created or truncated before any decryption starts. Both streams are
	 * closed even when decryption throws, and whatever was written up to that point stays in the
	 * file.
	 */
	public static void decrypt(File inputFile, File outputFile, String password) throws Exception{ 
		InputStream is = new FileInputStream(inputFile); 
		OutputStream os = new FileOutputStream(outputFile);
		try {
			decrypt(is, os, password);
		} finally {
			is.close();
			os.close();
		}
	}
	

	public static void encrypt(File inputFile, File outputFile, String password) throws Exception{ 
		InputStream is = new FileInputStream(inputFile); 
		OutputStream os = new FileOutputStream(outputFile);
		try {
			encrypt(is, os, password);
		} finally {
			is.close();
			os.close();
		}
	}

	
	/**
	 * Reads up to 4096 bytes at a time and passes each chunk to processBytes, which holds back the
	 * last block so the padding can be checked. When read reports end of stream, doFinal emits the
	 * remaining bytes and strips the padding; a bad final padding block makes it throw.
	 */
	public static void decrypt(InputStream is, OutputStream os, String password) throws Exception{ 
		BufferedBlockCipher cipher = getCipher(password, false);
		boolean doBreak = false;
		
		while (doBreak == false){
			byte[] buffer = new byte[4096];
			int read = is.read(buffer, 0, buffer.length);
			byte[] res =  new byte[cipher.getOutputSize(read)]; 
			int outputLen = 0;
			
			if (read <= 0){
				outputLen = cipher.doFinal(res, 0);
				doBreak = true;
			}else{
				outputLen = cipher.processBytes(buffer, 0, read, res, 0); 
			}
			
			if (outputLen > 0)
			{
				os.write(res, 0, outputLen);
			}
		}

	}

	/**
	 * Runs the same loop as the stream decrypt. Output is written as whole 16-byte blocks become
	 * available, and doFinal at end of stream pads and writes the last block, so the output length
	 * is always a multiple of 16. Empty input still yields one 16-byte padding block.
	 */
	public static void encrypt(InputStream is, OutputStream os, String password) throws Exception{ 
		BufferedBlockCipher cipher = getCipher(password, true);
		boolean doBreak = false;
		
		while (doBreak == false){
			byte[] buffer = new byte[4096];
			int read = is.read(buffer, 0, buffer.length);
			// Math.max keeps the size request non-negative when read returns -1 at end of stream.
			byte[] res =  new byte[cipher.getOutputSize(Math.max(read, 0))]; 
			int outputLen = 0;
			
			if (read <= 0){
				outputLen = cipher.doFinal(res, 0);
				doBreak = true;
			}else{
				outputLen = cipher.processBytes(buffer, 0, read, res, 0); 
			}
			
			if (outputLen > 0)
			{
				os.write(res, 0, outputLen);
			}
		}
	}
	
	
	
	/**
	 * getOutputSize gives an upper bound, so the array is trimmed to the bytes actually written.
	 * For example, 20 bytes of clear data produce 32 bytes, with the second block carrying 12
	 * bytes of padding.
	 */
	public static byte[] Encrypt(byte[] clearData, String password) throws Exception{  
		BufferedBlockCipher cipher = getCipher(password, true);        
       
        byte[] res =  new byte[cipher.getOutputSize(clearData.length)]; 

        int outputLen = cipher.processBytes(clearData, 0, clearData.length, res, 0);  
        outputLen = outputLen + cipher.doFinal(res, outputLen);
        
        if (outputLen < res.length)
        {
        	byte[] tmp =  new byte[outputLen]; 
        	System.arraycopy(res, 0, tmp, 0, tmp.length);
        	res = tmp;
        }
        
        return res;
    }
	

    /**
     * Repeats getCipher's setup inline, so its parameters must stay identical to getCipher's or
     * arrays from Encrypt will not decrypt. The buffer is sized from the ciphertext and trimmed
     * after doFinal removes the padding: 32 encrypted bytes from a 20-byte input come back as 20.
     */
    public static byte[] Decrypt(byte[] cryptedData, String password)  throws Exception{  
    	byte[] pwd = password.getBytes("UTF8");
        
       PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();  
        generator.init(pwd, GENERAL_SALT,1000);  
        ParametersWithIV iv = (ParametersWithIV) generator.generateDerivedParameters(256, 128); 
        
        RijndaelEngine engine = new RijndaelEngine();  
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new  CBCBlockCipher(engine));
        cipher.init(false, iv);

        byte[] res =  new byte[cipher.getOutputSize(cryptedData.length)]; 
        int outputLen = cipher.processBytes(cryptedData, 0, cryptedData.length, res, 0);  
        outputLen = outputLen + cipher.doFinal(res, outputLen);
        
        if (outputLen < res.length)
        {
        	byte[] tmp =  new byte[outputLen]; 
        	System.arraycopy(res, 0, tmp, 0, tmp.length);
        	res = tmp;
        }
        
        return res;
    }
}
