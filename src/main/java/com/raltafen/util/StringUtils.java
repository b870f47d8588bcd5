package com.raltafen.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字符串工具类
 */
public class StringUtils {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	// 昵称: 2-20个汉字、字母、数字或下划线
	private static final Pattern NICKNAME_PATTERN = Pattern
			.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,20}$");
	// 密码: 6-16个可见ASCII字符, 不含空格
	private static final Pattern PASSWORD_PATTERN = Pattern
			.compile("^[\\x21-\\x7e]{6,16}$");

	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座",
			"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
			"射手座", "摩羯座" };
	// 每月中进入下一个星座的日期, 一月二十日起为水瓶座
	private static final int[] CONSTELLATION_START_DAY = { 20, 19, 21, 20, 21,
			22, 23, 23, 23, 24, 23, 22 };

	private static final String HEX = "0123456789abcdef";

	/**
	 * True for null, "" and text made only of whitespace.
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * True only for null and "", whitespace counts as content.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 32 lower-case hex digits of the MD5 of the UTF-8 bytes; null gives null.
	 */
	public static String md5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Drops line breaks and tabs and trims both ends. Spaces inside the text are kept.
	 */
	public static String replaceWhiteSpace(String str) {
		if (str == null) {
			return null;
		}
		return str.replaceAll("[\\t\\r\\n]", "").trim();
	}

	/**
	 * Removes every whitespace character, inside the text too.
	 */
	public static String trimAllWhitespace(String str) {
		if (isEmpty(str)) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Removes the whitespace at the front only.
	 */
	public static String trimForFront(String str) {
		if (isEmpty(str)) {
			return str;
		}
		int start = 0;
		while (start < str.length() && Character.isWhitespace(str.charAt(start))) {
			start++;
		}
		return str.substring(start);
	}

	/**
	 * Removes any of stripChars from the end; null stripChars means whitespace.
	 */
	public static String stripEnd(String str, String stripChars) {
		if (isEmpty(str)) {
			return str;
		}
		int end = str.length();
		if (stripChars == null) {
			while (end > 0 && Character.isWhitespace(str.charAt(end - 1))) {
				end--;
			}
		} else if (stripChars.length() == 0) {
			return str;
		} else {
			while (end > 0 && stripChars.indexOf(str.charAt(end - 1)) != -1) {
				end--;
			}
		}
		return str.substring(0, end);
	}

	public static boolean checkEmail(String email) {
		if (email == null) {
			return false;
		}
		return EMAIL_PATTERN.matcher(email).matches();
	}

	public static boolean checkNickName(String nickName) {
		if (nickName == null) {
			return false;
		}
		return NICKNAME_PATTERN.matcher(nickName).matches();
	}

	public static boolean checkPassword(String password) {
		if (password == null) {
			return false;
		}
		return PASSWORD_PATTERN.matcher(password).matches();
	}

	/**
	 * AES-128/CBC with a random IV; the key is the MD5 of the key text. The result is the hex of
	 * IV followed by the cipher text. null gives null.
	 */
	public static String encryptAES(String content, String key) {
		if (content == null || key == null) {
			return null;
		}
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return toHex(out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Inverse of encryptAES. Text that is not such hex, or was made with another key, gives null.
	 */
	public static String decryptAES(String content, String key) {
		if (content == null || key == null) {
			return null;
		}
		try {
			byte[] data = fromHex(content);
			if (data == null || data.length < 32) {
				return null;
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(data, 0, 16));
			byte[] plain = cipher.doFinal(data, 16, data.length - 16);
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 根据月日得到星座名称, month从1开始; 日期不合法时返回空串
	 */
	public static String MonthDay2Constellation(int month, int day) {
		if (month < 1 || month > 12 || day < 1 || day > 31) {
			return "";
		}
		if (day < CONSTELLATION_START_DAY[month - 1]) {
			return CONSTELLATIONS[month - 1];
		}
		return CONSTELLATIONS[month];
	}

	private static SecretKeySpec aesKey(String key) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		return new SecretKeySpec(md.digest(key.getBytes("UTF-8")), "AES");
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX.charAt((b[i] >> 4) & 0x0f));
			sb.append(HEX.charAt(b[i] & 0x0f));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			return null;
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}
}
