// Stand-in for the photo-search partner's key maker: the lower-case hex MD5 of the two strings joined.
package com.lejent.mico.encrypt;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MicoEncrypt {
	public String getEncrypt(String id, String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((id + key).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
