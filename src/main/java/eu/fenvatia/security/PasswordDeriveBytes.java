/*
 * Produces an arbitrarily long stream of key bytes by hashing the password, the salt and a block
 * counter, then folding in further iterated hashes. The salt, the digest and the iteration count
 * can each be set only while still unset. getBytes1 keeps the current block and a read position
 * between calls, so successive calls continue the stream instead of repeating it, and reset starts
 * it again from block 1. The digest defaults to MD5 when none is set before the first getBytes1.
 */
package eu.fenvatia.security;

import java.util.Arrays;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;

public class PasswordDeriveBytes
{  
	private String m_password = null;  
	private byte[] m_rgbSalt = null;  
	private int m_iterations = 0;  
	private Digest m_hashAlgorithm = null;  
	    // State used to derive additional key material  
	private int m_blockNum = 0;  
	/**
	 * Read offset into m_block; it equals m_size once the block is used up, and m_blockNum stays 0
	 * until the first getBytes1 call.
	 */
	private int m_posn = 0;  
	private int m_size = 0;  
	private byte[] m_block = null;  

	/**
	 * Leaves the digest null and the count at 0, so getBytes1 picks MD5 and each block is a single
	 * hash.
	 */
	public PasswordDeriveBytes(String password, byte[] rgbSalt){  
	    this(password, rgbSalt, null, 0);  
	}  
	public PasswordDeriveBytes(String password, byte[] rgbSalt, Digest dig, int iterations){  
	    m_password = password;  
	    m_rgbSalt = rgbSalt;  
	    m_iterations = iterations;  
	    m_hashAlgorithm = dig;  
	}  
	public Digest getDigest(){  
	    return m_hashAlgorithm;  
	}  
	/**
	 * Accepts a digest only while none is set; a digest given to the constructor, or the MD5
	 * default chosen by getBytes1, makes later calls throw.
	 */
	public void setDigest(Digest dig) throws Exception {  
	    if (m_hashAlgorithm == null)  
	        m_hashAlgorithm = dig;  
	    else  
	        throw new Exception("Crypto_HashAlreadySet");  
	}  
	public int getIterationCount(){ 
		 return m_iterations;  
		 }  
	/**
	 * Accepts a count only while it is still 0, and passing 0 leaves it open to be set again.
	 */
	public void setIterationCount(int iterations) throws Exception { 
		  if (m_iterations == 0)  
		        m_iterations = iterations;  
		    else  
		        throw new Exception("Crypto_CountAlreadySet");  
	}  
	public byte[] getSalt(){  
	    return m_rgbSalt;  
	}  
	/**
	 * Accepts a salt only while it is null, so after the two-argument constructor with a non-null
	 * salt this throws.
	 */
	public void setSalt(byte[] rgbSalt) throws Exception { 
		if (m_rgbSalt == null)  
	        m_rgbSalt = rgbSalt;  
	    else  
	        throw new Exception("Crypto_SaltAlreadySet");  
		}  
	/**
	 * Copies cb bytes from the current block first and generates new blocks as needed. With MD5's
	 * 16-byte blocks, a first call for 20 bytes generates block 1 and copies all 16, then
	 * generates block 2 and copies 4, leaving m_posn at 4; a following call for 5 bytes takes
	 * bytes 4 to 8 of block 2 without hashing. A negative cb throws NegativeArraySizeException,
	 * and 0 returns an empty array.
	 */
	public byte[] getBytes1(int cb) throws Exception{  
		if (m_blockNum == 0) {  
	        if (m_hashAlgorithm == null)  
	            m_hashAlgorithm = new MD5Digest();  
	        m_blockNum = 1;  
	        m_size = m_hashAlgorithm.getDigestSize(); // In bytes  
	        // This makes the loop's first pass generate block 1 instead of reading from a null
	        // m_block.
	        m_posn = m_size; // Pre-exhaust block  
	    }  
	      
	    byte[] result = new byte[cb]; // Return value  
	    int index = 0; // Index into "result"  
	    int templen = 0; // Temporary holding length  
	     
	    // Fill in the destination buffer.  
	    while (cb > 0)  
	    {  
	        if (m_posn < m_size)  
	        {  
	            // Left over bytes in current block - use them up.  
	            templen = m_size - m_posn;  
	            if (cb < templen)  
	                templen = cb;  
	            System.arraycopy(m_block, m_posn, result, index, templen);  
	            index += templen;  
	            cb -= templen;  
	            m_posn += templen;  
	            if (cb <= 0)  
	                return result;  
	        }  
	        else{  
			// Generate the next block.
			if (m_password != null)
			{
				// The password is hashed as UTF-8 and the temporary copy is then zeroed; a null
				// password or a null salt is simply left out of the hash.
				byte[] pwd = m_password.getBytes("UTF8");
				m_hashAlgorithm.update(pwd, 0, pwd.length);
				Arrays.fill(pwd, (byte)0);
			}
			
			if (m_rgbSalt != null)
			{
				m_hashAlgorithm.update(m_rgbSalt, 0, m_rgbSalt.length);
			}
			
			  // The block counter is appended big-endian, so block 1 hashes the password, the salt
			  // and the bytes 00 00 00 01.
			  byte[] numbuf = new byte[4];
	            numbuf[0] = (byte)(m_blockNum>>24);
	            numbuf[1] = (byte)(m_blockNum>>16);
	            numbuf[2] = (byte)(m_blockNum>>8);
	            numbuf[3] = (byte)m_blockNum;

	            
			m_hashAlgorithm.update(numbuf, 0, numbuf.length);
			Arrays.fill(numbuf, (byte)0);
			
			byte[] lastHash = new byte[m_hashAlgorithm.getDigestSize()];
			// doFinal writes the digest, and the explicit reset leaves the digest ready for the
			// next hash.
			m_hashAlgorithm.doFinal(lastHash, 0);
			m_hashAlgorithm.reset();
			

			// With a count of n, the loop runs n-1 times, each time hashing the current value and
			// XOR-ing that hash into it; counts of 0 or 1 keep the first hash as the block.
			templen = m_iterations;
			
			byte[] temphash = new byte[m_hashAlgorithm.getDigestSize()];
			while (templen > 1){
				m_hashAlgorithm.update(lastHash, 0, lastHash.length);
				m_hashAlgorithm.doFinal(temphash, 0);
				m_hashAlgorithm.reset();
				
				for (int tempindex = 0; tempindex < lastHash.length; ++tempindex)
		        {
		            lastHash[tempindex] ^= temphash[tempindex];
		        }
				
				Arrays.fill(temphash, (byte)0);
				--templen;
			}
			
			// The previous block is zeroed before it is replaced.
			if (m_block != null)
			{
				Arrays.fill(m_block, (byte)0);
			}
			m_block = lastHash;
			
			// The counter advances and the read position restarts at 0, so the loop's next pass
			// copies from the new block.
			++m_blockNum;
			m_posn = 0;
	            }  
	    }  
	    
	    return result;  
	}

	/**
	 * Setting m_blockNum to 0 makes the next getBytes1 reinitialize m_size and m_posn, so output
	 * restarts at block 1; the digest, salt and iteration count are kept.
	 */
	public void reset(){  
	    m_blockNum = 0;  
	    if (m_block != null)
	    {
	    	Arrays.fill(m_block, (byte)0);  
	    }
	}  
}
