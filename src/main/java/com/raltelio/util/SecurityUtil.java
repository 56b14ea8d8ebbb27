/*
 * AES helpers that build their key from a caller string plus a static salt, and MD5 and SHA-1
 * helpers that return lowercase hex. encrypt and desEncrypt both get their key from getKey and use
 * the same IV and transformation, so text only decrypts with the same key string and md5 flag it
 * was encrypted with.
 */
package com.raltelio.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {
	/**
	 * 定义加盐字符串的
	 */
	private static String salt = ";I8fCa*+d[";
	/**
	 * 定义初始向量
	 */
	private static String iv = "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0";
	/**
	 * 定义加密算法
	 */
	private static String transformationModel = "AES/CBC/PKCS5Padding";
	
	public static String encrypt(String key, String content, boolean md5){
		try{
			// getKey returns "" for short strings, and SecretKeySpec rejects an empty key, so the
			// method then returns null.
			SecretKeySpec keyspec = new SecretKeySpec(getKey(key, md5).getBytes(), "AES");
			IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes()); 
	        Cipher encCipher = Cipher.getInstance(transformationModel);
	        encCipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
	        String enctext = Base64.encodeToString(encCipher.doFinal(content.getBytes("UTF-8")), Base64.DEFAULT);
	        // Output is Base64 with '/' changed to '_' and '+' changed to '-', and '=' padding
	        // removed. Line breaks that Base64.DEFAULT inserts are kept.
	        return enctext.replaceAll("[/]", "_").replaceAll("[+]", "-").replaceAll("[=]", "");
		}catch(Exception e){}
		return null;
	}
	
	
	public static String desEncrypt(String key, String content, boolean md5){
		try{
			//替换
			String mContent = content.replaceAll("[-]", "+").replaceAll("[_]", "/");
			SecretKeySpec keyspec = new SecretKeySpec(getKey(key, md5).getBytes(), "AES");
			IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes()); 
			Cipher decCipher = Cipher.getInstance(transformationModel);
			decCipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
			byte[] encrypted1 = Base64.decode(mContent, Base64.DEFAULT); 
			String orgContent = new String(decCipher.doFinal(encrypted1),"UTF-8");
			return orgContent;
		}catch(Exception e){}
		return null;
	}
	
	/**
	 * 对密钥补全
	 * @param mKey
	 * @return
	 */
	public static String getKey(String mKey, boolean md5){
		String key = mKey;
		if(md5){
			key = getMd5Str(mKey);
		}
		//对key补全
		String mSalt = salt;
		// With md5 true the key is 32 hex characters. It goes down the trim branch: its last 19
		// characters plus the salt's last 5 make a 24-character key, so AES uses a 24-byte key.
		if(key.length() < 6)
			key = "";
		else{
			if(key.length() + mSalt.length() > 24){
				if(key.length() > 19)
					key = key.substring(key.length() - 19);
				
				if(mSalt.length() > 5)
					mSalt = mSalt.substring(mSalt.length() - 5);
			}
			key = key + mSalt;
			
			//循环截取key
			if(key.length() < 24){
				key = key + key.substring(0, 24 - key.length());
			}
			
			int n = 24 - key.length();
			for (int i = 0; i < n; i++) {
				key = key + "$";
			}
			
		}
		return key;
	}

	public static String getMd5Str(String originalStr){
		String signStr = null;
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return signStr;
		}
		md.update(originalStr.getBytes());
		byte[] bt = md.digest();
		signStr = hexToAscii(bt);
		return signStr;
	}
	/**
	 * Each byte becomes two lowercase hex digits, high nibble first. Masking with 0x0f drops the
	 * sign bits, so 0xAB gives "ab".
	 */
	public static String hexToAscii(byte[] byteArray) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		StringBuilder resultBuf = new StringBuilder();

		for (int j = 0; j < byteArray.length; j++) {
			int ascValue = (byteArray[j] >>> 4) & 0x0f;
			resultBuf.append(hexDigits[ascValue]);
			ascValue = byteArray[j] & 0x0f;
			resultBuf.append(hexDigits[ascValue]);
		}
		return resultBuf.toString();
	}
	
	public static String sha1(String str) {
		// Returns null for null or empty input, and also when the digest fails. Otherwise it
		// returns 40 hex characters.
		if ((str == null) || (str.length() == 0))
			return null;
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		String digestStr = null;
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
			mdTemp.update(str.getBytes());

			byte[] md = mdTemp.digest();
			int j = md.length;

			char[] buf = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				buf[k++] = hexDigits[(byte0 >>> 4) & 0xF];
				buf[k++] = hexDigits[byte0 & 0xF];
			}
			digestStr = new String(buf);
		} catch (Exception e) {
		}
		return digestStr;
	}
}
