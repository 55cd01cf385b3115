/**
 * Shared static values.
 */
public class GameConstants
{
    /**
     * Public static, non-final values, so any class can read and change them; the layout sizes
     * below start as given and the screen bounds start at 0.
     */
    public static byte titleHeight = 25;
    public static byte visibleRows = 6;
    public static byte rowHeight = 26;
    public static byte footerHeight = 25;
    public static byte softKeyBarHeight = 25;
    public static short screenHeight = 0;
    public static short screenWidth = 0;
    public static short endX = 0;
    public static short endY = 0;

    public static byte hintBoxHeight = 0;
    public static int totalFrames = 0;
    public static int currentFrame = 0;
    public static int hintPanelHeight = 0;
    public static int frameOffset = 0;
    /**
     * Character codes of '#' and '0'.
     */
    public static int poundKey = 35;
    public static int zeroKey = 48;
    /**
     * A space followed by the digit zero.
     */
    public static String zeroKeyChars = " " + "0";
    /**
     * Punctuation and symbols; the doubled backslash in the literal yields a single backslash
     * character.
     */
    public static String charTable = ".?!1@,()#&/-:;'_%+=*[]~<>^{}|\\$";
    public static String emptyText = "";
    /**
     * -1, below any valid array index.
     */
    public static int noIndex = -1;

    public static int flagA = 0;
    public static int flagB = 0;
    public static int indexA = 4;

    public static int keyLeftSoft = 27;
    public static int keyRightSoft = 29;

    public static int keyUp = 1;
    public static int keyDown = 6;
    public static int keyLeft = 2;
    public static int keyRight = 5;



    public static int keyFire = 8;
    public static int indexH = 0;
    public static int keyClear = 15;
    public static int BACK = -1;

    public static boolean debugEnabled = false;
    public static boolean soundEnabled = false;
    public static boolean vibrateEnabled = false;
    public static String pendingText = "";

    /**
     * Both command bytes and the two unset bytes below start at -1.
     */
    public static byte rightCommand = -1;
    public static byte leftCommand = -1;
    public static byte unsetByteB = -1;
    public static byte unsetByteC = -1;

    public static boolean muted = false;
    /**
     * Music starts enabled, while muted, sound, vibration and debug all start false.
     */
    public static boolean musicEnabled = true;

    public static int dialogMargin = 20;
    public static int lineGap = 1;
    public static byte softKeyInset = 5;
    public static int tickLimit = 7;
    public static byte scrollBarWidth = 0;
    public static int popupRowHeight = 0;

    public static int tierCount = 3;

    public static String shortcutPrefix = "sh-";

    public static int fontSize = 8;

    public static int barFrame = 2;
    public static int iconFrame = 11;

    public static int highlightFrame = 1;
    public static int animationFrame = 3;
    public static int loadingFrame = 7;
    public static int offsetZero = 0;
    public static int unreadFrame = 12;
    public static int readFrame = 13;

}
