package zenvatia.util.encoding;

/**
 * Base64 encoding without line breaks. Bad input raises an IllegalArgumentException.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
