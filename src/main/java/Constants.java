/**
 * The kernel's states: the back-end handler in charge (INSTANCE_*, 0 is the launcher)
 * and the screen shown (UI_*, ACCOUNT_*, DIALOG_POST; 0 is the home list).
 */
public class Constants {

	public static final byte INSTANCE_HOME_LIST = 1;

	public static final byte INSTANCE_INBOX = 2;

	public static final byte INSTANCE_METRICS = 3;

	public static final byte INSTANCE_SESSION = 4;

	public static final byte INSTANCE_BACKEND = 5;

	public static final byte UI_MAIN_SCREEN = -1;

	public static final byte UI_SEARCH_SCREEN = 1;

	public static final byte UI_MENU_SCREEN = 2;

	public static final byte DIALOG_POST = 3;

	public static final byte ACCOUNT_POST = 4;

	public static final byte ACCOUNT_HELP = 5;

	public static final byte ACCOUNT_STATUS = 6;
}
