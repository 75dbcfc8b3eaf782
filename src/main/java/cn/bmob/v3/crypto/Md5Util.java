/*
 * Computes MD5 digests and renders the 16 digest bytes as 32 lowercase hex characters, from either
 * a byte array or a String. On any exception, both methods return null instead of throwing.
 */
package cn.bmob.v3.crypto;

import java.security.MessageDigest;

public final class Md5Util {

	/**
	 * 计算字节数组的MD5并转换为16进制字串
	 *
	 * @param data
	 *            字节数组
	 * @return 16进制字串
	 */
	public static final String md5Hex(byte[] data) {
		String md5Str = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			byte[] d = md.digest();
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = d[i];
				// The mask is needed because the byte is sign-extended: for 0xAB (-85), >>> 4
				// gives 0x0FFFFFFA, masking leaves 0xA, giving 'a', then 0xB gives 'b'.
				str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
				str[k++] = HEX_DIGITS[byte0 & 0xf];
			}
			md5Str = new String(str);
		} catch (Exception e) {
		}
		// Stays null if the digest could not be computed, so callers must handle null.
		return md5Str;
	}

	/** 用来将字节转换成 16 进制表示的字符 */
	private static final char HEX_DIGITS[] = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		'a', 'b', 'c', 'd', 'e', 'f' };

	public static final String md5(String s) {
		String ret = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// across devices.
			md.update(s.getBytes());
			byte[] d = md.digest();
			char str[] = new char[16*2];
			int k = 0;
			for(int i = 0; i < 16; i++) {
				byte byte0 = d[i];
				str[k++] = HEX_DIGITS [byte0 >>> 4 & 0xf];
				str[k++] = HEX_DIGITS [byte0 & 0xf];
			}
			ret = new String(str);
		} catch (Exception e) {

		}
		return ret;
	}

}
