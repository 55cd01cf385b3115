/**
 * The kernel's states: the back-end handler in charge (INSTANCE_*, 0 is the launcher)
 * and the screen shown (UI_*; 0 is the home list).
 */
public class Constants {

	public static final byte INSTANCE_PROFILE = 1;

	public static final byte INSTANCE_INBOX = 2;

	public static final byte INSTANCE_ADVERTISEMENT = 3;

	public static final byte INSTANCE_SESSION = 4;

	public static final byte INSTANCE_BACKEND = 5;

	public static final byte UI_MAIN_SCREEN = -1;

	public static final byte UI_MENU_SCREEN = 1;

	public static final byte UI_ENTRY_SCREEN = 2;

	public static final byte UI_DIALOG_SCREEN = 3;

	public static final byte UI_INBOX_SCREEN = 4;

	public static final byte UI_MESSAGE_SCREEN = 5;

	public static final byte UI_PROGRESS_SCREEN = 6;
}
