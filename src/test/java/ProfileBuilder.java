import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds a service profile byte by byte for the tests (gaps/G2.md §1): records
 * "type:u8 len:i16 body" whose offsets, kept in at[], are the node ids. Build a
 * profile twice: the second pass has every offset. Also the ad list's ads.
 */
class ProfileBuilder {

	final int[] at;
	private ByteArrayOutputStream file = new ByteArrayOutputStream();

	ProfileBuilder(int records) {
		at = new int[records];
	}

	/** Starts a new pass; the offsets of the last one stay in at[]. */
	ProfileBuilder restart() {
		file = new ByteArrayOutputStream();
		return this;
	}

	/** Appends one record; its offset goes to at[k]. */
	void record(int k, int type, Out body) throws IOException {
		byte[] b = body.bytes();
		at[k] = file.size();
		DataOutputStream d = new DataOutputStream(file);
		d.writeByte(type);
		d.writeShort(b.length);
		d.write(b);
	}

	byte[] bytes() {
		return file.toByteArray();
	}

	/**
	 * The start of a header record (type 0): the flags A0-A7 and A8-A15, then path, root node,
	 * priority 0, 0, "", name, version "1.0", ""; the fields the flags name and the rest follow.
	 */
	static Out header(int flagsLow, int flagsHigh, String path, int root, String name) throws IOException {
		Out d = out();
		d.write(new byte[] { (byte) flagsLow, (byte) flagsHigh });
		d.writeUTF(path);
		d.writeInt(root);
		d.writeInt(0); // priority
		d.writeInt(0);
		d.writeUTF("");
		d.writeUTF(name);
		d.writeUTF("1.0");
		d.writeUTF("");
		return d;
	}

	/** The root menu "Main" (type 1, key "choice") with the group "More" leading to more, and its count of items. */
	void menu(int k, int more, int items) throws IOException {
		Out d = out();
		d.writeByte(0x58); // F3 name, F4 heading, F6 groups
		d.writeUTF("choice");
		d.writeUTF("Main");
		d.writeByte(1);
		d.writeUTF("More");
		d.writeBoolean(false);
		d.writeInt(more);
		d.writeInt(items);
		record(k, 1, d);
	}

	/** A menu item (type 2): its label and the node it opens (-2: the exit node). */
	void item(int k, String label, int target) throws IOException {
		Out d = out();
		d.writeByte(0x02); // F1 label
		d.writeInt(0);
		d.writeUTF(label);
		d.writeInt(target);
		record(k, 2, d);
	}

	/** A call (type 6) or web link (type 7) node: the number or the address, and the node after it. */
	void link(int k, int type, String text, int next) throws IOException {
		Out d = out();
		d.writeUTF(text);
		d.writeInt(next);
		record(k, type, d);
	}

	/** Stores the profile in RMS and lists it (with its copyright line) as the only service. */
	static void install(String key, String info, byte[] profile) throws IOException {
		RecordStorage.write(Config.getProfilePath(key), profile);
		list(key, info);
	}

	/** Lists the services, pairs of key and info (the copyright line), as the installed ones. */
	static void list(String... keysAndInfos) throws IOException {
		Out list = out();
		list.writeShort(keysAndInfos.length / 2);
		for (int i = 0; i < keysAndInfos.length; i++) {
			list.writeUTF(keysAndInfos[i]);
		}
		RecordStorage.write("profiles", list.bytes());
	}

	/**
	 * One sponsored message of the ad list (gaps/G6.md §1): its categories, id, limit of times
	 * shown, text, options (a bitmask of the landing menu's lines, 0 for none), number and web
	 * address (null for none).
	 */
	static byte[] ad(String categories, String id, int limit, String text, int options, String number,
			String url) throws IOException {
		Out body = out();
		body.writeInt(limit);
		body.writeInt(0);
		body.writeUTF(text);
		body.writeBoolean(false);
		body.writeByte((options != 0 ? 1 : 0) | (number != null ? 2 : 0) | (url != null ? 4 : 0));
		if (options != 0) {
			body.writeShort(options << 8); // low byte first: lines 0-7, then 8-15
		}
		if (number != null) {
			body.writeUTF(number);
		}
		if (url != null) {
			body.writeUTF(url);
		}
		Out ad = out();
		ad.writeUTF(categories);
		ad.writeUTF(id);
		ad.writeShort(body.size());
		ad.write(body.bytes());
		return ad.bytes();
	}

	/** Stores the ads as the ad list, where SettingsLoader reads it. */
	static void storeAds(byte[]... ads) throws IOException {
		Out list = out();
		for (int i = 0; i < ads.length; i++) {
			list.write(ads[i]);
		}
		RecordStorage.write(Config.getItemRecordName(), list.bytes());
	}

	static Out out() {
		return new Out();
	}

	static class Out extends DataOutputStream {
		Out() {
			super(new ByteArrayOutputStream());
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}
}
