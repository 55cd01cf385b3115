import javax.microedition.rms.RecordStore;

/**
 * The RMS wrapper: one record store opened as an instance, or single-record
 * blobs by name. Nothing here throws a checked exception; a failed read gives
 * null, and a failed write, or a failed open that may create, is logged.
 */
public class RecordStorage {

	private RecordStore store = null;

	// Returns true if the store could not be opened.
	public boolean open(String name, boolean create, boolean b3, boolean b4) {
		try {
			store = RecordStore.openRecordStore(name, create);
			return false;
		} catch (Exception e) {
			if (create) {
				Log.error("RecordStorage open " + name + " " + e.toString());
			}
			store = null;
			return true;
		}
	}

	public int getNumRecords() {
		try {
			return store.getNumRecords();
		} catch (Exception e) {
			return 0;
		}
	}

	// Null when the record is empty or does not exist.
	public byte[] getRecord(int id) {
		try {
			return store.getRecord(id);
		} catch (Exception e) {
			return null;
		}
	}

	public void setRecord(int id, byte[] data, int offset, int length) {
		try {
			store.setRecord(id, data, offset, length);
		} catch (Exception e) {
			Log.error("RecordStorage write " + e.toString());
		}
	}

	public int addRecord(byte[] data, int offset, int length) {
		try {
			return store.addRecord(data, offset, length);
		} catch (Exception e) {
			Log.error("RecordStorage add " + e.toString());
			return -1;
		}
	}

	public void closeRecordStore() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
		store = null;
	}

	// The blob kept as record 1 of the store of that name; null if absent.
	public static byte[] read(String name) {
		RecordStorage rs = new RecordStorage();
		if (rs.open(name, false, false, false)) {
			return null;
		}
		byte[] data = rs.getRecord(1);
		rs.closeRecordStore();
		return data;
	}

	public static void write(String name, byte[] data) {
		RecordStorage rs = new RecordStorage();
		if (rs.open(name, true, false, false)) {
			return;
		}
		if (rs.getNumRecords() == 0) {
			rs.addRecord(data, 0, data.length);
		} else {
			rs.setRecord(1, data, 0, data.length);
		}
		rs.closeRecordStore();
	}

	public static void delete(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}
}
