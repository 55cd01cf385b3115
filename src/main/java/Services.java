/**
 * Registry of the shared editor, kernel, store and canvas instances.
 */
public class Services {

    private static MenuHandler engine = null;
    private static Shorthand shorthand = null;
    private static Store store = null;
    private static ShorthandCanvas listener = null;
    private static ScreenController manager = null;

    /**
     * Created on the first call: a TextEditor if the device reports a keyboard, otherwise a
     * MultiTapEditor. Later calls return that same instance.
     */
    public static ScreenController getManager() {
        if (manager == null) {
            if (Device.hasKeyboard()) {
                manager = new TextEditor();
            } else {
                manager = new MultiTapEditor();
            }
        }

        return manager;
    }

    public static ShorthandCanvas getListener() {
        // Throws NullPointerException if setup has not stored a listener yet, since synchronizing
        // on null fails.
        synchronized (listener) {
            return listener;
        }
    }

    /**
     * Stores both references before initialising Log, then Device with the given Shorthand.
     */
    public static void setup(Shorthand shorthand, ShorthandCanvas listener) {
        Services.shorthand = shorthand;
        Services.listener = listener;

        Log.init();
        Device.init(shorthand);
    }

    /**
     * The class-level lock ensures that concurrent first callers create only one
     * ApplicationKernel.
     */
    public static synchronized MenuHandler getMain() {
        if (engine == null) {
            engine = new ApplicationKernel();
        }

        synchronized (engine) {
            return engine;
        }
    }

    public static Shorthand getShorthand() {
        return shorthand;
    }

    /**
     * Lazily created on first request and shared afterwards.
     */
    public static Store getStore() {
        if (store == null) {
            store = new Store();
        }

        synchronized (store) {
            return store;
        }
    }
}
