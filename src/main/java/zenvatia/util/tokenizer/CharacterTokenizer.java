package zenvatia.util.tokenizer;

/**
 * Splits text at a delimiter that may change between calls. next() answers the text up to the
 * delimiter and consumes the delimiter; without a further delimiter it answers the rest of the
 * text, and null once the text is used up.
 */
public class CharacterTokenizer {
	private String text;
	private String delimiter;
	private int position = 0;

	public CharacterTokenizer(String aText, String aDelimiter) {
		text = aText;
		delimiter = aDelimiter;
	}

	public void setDelimiter(String aDelimiter) {
		delimiter = aDelimiter;
	}

	public boolean hasMoreTokens() {
		return (text != null) && (position < text.length());
	}

	public String next() {
		if (!hasMoreTokens())
			return null;
		int end = text.indexOf(delimiter, position);
		String token;
		if (end < 0) {
			token = text.substring(position);
			position = text.length();
		}
		else {
			token = text.substring(position, end);
			position = end + delimiter.length();
		}
		return token;
	}
}
