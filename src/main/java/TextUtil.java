import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text layout helpers.
 */
public class TextUtil {

	/** Lines of the last splitLines that fit in its height (at least 1). */
	public static int lineCount = 0;

	/**
	 * The count of leading characters of text that fit in width, at least 1;
	 * the whole length when all of it fits.
	 */
	public static int findBreakIndex(String text, int width, Font font) {
		int i = 1;
		while (i < text.length() && font.substringWidth(text, 0, i + 1) <= width) {
			i++;
		}
		return i < text.length() ? i : text.length();
	}

	/**
	 * Text split into lines of at most width, at spaces where one fits and at
	 * each '\n'; sets lineCount to the lines (font height + gap each) that fit
	 * in maxHeight.
	 */
	public static String[] splitLines(String text, int gap, int width, int maxHeight, Font font) {
		Vector lines = new Vector();
		int start = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			String paragraph = text.substring(start, end < 0 ? text.length() : end);
			do {
				int cut = findBreakIndex(paragraph, width, font);
				if (cut < paragraph.length()) {
					int space = paragraph.lastIndexOf(' ', cut);
					if (space > 0) {
						cut = space + 1;
					}
				}
				lines.addElement(paragraph.substring(0, cut));
				paragraph = paragraph.substring(cut);
			} while (paragraph.length() > 0);
			if (end < 0) {
				break;
			}
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		lineCount = maxHeight / (font.getHeight() + gap);
		if (lineCount > result.length) {
			lineCount = result.length;
		}
		if (lineCount < 1) {
			lineCount = 1;
		}
		return result;
	}

	/** A copy of the first used entries in an array of newSize. */
	public static String[] resizeArray(String[] array, int used, int newSize) {
		String[] result = new String[newSize];
		System.arraycopy(array, 0, result, 0, used);
		return result;
	}

	/** The date of a time in ms (decimal text) as "day month year", with the configured month names. */
	public static String formatDate(String millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(Long.parseLong(millis)));
		return calendar.get(Calendar.DAY_OF_MONTH) + " " + AppConfig.monthNames[calendar.get(Calendar.MONTH)] + " "
				+ calendar.get(Calendar.YEAR);
	}
}
