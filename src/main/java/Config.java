import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Store names, profile keys, image names and key settings; the layout and key
 * fields are GameConstants'.
 */
public class Config extends GameConstants {
	// Profile storage. The installed profiles are listed, in order, in record 1 of the store
	// "profiles" (i16 n, then n x (UTF key, UTF info)); "profiles.new" lists the same way the
	// profiles the last update stored. Record 1 of "p." + key holds a profile; its variables,
	// session and levels are "v.", "s." and "l." + the profile's name. Names are cut to 32 chars.
	public static String[] getProfiles() {
		return readProfileList("profiles", false);
	}

	public static String[] getSecondaryProfiles() {
		return readProfileList("profiles.new", false);
	}

	public static String getProfilePath(String key) {
		return key == null ? null : storeName("p.", key);
	}

	public static String getVariablesName(String name) {
		return storeName("v.", name);
	}

	public static String getSessionKey(String name) {
		return storeName("s.", name);
	}

	public static String getLevelsKey(String name) {
		return storeName("l.", name);
	}

	// The place of the profile in the installed list, -1 if it is not there.
	public static int getProfileId(String key) {
		String[] keys = getProfiles();
		for (int i = 0; keys != null && i < keys.length; i++) {
			if (keys[i].equals(key)) {
				return i;
			}
		}
		return -1;
	}

	// The info text (provider, copyright) stored with the installed profile.
	public static String getProfileInfo(int id) {
		String[] info = readProfileList("profiles", true);
		return (info == null || id < 0 || id >= info.length) ? null : info[id];
	}

	private static String[] readProfileList(String store, boolean info) {
		byte[] data = RecordStorage.read(store);
		if (data == null) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			String[] names = new String[in.readShort()];
			for (int i = 0; i < names.length; i++) {
				String key = in.readUTF();
				String text = in.readUTF();
				names[i] = info ? text : key;
			}
			return names;
		} catch (IOException e) {
			return null;
		}
	}

	private static String storeName(String prefix, String name) {
		String s = prefix + name;
		return s.length() > 32 ? s.substring(0, 32) : s;
	}

	// Storage names. A service's remembered field values are in "f.n." + its name, its saved
	// field tuples in "f." + the name and its saved requests in "r.n." + the name; the counters
	// of a sender are in "n." + the sender. The Inbox, settings, usage figures, ad list and ad
	// rotation state have stores of their own.
	public static String getStoreName() {
		return "inbox";
	}

	public static String getStoreName(String name) {
		return storeName("r.", name);
	}

	public static String toStoreName(String name) {
		return storeName("f.", name);
	}

	public static String normalize(String name) {
		return storeName("n.", name);
	}

	public static String getSettingsStoreName() {
		return "settings";
	}

	public static String getProgressStoreName() {
		return "usage";
	}

	public static String getItemRecordName() {
		return "ads";
	}

	public static String getStateRecordName() {
		return "ads.state";
	}

	// The text of a one-record store, null if there is none. create (SettingsLoader, before it
	// writes the store) needs nothing here: RecordStorage.write makes the store.
	public static String readRecordText(String name, boolean create) {
		byte[] data = RecordStorage.read(name);
		return data == null ? null : new String(data);
	}

	// Key settings of the canvas: the raw code of the left soft key, the internal code of select, the raw
	// key sent for a device back key (Config.BACK, -1 = none), and the ticks from a tap to its FIRE.
	public static int leftSoftKey = -6;
	public static int selectKey = 8;
	public static int backMappedKey = -8;
	public static boolean hasThirdSoftKey = false;
	public static byte pointerConfirmDelay = 2;
	public static int lastKeyState = 0;

	// Width of the hint box (DialogRenderer.computeLayoutSizes).
	public static short hintBoxWidth = 0;

	// The resource holding the UI text (BackEndLink.fetchConfig).
	public static String configKey = "/texts.txt";

	// Image names (ScreenAssets.loadIcon/loadBackground): the app's own, and a service's by its key.
	public static String getIcon() {
		return "icon";
	}

	public static String getBackground() {
		return "background";
	}

	public static String getProfileKey(String source) {
		return storeName("", source);
	}

	public static String getIconPath(String key) {
		return storeName("icon.", key);
	}

	public static String getBackgroundPath(String key) {
		return storeName("background.", key);
	}

	// The service that lists the contacts (Shorthand-Contacts), null if none; the stored service
	// of that key for a sender that is not in the home list, null if none.
	public static String getContactListResource() {
		String key = Device.getProperty("Shorthand-Contacts");
		return key.length() > 0 ? key : null;
	}

	public static String getContactResource(String name) {
		return RecordStorage.read(getProfilePath(name)) != null ? name : null;
	}

	// The profiles an update stored (each under getProfilePath already): added to the installed
	// list, or given their new info where they are in it already, and listed as the new ones in
	// the installed list's order.
	public static void addProfiles(String[] keys, String[] infos) {
		String[] oldKeys = getProfiles();
		String[] oldInfos = readProfileList("profiles", true);
		int count = oldKeys == null ? 0 : oldKeys.length;
		String[] allKeys = new String[count + keys.length];
		String[] allInfos = new String[count + keys.length];
		if (count > 0) {
			System.arraycopy(oldKeys, 0, allKeys, 0, count);
			System.arraycopy(oldInfos, 0, allInfos, 0, count);
		}
		boolean[] added = new boolean[allKeys.length];
		for (int i = 0; i < keys.length; i++) {
			int at = 0;
			while (at < count && !allKeys[at].equals(keys[i])) {
				at++;
			}
			if (at == count) {
				allKeys[count++] = keys[i];
			}
			allInfos[at] = infos[i];
			added[at] = true;
		}
		writeProfileList("profiles", allKeys, allInfos, count, null);
		writeProfileList("profiles.new", allKeys, allInfos, count, added);
	}

	private static void writeProfileList(String store, String[] keys, String[] infos, int count, boolean[] only) {
		DataWriter writer = new DataWriter();
		int n = 0;
		for (int i = 0; i < count; i++) {
			n += only == null || only[i] ? 1 : 0;
		}
		writer.writeShort(n);
		for (int i = 0; i < count; i++) {
			if (only == null || only[i]) {
				writer.writeUTF(keys[i]);
				writer.writeUTF(infos[i]);
			}
		}
		RecordStorage.write(store, writer.toByteArray());
		writer.close();
	}

	// The version check at start: the version of the last run is kept in the store "version"; an
	// older version than that one fails, any other is kept and passes.
	public static boolean checkVersion(String version) {
		String last = readRecordText("version", false);
		if (last != null && version.compareTo(last) < 0) {
			return false;
		}
		RecordStorage.write("version", version.getBytes());
		return true;
	}

	// Deletes the stores kept under a profile's name: variables, session, levels, remembered
	// values, saved tuples and saved requests.
	public static void deleteProfile(String name) {
		RecordStorage.delete(getVariablesName(name));
		RecordStorage.delete(getSessionKey(name));
		RecordStorage.delete(getLevelsKey(name));
		RecordStorage.delete(toStoreName(name));
		RecordStorage.delete(toStoreName(normalize(name)));
		RecordStorage.delete(getStoreName(normalize(name)));
	}

	// Deletes the installed profiles and their lists.
	public static void clearProfiles() {
		String[] keys = getProfiles();
		for (int i = 0; keys != null && i < keys.length; i++) {
			RecordStorage.delete(getProfilePath(keys[i]));
		}
		RecordStorage.delete("profiles");
		RecordStorage.delete("profiles.new");
	}
}
