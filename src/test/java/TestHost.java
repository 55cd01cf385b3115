import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator without a display for the tests: RMS in memory, the app
 * properties of a map, and the platform requests kept in a list; the
 * display-less device, and the Shorthand MIDlet started on it and driven by keys,
 * with the SMS stand-in on folders of its own.
 */
public class TestHost implements MicroEmulator {

	public final Hashtable properties = new Hashtable();
	public final Vector requests = new Vector();
	private final RecordStoreManager stores = new MemoryRecordStoreManager();

	/** The app started by start(). */
	public Shorthand midlet = null;

	/** Frames painted on the device (see until). */
	private static volatile int frames = 0;

	/** True once the MIDlet has called notifyDestroyed. */
	public volatile boolean destroyed = false;

	/** The SMS stand-in's folders (app()): a file put in inbox is delivered, what the app sends lands in outbox. */
	public File inbox, outbox;

	/** The display's event thread, ended by stop() so that it paints no later test's app. */
	private EventDispatcher events = null;

	/** Installs a fresh host: every record store is empty. */
	public static TestHost install() {
		TestHost host = new TestHost();
		host.stores.init(host);
		MIDletBridge.setMicroEmulator(host);
		return host;
	}

	/**
	 * A fresh host on MicroEmulator's default device without a display (it paints into an image).
	 * With dispatch false the display's events never run, so a canvas made current starts no loop.
	 */
	public static TestHost installDevice(final boolean dispatch) {
		TestHost host = install();
		final J2SEDevice device = new J2SEDevice() {
			final UIFactory ui = super.getUIFactory();

			public UIFactory getUIFactory() {
				return new UIFactory() {
					public EventDispatcher createEventDispatcher(Display display) {
						return host.events = dispatch ? ui.createEventDispatcher(display) : new EventDispatcher();
					}

					public AlertUI createAlertUI(Alert alert) {
						return ui.createAlertUI(alert);
					}

					public CanvasUI createCanvasUI(Canvas canvas) {
						return ui.createCanvasUI(canvas);
					}

					public CommandUI createCommandUI(Command command) {
						return ui.createCommandUI(command);
					}

					public FormUI createFormUI(Form form) {
						return ui.createFormUI(form);
					}

					public ListUI createListUI(List list) {
						return ui.createListUI(list);
					}

					public TextBoxUI createTextBoxUI(TextBox textBox) {
						return ui.createTextBoxUI(textBox);
					}
				};
			}
		};
		DeviceFactory.setDevice(device);
		device.init(new EmulatorContext() {
			final DisplayComponent component = new NoUiDisplayComponent() {
				public void repaintRequest(int x, int y, int width, int height) {
					super.repaintRequest(x, y, width, height);
					frames++;
				}
			};
			final InputMethod input = new J2SEInputMethod();
			final DeviceDisplay display = new J2SEDeviceDisplay(this);
			final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return component;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return TestHost.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		});
		return host;
	}

	/**
	 * A fresh host on the display-less device with the properties of Shorthand.jad, to start the app on,
	 * and the SMS stand-in registered on empty folders under target/sms.
	 */
	public static TestHost app() throws IOException {
		TestHost host = installDevice(true);
		BufferedReader jad = new BufferedReader(new FileReader("Shorthand.jad"));
		for (String line; (line = jad.readLine()) != null;) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				host.properties.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		jad.close();
		host.inbox = emptyFolder("target/sms/inbox");
		host.outbox = emptyFolder("target/sms/outbox");
		System.setProperty("sms.inbox", host.inbox.getPath());
		System.setProperty("sms.outbox", host.outbox.getPath());
		new wma.SmsStandIn().registerImplementation(null);
		return host;
	}

