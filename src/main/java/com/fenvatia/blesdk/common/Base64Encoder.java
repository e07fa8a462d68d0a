/*
 * Encodes a byte array as standard Base64 text with = padding, turning each 3 input bytes into 4
 * characters and a short tail into 4 padded characters.
 */
package com.fenvatia.blesdk.common;

/**
 * 提供 Base64 算法的封装定义
 * 
 * @ClassName: Base64Encoder
 * 
 */
public class Base64Encoder {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public static String encode(byte buf[]) {
		int size = buf.length;
		StringBuffer sb = new StringBuffer(buf.length * 3 / 2);
		int end = size - 3;
		int i = 0;
		int groups = 0;
		// Runs while three whole bytes remain; an empty array skips it and yields an empty string.
		while (i <= end) {
			int d = ((buf[i] & 0xff) << 16) | ((buf[i + 1] & 0xff) << 8)
					| (buf[i + 2] & 0xff);
			sb.append(ALPHABET[(d >> 18) & 0x3f]);
			sb.append(ALPHABET[(d >> 12) & 0x3f]);
			sb.append(ALPHABET[(d >> 6) & 0x3f]);
			sb.append(ALPHABET[d & 0x3f]);
			i += 3;
			// 每输出 15 组（60 个字符）插入一个空格
			if (groups++ >= 14) {
				groups = 0;
				sb.append(" ");
			}
		}
		// Example: 4 bytes leave i at 3 after one group, so the last byte gives two characters
		// plus ==, 8 in all; a 2-byte tail gives three characters plus =.
		if (i == size - 2) {
			int d = ((buf[i] & 0xff) << 16) | ((buf[i + 1] & 0xff) << 8);
			sb.append(ALPHABET[(d >> 18) & 0x3f]);
			sb.append(ALPHABET[(d >> 12) & 0x3f]);
			sb.append(ALPHABET[(d >> 6) & 0x3f]);
			sb.append("=");
		} else if (i == size - 1) {
			int d = (buf[i] & 0xff) << 16;
			sb.append(ALPHABET[(d >> 18) & 0x3f]);
			sb.append(ALPHABET[(d >> 12) & 0x3f]);
			sb.append("==");
		}
		return sb.toString();
	}
}
