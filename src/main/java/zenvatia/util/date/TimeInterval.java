package zenvatia.util.date;

/**
 * A length of time written as a number and a unit, for example "5 Sec", "1 Min", "2 Hour",
 * "1 Day" or "1 Week". getTime() answers the length in seconds.
 */
public class TimeInterval {
	private static final String[] UNITS = { "Week", "Day", "Hour", "Min", "Sec" };
	private static final long[] SECONDS = { 7L * 24 * 3600, 24L * 3600, 3600L, 60L, 1L };

	private long seconds;

	public TimeInterval(long aSeconds) {
		if (aSeconds < 0)
			throw new IllegalArgumentException("Negative time interval: " + aSeconds);
		seconds = aSeconds;
	}

	public TimeInterval(String aValue) {
		seconds = parse(aValue);
	}

	public static boolean isValid(String aValue) {
		try {
			parse(aValue);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static long parse(String aValue) {
		if (aValue == null)
			throw new IllegalArgumentException("No time interval given.");
		String text = aValue.trim();
		int i = 0;
		while (i < text.length() && Character.isDigit(text.charAt(i)))
			i++;
		if (i == 0)
			throw new IllegalArgumentException("Time interval has no number: " + aValue);
		long number;
		try {
			number = Long.parseLong(text.substring(0, i));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Time interval out of range: " + aValue);
		}
		String unit = text.substring(i).trim();
		if (unit.length() == 0)
			return number;
		for (int u = 0; u < UNITS.length; u++) {
			if (unit.equalsIgnoreCase(UNITS[u]) || unit.equalsIgnoreCase(UNITS[u] + "s"))
				return number * SECONDS[u];
		}
		throw new IllegalArgumentException("Unknown time unit: " + aValue);
	}

	/** Answers the interval in seconds. */
	public long getTime() {
		return seconds;
	}

	/** Answers the interval in the largest unit that holds it whole, e.g. "3 Min". */
	public String toString() {
		for (int u = 0; u < UNITS.length; u++) {
			if (seconds != 0 && seconds % SECONDS[u] == 0)
				return (seconds / SECONDS[u]) + " " + UNITS[u];
		}
		return seconds + " Sec";
	}
}
