import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds a service profile byte by byte for the tests (gaps/G2.md §1): records
 * "type:u8 len:i16 body" whose offsets, kept in at[], are the node ids. Build a
 * profile twice: the second pass has every offset.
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

	/** Stores the profile in RMS and lists it (with its copyright line) as the only service. */
	static void install(String key, String info, byte[] profile) throws IOException {
		RecordStorage.write(Config.getProfilePath(key), profile);
		Out list = out();
		list.writeShort(1);
		list.writeUTF(key);
		list.writeUTF(info);
		RecordStorage.write("profiles", list.bytes());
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
