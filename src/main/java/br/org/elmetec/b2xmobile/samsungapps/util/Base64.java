package br.org.elmetec.b2xmobile.samsungapps.util;

/**
 * Standard Base64 (RFC 2045 alphabet, with '=' padding), as used for HTTP Basic credentials.
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * Encodes bytes to Base64 text.
	 * 
	 * @param bytes the bytes to encode. Null gives "".
	 * @param lineSep true to break the text into lines of 76 characters, each followed by "\r\n";
	 * 				false for a single line with no line break, as an HTTP header needs.
	 * @return the encoded text.
	 */
	public static String encodeToString(byte[] bytes, boolean lineSep) {
		if (bytes == null) {
			return "";
		}
		int flags = lineSep ? (android.util.Base64.DEFAULT | android.util.Base64.CRLF) : android.util.Base64.NO_WRAP;
		return android.util.Base64.encodeToString(bytes, flags);
	}

}
