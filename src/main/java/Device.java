import javax.microedition.midlet.MIDlet;

/**
 * Device and app properties (the JAD's).
 */
public class Device {

	private static MIDlet midlet = null;

	static void init(MIDlet m) {
		midlet = m;
	}

	static String getProperty(String key) {
		String value = midlet == null ? null : midlet.getAppProperty(key);
		return value == null ? "" : value.trim();
	}

	/** The app's name, shown as the title (MIDlet-Name). */
	static String getTitle() {
		String title = getProperty("MIDlet-Name");
		return title.length() > 0 ? title : "Shorthand";
	}

	/** True on a QWERTY phone (Shorthand-Keyboard: true); else 12-key multi-tap entry. */
	static boolean hasKeyboard() {
		return "true".equals(getProperty("Shorthand-Keyboard"));
	}

	/** True where only every third frame is to be drawn (Shorthand-FrameSkip: true). */
	static boolean needsFrameSkip() {
		return "true".equals(getProperty("Shorthand-FrameSkip"));
	}

	/** True where the skin's title icon is drawn when a profile has no title image (Shorthand-TitleIcon: false turns it off). */
	static boolean isTitleIconEnabled() {
		return !"false".equals(getProperty("Shorthand-TitleIcon"));
	}

	/** Height of the title bar, the rows and the soft-key bar in pixels (Shorthand-LineHeight, default 25). */
	static int getLineHeight() {
		try {
			return Integer.parseInt(getProperty("Shorthand-LineHeight"));
		} catch (NumberFormatException e) {
			return 25;
		}
	}

	/** The placeholder in a service's text or address for the phone's own number. */
	static final String selfMarker = "[self]";

	/** The phone's own number (Shorthand-Phone), "" when not set. */
	static String getSelfValue() {
		return getProperty("Shorthand-Phone");
	}

	/** The JAD property a service names as "JAD-<property>", null if there is none. */
	static String lookupJadValue(String ref) {
		String value = getProperty(ref.substring(4));
		return value.length() > 0 ? value : null;
	}

	/** The web address of a sponsored message or response, null if it has none. */
	static String resolveUrl(String url) {
		return url == null || url.trim().length() == 0 ? null : url.trim();
	}

	/** The port the app receives its SMS on (Shorthand-SmsPort), 5000 when not set. */
	static String getSmsPort() {
		String port = getProperty("Shorthand-SmsPort");
		return port.length() > 0 ? port : "5000";
	}

	/** The backend server's address, e.g. http://localhost:8080 (Shorthand-Server), "" when not set. */
	static String getServer() {
		return getProperty("Shorthand-Server");
	}

	/** True where a number of more than 8 digits is dialled with a leading "0" (Shorthand-TrunkPrefix: true). */
	static boolean usesTrunkPrefix() {
		return "true".equals(getProperty("Shorthand-TrunkPrefix"));
	}

	/** True when the usage figures are shown on exit (Shorthand-UsageTracking: true). */
	static boolean isUsageTracked() {
		return "true".equals(getProperty("Shorthand-UsageTracking"));
	}

	/** Every how many uses the access warning is shown (Shorthand-WarningInterval), 0 (never) when not set. */
	static int getWarningInterval() {
		try {
			return Integer.parseInt(getProperty("Shorthand-WarningInterval"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
