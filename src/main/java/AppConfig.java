/*
 * Holds the app's text tables and screen metrics as shared static state. initScreen reads the
 * screen size once from the listener and derives row and bar heights from the device line height.
 * On first use it calls loadConfig, which fetches a configuration string and fills the option,
 * menu, message and month tables. toOptionCodes then places per-screen options after the
 * configured ones in optionNames and returns their indices as codes.
 */
import javax.microedition.lcdui.Displayable;

public class AppConfig {
    /**
     * Index in optionNames where appended options start
     */
    public static byte optionBase = 49;
    public static final String appVersion = Device.getTitle();
    public static boolean debugFlag = false;
    public static String[] monthNames = null;
    public static String[] optionNames = null;
    public static String[] popupMessages = null;
    public static String[] appendedTexts = null;
    public static String[] landingMenu = null;
    public static String[] advanceMenu = null;
    public static String[] settingsMenu = null;
    public static String[] securityMenu = null;
    public static String[] debugMenu = null;
    /**
     * Error Message
     */
    public static String[] errorMessages = null;
    public static String[] headerTexts = null;

    /**
     * Appends the given options to optionNames and returns their codes; when
     * allowDefault is set, the selected option is moved to the front.
     */
    public static byte[] toOptionCodes(String[] packedOptions, boolean allowDefault) {
        byte[] codes = null;
        if (packedOptions != null && packedOptions.length > 0) {
            int size = packedOptions.length;
            codes = new byte[size];
            for (int i = 0; i < size; i++) {
                optionNames[optionBase + i] = packedOptions[i];
                if (!allowDefault || Settings.getSelectedOption() == null || packedOptions[i].compareTo(Settings.getSelectedOption()) != 0) {
                    codes[i] = (byte) (optionBase + i);
                } else {
                    codes[i] = codes[0];
                    codes[0] = (byte) (optionBase + i);
                }
            }
        }
        return codes;
    }

    public static void initScreen() {
        // The size is read only while screenWidth is still 0, so it is fetched once; the listener
        // must be a Displayable.
        if (GameConstants.screenWidth == 0) {
            GameConstants.screenWidth = (short) ((Displayable) Services
                    .getListener()).getWidth();
            GameConstants.screenHeight = (short) ((Displayable) Services
                    .getListener()).getHeight();
        }
        GameConstants.endY = GameConstants.screenHeight;
        layoutSizes();
        // Config loads only while optionNames is null, so later calls keep the loaded tables.
        if (optionNames == null) {
            loadConfig();
        }
    }

    /**
     * The fetched text is a run of alternating name and value fields split on "|||"; each value is
     * split on "^" into its table. Names are matched ignoring case, and unknown names are skipped.
     * With no output, optionNames gets 15 empty slots and optionBase is 0.
     */
    public static void loadConfig() {
        String output = new BackEndLink().fetchConfig(Config.configKey);
        String[] entries = null;
        String[] labels = null;
        optionNames = new String[15];
        optionBase = 0;
        if (output != null) {
            entries = StringUtil.split(output, "|||");
            int len = entries.length;
            // Steps by two, so every name field must be followed by a value field.
            for (int i = 0; i < len; i = i + 2) {
                if ("options".compareTo(entries[i].toLowerCase()) == 0) {
                    labels = StringUtil.split(entries[i + 1], "^");
                    optionBase = (byte) labels.length;
                    optionNames = new String[labels.length + 15];
                    System.arraycopy(labels, 0, optionNames, 0, labels.length);
                } else if ("appenedtext".compareTo(entries[i].toLowerCase()) == 0) {
                    appendedTexts = StringUtil.split(entries[i + 1], "^");
                    // The appended text table must hold at least 24 entries, since entry 23 is
                    // copied to pendingText.
                    GameConstants.pendingText = appendedTexts[23];
                } else if ("headertext".compareTo(entries[i].toLowerCase()) == 0) {
                    headerTexts = StringUtil.split(entries[i + 1], "^");
                } else if ("popupmessage".compareTo(entries[i].toLowerCase()) == 0) {
                    popupMessages = StringUtil.split(entries[i + 1], "^");
                } else if ("errormessage".compareTo(entries[i].toLowerCase()) == 0) {
                    errorMessages = StringUtil.split(entries[i + 1], "^");
                } else if ("securitymenu".compareTo(entries[i].toLowerCase()) == 0) {
                    securityMenu = StringUtil.split(entries[i + 1], "^");
                } else if ("settingsmenu".compareTo(entries[i].toLowerCase()) == 0) {
                    settingsMenu = StringUtil.split(entries[i + 1], "^");
                } else if ("advancemenu".compareTo(entries[i].toLowerCase()) == 0) {
                    advanceMenu = StringUtil.split(entries[i + 1], "^");
                } else if ("debugmenu".compareTo(entries[i].toLowerCase()) == 0) {
                    debugMenu = StringUtil.split(entries[i + 1], "^");
                } else if ("landingmenu".compareTo(entries[i].toLowerCase()) == 0) {
                    landingMenu = StringUtil.split(entries[i + 1], "^");
                } else if ("month".compareTo(entries[i].toLowerCase()) == 0) {
                    monthNames = StringUtil.split(entries[i + 1], "^");
                }
            }
        }
    }

    private static void layoutSizes() {
        int lineHeight = Device.getLineHeight();
        // Rows left after reserving three line heights, plus one: a screen height of 320 and a
        // line height of 20 give (320 - 60) / 20 + 1 = 14.
        GameConstants.visibleRows = (byte) ((GameConstants.screenHeight - (lineHeight * 3)) / lineHeight + 1);
        GameConstants.rowHeight = (byte) (lineHeight);
        GameConstants.titleHeight = (byte) (lineHeight);
        GameConstants.footerHeight = (byte) (lineHeight);
        GameConstants.softKeyBarHeight = (byte) (lineHeight);
    }
}
