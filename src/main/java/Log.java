/**
 * Debug log, written to the console between init and close.
 */
public class Log {

	private static boolean open = false;

	public static void init() {
		open = true;
	}

	public static void close() {
		open = false;
	}

	public static void write(String text) {
		if (open) {
			System.out.println(text);
		}
	}

	// only while the hidden debug switch is on
	public static void debug(String text) {
		if (DebugMode.isEnabled()) {
			write("DEBUG " + text);
		}
	}

	public static void info(String text) {
		write("INFO " + text);
	}

	public static void error(String text) {
		write("ERROR " + text);
	}
}
