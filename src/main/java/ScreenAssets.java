/*
 * Holds one cached background image, one cached icon, a title string and a mode byte as static
 * state; InboxCanvas reads the mode as its left soft-key command. Images are loaded by name
 * through DialogRenderer.loadImage. Each is loaded again only when the name differs, the name is
 * null, or no image is cached.
 */
import javax.microedition.lcdui.Image;

public class ScreenAssets {
    private static byte mode = 41;
    private static Image background = null;
    private static Image icon = null;
    private static String title = null;
    private static String backgroundName = "";
    private static String iconName = "";
    /**
     * Set when a name is null, contains ".png", or fails to load; nothing in this class resets
     * them to false.
     */
    public static boolean iconFailed = false;
    public static boolean backgroundFailed = false;

    public static byte getMode() {
        return mode;
    }

    /**
     * A null name, or one containing ".png", clears the cached image without loading anything.
     */
    public static void loadBackground(String name) {
        if ((name == null)
                || (background == null)
                || backgroundName
                .compareTo(name) != 0) {
            backgroundName = name;
            background = null;
            if (name != null && name.indexOf(".png") == -1) {
                background = DialogRenderer
                        .loadImage(name);
                if (background == null) {
                    backgroundFailed = true;
                }
            } else {
                backgroundFailed = true;
            }
        }
    }

    public static void loadIcon(String name) {
        if ((icon == null) || (name == null)
                || (name.compareTo(iconName) != 0)) {
            iconName = name;
            icon = null;
            if (name != null && name.indexOf(".png") == -1) {
                icon = DialogRenderer
                        .loadImage(name);
                if (icon == null) {
                    iconFailed = true;
                }
            } else {
                iconFailed = true;
            }
        }
    }

    public static Image getBackground() {
        return background;
    }

    public static Image getIcon() {
        return icon;
    }

    public static String getTitle() {
        return title;
    }

    /**
     * Newlines are removed before DialogRenderer.truncateLabel is applied with width 25.
     */
    public static void setTitle(String newTitle) {
        title = DialogRenderer
                .truncateLabel(StringUtil
                        .replace(newTitle, "\n",
                                ""), "", 25);
    }

    public static void setMode(byte newMode) {
        mode = newMode;
    }
}
