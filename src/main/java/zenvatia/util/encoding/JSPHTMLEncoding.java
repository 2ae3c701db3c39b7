package zenvatia.util.encoding;

/**
 * Replaces less than and greater than symbols with their HTML entities and back.
 */
public class JSPHTMLEncoding {

    /**
     * Encodes a Strings less than and greater than symbols so they may be
     * safely placed in an html page by replacing &lt;
     * those values with &amp;lt; and &amp;gt;
     *
     * @param tag
     *            String containing the value to encode
     * @return String new String with stripped values.
     */
    public static String encodeString(final String tag) {
	if (tag == null) {
	    return (null);
	}
	/* add the values to be stripped here in the chain sequence. */
	return (tag.replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
    }

    /**
     * Decodes a String's less than and greater than entities
     * ex. replaces "&lt;" with "<" and "&gt;" with ">"
     *
     * @param tag
     *            String containing the value to decode
     * @return String new String with replaced values.
     */
    public static String decodeString(final String tag) {
	if (tag == null) {
	    return (null);
	}
	/* add the values to be stripped here in the chain sequence. */
	return (tag.replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
    }

    /**
     * Overwrites the caller's array in place and returns that same array. Null elements stay null;
     * a null array throws NullPointerException.
     */
    public static String[] encodeStringArray(final String[] tags) {
	for (int i = 0; i < tags.length; i++) {
	    tags[i] = JSPHTMLEncoding.encodeString(tags[i]);
	}

	return tags;
    }

    /**
     * Like encodeStringArray, this rewrites the given array in place.
     */
    public static String[] decodeStringArray(final String[] tags) {
	for (int i = 0; i < tags.length; i++) {
	    tags[i] = JSPHTMLEncoding.decodeString(tags[i]);
	}
	return tags;
    }
}
