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
}
