package tdb.otp;

public class Base64Encoder {
	private Base64Encoder() {

	}

	private static final char[] map1 = new char[64];

	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) {
			map1[i++] = c;
		}
		for (char c = 'a'; c <= 'z'; c++) {
			map1[i++] = c;
		}
		for (char c = '0'; c <= '9'; c++) {
			map1[i++] = c;
		}
		map1[i++] = '+';
		map1[i++] = '/';
	}

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static final byte[] map2 = new byte[128];

	static {
		for (int i = 0; i < map2.length; i++) {
			map2[i] = -1;
		}
		for (int i = 0; i < 64; i++) {
			map2[map1[i]] = (byte) i;
		}
	}

	/**
	 * Encodes a byte array into Base64 format. No blanks or line breaks are
	 * inserted.
	 *
	 * @param in
	 *            an array containing the data bytes to be encoded.
	 * @return A String with the Base64 encoded data.
	 */
	public static String encode(byte[] in) {
		int iLen = in.length;
		int oDataLen = (iLen * 4 + 2) / 3; // output length without padding
		int oLen = ((iLen + 2) / 3) * 4; // output length including padding
		char[] out = new char[oLen];
		int iIndex = 0;
		int oIndex = 0;
		while (iIndex < iLen) {
			// Do the next 3 bytes.
			int i0 = in[iIndex++] & 0xff; // clear upper 24 bits of int.
			int i1 = iIndex < iLen ? in[iIndex++] & 0xff : 0;
			int i2 = iIndex < iLen ? in[iIndex++] & 0xff : 0;
			int o0 = i0 >>> 2; // 6 highest bits of i0
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4); // 2 remaining from i0,
			// 4 highest from i1
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6); // 4 remaining from i1,
			// 2 highest from i2
			int o3 = i2 & 0x3f; // 6 remaining from i2
			out[oIndex++] = map1[o0];
			out[oIndex++] = map1[o1];
			out[oIndex] = oIndex < oDataLen ? map1[o2] : '='; // oIndex has been
			// incremented
			out[++oIndex] = oIndex < oDataLen ? map1[o3] : '=';
			oIndex++;
		}
		return new String(out);
	} // encode

	/**
	 * Decodes a string in Base64 format. No blanks or line breaks are allowed
	 * within the Base64 encoded data.
	 *
	 * @param text
	 *            a character string containing the Base64 encoded data.
	 * @return An array containing the decoded data bytes.
	 *
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64 encoded data.
	 */
	public static byte[] decode(String text) {
		return decode(text.toCharArray());
	} // decode

	/**
	 * Decodes a string in char array representation in Base64 format. No blanks
	 * or line breaks are allowed within the Base64 encoded data.
	 *
	 * @param in
	 *            the char array contain the Base64 encoded data. There must
	 *            only be Base64 data in the char array, don't put extra line
	 *            breaks or other formatting characters in it.
	 * @return A byte array containing the decoded data bytes.
	 *
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64 encoded data.
	 */
	public static byte[] decode(char[] in) {
		int len = in.length;
		if (len % 4 != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}
		while (len > 0 && in[len - 1] == '=') {
			len--;
		}
		int oLen = (len * 3) / 4;
		byte[] out = new byte[oLen];
		int iIndex = 0;
		int oIndex = 0;
		while (iIndex < len) {
			int i0 = in[iIndex++];
			int i1 = in[iIndex++];
			int i2 = iIndex < len ? in[iIndex++] : 'A';
			int i3 = iIndex < len ? in[iIndex++] : 'A';
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			int b0 = map2[i0];
			int b1 = map2[i1];
			int b2 = map2[i2];
			int b3 = map2[i3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			out[oIndex++] = (byte) o0;
			if (oIndex < oLen) {
				out[oIndex++] = (byte) o1;
			}
			if (oIndex < oLen) {
				out[oIndex++] = (byte) o2;
			}
		}
		return out;
	}
}
