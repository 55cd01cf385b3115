import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator without a display for the tests: RMS in memory, the app
 * properties of a map, and the platform requests kept in a list.
 */
public class TestHost implements MicroEmulator {

	public final Hashtable properties = new Hashtable();
	public final Vector requests = new Vector();
	private final RecordStoreManager stores = new MemoryRecordStoreManager();

	/** Installs a fresh host: every record store is empty. */
	public static TestHost install() {
		TestHost host = new TestHost();
		host.stores.init(host);
		MIDletBridge.setMicroEmulator(host);
		return host;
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
