/**
 * The hidden debug switch (AppConfig.debugFlag).
 */
public class DebugMode {

	public static boolean isEnabled() {
		return AppConfig.debugFlag;
	}

	public static void setEnabled(boolean enabled) {
		AppConfig.debugFlag = enabled;
	}
}
