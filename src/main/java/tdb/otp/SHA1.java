/*
 * Computes a SHA-1 digest with the Bouncy Castle SHA1Digest, returned either as raw bytes or as
 * Base64 text.
 */
package tdb.otp;

import org.bouncycastle.crypto.digests.SHA1Digest;

public class SHA1 {

	public static byte[] hash (byte[] bytes) {
		SHA1Digest mSHA1 = new SHA1Digest();
		byte[] h = new byte[mSHA1.getDigestSize()];		
				
        mSHA1.update(bytes, 0, bytes.length);
        mSHA1.doFinal(h, 0);        
        
		return h;
	}
	
	public static String hash (String password) {			
		// getBytes uses the platform default charset, so the same text can hash differently under
		// another charset.
		byte[] bytes = password.getBytes();
		SHA1Digest mSHA1 = new SHA1Digest();
		byte[] h = new byte[mSHA1.getDigestSize()];		
				
        mSHA1.update(bytes, 0, bytes.length);
        mSHA1.doFinal(h, 0);        
        
        return Base64Encoder.encode(h);
	}
	 
}