	/** Starts the stand-in backend server on a free port with its data and kept folders, as this host's Shorthand-Server. */
	public BackendServer serve(File data, File kept) throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		BackendServer server = new BackendServer(data, kept);
		server.start(port);
		properties.put("Shorthand-Server", "http://localhost:" + port);
		return server;
	}

	/** The folder, made or emptied. */
	private static File emptyFolder(String path) {
		File folder = new File(path);
		folder.mkdirs();
		File[] files = folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		return folder;
	}

	/** A message for the SMS stand-in to deliver: the sender and the text. */
	public void deliver(String sender, String text) throws IOException {
		File file = new File(inbox, ".next");
		Files.write(file.toPath(), (sender + "\n" + text).getBytes("UTF-8"));
		file.renameTo(new File(inbox, "m" + System.nanoTime()));
	}

	/** The messages the app has sent, oldest first: the number and the text. */
	public String[] sent() throws IOException {
		String[] names = outbox.list();
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			names[i] = new String(Files.readAllBytes(new File(outbox, names[i]).toPath()), "UTF-8");
		}
		return names;
	}

	/**
	 * Starts the Shorthand MIDlet as a new run: first every static of the app's classes (the
	 * default package of target/classes) that a fresh copy of the classes has as null, a number
	 * or a text is set back to that value, so nothing is left over from another test.
	 */
	public void start() throws Exception {
		final File classes = new File(Shorthand.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		ClassLoader fresh = new ClassLoader(TestHost.class.getClassLoader()) {
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				File file = new File(classes, name + ".class");
				if (name.indexOf('.') >= 0 || !file.exists()) {
					return super.loadClass(name, resolve);
				}
				synchronized (getClassLoadingLock(name)) {
					Class loaded = findLoadedClass(name);
					try {
						byte[] code = loaded == null ? Files.readAllBytes(file.toPath()) : null;
						return loaded != null ? loaded : defineClass(name, code, 0, code.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
			}
		};
		String[] names = classes.list();
		for (int i = 0; i < names.length; i++) {
			if (names[i].endsWith(".class")) {
				String name = names[i].substring(0, names[i].length() - 6);
				Field[] fields = fresh.loadClass(name).getDeclaredFields();
				for (int f = 0; f < fields.length; f++) {
					int modifiers = fields[f].getModifiers();
					if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !fields[f].isSynthetic()) {
						fields[f].setAccessible(true);
						Object value = fields[f].get(null);
						if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
							Field field = Class.forName(name).getDeclaredField(fields[f].getName());
							field.setAccessible(true);
							field.set(null, value);
						}
					}
				}
			}
		}
		destroyed = false;
		midlet = new Shorthand();
		MIDletBridge.setCurrentMIDlet(midlet);
		midlet.startApp();
	}

	/** Starts the app as a new user does: the first-run notice, its Options -> Accept; true once home shows. */
	public boolean startAccepted() throws Exception {
		start();
		if (!waitFor("uiState", Constants.UI_MESSAGE_SCREEN)) {
			return false;
		}
		press(-6); // Options
		press(-5); // Accept
		return waitFor("uiState", 0);
	}

	/**
	 * Presses a raw MicroEmulator key (-6/-7 left/right soft, -5 fire, -1..-4 arrows, -8 clear,
	 * digits as chars) and lets the app's loop take it (two frames), as a person's next key comes later.
	 */
	public void press(int key) throws InterruptedException {
		Services.getListener().keyPressed(key);
		for (int last = frames + 2; frames < last && !destroyed; Thread.sleep(5)) {
		}
	}

	/** A field of an object of the app, private ones too, e.g. a screen of the kernel; given a Class, a static one. */
	public static Object field(Object owner, String name) throws Exception {
		Class type = owner instanceof Class ? (Class) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner instanceof Class ? null : owner);
	}

	/** A byte field of the kernel, e.g. "uiState" (the screen shown) or "bakState" (the presenter behind it). */
	public byte kernel(String name) throws Exception {
		return ((Byte) field(Services.getMain(), name)).byteValue();
	}

	/**
	 * Waits (at most 5 s) until the condition holds, then until the app's loop has painted two
	 * more frames (so the step that made it true is over); false if it never holds.
	 */
	public boolean until(Callable condition) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !Boolean.TRUE.equals(condition.call()); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
		for (int last = frames + 2; frames < last && !destroyed; Thread.sleep(10)) {
		}
		return true;
	}

	/** Waits (at most 5 s) until the kernel's field has the value; false if it never does. */
	public boolean waitFor(final String name, final int value) throws Exception {
		return until(() -> kernel(name) == value);
	}

	/** Waits (at most 5 s) until the MIDlet has closed; false if it does not. */
	public boolean waitForExit() throws Exception {
		return until(() -> destroyed);
	}

	/**
	 * Closes the app as the phone does (its exit event), so no loop of it runs on into the next test;
	 * nor its SMS listener, which the app closes only when it exits while active.
	 */
	public void stop() throws Exception {
		if (midlet != null && !destroyed) {
			Services.getListener().setState(3);
			waitForExit();
		}
		if (events != null) {
			events.cancel();
		}
		Services.getStore().close();
	}

	public RecordStoreManager getRecordStoreManager() {
		return stores;
	}

	public Launcher getLauncher() {
		return null;
	}

	public String getAppProperty(String key) {
		return (String) properties.get(key);
	}

	public InputStream getResourceAsStream(String name) {
		return TestHost.class.getResourceAsStream(name);
	}

	public void notifyDestroyed(MIDletContext context) {
		destroyed = true;
	}

	public void destroyMIDletContext(MIDletContext context) {
	}

	public int checkPermission(String permission) {
		return 1;
	}

	public boolean platformRequest(String url) {
		requests.addElement(url);
		return false;
	}
}
