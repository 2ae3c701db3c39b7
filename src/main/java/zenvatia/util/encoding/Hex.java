package zenvatia.util.encoding;

/**
 * Hexadecimal encoding and decoding of byte arrays.
 **/
public class Hex {
    /**
     * Encodes each byte in the given array as a pair of hexadecimal digits (0..9a..f) and appends each to a StringBuffer.
     */
    public static String encode(byte[] theArray) {
        // Two hex digits per byte, so the buffer is sized once; an empty array gives an empty
        // string.
        StringBuffer buf = new StringBuffer(theArray.length * 2);
        for (int i = 0; i < theArray.length; i++) {
            // Masking with 0xff reads the byte as 0..255; values below 16 need the leading zero,
            // so 10 becomes "0a" rather than "a".
            if ((theArray[i] & 0xff) < 0x10) {
                buf.append("0");
            }
            buf.append(Long.toString(theArray[i] & 0xff, 16));
        }
        return buf.toString();
    }

    /**
     * Takes in hex-encoded string and copies the values into a byte array
     * For example the hex-encoded string, "0A1E" would be returned as byte[] {10, 30}
     * @param hexEncodedString
     * @return coppied byte array
     */
    public static byte[] decode(String hexEncodedString) {
        // Halving drops an odd trailing digit. A non-hex pair throws NumberFormatException, and
        // "ff" parses as 255 and casts to byte -1.
        int length = hexEncodedString.length() / 2;
        byte[] raw = new byte[length];
        for (int i = 0; i < length; i++) {
            String currentSubString = hexEncodedString.substring(i * 2, i * 2 + 2);
            raw[i] = (byte) Integer.parseInt(currentSubString, 16);
        }
        return raw;
    }

}
