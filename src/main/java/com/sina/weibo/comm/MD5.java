/*
 * Works without instance state: getMD5ofStr pads the input into 64-byte blocks, runs the 64 steps
 * of each block against the state words in h, and writes h out as hex. T must be filled by the
 * static block before any call.
 */
package com.sina.weibo.comm;

import java.io.UnsupportedEncodingException;

/**
 * MD5 message digest (RFC 1321) of a string's UTF-8 bytes, as 32 upper-case hex digits.
 */
public class MD5 {

	/**
	 * Rotation amounts: step i uses row i / 16, column i % 4, so steps 0 to 3 rotate by 7, 12, 17,
	 * 22.
	 */
	private static final int[] S = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

	private static final int[] T = new int[64];

	static {
		// T[i] is the integer part of 2^32 * |sin(i + 1)|.
		for (int i = 0; i < 64; i++) {
			// Going through long keeps the low 32 bits; a direct int cast would clamp values above
			// 2^31 - 1.
			T[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
		}
	}

	public String getMD5ofStr(String str) {
		byte[] input;
		try {
			input = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			input = str.getBytes();
		}
		// Padding: one 0x80 byte, zeros up to 56 mod 64, then the bit length, low byte first.
		int blocks = (input.length + 8) / 64 + 1;
		// For 55 input bytes, (55 + 8) / 64 + 1 gives 1 block; for 56 it gives 2, since 0x80 and
		// the 8 length bytes no longer fit.
		byte[] msg = new byte[blocks * 64];
		System.arraycopy(input, 0, msg, 0, input.length);
		msg[input.length] = (byte) 0x80;
		long bits = (long) input.length * 8;
		for (int i = 0; i < 8; i++) {
			msg[msg.length - 8 + i] = (byte) (bits >>> (8 * i));
		}

		int[] h = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
		int[] x = new int[16];
		for (int b = 0; b < blocks; b++) {
			for (int i = 0; i < 16; i++) {
				int o = b * 64 + i * 4;
				// Each word is read little-endian.
				x[i] = (msg[o] & 0xff) | (msg[o + 1] & 0xff) << 8 | (msg[o + 2] & 0xff) << 16 | (msg[o + 3] & 0xff) << 24;
			}
			int a = h[0], bb = h[1], c = h[2], d = h[3];
			for (int i = 0; i < 64; i++) {
				int f, g;
				if (i < 16) {
					f = (bb & c) | (~bb & d);
					g = i;
				} else if (i < 32) {
					f = (d & bb) | (~d & c);
					g = (5 * i + 1) % 16;
				} else if (i < 48) {
					f = bb ^ c ^ d;
					g = (3 * i + 5) % 16;
				} else {
					f = c ^ (bb | ~d);
					g = (7 * i) % 16;
				}
				int sum = a + f + T[i] + x[g];
				int s = S[(i / 16) * 4 + i % 4];
				a = d;
				d = c;
				c = bb;
				bb = bb + (sum << s | sum >>> (32 - s));
			}
			h[0] += a;
			h[1] += bb;
			h[2] += c;
			h[3] += d;
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 16; i++) {
			// Each state word is written low byte first.
			int v = (h[i / 4] >>> (8 * (i % 4))) & 0xff;
			sb.append("0123456789ABCDEF".charAt(v >> 4)).append("0123456789ABCDEF".charAt(v & 15));
		}
		return sb.toString();
	}
}
