/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * Splits text at every delim; empty pieces are kept.
	 */
	public static String[] split(String text, String delim) {
		java.util.Vector parts = new java.util.Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(delim, start)) >= 0) {
			parts.addElement(text.substring(start, end));
			start = end + delim.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * The value of a patterned field: each '*' or digit of the pattern takes the next
	 * character of text, other pattern characters are copied, the rest of text follows.
	 */
	public static String applyFormat(String pattern, String text) {
		StringBuffer result = new StringBuffer();
		int next = 0;
		for (int i = 0; i < pattern.length() && next < text.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '*' || Character.isDigit(c)) {
				result.append(text.charAt(next++));
			} else {
				result.append(c);
			}
		}
		return result.append(text.substring(next)).toString();
	}

	/**
	 * Whole days from the second date to the first (months 0-based).
	 */
	public static int daysBetween(int d1, int m1, int y1, int d2, int m2, int y2) {
		return (int) ((dayTime(d1, m1, y1) - dayTime(d2, m2, y2)) / 86400000L);
	}

	private static long dayTime(int d, int m, int y) {
		java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
		c.setTime(new java.util.Date(0));
		c.set(java.util.Calendar.YEAR, y);
		c.set(java.util.Calendar.MONTH, m);
		c.set(java.util.Calendar.DAY_OF_MONTH, d);
		return c.getTime().getTime();
	}

	/**
	 * text with every from replaced by to.
	 */
	public static String replace(String text, String from, String to) {
		StringBuffer result = new StringBuffer();
		int start = 0;
		int end;
		while ((end = text.indexOf(from, start)) >= 0) {
			result.append(text.substring(start, end)).append(to);
			start = end + from.length();
		}
		return result.append(text.substring(start)).toString();
	}

	/**
	 * The phone's IMEI where the phone tells it, else "".
	 */
	public static String getDeviceId() {
		String id = System.getProperty("com.nokia.IMEI");
		return id == null ? "" : id;
	}

	/**
	 * text without any from.
	 */
	public static String removeAll(String text, String from) {
		return replace(text, from, "");
	}

	/**
	 * The place of sep in text, -1 if it is not there.
	 */
	public static int indexOfText(String text, String sep) {
		return text.indexOf(sep);
	}

	/**
	 * text without its link markers "<|" and "|>".
	 */
	public static String stripMarkers(String text) {
		return removeAll(removeAll(text, "<|"), "|>");
	}

	/**
	 * Message text for display: the two characters '\' 'n' become a line break.
	 */
	public static String escapeText(String text) {
		return replace(text, "\\n", "\n");
	}

	/**
	 * text without the blanks around it; a phone number (7 or more digits and '+',
	 * with blanks or '-' between) comes back marked up as a link, "<|number|>".
	 */
	public static String normalize(String text) {
		text = text.trim();
		String number = extractNumber(text);
		if (number.length() >= 7 && removeAll(removeAll(text, " "), "-").equals(number)) {
			return "<|" + text + "|>";
		}
		return text;
	}

	/**
	 * The digits and '+' of text, the number to dial.
	 */
	public static String extractNumber(String text) {
		StringBuffer number = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isDigit(c) || c == '+') {
				number.append(c);
			}
		}
		return number.toString();
	}

	/**
	 * The line under a message for its key (ProfileItem url): a message key (its time in ms,
	 * then "|title" if any) shows as its date, as the Inbox dates it; any other key (the
	 * notice's text) as it is. Plain text, never a link.
	 */
	public static String formatKey(String key) {
		String time = split(key, "|")[0];
		return time.length() > 0 && extractNumber(time).equals(time) ? TextUtil.formatDate(time) : key;
	}

	/**
	 * A web address with its "http://" in front.
	 */
	public static String completeUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
	}

	/**
	 * A dial request (tel:) without the blanks a number may hold.
	 */
	public static String toPlatformUrl(String url) {
		return removeAll(url, " ");
	}

	/**
	 * Message text laid out for the message view: the blank lines and spaces around it go.
	 */
	public static String formatText(String text) {
		return text.trim();
	}

	/**
	 * An address shown with the name it is known by.
	 */
	public static String withName(String address, String name) {
		return name + " (" + address + ")";
	}

	/**
	 * A message without the sponsored response key found in it (Store.findKey).
	 */
	public static String stripKey(String text, String key) {
		return normalize(removeAll(text, key));
	}
}
