/**
 * The states the handlers return to and unload when they finish.
 */
public class Codes {

	public static final byte sentScreen = Constants.UI_DIALOG_SCREEN;

	public static final byte defaultScreen = 0;

	public static final byte defaultSubScreen = Constants.INSTANCE_ADVERTISEMENT;

	public static final byte defaultDepth = Constants.INSTANCE_SESSION;
}
