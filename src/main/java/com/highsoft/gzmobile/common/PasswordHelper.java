/*
 * Static helpers for an HMAC-SHA1 digest returned as Base64, a Base64-wrapped AES/ECB encrypt and
 * decrypt pair, and Base64 conversions. aes128 and ads128 build their key the same way, so text
 * encrypted with a key string decrypts only with that same key string. The Base64 overloads accept
 * null and pass it through. Some of them return null when decoding fails, instead of throwing.
 */
package com.highsoft.gzmobile.common;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 密码加密
 *
 */
public class PasswordHelper {


	/**
	 * 加密登陆，HmacSHA1后Base64编码
	 * @param hashingMethod
	 * @param stringToHash
	 * @param hashKey
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static String hasher(String hashingMethod,String stringToHash, String hashKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException {

		// The key and the message are both taken as UTF-8 bytes, and the algorithm is fixed to
		// HmacSHA1.
		SecretKeySpec signingKey = new SecretKeySpec(hashKey.getBytes("utf-8"), "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(signingKey);
		byte[] rawHmac = mac.doFinal(stringToHash.getBytes("utf-8"));
		// A 20-byte HMAC-SHA1 result encodes to 28 Base64 characters, ending in one '='.
		return new String(EncodeBase64(rawHmac));

	}

	/**
	 * AES加密
	 * @param message
	 * @param key
	 * @return
	 */
	public static String aes128(String message,String key){
		try {
			byte[] aesKey = key.getBytes("utf-8");
			// Keys longer than 16 UTF-8 bytes are rejected with null. For example, five three-byte
			// CJK characters (15 bytes) pass, while six (18 bytes) do not.
			if(aesKey.length>16){
				return null;
			}
			KeyGenerator kgen; 

			kgen = KeyGenerator.getInstance("AES");
			kgen.init(128); 
			SecretKey secretKey = kgen.generateKey(); 
			byte[] enCodeFormat = secretKey.getEncoded(); 
			// Every byte of the generated random key is overwritten, so the real key is just the
			// key string's UTF-8 bytes padded with zeros to 16. For example, "abc" becomes 3 bytes
			// followed by 13 zero bytes.
			for(int i=0;i<enCodeFormat.length;i++){
				if(i<aesKey.length){
					enCodeFormat[i] = aesKey[i];
				}else{
					enCodeFormat[i] = (byte) 0;
				}
				
			}

			SecretKeySpec key2 = new SecretKeySpec(enCodeFormat, "AES"); 
			byte[] msgBytes = message.getBytes("utf-8");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key2);
			// PKCS5 padding rounds the output up to the next full 16-byte block. A 5-byte message
			// gives 16 bytes, which is 24 Base64 characters.
			byte[] bytes = cipher.doFinal(msgBytes); 
			return new String(EncodeBase64(bytes));
		} catch (Exception e) {

		}
		// Any exception, such as a missing cipher, ends in null with nothing logged.
		return null;
	}
	
	/**
	 * AES解密
	 * @param message
	 * @param key
	 * @return
	 */
	public static String ads128(String message,String key){
		try {
			byte[] aesKey = key.getBytes("utf-8");
			if(aesKey.length>16){
				return null;
			}
			KeyGenerator kgen; 

			kgen = KeyGenerator.getInstance("AES");
			kgen.init(128);
			SecretKey secretKey = kgen.generateKey(); 
			byte[] enCodeFormat = secretKey.getEncoded(); 
			for(int i=0;i<enCodeFormat.length;i++){
				if(i<aesKey.length){
					enCodeFormat[i] = aesKey[i];
				}else{
					enCodeFormat[i] = (byte) 0;
				}
				
			}

			SecretKeySpec key2 = new SecretKeySpec(enCodeFormat, "AES"); 
			byte[] msgBytes = message.getBytes("utf-8"); 
			// The input must be the Base64 text produced by aes128. It is decoded first, and a
			// decoding failure leaves null, which then makes doFinal throw, so the method ends in
			// null.
			msgBytes = DecodeBase64(msgBytes);


			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");	
			cipher.init(Cipher.DECRYPT_MODE, key2);
			byte[] bytes = cipher.doFinal(msgBytes); 
			return new String(bytes,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Base64解码后计算HmacSHA1
	 * @param hashingMethod
	 * @param stringToHash
	 * @param hashKey
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static String dehasher(String hashingMethod,String stringToHash, String hashKey) throws UnsupportedEncodingException,
	NoSuchAlgorithmException, InvalidKeyException {
		// Unlike hasher, the input is Base64-decoded first and the MAC is computed over the
		// decoded bytes.
		byte[] rawHmac = DecodeBase64(stringToHash.getBytes("utf-8"));
		SecretKeySpec signingKey = new SecretKeySpec(hashKey.getBytes("utf-8"), "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(signingKey);
		byte[] rawHmac2 = mac.doFinal(rawHmac);
		// The raw 20 MAC bytes are turned into a String with the platform default charset, with no
		// Base64 step.
		return new String(rawHmac2);

	}

	/**
	 * @param args
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	public static void main(String[] args) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException {
		// Prints the hasher result for a fixed sample string and key.
		System.out.println(PasswordHelper.hasher("sha1", "ikbEr48liEhQGD0m","qwe123"));
	}
	
	public static String EncodeBase64(String source) {
        // The source bytes use the platform default charset.
        return source == null ? null : new String(Base64.encodeBase64(source.getBytes()));
    }
	
	public static byte[] EncodeBase64(byte[] source) {
        return source == null ? null : Base64.encodeBase64(source);
    }
	
	public static String DecodeBase64(String source) {
		String result = null;
		if (source != null) {
			try {
				// A decoding failure is swallowed and leaves null, and the decoded bytes are read
				// with the platform default charset.
				result = new String(Base64.decodeBase64(source.getBytes()));
			} catch (Exception e) {
				
			}
		}
		return result;
    }
	
	public static byte[] DecodeBase64(byte[] source) {
		byte[] result = null;
		if(source != null){
			try {
				result = Base64.decodeBase64(source);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
    }
	
	public static byte[] DecodeBase64TObytes(String source) {
		byte[] result = null;
		if (source != null) {
			try {
				result = Base64.decodeBase64(source.getBytes());
			} catch (Exception e) {
				
			}
		}
		return result;
    }

}
